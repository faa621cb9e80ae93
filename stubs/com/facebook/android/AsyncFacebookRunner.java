// Stand-in for the old Facebook SDK's asynchronous runner: Graph requests and logout are answered
// later on the main looper by the Facebook stand-in, from its test account's data; nothing goes out.
package com.facebook.android;

import android.content.Context;
import android.os.Bundle;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

public class AsyncFacebookRunner {
	private final Facebook facebook;

	public interface RequestListener {
		void onComplete(String response, Object state);

		void onIOException(IOException e, Object state);

		void onFileNotFoundException(FileNotFoundException e, Object state);

		void onMalformedURLException(MalformedURLException e, Object state);

		void onFacebookError(FacebookError e, Object state);
	}

	public AsyncFacebookRunner(Facebook facebook) {
		this.facebook = facebook;
	}

	public void logout(Context context, final RequestListener listener) {
		facebook.setAccessToken(null);
		facebook.setAccessExpires(0);
		Facebook.post(new Runnable() {
			public void run() {
				listener.onComplete("true", null);
			}
		});
	}

	public void request(final String graphPath, final Bundle parameters, final String httpMethod,
			final RequestListener listener, final Object state) {
		// The listener is called on the main looper here, as it is for logout, unlike the SDK,
		// which calls it from a background thread.
		Facebook.post(new Runnable() {
			public void run() {
				listener.onComplete(facebook.answerGraph(graphPath, parameters, httpMethod), state);
			}
		});
	}
}
