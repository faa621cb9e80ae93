/*
 * Adapts the MdotM SDK to the supplier framework. initKeys reads the publisher id from
 * AdPreferences, and onCreate builds the CustomMdotMDelegate that receives every SDK load
 * callback. Banner and square ads share one MdotMAdView, placed in the banner or square container
 * according to the delegate's current AdWrapper. Interstitials get a new MdotMInterstitial on each
 * load. Caching runs through hasCachedAd and isCaching: sendCacheRequest starts a load,
 * setHasCachedAd(true) ends it, and displayAd uses the cached ad up. Most SDK and view work is
 * posted to handler.
 */
package com.draviria.ads.suppliers;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.draviria.ads.AdConfig;
import com.draviria.ads.AdNetworkType;
import com.draviria.ads.AdPreferences;
import com.draviria.ads.AdWrapper;
import com.draviria.ads.Eligibility;
import com.draviria.ads.IAdSupplierListener;
import com.draviria.ads.ScreenSize;
import com.draviria.ads.Utility;
import com.draviria.ads.events.EventManager;
import com.mdotm.android.model.MdotMAdRequest;
import com.mdotm.android.utils.MdotMAdSize;
import com.mdotm.android.view.MdotMAdView;
import com.mdotm.android.view.MdotMInterstitial;

import java.util.Set;

public class MdotmAdSupplier extends BaseAdSupplier {
	
	private MdotMAdView bannerAd;
	private MdotMInterstitial interstitialAd;
	/**
	 * Kept apart from interstitialAd so the eligibility-check load never replaces the interstitial
	 * that displayAd shows.
	 */
	private MdotMInterstitial dummyInterstitialAd;

	private boolean hasCachedAd;
	private boolean dummyAdActive = false;
	private boolean isCaching = false; 
	
	private String publisherId;
	
	private MdotMAdRequest adRequest;
	
				
	public MdotmAdSupplier(Activity activity, IAdSupplierListener listener, 
			AdNetworkType adNetworkType) {
		
		super(activity, listener, adNetworkType);
	}
	
	@Override
	protected void initKeys() {
		publisherId = AdPreferences.getString(AdConfig.getAppIdentifierKey(adNetworkType.getSupplierName()));
		// isReady needs only a non-null id, while areNetworkKeysPresent also rejects an empty one.
		isReady = publisherId != null;
	}
	
	@Override
	protected void onCreate() {
		supplierDelegate = new CustomMdotMDelegate(activity, adSupplierListener, handler, this);
	}
	
	@Override
	public void onStart() {
				
	}
	
	@Override
	public boolean onBackPressed() {
		return true;
	}
	
	@Override
	public void onStop() {
		super.onStop();
		endAutoRefreshForBanner();		
		// The bannerAd reference is kept, so a later loadBanner reuses this view.
		Utility.unbindDrawables(bannerAd);
	}
	
	@Override
	public void onPause() {
		// Pausing only hides the banner and does not end its session.
		if(bannerAd != null) {
			bannerAd.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onResume() {
		if(bannerAd != null) {
			bannerAd.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	protected CustomMdotMDelegate getDelegate() {
		return (CustomMdotMDelegate)supplierDelegate;
	}
	
	public void showBannerAd(AdWrapper tAdWrapper) {
		handleReceiveAd(tAdWrapper);
	}
	
	private void handleReceiveAd(AdWrapper tAdWrapper) {
		if(AdConfig.DEBUG) {
			Log.d(getTag(), "onReceiveAd");
			Toast.makeText(context, "onReceiveAd", Toast.LENGTH_SHORT).show();
		}
		// Reports status 5 for this wrapper's ad type, then passes the delegate's current caching
		// status along with the success.
		adSupplierListener.updateEligibility(getAdNetworkType(), 5, adSupplierListener.getAdType(tAdWrapper));
		tAdWrapper.setViewType(true);
		adSupplierListener.onAdLoadSuccessful(tAdWrapper, getDelegate().getCachingStatus());
	}
	
	
	private MdotMAdRequest getNewBannerRequest() {
		
		// Each call builds a new request. A banner wrapper or no wrapper gives 320x50, and any
		// other wrapper gives 300x250.
		MdotMAdRequest bannerRequest = new MdotMAdRequest();
		bannerRequest.setAppKey(publisherId);
		
		AdWrapper currentAdWrapper = getDelegate().getAdWrapper();
		if (currentAdWrapper != null) {
			if (currentAdWrapper.isBannerAd()) {
				bannerRequest.setAdSize(MdotMAdSize.BANNER_320_50);
			} else {
				bannerRequest.setAdSize(MdotMAdSize.BANNER_300_250);
			}
		} else {
			bannerRequest.setAdSize(MdotMAdSize.BANNER_320_50);
		}

		/* If you plan to test your integration, use test flag 
		 * Make sure to disable the test flag before publishing. 
		 */
		bannerRequest.setTestMode(AdConfig.MDOTM_TEST_MODE);
		return bannerRequest;
	}
	
	private void loadBanner() {
		// A missing publisher id is reported straight to the delegate's failure path, and no view
		// is created.
		if(publisherId == null) {
			getDelegate().onFailedToReceiveBannerAd();
		} else {
			// The existing view is reused across loads; closeBannerAd nulls it so the next load
			// builds a fresh one.
			if(bannerAd == null) {
				bannerAd = new MdotMAdView(activity);
			}

			AdWrapper currentAdWrapper = getDelegate().getAdWrapper();
			if(currentAdWrapper != null) {
				if (currentAdWrapper.isBannerAd()) {
					adSupplierListener.getBannerView().addViewCustom(bannerAd);
				}
				else {
					adSupplierListener.getSquareView().addViewCustom(bannerAd);
				}
			}
			else {
				// With no current wrapper, the view defaults to the banner container.
				adSupplierListener.getBannerView().addViewCustom(bannerAd);
			}

			bannerAd.loadBannerAd(getDelegate(), getNewBannerRequest());
			onAdNetworkCall("loadBanner");
		}
	}
	
	private void loadInterstitial() {
		// A new instance replaces the previous one on every load, even when the id is missing.
		// showInterstitial therefore checks readiness on the most recent one.
		interstitialAd = new MdotMInterstitial(activity);
		/* You can use interstitial style either 1(full) or 2(transparent) */
		interstitialAd.setStyle(1);	/* 1 for Full ad style, 2 for Transparent ad style */
		if(publisherId == null) {
			getDelegate().onFailedToReceiveInterstitialAd();
		} else {
			MdotMAdRequest request = getAdRequest();
			if(AdConfig.DEBUG) {
				Log.d(getTag(), "adRequest: " + request);
			}
			interstitialAd.loadInterstitial(getDelegate(), request);
			onAdNetworkCall("loadInterstitial");
		}
	}
	
	
	private MdotMAdRequest getAdRequest() {
		// Built once and reused for every interstitial load, including the dummy load.
		if(adRequest == null) {
			if(AdConfig.DEBUG) {
				Log.d(getTag(), "adRequest is null. Creating a new one ");
			}
			adRequest = new MdotMAdRequest();
			adRequest.setAppKey(publisherId);
			adRequest.setVidSupport("0");
		}
		return adRequest;
	}
	
	
	/* Loads a dummy interstitial when an eligibility check is still pending */
	@Override
	public void requestIntegrationStatus() {
		Set<AdType> eligibilityCheckPendingAdCategories = Eligibility.checkForEligibility(adNetworkType.getSupplierName()); 
		if(eligibilityCheckPendingAdCategories.size() > 0) {
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					// Set before loading, so isDummyAdActive can tell this load apart; loadAd
					// clears it again.
					setDummyAdActive(true);
					if (publisherId == null) {
						getDelegate().onFailedToReceiveInterstitialAd();
					} else {
						if (dummyInterstitialAd == null) {
							dummyInterstitialAd = new MdotMInterstitial(activity);
						}
						
						MdotMAdRequest request = getAdRequest();
						dummyInterstitialAd.loadInterstitial(getDelegate(), request);
					}
				}
			});
		}
	}
	
	@Override
	public void onAdClosed(AdWrapper adWrapper) {
		// Square and interstitial wrappers are ignored here.
		if(adWrapper.isBannerAd()) {
			if(bannerAd != null) {
				closeBannerAd();
			}
		}
	}

	@Override
	public void closeBannerAd() {
		// The session ends at once on the calling thread, while view removal waits for the
		// handler.
		endAutoRefreshForBanner();
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				try {
					if(bannerAd != null) {
						AdWrapper currentAdWrapper = getDelegate().getAdWrapper();
						// The wrapper says which container holds the view. With no wrapper or an
						// interstitial wrapper, it is removed from both containers.
						if (currentAdWrapper != null && !currentAdWrapper.isInterstitialAd()) {
							if(currentAdWrapper.isBannerAd()) {
								adSupplierListener.getBannerView().removeView(bannerAd);
							} else {
								adSupplierListener.getSquareView().removeView(bannerAd);
							}
						} else {
							adSupplierListener.getBannerView().removeView(bannerAd);
							adSupplierListener.getSquareView().removeView(bannerAd);
						}
						bannerAd = null;
					}
				} catch(Exception e) {
					if(AdConfig.DEBUG) {
						e.printStackTrace();
					}
					// Failures are logged and swallowed, so bannerAd stays set if removal throws.
					EventManager.logExceptionEvent(e, false, 0);
				}
			}
		});
	}
	
	@Override
	public void closeSquareAd() {
		
	}

	@Override
	public boolean isAdCached(String adPlacement) {
		boolean retVal = true;
		// Only the interstitial path, or no wrapper, can report a cached ad. Banner and square
		// always return false.
		if(getDelegate().getAdWrapper() == null || getDelegate().getAdWrapper().isInterstitialAd()) {
			if(AdConfig.DEBUG) {
				Log.d(getTag(), "Is cached ad availabe? " + hasCachedAd);
			}
			retVal = hasCachedAd;
		}
		else {
			retVal = false;
			if(AdConfig.DEBUG) {
				Log.d(getTag(), "Cached ad not present ");
			}
		}
		return retVal;
	}


	@Override
	public void displayAd(final String adPlacement, final BaseSupplierDelegate.CachingMode cachingMode) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if(AdConfig.DEBUG) {
					Log.d(getTag(), "Displaying interstitial. Caching mode: " + cachingMode.toString());
				}
				handleReceiveInterstitialAd(getDelegate().getAdWrapper(), adPlacement, cachingMode);
				// Clearing the flag after showing makes isAdCached false and lets sendCacheRequest
				// start a new load.
				setHasCachedAd(false);
			}
		});
		// Logged right away, before the posted runnable has run.
		onAdNetworkCall("displayAd");
	}
	
	@Override
	public void refreshAd(AdWrapper adWrapper) {
		// Nothing is refreshed until loadBanner has created the view.
		if(bannerAd != null) {
			adSupplierListener.logNetworkRequested(adWrapper);	
			bannerAd.loadBannerAd(getDelegate(), getNewBannerRequest());
		}		
	}
	
	public void endAutoRefreshForBanner() {
		if (bannerAd != null) {
			bannerAd.endAdSession();
		}
	}
		
	@Override
	protected void loadAd(AdWrapper adWrapper) {
		// The type comes from the delegate's current wrapper and is captured before posting, so
		// the runnable acts on the type seen at call time.
		final boolean isBannerAd = getDelegate().getAdWrapper().isBannerAd();
		final boolean isSquareAd = getDelegate().getAdWrapper().isSquareAd();
		
		handler.post(new Runnable() {
			@Override
			public void run() {
				try {
					// A real load clears the dummy marker that requestIntegrationStatus set.
					setDummyAdActive(false);
					if(isBannerAd || isSquareAd) {
						loadBanner();
					} 
					else {
						loadInterstitial();	
					}
				} catch(Exception e) {
					if(AdConfig.DEBUG) {
						e.printStackTrace();
					}
					EventManager.logExceptionEvent(e, false, 0);
				}
			}
		});
			
	}
	
	@Override
	protected boolean canPreload(boolean requestingForPassback) {
		// Only interstitial requests are preloaded, and only if caching is enabled for some
		// location.
		return getDelegate().getRequestWrapper(requestingForPassback).isInterstitialAd() && cacheEnabledForAnyLocation;
	}
	
	@Override
	protected void sendCacheRequest(String location, boolean requestingForPassback) {
		// Blocks a second cache load while one is running or an ad is already held. For example,
		// two calls in a row start only one load.
		if(!isCaching && !hasCachedAd) {
			if(AdConfig.DEBUG) {
				Log.d(getTag(), "Sending request for caching an ad");
			}	
			loadInterstitial();
			isCaching = true;
			onAdNetworkCall("sendCacheRequest");
		}
	}

	public void showInterstitial(AdWrapper tAdWrapper) {
		// Shows only when the SDK marks the latest instance ready; otherwise the wrapper goes to
		// the listener as a failed load.
		if(interstitialAd.isInterstitialReady) {
			handleReceiveInterstitialAd(tAdWrapper, tAdWrapper.getLocationCategory(), getDelegate().getCachingStatus());
		} else {
			adSupplierListener.onAdLoadFailed(tAdWrapper);
		}
	}
	
	private void handleReceiveInterstitialAd(AdWrapper tAdWrapper, String location, BaseSupplierDelegate.CachingMode cachingMode) {
		/* Call show method of interstitialAd to show an interstitial ad to user */
		interstitialAd.showInterstitial(activity);
		handleReceiveAd(tAdWrapper);
	}
	
	private String getAdSizeForBanner() {
		// Maps screen size to banner size: SMALL gives 320x50, LARGE gives 728x90, and NORMAL, any
		// other size or no application context give 468x60.
		String adSize = "";
		if(applicationContext != null) {
			ScreenSize screenSize = Utility.getDeviceScreenSize(applicationContext);
			switch(screenSize) {
			case SMALL:
				adSize = MdotMAdSize.BANNER_320_50;
				break;
			case NORMAL:
				adSize = MdotMAdSize.BANNER_468_60;
				break;
			case LARGE:
				adSize = MdotMAdSize.BANNER_728_90;
				break;
			default:
				adSize = MdotMAdSize.BANNER_468_60;
				break;
			}
		} else {
			adSize = MdotMAdSize.BANNER_468_60;
		}
		return adSize;
	}

	public void setHasCachedAd(boolean hasCachedAd) {
		this.hasCachedAd = hasCachedAd;
		// A true value ends caching. A false value leaves isCaching as it is.
		if(hasCachedAd) {
			isCaching = false;
		}
	}
	
	@Override
	public void setIsCaching(boolean isCaching) {
		this.isCaching = isCaching;
	}

	@Override
	public boolean isNativeAdNetwork() {
		return false;
	}
	
	@Override
	public boolean areNetworkKeysPresent() {
		// Stricter than initKeys, since an empty publisher id counts as missing.
		return publisherId != null && !publisherId.isEmpty();
	}

	public boolean isDummyAdActive() {
		return dummyAdActive;
	}

	public void setDummyAdActive(boolean dummyAdActive) {
		this.dummyAdActive = dummyAdActive;
	}

}
