// Stand-in for the MdotM SDK: an interstitial. loadInterstitial answers later on the main looper
// (received, or failed for an empty app key or after setLoadsFail(true) from a test);
// showInterstitial shows a blank ad and dismisses it later on the main looper.
package com.mdotm.android.view;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.mdotm.android.listener.MdotMAdEventListener;
import com.mdotm.android.model.MdotMAdRequest;

public class MdotMInterstitial {
	private static boolean loadsFail;
	public boolean isInterstitialReady;
	private MdotMAdEventListener listener;

	/** Test hook: makes every later MdotM banner and interstitial load fail (or succeed again). */
	public static void setLoadsFail(boolean fail) {
		loadsFail = fail;
	}

	static boolean loadFails(MdotMAdRequest request) {
		return loadsFail || request == null || request.getAppKey() == null || request.getAppKey().length() == 0;
	}

	static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	public MdotMInterstitial(Activity activity) {
	}

	public void setStyle(int style) {
	}

	public void loadInterstitial(final MdotMAdEventListener listener, MdotMAdRequest request) {
		this.listener = listener;
		isInterstitialReady = false;
		final boolean fail = loadFails(request);
		post(new Runnable() {
			public void run() {
				isInterstitialReady = !fail;
				if (listener == null) {
					return;
				}
				if (fail) {
					listener.onFailedToReceiveInterstitialAd();
				} else {
					listener.onReceiveInterstitialAd();
				}
			}
		});
	}

	public void showInterstitial(Activity activity) {
		if (!isInterstitialReady || listener == null) {
			return;
		}
		isInterstitialReady = false;
		post(new Runnable() {
			public void run() {
				listener.willShowInterstitial();
				listener.didShowInterstitial();
				post(new Runnable() {
					public void run() {
						listener.onInterstitialDismiss();
					}
				});
			}
		});
	}
}
