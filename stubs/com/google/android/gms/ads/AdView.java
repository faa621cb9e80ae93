// Stand-in for Google Play services ads: a banner view. loadAd answers later on the main looper
// through the listener with this blank view as the ad; an empty ad unit id, or setLoadsFail(true)
// from a test, answers with a failure instead.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
	private static boolean loadsFail;
	private String adUnitId;
	private AdListener listener;
	private boolean destroyed;

	/** Test hook: makes every later load of this network's banners and interstitials fail (or succeed again). */
	public static void setLoadsFail(boolean fail) {
		loadsFail = fail;
	}

	static boolean loadsFail(String adUnitId) {
		return loadsFail || adUnitId == null || adUnitId.length() == 0;
	}

	public AdView(Context context) {
		super(context);
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdSize(AdSize adSize) {
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	/**
	 * An unset ad unit id gives a failure through the listener here, unlike the real AdView, whose
	 * loadAd throws IllegalStateException without one.
	 */
	public void loadAd(AdRequest request) {
		final boolean fail = loadsFail(adUnitId);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (listener == null || destroyed) {
					return;
				}
				if (fail) {
					listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
				} else {
					listener.onAdLoaded();
				}
			}
		});
	}

	public void destroy() {
		destroyed = true;
	}

	public void pause() {
	}

	public void resume() {
	}
}
