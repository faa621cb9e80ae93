/*
 * Holds one request's target and listener and turns each RequestListener callback into a listener
 * call. Success goes through setResponse, which calls onSuccess and then onComplete, and every
 * failure callback funnels into an onError overload. Each of these paths calls
 * BaseSocialNetwork.onRequestFinish before it reaches the listener, so a subclass's onComplete has
 * to end in exactly one of them.
 */
package com.draviria.social;

import com.facebook.android.AsyncFacebookRunner.RequestListener;
import com.facebook.android.FacebookError;
import com.draviria.Log.Log;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.Map;

/**
 * One request to a social network: where it goes (path, parameters, method) and the listener that
 * gets its result. The platform handler runs it and reports back through the RequestListener
 * callbacks; subclasses read the answer in onComplete and hand the result to setResponse. Every
 * outcome ends the waiting state that BaseSocialNetwork.onRequestStart began.
 */
public abstract class SocialNetworkRequestHandler<T> implements RequestListener {

	public enum RequestMethod {
		GET, POST, DELETE
	}

	public ISocialNetwork network;
	public String requestPath;
	/**
	 * Starts empty and mutable; parameters are added to it before the request runs.
	 */
	public Map<String, String> requestParams = new HashMap<String, String>();
	public RequestMethod requestMethod = RequestMethod.GET;
	/**
	 * May stay null: the result is then dropped, but onRequestFinish still runs.
	 */
	public SocialNetworkResponseListener<T> resListener;

	public SocialNetworkRequestHandler(ISocialNetwork network) {
		this.network = network;
	}

	/**
	 * Only logs the answer; subclasses call this first, then parse and finish through setResponse
	 * or onError.
	 */
	@Override
	public void onComplete(String response, Object state) {
		Log.d(BaseSocialNetwork.LOGGING_TAG, "Response for " + requestPath + " : " + response);
	}

	/** Hands the result to the listener. */
	public void setResponse(T response) {
		BaseSocialNetwork.onRequestFinish();
		if (resListener != null) {
			resListener.onSuccess(response);
			resListener.onComplete();
		}
	}

	public void onError() {
		BaseSocialNetwork.onRequestFinish();
		if (resListener != null) {
			resListener.onError();
		}
	}

	public void onError(SocialErrors errorCode) {
		BaseSocialNetwork.onRequestFinish();
		if (resListener != null) {
			resListener.onError(errorCode);
		}
	}

	public void onError(Throwable error) {
		BaseSocialNetwork.onRequestFinish();
		if (resListener != null) {
			// A Throwable that is not an Exception, such as an Error, is wrapped, so the listener
			// always gets an Exception.
			resListener.onError(error instanceof Exception ? (Exception) error : new Exception(error));
		}
	}

	@Override
	public void onFacebookError(FacebookError e, Object state) {
		onError(e);
	}

	@Override
	public void onFileNotFoundException(FileNotFoundException e, Object state) {
		onError(e);
	}

	@Override
	public void onIOException(IOException e, Object state) {
		onError(e);
	}

	@Override
	public void onMalformedURLException(MalformedURLException e, Object state) {
		onError(e);
	}
}
