// Stand-in for the PlayHaven SDK: request callbacks the app's delegate implements.
package com.playhaven.android.req;

import android.content.Context;

import com.playhaven.android.PlayHavenException;

public interface RequestListener {
	void handleResponse(Context context, String json);

	void handleResponse(Context context, PlayHavenException e);
}
