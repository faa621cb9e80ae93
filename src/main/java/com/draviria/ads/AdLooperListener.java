/*
 * Callback contract for ad events: display, click, dismiss and load failure for each of the
 * banner, interstitial and square formats, plus a request failure and a cache success notice.
 */
package com.draviria.ads;

public interface AdLooperListener {
	public void onBannerAdDismiss();

	public void onInterstitialAdDismiss();

	public void onBannerAdClick();

	public void onInterstitalAdClick();

	public void onSquareAdClick();

	public void onBannerAdLoadFailed(String error);

	public void onInterstitialAdLoadFailed(String error);

	public void onSquareAdLoadFailed(String error);

	public void onBannerAdDisplay();

	public void onInterstitialAdDisplay();

	public void onSquareAdDisplay();

	public void onAdRequestFailed(String error);

	public void onSquareAdDismiss();

	public void onAdCacheSuccess();

}
