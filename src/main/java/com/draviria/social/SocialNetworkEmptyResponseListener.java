/*
 * Adds a Boolean success overload that by default forwards to the generic onSuccess, which an
 * implementer must still supply.
 */
package com.draviria.social;

/**
 * Listener for requests whose only result is whether they succeeded: success arrives as
 * onSuccess(Boolean), which by default is handed to onSuccess(Object).
 */
public interface SocialNetworkEmptyResponseListener extends SocialNetworkResponseListener<Object> {
	default void onSuccess(Boolean responseObj) {
		onSuccess((Object) responseObj);
	}
}
