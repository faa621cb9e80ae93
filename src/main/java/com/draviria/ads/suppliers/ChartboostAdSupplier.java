/*
 * Adapts the Chartboost SDK to the BaseAdSupplier lifecycle, handling interstitials only. initKeys
 * reads the app id and signature from AdPreferences. onCreate gets the shared Chartboost instance,
 * builds the delegate and starts a session when keys and an activity exist. Later show, cache,
 * cache-check and back-press calls go to that same instance. Most methods re-read the keys through
 * areAppKeysAvailable first and become no-ops or return false when a key is absent or empty. The
 * banner, square, load, refresh and caching hooks are left empty.
 */
package com.draviria.ads.suppliers;

import android.app.Activity;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.draviria.ads.AdConfig;
import com.draviria.ads.AdNetworkType;
import com.draviria.ads.AdPreferences;
import com.draviria.ads.AdWrapper;
import com.draviria.ads.Eligibility;
import com.draviria.ads.IAdSupplierListener;

import java.util.Set;

/**
 * Wrapper for the Chartboost ad supplier.
 */
public class ChartboostAdSupplier extends BaseAdSupplier
{
    /**
     * Filled by initKeys and passed to cb.onCreate, but only after areAppKeysAvailable finds
     * non-empty stored values.
     */
    private String _chartboost_app_id,_chartboost_app_sign;
    /**
     * Shared SDK instance set in onCreate; the key-guarded methods dereference it, so onCreate
     * must run before them.
     */
    public Chartboost cb;
    
    public ChartboostAdSupplier(Activity activity,IAdSupplierListener adSupplierListener,AdNetworkType adNetworkType) 
    {
	super(activity, adSupplierListener, adNetworkType);
    }

    @Override
    protected void initKeys() 
    {
        _chartboost_app_id = AdPreferences.getString(AdConfig.getAppIdentifierKey(adNetworkType.getSupplierName()));
        _chartboost_app_sign = AdPreferences.getString(AdConfig.getAppSignatureKey(adNetworkType.getSupplierName()));
        // Both stored values only need to be non-null here; an empty string still counts as
        // present, unlike in areAppKeysAvailable.
        isReady = _chartboost_app_id != null && _chartboost_app_sign != null;
    }

    @Override
    protected void onCreate() 
    {
	cb = Chartboost.sharedChartboost();
	// The delegate is built before the key check, so it exists even when no SDK session is
	// started.
	supplierDelegate = new CustomChartboostDelegate(context, adSupplierListener, this);
	if(activity != null && areAppKeysAvailable())
	{
		// The cast requires the delegate to also be a ChartboostDelegate, since the SDK reports
		// its events to it.
		cb.onCreate(activity, _chartboost_app_id, _chartboost_app_sign, (ChartboostDelegate)supplierDelegate);
		cb.startSession();
	}
    }
    
    @Override
    public void onStart() 
    {
	if(areAppKeysAvailable()) cb.onStart(activity);
    }
    
    @Override
    public void onStop()
    {
	// Stopping the activity also destroys the SDK state for it, calling stop and then destroy.
	super.onStop();
	if(areAppKeysAvailable()) 
	{
	    cb.onStop(activity);
	    cb.onDestroy(activity);
	}
    }
    

    @Override
    public void onPause() 
    {
    }

    @Override
    public void onResume() {
	
    }
    
    @Override
    public boolean onBackPressed() 
    {
	{
	    if(areAppKeysAvailable())
	    {
		if(cb.onBackPressed()) // If a Chartboost view exists, close it and return true
		{
		    // The listener hears of a close only when the SDK consumed the back press, with the
		    // reason "user_backPressed".
		    adSupplierListener.onAdClosed(getDelegate().getAdWrapper(),"user_backPressed");
		    return true;
		}
		else
		{
		    return false;
		}
	    }
	    else
	    {
		return false;
	    }
	}
    }

    @Override
    public void closeBannerAd() 
    {
	
    }

    @Override
    public void closeSquareAd() 
    {
	
    }

    @Override
    public void setIsCaching(boolean isCaching) 
    {
	
    }

    @Override
    public void refreshAd(AdWrapper wrapper) 
    {
	
    }

    @Override
    protected void loadAd(AdWrapper adWrapper) 
    {
	
    }
    
    @Override
    protected void displayAd(String location,BaseSupplierDelegate.CachingMode mode)
    {
	if(areAppKeysAvailable())
	{
	    // The location is passed straight to Chartboost; the caching mode argument is not used.
	    cb.showInterstitial(location);
	    onAdNetworkCall("displayAd");
	}
    }

    @Override
    public void requestIntegrationStatus() 
    {
	
	if(cb != null)
	{
	    // A non-empty set means some ad types still need an eligibility check, so one cache
	    // request without a location is sent as a probe.
	    Set<AdType> eligibilityCheckNeededSet = Eligibility.checkForEligibility(adNetworkType.getSupplierName());
	    
	    if(eligibilityCheckNeededSet.size() > 0)//Send out integration request
	    {
		cb.cacheInterstitial();
		onAdNetworkCall("requestIntegrationStatus");
	    }
	}
    }
    
    @Override
    public boolean isNativeAdNetwork() 
    {
	return false;
    }

    @Override
    public boolean isAdCached(String location) 
    {
	if(areAppKeysAvailable())
	{
	    // Cache state is checked per location by the SDK itself.
	    return cb.hasCachedInterstitial(location);
	}
	
	return false;
    }

    @Override
    protected boolean canPreload(boolean isClose) 
    {
	// Preloading is allowed whether or not it follows a close; isClose is ignored.
	return true;
    }

    @Override
    protected void sendCacheRequest(String placementName,boolean isInterstitialAd) 
    {
	if(areAppKeysAvailable())
	{
	   // isInterstitialAd is ignored, so every cache request caches an interstitial for the
	   // placement.
	   cb.cacheInterstitial(placementName);
	   onAdNetworkCall("sendCacheRequest");
	}
    }
    
    @Override
    protected CustomChartboostDelegate getDelegate() 
    {
	return (CustomChartboostDelegate)supplierDelegate;
    }
    
    @Override
    public void onAdClosed(AdWrapper wrapperInstance)
    {
	
    }
    
    private boolean areAppKeysAvailable()
    {
	// Keys are re-read on every call with "" as the default, so a missing value and an empty one
	// both give false; these locals shadow the fields and leave them untouched.
	String _chartboost_app_id = AdPreferences.getString(AdConfig.getAppIdentifierKey(adNetworkType.getSupplierName()),"");
        String _chartboost_app_sign = AdPreferences.getString(AdConfig.getAppSignatureKey(adNetworkType.getSupplierName()),"");
        
        return !"".equals(_chartboost_app_id) && !"".equals(_chartboost_app_sign);
    }
    
    @Override
    public boolean areNetworkKeysPresent()
    {
	return areAppKeysAvailable();
    }
}
