// Stand-in for the Greystripe SDK: a full-screen ad. fetch() answers later on the main looper through
// the listeners (fetched, or NO_AD / INVALID_APPLICATION_IDENTIFIER after setLoadsFail(true) from a
// test or with an empty id); display() shows a blank ad and dismisses it later on the main looper.
package com.greystripe.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class GSFullscreenAd implements GSAd {
	private static boolean loadsFail;
	private final String appId;
	private final List<GSAdListener> listeners = new ArrayList<GSAdListener>();
	private boolean ready;

	/** Test hook: makes every later Greystripe fetch (full-screen and banner) fail (or succeed again). */
	public static void setLoadsFail(boolean fail) {
		loadsFail = fail;
	}

	/** The failure a fetch with this id meets now, or null. */
	static GSAdErrorCode fetchError(String appId) {
		return appId == null || appId.length() == 0 ? GSAdErrorCode.INVALID_APPLICATION_IDENTIFIER
				: loadsFail ? GSAdErrorCode.NO_AD : null;
	}

	/** Answers a fetch of ad for its listeners later on the main looper. */
	static void answerFetch(final GSAd ad, final List<GSAdListener> listeners, final GSAdErrorCode error) {
		post(new Runnable() {
			public void run() {
				for (GSAdListener l : new ArrayList<GSAdListener>(listeners)) {
					if (error == null) {
						l.onFetchedAd(ad);
					} else {
						l.onFailedToFetchAd(ad, error);
					}
				}
			}
		});
	}

	static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	public GSFullscreenAd(Context context, String appId) {
		this.appId = appId;
	}

	public void addListener(GSAdListener listener) {
		listeners.add(listener);
	}

	public void fetch() {
		ready = false;
		final GSAdErrorCode error = fetchError(appId);
		post(new Runnable() {
			public void run() {
				ready = error == null;
			}
		});
		answerFetch(this, listeners, error);
	}

	public boolean isAdReady() {
		return ready;
	}

	public boolean display() {
		if (!ready) {
			return false;
		}
		ready = false;
		post(new Runnable() {
			public void run() {
				for (GSAdListener l : new ArrayList<GSAdListener>(listeners)) {
					l.onAdDismissal(GSFullscreenAd.this);
				}
			}
		});
		return true;
	}
}
