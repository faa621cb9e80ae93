// Stand-in for the legacy AdMob SDK: what a custom-event banner reports to the mediation layer.
package com.google.ads.mediation.customevent;

import android.view.View;

public interface CustomEventBannerListener {
	void onReceivedAd(View view);

	void onClick();

	void onFailedToReceiveAd();
}
