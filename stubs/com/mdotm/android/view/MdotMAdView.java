// Stand-in for the MdotM SDK: a banner view. loadBannerAd answers later on the main looper through
// the listener with this blank view (failure for an empty app key, or after
// MdotMInterstitial.setLoadsFail(true) from a test).
package com.mdotm.android.view;

import android.app.Activity;
import android.widget.FrameLayout;

import com.mdotm.android.listener.MdotMAdEventListener;
import com.mdotm.android.model.MdotMAdRequest;

public class MdotMAdView extends FrameLayout {
	private boolean ended;

	public MdotMAdView(Activity activity) {
		super(activity);
	}

	public void loadBannerAd(final MdotMAdEventListener listener, MdotMAdRequest request) {
		ended = false;
		final boolean fail = MdotMInterstitial.loadFails(request);
		MdotMInterstitial.post(new Runnable() {
			public void run() {
				if (ended || listener == null) {
					return;
				}
				if (fail) {
					listener.onFailedToReceiveBannerAd();
				} else {
					listener.onReceiveBannerAd();
				}
			}
		});
	}

	public void endAdSession() {
		ended = true;
	}
}
