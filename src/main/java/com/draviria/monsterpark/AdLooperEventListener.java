/*
 * Implements the ad listener callbacks by printing one line per event to standard output, prefixed
 * with TAG. Display, click, dismiss and request-failure callbacks print; the three load-failure
 * callbacks and the cache-success callback do nothing.
 */
package com.draviria.monsterpark;

import com.draviria.ads.AdLooperListener;

/**
 * Logging event for various 
 * Ads related event
 *
 */
public class AdLooperEventListener implements AdLooperListener { 
	/**
	 * Public and not final, so any code can reassign it and change the prefix of every later line.
	 */
	public static String TAG = AdLooperEventListener.class.getSimpleName();
	
	@Override
	public void onInterstitialAdDisplay() {
		System.out.println(TAG+"[AdEventListener] onInterstitialAdDisplay event called");
	}

	@Override
	public void onBannerAdDisplay() {
		System.out.println(TAG+"[AdEventListener] onBannerAdDisplay event called");
	}

	/**
	 * The printed text spells the event onInterstitialAdClick, unlike this method's name, so a log
	 * search by one spelling misses the other.
	 */
	@Override
	public void onInterstitalAdClick() {
		System.out.println(TAG+"[AdEventListener] onInterstitialAdClick event called");
	}

	@Override
	public void onBannerAdClick() {
		System.out.println(TAG+"[AdEventListener] onBannerAdClick event called");
	}
	
	@Override
	public void onSquareAdDisplay() {
		System.out.println(TAG+"[AdEventListener] onSquareAdDisplay event called");
	}

	@Override
	public void onSquareAdClick() {
		System.out.println(TAG+"[AdEventListener] onSquareAdClick event called");
	}

	@Override
	public void onInterstitialAdDismiss() {
		System.out.println(TAG+"[AdEventListener] onInterstitialAdDismiss event called");
	}

	@Override
	public void onBannerAdDismiss() {
		System.out.println(TAG+"[AdEventListener] onBannerAdDismiss event called");
	}

	@Override
	public void onSquareAdDismiss() {
		System.out.println(TAG+"[AdEventListener] onSquareAdDismiss event called");
	}
	
	/**
	 * The tagId is not printed, so the line does not show which ad tag failed.
	 */
	@Override
	public void onAdRequestFailed(String tagId) {
		System.out.println(TAG+"[AdEventListener] onAdRequestFailed event called");		
	}

	/**
	 * Load failures print nothing, unlike onAdRequestFailed.
	 */
	@Override
	public void onInterstitialAdLoadFailed(String tagId) {
	}

	@Override
	public void onSquareAdLoadFailed(String tagId) {
	}

	@Override
	public void onBannerAdLoadFailed(String tagId) {		
	}

    @Override
    public void onAdCacheSuccess() { }
}
