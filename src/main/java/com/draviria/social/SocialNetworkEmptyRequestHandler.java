/*
 * Treats any answer as success unless it is a JSON object with an "error" key; either way it ends
 * the waiting state and tells the listener.
 */
package com.draviria.social;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A request whose only result is whether it worked (publish, logout, the game server's social
 * calls). Any answer without an "error" entry counts as success and reaches the listener as
 * onSuccess(Boolean.TRUE).
 */
public class SocialNetworkEmptyRequestHandler extends SocialNetworkRequestHandler<Object> {

	public SocialNetworkEmptyRequestHandler(ISocialNetwork network) {
		super(network);
	}

	@Override
	public void onComplete(String response, Object state) {
		super.onComplete(response, state);
		// Only answers starting with "{" are parsed: null or "true" go straight to success,
		// '{"error":{}}' goes to onError, and '{"id":"1"}' passes.
		if (response != null && response.startsWith("{")) {
			try {
				if (new JSONObject(response).has("error")) {
					onError(SocialErrors.IMPROPER_RESPONSE);
					return;
				}
			} catch (JSONException e) {
				// Not JSON: the answer carries no error, so it counts as done.
			}
		}
		BaseSocialNetwork.onRequestFinish();
		// A listener of the empty type gets the Boolean overload, so it may override that one; any
		// other listener gets onSuccess(Object) through the generic type.
		if (resListener instanceof SocialNetworkEmptyResponseListener) {
			((SocialNetworkEmptyResponseListener) resListener).onSuccess(Boolean.TRUE);
			resListener.onComplete();
		} else if (resListener != null) {
			resListener.onSuccess(Boolean.TRUE);
			resListener.onComplete();
		}
	}
}
