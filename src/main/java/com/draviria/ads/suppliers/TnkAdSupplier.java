/*
 * Fills in the BaseAdSupplier contract for one network. Its key is the app identifier stored in
 * AdPreferences. Every fetch fails through the delegate on the handler, nothing is ever cached or
 * preloaded, and the lifecycle hooks do nothing.
 */
package com.draviria.ads.suppliers;

import android.app.Activity;

import com.draviria.ads.AdConfig;
import com.draviria.ads.AdNetworkType;
import com.draviria.ads.AdPreferences;
import com.draviria.ads.AdWrapper;
import com.draviria.ads.Eligibility;
import com.draviria.ads.IAdSupplierListener;

import java.util.Set;

/**
 * Ad supplier for Tnk interstitials; its callbacks arrive through {@link CustomTnkDelegate}. The
 * Tnk SDK itself is not part of this build, so a fetch is answered by the delegate as not
 * prepared (fail_not_prepared) and the request moves on to the next network.
 */
public class TnkAdSupplier extends BaseAdSupplier {

	/**
	 * The code the delegate receives on every fetch.
	 */
	private static final int FAIL_NOT_PREPARED = -5;

	private String networkId;

	public TnkAdSupplier(Activity activity, IAdSupplierListener adSupplierListener, AdNetworkType adNetworkType) {
		super(activity, adSupplierListener, adNetworkType);
	}

	@Override
	protected void initKeys() {
		networkId = AdPreferences.getString(AdConfig.getAppIdentifierKey(adNetworkType.getSupplierName()));
		// An empty id still makes isReady true, but areNetworkKeysPresent then returns false.
		isReady = (networkId != null);
	}

	@Override
	protected void onCreate() {
		// getDelegate casts supplierDelegate to CustomTnkDelegate, so the delegate must be the one
		// created here.
		supplierDelegate = new CustomTnkDelegate(this, context, adSupplierListener, handler);
	}

	@Override
	public boolean areNetworkKeysPresent() {
		return networkId != null && !networkId.isEmpty();
	}

	@Override
	public void requestIntegrationStatus() {
		// Any ad type still pending eligibility records a failure for this network.
		Set<AdType> pending = Eligibility.checkForEligibility(adNetworkType.getSupplierName());
		if (pending.size() > 0) {
			updateFailureEligibility();
		}
	}

	@Override
	protected void loadAd(AdWrapper adWrapper) {
		// Posting delivers the failure on the handler's thread after loadAd has returned.
		handler.post(new Runnable() {
			@Override
			public void run() {
				onAdNetworkCall("loadAd");
				getDelegate().onFailure(FAIL_NOT_PREPARED);
			}
		});
	}

	@Override
	protected void sendCacheRequest(String location, boolean isCaching) {
		// nothing is cached without the SDK
	}

	@Override
	protected void displayAd(String location, BaseSupplierDelegate.CachingMode cachingMode) {
		// A display request is answered with a load failure for the delegate's current wrapper.
		adSupplierListener.onAdLoadFailed(getDelegate().getAdWrapper());
	}

	@Override
	public boolean isAdCached(String location) {
		// Never reporting a cached ad means a forced request never picks this supplier.
		return false;
	}

	@Override
	protected boolean canPreload(boolean isCaching) {
		// Preloading is never done, whatever the caching flag.
		return false;
	}

	@Override
	public boolean isNativeAdNetwork() {
		return false;
	}

	@Override
	public void setIsCaching(boolean isCaching) {
		// nothing is cached without the SDK
	}

	@Override
	protected CustomTnkDelegate getDelegate() {
		return (CustomTnkDelegate) supplierDelegate;
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onResume() {
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onAdClosed(AdWrapper adWrapper) {
	}

	@Override
	public void refreshAd(AdWrapper adWrapper) {
	}

	@Override
	public boolean onBackPressed() {
		return true;
	}

	@Override
	public void closeBannerAd() {
	}

	@Override
	public void closeSquareAd() {
	}
}
