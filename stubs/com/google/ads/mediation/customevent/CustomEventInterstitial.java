// Stand-in for the legacy AdMob SDK: a custom-event interstitial, implemented by the app's adapter.
package com.google.ads.mediation.customevent;

import android.app.Activity;

import com.google.ads.mediation.MediationAdRequest;

public interface CustomEventInterstitial {
	void requestInterstitialAd(CustomEventInterstitialListener listener, Activity activity, String label,
			String serverParameter, MediationAdRequest request, Object customEventExtra);

	void showInterstitial();

	void destroy();
}
