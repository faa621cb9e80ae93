// Stand-in for the MoPub SDK: an interstitial. load() answers later on the main looper (loaded, or
// NO_FILL under MoPubView.setLoadsFail / an empty ad unit id); show() shows a blank ad and dismisses
// it again, both later on the main looper.
package com.mopub.mobileads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class MoPubInterstitial {
	private final String adUnitId;
	private InterstitialAdListener listener;
	private boolean ready;
	private boolean destroyed;

	public interface InterstitialAdListener {
		void onInterstitialLoaded(MoPubInterstitial interstitial);

		void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode);

		void onInterstitialShown(MoPubInterstitial interstitial);

		void onInterstitialClicked(MoPubInterstitial interstitial);

		void onInterstitialDismissed(MoPubInterstitial interstitial);
	}

	/**
	 * The activity is ignored here, whereas MoPub's interstitial needs it to show the ad.
	 */
	public MoPubInterstitial(Activity activity, String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setInterstitialAdListener(InterstitialAdListener listener) {
		this.listener = listener;
	}

	public void load() {
		destroyed = false;
		final boolean fail = MoPubView.loadsFail(adUnitId);
		post(new Runnable() {
			public void run() {
				if (destroyed) {
					return;
				}
				ready = !fail;
				if (listener == null) {
					return;
				}
				if (fail) {
					listener.onInterstitialFailed(MoPubInterstitial.this, MoPubErrorCode.NO_FILL);
				} else {
					listener.onInterstitialLoaded(MoPubInterstitial.this);
				}
			}
		});
	}

	public boolean isReady() {
		return ready;
	}

	public boolean show() {
		if (!ready) {
			return false;
		}
		ready = false;
		post(new Runnable() {
			public void run() {
				if (listener != null && !destroyed) {
					listener.onInterstitialShown(MoPubInterstitial.this);
				}
				post(new Runnable() {
					public void run() {
						if (listener != null && !destroyed) {
							listener.onInterstitialDismissed(MoPubInterstitial.this);
						}
					}
				});
			}
		});
		return true;
	}

	public void destroy() {
		destroyed = true;
		ready = false;
	}

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}
}
