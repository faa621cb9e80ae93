/*
 * Declares the delegate that suppliers call back into. It looks up the suppliers for a location,
 * reports each AdWrapper's load, click, display, close, expiry and cache outcomes, logs fetch and
 * network events, and exposes the banner and square views. It also records eligibility per network
 * and checks expiry after a fetch.
 */
package com.draviria.ads;

import com.draviria.ads.suppliers.AdType;
import com.draviria.ads.suppliers.BaseAdSupplier;
import com.draviria.ads.suppliers.BaseSupplierDelegate;

import java.util.Map;

/**
 * Interface( Note: This has to be used as Delegate and not Listener ) class for
 * all Ad suppliers. This class is used to communicate from {@link AdManager}
 * and {@link BaseAdSupplier} Object. This also contains some callback functions
 * for {@link CachingManager}
 */

public interface IAdSupplierListener {
    public Map<AdNetworkType, BaseAdSupplier> getAdSupplierListForLocation(String location);

    public void onAdLoadSuccessful(AdWrapper adWrap, BaseSupplierDelegate.CachingMode cachingMode);

    public void onAdClicked(AdWrapper adWrap);

    public void onAdLoadFailed(AdWrapper adWrap);
    
    public void onAdDisplay(AdWrapper adWrap);
    
    public void onAdClosed(AdWrapper adWrap, String contentFrame);
    
    public void onAdRequestExpired(String adNetwork, AdWrapper adWrap);
    
	/**
	 * Same expiry callback as the one above, plus a show flag the implementer can act on.
	 */
	public void onAdRequestExpired(String adNetwork, AdWrapper adWrap,
			boolean show);
    
    public void setAdDismissedUnexpectedly(int adEvent);
    
    public void preloadAdFailed(String contentFrame);
    
    public String getAppOrientationAtRuntime();
    
    public void preloadAd(String contentFrame);

    public AdType getAdType(AdWrapper adWrap);
    
    public boolean isCachingEnabledForApp();

    public void onAdCacheSuccess(AdWrapper adWrap);
    
    public BannerView getBannerView();
    
    public SquareView getSquareView();

    public void onAdNetworkCall(AdWrapper adWrapper, String adType);

    public void logAdFetchSuccessfull(String frame, AdWrapper adWrap, BaseSupplierDelegate.CachingMode cachingMode);

    public void logAdFetchFailed(String frame, AdWrapper adWrap);

    public void logNetworkRequested(AdWrapper adWrap);
    
    public void onSuppliersInitialized();
    
    public void onBannerCloseButtonClick();

    /**
     * Records an eligibility status for a whole network, with no ad type given.
     */
    public void updateEligibility(AdNetworkType type, int eligibility);

    /**
     * Ad-type-specific form of the call above, for networks whose eligibility is tracked per
     * AdType.
     */
    public void updateEligibility(AdNetworkType type, int eligibility, AdType adType);

	/**
	 * Given the request queue and caching mode after a successful fetch, returns an AdWrapper
	 * chosen by the implementer's expiry check.
	 */
	public AdWrapper fetchSuccessfullExpiryValidation(AdRequestQueue requestQueue, BaseSupplierDelegate.CachingMode cachingMode);

	/**
	 * Failure-side counterpart of the method above, with no caching mode.
	 */
	public AdWrapper fetchFailedExpiryValidation(AdRequestQueue requestQueue);

}
