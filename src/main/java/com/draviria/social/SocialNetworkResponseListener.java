/*
 * A success brings onSuccess followed by onComplete; an error callback comes alone, with no
 * onComplete after it.
 */
package com.draviria.social;

/**
 * Receives the outcome of a social request: onSuccess with the result, then onComplete; or one of
 * the onError callbacks.
 */
public interface SocialNetworkResponseListener<T> {
	void onSuccess(T responseObj);

	void onComplete();

	void onError(SocialErrors errorCode);

	void onError(Exception ex);

	/** The request failed or was cancelled without further detail. */
	default void onError() {
	}
}
