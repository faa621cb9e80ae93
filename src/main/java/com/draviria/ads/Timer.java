/*
 * start schedules a single run on the main looper. run checks that the request is still waiting
 * and that a cached ad exists. If so, it takes the request away from the supplier it waited on,
 * adds that supplier to the failed list and asks the aggregator again.
 */
package com.draviria.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.draviria.ads.suppliers.BaseAdSupplier;

/**
 * Watches one ad request. Shortly before its response would expire (the response expiry less the
 * timer offset), a request that still has no ad is served from a supplier holding a cached ad for
 * the placement, if any: the request is marked forced, so the selectors pass over suppliers
 * without a cached ad, and the supplier it waited on no longer answers it.
 */
public class Timer implements Runnable {

	private static final String TAG = Timer.class.getSimpleName();

	private final AdWrapper adWrapper;
	private final Aggregator aggregator;
	private final AdNetworkSupplier adNetworkSupplier;
	private final Activity activity;

	public Timer(AdWrapper adWrapper, Aggregator aggregator, AdNetworkSupplier adNetworkSupplier, Activity activity) {
		this.adWrapper = adWrapper;
		this.aggregator = aggregator;
		this.adNetworkSupplier = adNetworkSupplier;
		this.activity = activity;
	}

	public void start() {
		// only the requests that can expire are watched
		if (!adWrapper.isInterstitialAd() && !adWrapper.isXpromoUnitAd()) {
			return;
		}
		AdPreferences prefs = AdPreferences.getInstance();
		// Example: an expiry of 10000 and an offset of 2000 give a delay of 8000 ms; an offset
		// larger than the expiry is clamped to 0, so the run happens on the next pass of the main
		// loop.
		long delay = Math.max(0, prefs.getResponseExpireInterval() - prefs.getAdrequestedTimerOffset());
		new Handler(Looper.getMainLooper()).postDelayed(this, delay);
	}

	@Override
	public void run() {
		try {
			// Any of these means the request is settled or cannot be helped, and no second check
			// is scheduled.
			if (activity == null || activity.isFinishing() || adWrapper.isAdAlreadyReceived() || adWrapper.isClosed()
					|| adWrapper.isExpired() || adWrapper.isAllAdnetworksTried()) {
				return;
			}
			// Without a cached ad, the request is left to the supplier it is waiting on.
			if (!adNetworkSupplier.isCachedAdExistForLocation(adWrapper)) {
				return;
			}
			if (AdConfig.DEBUG) {
				Log.d(TAG, "No ad yet for request " + adWrapper.getAdRequestId() + ", serving a cached ad");
			}
			BaseAdSupplier waitedOn = adWrapper.getAdSupplier();
			if (waitedOn != null) {
				// Removing the request from that supplier's queue keeps its late answer from being
				// shown for this request.
				waitedOn.getAdRequestQueue().expireRequest(adWrapper.getAdRequestId());
				// The check keeps the failed list free of duplicates.
				if (!adWrapper.getFailedNetworkList().contains(waitedOn)) {
					adWrapper.addToFailedSuppliers(waitedOn);
				}
			}
			// The forced flag must be set before the new selection so that the selectors see it.
			adWrapper.setForcedAd(true);
			aggregator.getAdFromSupplier(adWrapper);
		} catch (Exception e) {
			if (AdConfig.DEBUG) {
				e.printStackTrace();
			}
		}
	}
}
