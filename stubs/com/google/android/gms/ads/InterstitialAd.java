// Stand-in for Google Play services ads: an interstitial. loadAd answers later on the main looper
// (loaded, or failed under AdView.setLoadsFail / an empty ad unit id); show() opens a blank ad and
// closes it again, both later on the main looper.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
	private String adUnitId;
	private AdListener listener;
	private boolean loaded;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	/**
	 * An unset ad unit id gives a failure through the listener here, unlike the real
	 * InterstitialAd, whose loadAd throws IllegalStateException.
	 */
	public void loadAd(AdRequest request) {
		final boolean fail = AdView.loadsFail(adUnitId);
		post(new Runnable() {
			public void run() {
				loaded = !fail;
				if (listener == null) {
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

	public boolean isLoaded() {
		return loaded;
	}

	public void show() {
		if (!loaded) {
			return;
		}
		loaded = false;
		post(new Runnable() {
			public void run() {
				if (listener != null) {
					listener.onAdOpened();
				}
				post(new Runnable() {
					public void run() {
						if (listener != null) {
							listener.onAdClosed();
						}
					}
				});
			}
		});
	}

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}
}
