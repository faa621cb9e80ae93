// Stand-in for the Greystripe SDK: a banner view; refresh() fetches a blank banner, answered later on
// the main looper through the listeners (failures as for GSFullscreenAd).
package com.greystripe.sdk;

import android.content.Context;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class GSMobileBannerAdView extends FrameLayout implements GSAd {
	private final String appId;
	private final List<GSAdListener> listeners = new ArrayList<GSAdListener>();

	public GSMobileBannerAdView(Context context, String appId) {
		super(context);
		this.appId = appId;
	}

	public void addListener(GSAdListener listener) {
		listeners.add(listener);
	}

	public void refresh() {
		GSFullscreenAd.answerFetch(this, listeners, GSFullscreenAd.fetchError(appId));
	}
}
