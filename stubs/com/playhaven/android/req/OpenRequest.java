// Stand-in for the PlayHaven SDK: the session-open request; answers later on the main looper with an
// empty successful response.
package com.playhaven.android.req;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class OpenRequest {
	private RequestListener handler;

	public void setResponseHandler(RequestListener handler) {
		this.handler = handler;
	}

	public void send(final Context context) {
		// The PlayHavenException callback is never called here, whereas PlayHaven's request
		// reports failures through it.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (handler != null) {
					handler.handleResponse(context, "{\"response\":{}}");
				}
			}
		});
	}
}
