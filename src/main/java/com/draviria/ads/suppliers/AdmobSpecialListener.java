/*
 * Relays each of the five AdMob AdListener callbacks, including the error code on load failure,
 * unchanged to the CustomAdMobDelegate given to its constructor, with no logic of its own.
 */
package com.draviria.ads.suppliers;

import com.google.android.gms.ads.AdListener;

public class AdmobSpecialListener extends AdListener {

	private CustomAdMobDelegate parentDelegate;

	public AdmobSpecialListener(CustomAdMobDelegate delegate) {
		this.parentDelegate = delegate;
	}

	@Override
	public void onAdLoaded() {
		parentDelegate.onAdLoaded();
	}

	@Override
	public void onAdFailedToLoad(int errorCode) {
		parentDelegate.onAdFailedToLoad(errorCode);
	}

	@Override
	public void onAdOpened() {
		parentDelegate.onAdOpened();

	}

	@Override
	public void onAdClosed() {
		parentDelegate.onAdClosed();

	}

	@Override
	public void onAdLeftApplication() {
		parentDelegate.onAdLeftApplication();

	}


}
