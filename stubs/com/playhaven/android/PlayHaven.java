// Stand-in for the PlayHaven SDK: configuration (token and secret). Refuses empty keys, as the SDK
// cannot work without them.
package com.playhaven.android;

import android.content.Context;

public class PlayHaven {
	private static boolean configured;

	public static void configure(Context context, String token, String secret) throws PlayHavenException {
		configured = false;
		if (token == null || token.length() == 0 || secret == null || secret.length() == 0) {
			throw new PlayHavenException("token and secret are required");
		}
		configured = true;
	}

	static boolean isConfigured() {
		return configured;
	}
}
