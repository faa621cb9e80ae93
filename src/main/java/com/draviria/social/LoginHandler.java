/*
 * Parses the "me" answer into a SocialUser, records it on the network when that is a
 * BaseSocialNetwork, and reports it; an answer that cannot be read becomes IMPROPER_RESPONSE.
 */
package com.draviria.social;

import com.draviria.Log.Log;
import com.draviria.social.data.SocialUser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the signed-in user's profile ("me": id and name) after login and hands it on as a
 * SocialUser; the network keeps it as its current user.
 */
public class LoginHandler extends SocialNetworkRequestHandler<SocialUser> {

	public LoginHandler(ISocialNetwork network) {
		super(network);
		requestPath = "me";
	}

	@Override
	public void onComplete(String response, Object state) {
		super.onComplete(response, state);
		try {
			JSONObject me = new JSONObject(response);
			// The answer has no game user id, so it starts as 0; the source is the lower-case
			// network name, e.g. "facebook".
			SocialUser user = new SocialUser(0, network.getNetworkSource().getName(), me.getString("id"),
					me.getString("name"));
			if (network instanceof BaseSocialNetwork) {
				((BaseSocialNetwork) network).currentUser = user;
			}
			setResponse(user);
		} catch (JSONException e) {
			// A missing "id" or "name" also lands here, because getString throws on absent keys.
			Log.e(BaseSocialNetwork.LOGGING_TAG, "Error in reading the user profile", e);
			onError(SocialErrors.IMPROPER_RESPONSE);
		} catch (NullPointerException e) {
			onError(SocialErrors.IMPROPER_RESPONSE);
		}
	}
}
