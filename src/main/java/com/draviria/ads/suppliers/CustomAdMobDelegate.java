/*
 * Turns AdMob ad callbacks into supplier and listener actions. The work runs as runnables posted
 * to the supplier's handler. Load and failure callbacks first check for a dummy request in flight
 * and only update eligibility when one is. Otherwise they decide whether the result belongs to an
 * interstitial preload, meaning caching mode BEING_CACHED with a queued interstitial, or to a
 * waiting request. They then cache, show or report the result and release the fetch lock. The
 * close callback hands the wrapper to the supplier for caching, may trigger a preload and reports
 * the close. Each callback relies on adWrapper, set through setAdWrapper.
 */
package com.draviria.ads.suppliers;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.draviria.ads.AdConfig;
import com.draviria.ads.AdValidator;
import com.draviria.ads.AdWrapper;
import com.draviria.ads.IAdSupplierListener;
import com.draviria.ads.ShowAdErrorType;
import com.draviria.ads.Utility;
import com.draviria.ads.events.EventManager;

public class CustomAdMobDelegate extends BaseSupplierDelegate 
{
    private Context context;
    private IAdSupplierListener adSupplierListener;
    private static final String TAG = CustomAdMobDelegate.class.getName();
    /**
     * Built around this delegate and exposed through getAdmobSpecialListener so it can be
     * registered with AdMob.
     */
    private AdmobSpecialListener  callbackListener; 
    /**
     * Wrapper of the current request or shown ad; it classifies results outside caching mode and
     * is set to null after a reported close.
     */
    public AdWrapper adWrapper;

    public CustomAdMobDelegate(AdmobAdSupplier mAdSupplier,Context context,IAdSupplierListener adSupplierListener)
    {
	this.mAdSupplier = mAdSupplier;
	this.context = context;
	this.adSupplierListener = adSupplierListener;
	callbackListener = new AdmobSpecialListener(this);
    }

    @Override
    public void setAdWrapper(AdWrapper wrapper) 
    {
	this.adWrapper = wrapper;
    }

    @Override
    public AdWrapper getAdWrapper() 
    {
	return adWrapper;
    }
    
    public AdmobSpecialListener getAdmobSpecialListener()
    {
        return callbackListener;
    }
    
    public void onAdLoaded()
    {
	if(AdConfig.DEBUG)
	{
	    Log.d(TAG,"onAdLoaded:: Ad Received successfully from Admob");
	}
	// Posting to the supplier's handler lets the SDK callback return at once while supplier and
	// listener state is changed from the handler's thread.
	getAdSupplier().handler.post(new Runnable()
	{
	    @Override
	    public void run() 
	    {
		try
		{
		    // Dummy results only update eligibility, checking interstitial before banner; they do
		    // not notify the listener or release the fetch lock.
		    if (getAdSupplier().isRequestingForDummyInterstitial()) 
		    {
			if(AdConfig.DEBUG)
			{
			    Log.d(TAG, "onAdLoaded:: Dummy interstitial ad succeeded" +
					", updating success eligibility for interstitials");
			}
			getAdSupplier().updateSuccessEligibility(
					AdType.INTERSTITIAL);
		    } else if (getAdSupplier().isRequestingForDummyBanner()) 
		    {
			if(AdConfig.DEBUG)
			{
			    Log.d(TAG, "onAdLoaded:: Dummy banner ad succeeded" +
					", updating success eligibility for banners");
			}
			getAdSupplier().updateSuccessEligibility(
					AdType.BANNER);
		    }
		    else
		    {
			getAdSupplier().onAdNetworkCall("onAdLoaded");
			boolean isInterstitial = false;
			// In caching mode the type comes from the queued request wrapper, otherwise from
			// adWrapper; if the chosen wrapper is null, the result is treated as non-interstitial.
			if(getCachingStatus() == CachingMode.BEING_CACHED)
			{
			    if(AdConfig.DEBUG)
			    {
				Log.d(TAG,"onAdLoaded:: Caching Mode is BEING_CACHED, checking if cached wrapper is present");
			    }
			    //Check the type of the queued wrapper
			    if(getRequestWrapper(true) != null)
			    {
				isInterstitial = getRequestWrapper(true).isInterstitialAd();
				if(AdConfig.DEBUG)
				{
				    Log.d(TAG,"onAdLoaded:: cached wrapper is present, and isInterstitial is "+isInterstitial);
				}
			    }
			    else
			    {
				if(AdConfig.DEBUG)
				{
				    Log.d(TAG,"onAdLoaded:: cached wrapper is absent,setting isInterstitial as false");
				}
			    }
			}
			else
			{
			    if(adWrapper != null)
			    {
				isInterstitial = adWrapper.isInterstitialAd();
				if(AdConfig.DEBUG)
				{
				    Log.d(TAG,"onAdLoaded:: adWrapper is not null, and isInterstitial is "+isInterstitial);
				}
			    }
			    else
			    {
				if(AdConfig.DEBUG)
				{
				    Log.d(TAG,"onAdLoaded:: adWrapper is null, setting isInterstitial as false");
				}
			    }
			}
			//If mode is preloading and interstitial then proceed to caching
			if (getCachingStatus() == CachingMode.BEING_CACHED
				&& isInterstitial) 
			{
			    if(AdConfig.DEBUG)
			    {
				Log.d(TAG, "Caching the received ad");
				String toastStr = getAdSupplier().adNetworkType.getSupplierName() + ": caching ad";
				Utility.toastMsg((Activity)context, toastStr);
			    }
			    // The ad is kept for later display rather than shown now.
			    getAdSupplier().cacheReceivedAd();
			} 
			else 
			{

			    // The listener picks a queued wrapper that passes expiry validation; if it is null
			    // or expired, the loaded ad is neither shown nor reported.
			    AdWrapper tAdWrapper = adSupplierListener.fetchSuccessfullExpiryValidation(
					    getAdSupplier().getAdRequestQueue(),
					    getCachingStatus());

			    // Show the received ad if its wrapper is still valid
			    if (tAdWrapper != null && !tAdWrapper.isExpired()) 
			    {
				tAdWrapper.setViewType(true);
				adSupplierListener.onAdLoadSuccessful(tAdWrapper,getCachingStatus());
				if(AdConfig.DEBUG)
				{
				    Log.d(TAG, "Showing the received ad. Not caching");
				}
				// Interstitials are shown immediately, while other ads only update eligibility for
				// their type: an ad that is neither interstitial nor banner counts as SQUARE.
				if (tAdWrapper.isInterstitialAd()) 
				{
				    getAdSupplier().showInterstitialContent();
				} 
				else 
				{
				    AdType type = AdType.SQUARE;
				    if (tAdWrapper.isBannerAd()) 
				    {
					type = AdType.BANNER;
				    }
				    getAdSupplier().updateAdTypeEligibility(type);
				}
			    }
			}
			// Reached on both the cache and the show paths, and also when no valid wrapper was
			// found.
			getAdSupplier().releaseAdFetchLock(false);
		    }
		}
		catch(Exception e)
		{
		    // Exceptions are logged as events instead of being thrown, so they do not escape the
		    // posted runnable.
		    if(AdConfig.DEBUG)
		    {
			e.printStackTrace();
		    }
		    EventManager.logExceptionEvent(e, false, 0);
		}
		
	    }
	});
	
    }
   
   
    public void onAdFailedToLoad(int errorCode)
    {
	if(AdConfig.DEBUG)
	{
	    Log.d(TAG,"onAdFailedToLoad:: Ad Failed, Error code is - "+errorCode);
	}
	//Handle the failure case
	getAdSupplier().handler.post(new Runnable()
	{
	    @Override
	    public void run() 
	    {
		try
		{
		    if(getAdSupplier().isRequestingForDummyInterstitial())
		    {
			if(AdConfig.DEBUG)
			{
			    Log.d(TAG, "onAdFailedToLoad:: Dummy interstitial ad failed" +
					", updating failure eligibility for interstitials");
			}
			getAdSupplier().updateFailureEligibility(AdType.INTERSTITIAL);
		    }
		    else if(getAdSupplier().isRequestingForDummyBanner())
		    {
			if(AdConfig.DEBUG)
			{
			    Log.d(TAG, "onAdFailedToLoad:: Dummy banner ad failed" +
					", updating failure eligibility for banners");
			}
			getAdSupplier().updateFailureEligibility(AdType.BANNER);
		    }
		    else
		    {
			getAdSupplier().onAdNetworkCall("onAdFailedToLoad");
			// The wrapper to report is picked before the preload classification and is used only
			// for the failure report below.
			AdWrapper tAdWrapper = adSupplierListener.fetchFailedExpiryValidation(getAdSupplier().getAdRequestQueue());
			boolean isInterstitial = false;
			if(getCachingStatus() == CachingMode.BEING_CACHED)
			{
			    if(AdConfig.DEBUG)
			    {
				Log.d(TAG,"onAdFailedToLoad:: Caching Mode is BEING_CACHED, checking if cached wrapper is present");
			    }
			    //Check the type of the queued wrapper
			    if(getRequestWrapper(true) != null)
			    {
				isInterstitial = getRequestWrapper(true).isInterstitialAd();
				if(AdConfig.DEBUG)
				{
				    Log.d(TAG,"onAdFailedToLoad:: cached wrapper is present, and isInterstitial is "+isInterstitial);
				}
			    }
			    else
			    {
				if(AdConfig.DEBUG)
				{
				    Log.d(TAG,"onAdFailedToLoad:: cached wrapper is absent,setting isInterstitial as false");
				}
			    }
			}
			else
			{
			    if(adWrapper != null)
			    {
				isInterstitial = adWrapper.isInterstitialAd();
				if(AdConfig.DEBUG)
				{
				    Log.d(TAG,"onAdFailedToLoad:: adWrapper is not null, and isInterstitial is "+isInterstitial);
				}
			    }
			    else
			    {
				if(AdConfig.DEBUG)
				{
				    Log.d(TAG,"onAdFailedToLoad:: adWrapper is null, setting isInterstitial as false");
				}
			    }
			}
			//If mode is preloading and interstitial then report the preload failure
			if(getCachingStatus() == CachingMode.BEING_CACHED && isInterstitial)
			{
			    // A preload failure is reported only for an interstitial being cached.
			    getAdSupplier().preloadAdFailed();
			}
			// The listener hears of the failure only when the wrapper is present, not expired and
			// its caching status allows it; the reason comes from AdValidator for this network.
			if(getCachingStatusForAdWrapper(tAdWrapper) && (tAdWrapper != null && !tAdWrapper.isExpired()))
			{
			    tAdWrapper.setFailureReason(AdValidator.getFetchFailed(getAdSupplier().getAdNetworkType()));
			    adSupplierListener.onAdLoadFailed(tAdWrapper);
			}
			getAdSupplier().releaseAdFetchLock(false);	   
			// The banner is removed after every non-dummy failure, whatever the ad type.
			getAdSupplier().removeBannerFromView();
		    }
		}
		catch(Exception e)
		{
		    if(AdConfig.DEBUG)
		    {
			e.printStackTrace();
		    }
		    EventManager.logExceptionEvent(e, false, 0);
		}
		
	    }
	});
	// This runs at once on the callback thread, before the posted work, and for dummy requests
	// too.
	getAdSupplier().setIsCaching(false);
    }

    public void onAdOpened()
    {
	getAdSupplier().onAdNetworkCall("onAdOpened");
    }

    public void onAdClosed()
    {
	//Make a call for caching , after the closeAd
	getAdSupplier().handler.post(new Runnable() 
	{
	    @Override
	    public void run() 
	    {
		try
		{
		    // The closed wrapper is handed to the supplier as the cache wrapper before any preload
		    // is requested for its location category.
		    getAdSupplier().setCacheWrapper(adWrapper);
		    //Notify the listener to load next Ad
		    if (getAdSupplier().canPreload(true)) 
		    {
			adSupplierListener.preloadAd(adWrapper.getLocationCategory());
		    }
		    // Update the close reason
		    if (!(adWrapper.isBannerAd() || adWrapper.isSquareAd())
				    || adWrapper.isXpromoUnitAd()) 
		    {
			// Only interstitial-type ads and xpromo units are reported as closed; for banners and
			// squares the close is not reported and adWrapper is kept.
			adWrapper.setFailureReason(ShowAdErrorType.NO_ERROR.toString());
			adSupplierListener.onAdClosed(adWrapper, "user_closed");
			adWrapper = null;
		    }
		}
		catch(Exception e)
		{
		    if(AdConfig.DEBUG)
		    {
			e.printStackTrace();
		    }
		    EventManager.logExceptionEvent(e, false, 0);
		}
		
	    }
	});
	// Recorded at once, before the posted close handling runs.
	getAdSupplier().onAdNetworkCall("onAdClosed");
    }

    public void onAdLeftApplication()
    {
	getAdSupplier().onAdNetworkCall("onAdLeftApplication");
	getAdSupplier().handler.post(new Runnable() 
	{
	    @Override
	    public void run() 
	    {
		try
		{
		    // Leaving the application is reported as a click on the current wrapper.
		    adSupplierListener.onAdClicked(adWrapper);
		}
		catch(Exception e)
		{
		    if(AdConfig.DEBUG)
		    {
			e.printStackTrace();
		    }
		    EventManager.logExceptionEvent(e, false, 0);
		}
		
	    }
	});
    }

    private AdmobAdSupplier getAdSupplier()
    {
	return (AdmobAdSupplier)mAdSupplier;
    }
    
    private boolean canCacheAd()
    {
	// Caching is allowed when there is no current wrapper or when it is an interstitial.
	return getAdWrapper() == null || getAdWrapper().isInterstitialAd();
    }
}
