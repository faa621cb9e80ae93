// Stand-in for the PlayHaven SDK: a content placement. preload() loads blank content, answered later
// on the main looper through the listener (failed when PlayHaven is not configured, or after
// setLoadsFail(true) from a test).
package com.playhaven.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class Placement {
	private static boolean loadsFail;
	private final String placementTag;
	private PlacementListener listener;
	private boolean loaded;

	/** Test hook: makes every later placement preload fail (or succeed again). */
	public static void setLoadsFail(boolean fail) {
		loadsFail = fail;
	}

	public Placement(String placementTag) {
		this.placementTag = placementTag;
	}

	public void setListener(PlacementListener listener) {
		this.listener = listener;
	}

	public void preload(Context context) {
		final boolean fail = loadsFail || !PlayHaven.isConfigured();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				loaded = !fail;
				if (listener == null) {
					return;
				}
				if (fail) {
					listener.contentFailed(Placement.this, new PlayHavenException("no content for " + placementTag));
				} else {
					listener.contentLoaded(Placement.this);
				}
			}
		});
	}

	public boolean isFullscreenCompatible() {
		return loaded;
	}

	public String getPlacementTag() {
		return placementTag;
	}
}
