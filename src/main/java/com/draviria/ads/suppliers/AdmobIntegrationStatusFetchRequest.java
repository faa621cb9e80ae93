/*
 * Runs on a worker thread started by AdmobAdSupplier.enqueueIntegrationStatusRequest and makes one
 * dummy ad load for the requested type once the supplier's ad fetch lock is taken. BANNER gets a
 * dummy banner, and every other type gets a dummy interstitial. If anything throws, the exception
 * is logged, the matching request flag is cleared and the lock is released with false, so regular
 * loads are not left blocked.
 */
package com.draviria.ads.suppliers;

import android.util.Log;

import com.draviria.ads.AdConfig;
import com.draviria.ads.events.EventManager;

public class AdmobIntegrationStatusFetchRequest implements Runnable {

	AdmobAdSupplier admobSupplier;
	AdType requestedAdType;

	public AdmobIntegrationStatusFetchRequest(final AdmobAdSupplier adSupplier,
											  final AdType aType) {
		admobSupplier = adSupplier;
		requestedAdType = aType;
	}

	@Override
	public void run() {

		try {
			if (AdConfig.DEBUG) {
				Log.i(admobSupplier.getTag(), "waiting for LOCK Admob requestIntegrationStatus fetch request");
			}

			if (admobSupplier.takeAdmobLockInTime()) {
				if (AdConfig.DEBUG) {
					Log.i(admobSupplier.getTag(), " LOCK TAKEN Admob requestIntegrationStatus fetch request send");
				}
				if (AdType.INTERSTITIAL.equals(requestedAdType)) {
					admobSupplier.makeDummyInterstitialAdCall();
				} else if (AdType.BANNER.equals(requestedAdType)) {
					admobSupplier.makeDummyBannerAdCall();
				} else {
					//Defaulting to interstitial.
					admobSupplier.makeDummyInterstitialAdCall();
				}
			}
		} catch (Exception e) {

			if (AdConfig.DEBUG) {
				e.printStackTrace();
			}
			EventManager.logExceptionEvent(e, true, 0);

			if (AdType.INTERSTITIAL.equals(requestedAdType)) {
				admobSupplier.setRequestingForDummyInterstitial(false);
			} else {
				admobSupplier.setRequestingForDummyBanner(false);
			}
			admobSupplier.releaseAdFetchLock(false);
		}
	}
}
