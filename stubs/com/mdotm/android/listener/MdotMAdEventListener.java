// Stand-in for the MdotM SDK: the ad callbacks the app listens to.
package com.mdotm.android.listener;

public interface MdotMAdEventListener {
	void onReceiveInterstitialAd();

	void onReceiveBannerAd();

	void onFailedToReceiveBannerAd();

	void onFailedToReceiveInterstitialAd();

	void onBannerAdClick();

	void onInterstitialAdClick();

	void onDismissScreen();

	void onInterstitialDismiss();

	void onLeaveApplicationFromBanner();

	void onLeaveApplicationFromInterstitial();

	void willShowInterstitial();

	void didShowInterstitial();
}
