/*
 * Turns Greystripe SDK fetch, click and dismissal events into supplier-listener calls, mostly
 * inside Runnables posted to the supplier's handler. A dummy GSFullscreenAd, passed through the
 * second constructor, is told apart by reference: its fetch results only update eligibility. Real
 * ads go through request-queue validation, display and fetch-lock release. A banner fetch is
 * recognised by comparing against the supplier's bannerAd and is shown even during caching. The
 * stored AdWrapper, set on a successful fetch, is read again by click and dismissal to close the
 * ad and start a preload.
 */
package com.draviria.ads.suppliers;

import android.content.Context;
import android.util.Log;

import com.greystripe.sdk.AdPosition;
import com.greystripe.sdk.GSAd;
import com.greystripe.sdk.GSAdErrorCode;
import com.greystripe.sdk.GSAdListener;
import com.greystripe.sdk.GSFullscreenAd;
import com.draviria.ads.AdConfig;
import com.draviria.ads.AdValidator;
import com.draviria.ads.AdWrapper;
import com.draviria.ads.IAdSupplierListener;
import com.draviria.ads.ShowAdErrorType;
import com.draviria.ads.events.EventManager;

public class CustomGreystripeDelegate extends BaseSupplierDelegate  implements GSAdListener{

	private static final String TAG = CustomGreystripeDelegate.class.getName();
    private Context context;
    /**
     * Compared by reference in the fetch callbacks; it stays null with the first constructor, so
     * fetched ads then take the real-ad path.
     */
    private GSFullscreenAd dummyGSAd;
    private AdWrapper adWrapper;
    private IAdSupplierListener adSupplierListener;

    public CustomGreystripeDelegate(Context context,IAdSupplierListener adSupplierListener, GreystripeAdSupplier greystripe) {
		this.context = context;
		this.adSupplierListener=adSupplierListener;
		this.mAdSupplier = greystripe;
	}
    
    public CustomGreystripeDelegate(Context context,IAdSupplierListener adSupplierListener, GreystripeAdSupplier greystripe,GSFullscreenAd dummyGSAd) {
		this.context = context;
		this.adSupplierListener=adSupplierListener;
		this.mAdSupplier = greystripe;
		this.dummyGSAd = dummyGSAd;
	}
	/**
	 * Reports the click, then a close with reason user_clicked for cross-promo units and for any
	 * ad that is neither banner nor square. The wrapper then becomes the cache wrapper, and a
	 * preload for its location category starts if the supplier allows it. A null adWrapper throws
	 * inside the Runnable, where the exception is only logged.
	 */
	@Override
	public void onAdClickthrough(GSAd ad) {
    	getAdSupplier().onAdNetworkCall("onAdClickThrough");
    	getAdSupplier().handler.post((new Runnable() {
			@Override
			public void run() {
				try {
					adSupplierListener.onAdClicked(adWrapper);
										
					if(adWrapper.isXpromoUnitAd() || (!adWrapper.isBannerAd() && !adWrapper.isSquareAd())){
						adWrapper.setFailureReason(ShowAdErrorType.NO_ERROR.toString());
						adSupplierListener.onAdClosed(adWrapper,"user_clicked");
					}
					
					getAdSupplier().setCacheWrapper(adWrapper);
					if(getAdSupplier().canPreload(true)) {
						adSupplierListener.preloadAd(adWrapper.getLocationCategory());
					}

				} catch (Exception e) {
					if(AdConfig.DEBUG) {
						e.printStackTrace();
					}
					EventManager.logExceptionEvent(e, false,0);
				}
			}
		}));
	}
    
    /**
     * Narrows the inherited supplier to the Greystripe type; both constructors store a
     * GreystripeAdSupplier.
     */
    private GreystripeAdSupplier getAdSupplier(){
    	return (GreystripeAdSupplier)mAdSupplier;
    }


	@Override
	public void onAdCollapse(GSAd ad) {
		getAdSupplier().onAdNetworkCall("onAdCollapse");
	}

	/**
	 * Unlike a click, dismissal starts the preload first and then closes, with reason user_closed,
	 * only ads that are neither banner nor square; banners and squares stay in place.
	 */
	@Override
	public void onAdDismissal(GSAd ad) {
    	getAdSupplier().onAdNetworkCall("onAdDismissal");
    	getAdSupplier().handler.post((new Runnable() {
			@Override
			public void run() {
				try {
					getAdSupplier().setCacheWrapper(adWrapper);
		    		if(getAdSupplier().canPreload(true)) {
						adSupplierListener.preloadAd(adWrapper.getLocationCategory());
		    		}
					if(!adWrapper.isBannerAd() && !adWrapper.isSquareAd()){
						adWrapper.setFailureReason(ShowAdErrorType.NO_ERROR.toString());
						adSupplierListener.onAdClosed(adWrapper,"user_closed");
					}
					
					
				} catch (Exception e) {
					if(AdConfig.DEBUG) {
						e.printStackTrace();
					}
					EventManager.logExceptionEvent(e, false,0);
				}
			}
		}));
	}

	@Override
	public void onAdExpansion(GSAd ad) {
		getAdSupplier().onAdNetworkCall("onAdExpansion");
	}

	/**
	 * A dummy-ad failure only updates failure eligibility. For a real ad, preloadAdFailed runs
	 * when caching, and onAdLoadFailed fires only when getCachingStatusForAdWrapper accepts a live
	 * queue entry. The lock is then released as a failure and any banner is removed from the view.
	 */
	@Override
	public void onFailedToFetchAd(GSAd ad,GSAdErrorCode errorCode) {
		if(AdConfig.DEBUG) {
			Log.d(TAG, "onFailedToFetchAd()");
		}
    	getAdSupplier().handler.post((new Runnable() {
			@Override
			public void run() {
				try {
					if (ad == dummyGSAd) {
						// dummy ad failed
						getAdSupplier().updateFailureEligibility();
					} else {
						getAdSupplier().onAdNetworkCall("onFailedToFetchAd");

						AdWrapper tAdWrapper = adSupplierListener
								.fetchFailedExpiryValidation(getAdSupplier()
										.getAdRequestQueue());

						if(getCachingStatus() == CachingMode.BEING_CACHED) {
	    					getAdSupplier().preloadAdFailed();
	    				}

						if (getCachingStatusForAdWrapper(tAdWrapper)
								&& tAdWrapper != null
								&& !tAdWrapper.isExpired()) {
							tAdWrapper.setFailureReason(AdValidator
									.getFetchFailed(getAdSupplier()
											.getAdNetworkType()));
							adSupplierListener.onAdLoadFailed(tAdWrapper);
						}

						getAdSupplier().releaseAdFetchLock(false);
						getAdSupplier().removeBannerFromView();
					}

				} catch (Exception e) {
					if(AdConfig.DEBUG) {
						e.printStackTrace();
					}
					EventManager.logExceptionEvent(e, false,0);
				}
			}
		}));
    	// Cleared on the calling thread right after posting, not inside the Runnable, for dummy
    	// and real ads alike.
    	getAdSupplier().setIsCaching(false);
	}

	/**
	 * A dummy fetch success only updates eligibility with code 4 and records an integration-status
	 * call. A real fetch is validated unless it is a non-banner fetch made while caching, then
	 * shown as a banner or displayed as an interstitial. The lock is released as a success either
	 * way.
	 */
	@Override
	public void onFetchedAd(GSAd gsAd) {
		if(AdConfig.DEBUG) {
			Log.d(TAG, "onFetchedAd()");
		}
		
    	getAdSupplier().handler.post((new Runnable() {
			@Override
			public void run() {
				try {
		        	if (gsAd == dummyGSAd) {
		        		adSupplierListener.updateEligibility(getAdSupplier().getAdNetworkType(), 4);
						getAdSupplier().onAdNetworkCall("onRequestIntegrationStatusSuccess");
		        	} else {
						getAdSupplier().onAdNetworkCall("onFetchedAd");
						// Banners bypass the caching check, so a banner fetched while caching is
						// still validated and shown.
						if (
								(getCachingStatus() != CachingMode.BEING_CACHED)
								|| (gsAd==getAdSupplier().bannerAd)) {
							AdWrapper tAdWrapper = adSupplierListener
									.fetchSuccessfullExpiryValidation(getAdSupplier()
											.getAdRequestQueue(), getCachingStatus());
							// A null or expired entry leaves the previous wrapper in place and
							// shows nothing.
							if (tAdWrapper != null && !tAdWrapper.isExpired()) {					
								setAdWrapper(tAdWrapper);

								/* Checking if fetch success is called for banner ad or interstitial */
								if(gsAd==getAdSupplier().bannerAd){
									if(AdConfig.DEBUG) {
										Log.d(TAG, "Received banner ad");
									}
									getAdSupplier().showBannerAd();
								}else{
									/* Interstitial ad, displayed without a location */
									getAdSupplier().displayAd(null, getCachingStatus());
								}
							}
						}
						getAdSupplier().releaseAdFetchLock(true);
		        	}

				} catch (Exception e) {
					if(AdConfig.DEBUG) {
						e.printStackTrace();
					}
					EventManager.logExceptionEvent(e, false,0);
				}
			}
		}));
    	getAdSupplier().setIsCaching(false);
	}

	/**
	 * Resize events are ignored.
	 */
	@Override
	public void onAdResize(GSAd ad, AdPosition arg1) {

	}

	/**
	 * Replaces the wrapper that the click and dismissal Runnables read later.
	 */
	@Override
	public void setAdWrapper(AdWrapper adWrapper) {
		this.adWrapper = adWrapper;
	}

	@Override
	public AdWrapper getAdWrapper() {
		return adWrapper;
	}

}
