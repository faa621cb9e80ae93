// Stand-in for the Chartboost SDK (shared instance API). Caching and showing answer later on the
// main looper through the delegate: a cache request caches a blank interstitial for its location
// (or fails with NO_AD_FOUND when there is no session, or after setLoadsFail(true) from a test);
// a shown interstitial is shown, then dismissed and closed.
package com.chartboost.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.chartboost.sdk.Model.CBError;

import java.util.HashSet;
import java.util.Set;

public class Chartboost {
	private static final String DEFAULT_LOCATION = "Default";
	private static final Chartboost INSTANCE = new Chartboost();
	private static boolean loadsFail;

	private ChartboostDelegate delegate;
	private boolean sessionStarted;
	private String showing;
	private final Set<String> cached = new HashSet<String>();

	public static class CBAgeGateConfirmation {
	}

	/** Test hook: makes every later cache request fail (or succeed again). */
	public static void setLoadsFail(boolean fail) {
		loadsFail = fail;
	}

	public static Chartboost sharedChartboost() {
		return INSTANCE;
	}

	/**
	 * The activity, app ID and signature are ignored here; the real SDK uses the ID and signature
	 * to identify the app to its service.
	 */
	public void onCreate(Activity activity, String appId, String appSignature, ChartboostDelegate delegate) {
		this.delegate = delegate;
	}

	public void startSession() {
		sessionStarted = true;
	}

	public void onStart(Activity activity) {
	}

	public void onStop(Activity activity) {
	}

	public void onDestroy(Activity activity) {
		sessionStarted = false;
		showing = null;
		cached.clear();
	}

	/** Closes a showing interstitial, as the back key does. */
	public boolean onBackPressed() {
		if (showing == null) {
			return false;
		}
		close();
		return true;
	}

	public void cacheInterstitial() {
		cacheInterstitial(DEFAULT_LOCATION);
	}

	public void cacheInterstitial(final String location) {
		post(new Runnable() {
			public void run() {
				load(location, false);
			}
		});
	}

	public boolean hasCachedInterstitial(String location) {
		return cached.contains(location == null ? DEFAULT_LOCATION : location);
	}

	public void showInterstitial(final String location) {
		post(new Runnable() {
			public void run() {
				if (hasCachedInterstitial(location)) {
					show(location);
				} else {
					load(location, true);
				}
			}
		});
	}

	private void load(String location, boolean thenShow) {
		if (delegate == null || !delegate.shouldRequestInterstitial(location)) {
			return;
		}
		if (loadsFail || !sessionStarted) {
			delegate.didFailToLoadInterstitial(location,
					sessionStarted ? CBError.CBImpressionError.NO_AD_FOUND : CBError.CBImpressionError.SESSION_NOT_STARTED);
			return;
		}
		cached.add(location == null ? DEFAULT_LOCATION : location);
		delegate.didCacheInterstitial(location);
		if (thenShow) {
			show(location);
		}
	}

	private void show(final String location) {
		if (delegate == null || !delegate.shouldDisplayInterstitial(location)) {
			return;
		}
		cached.remove(location == null ? DEFAULT_LOCATION : location);
		showing = location == null ? DEFAULT_LOCATION : location;
		delegate.didShowInterstitial(location);
		// The ad closes itself on a later main-looper turn with no user action, while the real SDK
		// keeps it on screen until the user closes it.
		post(new Runnable() {
			public void run() {
				close();
			}
		});
	}

	private void close() {
		String location = showing;
		if (location == null || delegate == null) {
			return;
		}
		showing = null;
		delegate.didDismissInterstitial(location);
		delegate.didCloseInterstitial(location);
	}

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}
}
