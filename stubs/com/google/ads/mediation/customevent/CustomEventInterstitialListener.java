// Stand-in for the legacy AdMob SDK: what a custom-event interstitial reports to the mediation layer.
package com.google.ads.mediation.customevent;

public interface CustomEventInterstitialListener {
	void onReceivedAd();

	void onFailedToReceiveAd();
}
