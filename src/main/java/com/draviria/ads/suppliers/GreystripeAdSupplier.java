/*
 * Connects the shared supplier lifecycle to the Greystripe SDK for banner and fullscreen
 * (interstitial) ads. initKeys reads the network ID from preferences, and onCreate then builds two
 * fullscreen ad objects: one for real requests and one fetched only by the integration-status
 * check. A single custom delegate listens to both, and to the banner view as well. Interstitials
 * are fetched by loadInterstitial, which raises isCaching until setIsCaching clears it, and they
 * are shown only when the SDK reports them ready. Banners are created lazily and refreshed in
 * place. The fullscreen objects are static, so onStop drops them for every instance.
 */
package com.draviria.ads.suppliers;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import com.greystripe.sdk.GSFullscreenAd;
import com.greystripe.sdk.GSMobileBannerAdView;
import com.draviria.ads.AdConfig;
import com.draviria.ads.AdNetworkType;
import com.draviria.ads.AdPreferences;
import com.draviria.ads.AdWrapper;
import com.draviria.ads.Eligibility;
import com.draviria.ads.IAdSupplierListener;
import com.draviria.ads.events.EventManager;

import java.util.Set;

public class GreystripeAdSupplier extends BaseAdSupplier {

	// Key for Greystripe Network ID
	private String networkId;
	
	/**
	 * Stops a second fetch from starting while one is in flight. loadInterstitial sets it, and
	 * only setIsCaching clears it.
	 */
	private boolean isCaching;

	/**
	 * Static, so it is shared by all instances of this class. It holds the fullscreen ad used for
	 * real fetches and displays.
	 */
	public static GSFullscreenAd gsAd;
	
	/**
	 * A second fullscreen ad with the same network ID, which only requestIntegrationStatus
	 * fetches. It is also passed to the delegate's constructor.
	 */
	public static GSFullscreenAd dummyGSAd;

	protected GSMobileBannerAdView bannerAd;

	public GreystripeAdSupplier(Activity activity, IAdSupplierListener adSupplierListener, AdNetworkType adNetworkType) {
		super(activity, adSupplierListener, adNetworkType);
	}

	@Override
	protected void initKeys() {
		
		networkId = AdPreferences.getString(AdConfig.getAppIdentifierKey(adNetworkType.getSupplierName()));
		
		// Readiness checks only for null, so an empty ID still counts as ready here;
		// areNetworkKeysPresent also rejects an empty ID.
		isReady = (networkId != null);
		
	}

	@Override
	protected void onCreate() {
		
		// Both ads must exist before the delegate is built, because the delegate receives
		// dummyGSAd when it is constructed.
		gsAd = new GSFullscreenAd(context, networkId);
		
		dummyGSAd = new GSFullscreenAd(context, networkId);
		
		supplierDelegate = new CustomGreystripeDelegate(activity, adSupplierListener, this, dummyGSAd);
		
		gsAd.addListener(getDelegate());
		
		dummyGSAd.addListener(getDelegate());
		
	}

	@Override
	public boolean onBackPressed() {
		
		return true;
		
	}

	@Override
	public boolean isAdCached(String placement) {
		
		boolean isCached = false;

		// When the current request is known and is not an interstitial, the answer is false. A
		// null wrapper falls through, so gsAd's readiness alone decides.
		if (getDelegate().getAdWrapper() != null && !getDelegate().getAdWrapper().isInterstitialAd()) {
			
			if (AdConfig.DEBUG) {
				System.out.println(getTag() + "::  GREYSTRIPE:: isAdCached() is not interstitial ad. Returning false ");
			}
			
		} else {
			
			if (AdConfig.DEBUG) {
				System.out.println(getTag() + "::  GREYSTRIPE:: isAdCached() is interstitial ad. Returning " + ((gsAd != null) ? gsAd.isAdReady() : false));
			}
			
			if (gsAd != null && gsAd.isAdReady()) {
				isCached = true;
			}
			
		}

		return isCached;
		
	}

	@Override
	public boolean isNativeAdNetwork() {
		
		return false;
		
	}

	@Override
	public void requestIntegrationStatus() {
		
		// The dummy ad is fetched only when eligibility returns at least one ad type for this
		// network; an empty set sends no request.
		Set<AdType> requestTypeSet = Eligibility.checkForEligibility(adNetworkType.getSupplierName());
		if(requestTypeSet.size() > 0){
			dummyGSAd.fetch();
		}
	}

	@Override
	protected boolean canPreload(boolean shouldCache) {
		
		boolean canPreload = false;
		
		// Preloading needs both an interstitial request and caching enabled for at least one
		// location. For example, a banner request with caching enabled still returns false.
		if (getDelegate().getRequestWrapper(shouldCache).isInterstitialAd() && cacheEnabledForAnyLocation) {
			if (AdConfig.DEBUG) {
				Log.d(getTag(), "canPreload:: toCache is = " + shouldCache + " and cacheEnabledForAnyLocation is = " + cacheEnabledForAnyLocation
						+ " so returning TRUE");
			}
			canPreload = true;
		} else {
			if (AdConfig.DEBUG) {
				Log.d(getTag(), "canPreload:: toCache is = " + shouldCache + " and cacheEnabledForAnyLocation is = " + cacheEnabledForAnyLocation
						+ " so returning FALSE");
			}
		}
		
		return canPreload;
	}

	@Override
	protected void sendCacheRequest(String placement, boolean shouldCache) {
		
		// Skips the fetch while one is running or when gsAd already holds a ready ad; the
		// placement is not used by isAdCached. loadInterstitial reports its own call when gsAd
		// exists, and this reports "sendCacheRequest" afterwards.
		if (!isCaching && !isAdCached(null)) {
			loadInterstitial();
			onAdNetworkCall("sendCacheRequest");
		}
		
	}
	
	@Override
	public void onAdClosed(AdWrapper adWrapper) {
		
		// Only banner closes need work; closing an interstitial leaves everything as it is.
		// Failures while removing the banner are logged and not rethrown.
		if (adWrapper.isBannerAd() && bannerAd != null) {
			try {
				adSupplierListener.getBannerView().removeView(bannerAd);
				closeBannerAd();
			} catch (Exception e) {
				if (AdConfig.DEBUG) {
					e.printStackTrace();
				}
				EventManager.logExceptionEvent(e, false, 0);
			}
		}
		
	}

	@Override
	public void closeBannerAd() {
		if (bannerAd != null) {
			bannerAd.setVisibility(View.GONE);
		}
	}

	@Override
	public void closeSquareAd() {
	}

	@Override
	public void refreshAd(AdWrapper adWrapper) {
		
		if (AdConfig.DEBUG) {
			Log.d(getTag(), "Refreshing banner ad");
		}
		// No banner view exists until one has been loaded, so in that case the refresh is skipped
		// and no request is logged.
		if (bannerAd != null) {
			adSupplierListener.logNetworkRequested(adWrapper);
			loadBannerAd();
		}
		
	}
	
	protected void removeBannerFromView() {
		if (bannerAd != null && bannerAd.getParent() == adSupplierListener.getBannerView()) {
			adSupplierListener.getBannerView().removeView(bannerAd);
		}
	}

	@Override
	public void setIsCaching(boolean flag) {
		isCaching = flag;
	}
	
	@Override
	public void onPause() {
		if (bannerAd != null) {
			bannerAd.setVisibility(View.GONE);
		}
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onResume() {
		if (bannerAd != null) {
			bannerAd.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onStop() {
		// The static ads are cleared after the base stop. Until onCreate runs again,
		// loadInterstitial skips fetching because gsAd is null.
		super.onStop();
		gsAd = null;
		dummyGSAd = null;

	}
	
	@Override
	protected CustomGreystripeDelegate getDelegate() {
		return (CustomGreystripeDelegate) supplierDelegate;
	}

	@Override
	protected void loadAd(AdWrapper adWrapper) {

		// The choice is made on the handler's thread, and it reads the delegate's current wrapper
		// rather than the adWrapper argument.
		handler.post(new Runnable() {
			@Override
			public void run() {

				boolean isBannerAd = getDelegate().getAdWrapper().isBannerAd();

				boolean isInterstitialAd = getDelegate().getAdWrapper().isInterstitialAd();
				
				// Check if ad to be loaded is for Banner or Interstitial
				if (AdConfig.DEBUG) {
					Log.d(getTag(), "is banner ad? " + isBannerAd);
				}
				// A banner is loaded if the wrapper reports both types; a wrapper that reports
				// neither type loads nothing.
				if (isBannerAd) {
					loadBannerAd();
				} else {
					if (isInterstitialAd) {
						loadInterstitial();
					}
				}
				
			}
		});
		
	}

	@Override
	protected void displayAd(String placement, BaseSupplierDelegate.CachingMode cachingMode) {
		
		try {
			// Only a ready ad is displayed; otherwise a load failure is reported. An exception is
			// logged and reports neither success nor failure, but onAdNetworkCall still runs.
			if (gsAd.isAdReady()) {
				gsAd.display();
				supplierDelegate.getAdWrapper().setViewType(true);
				adSupplierListener.onAdLoadSuccessful(getDelegate().getAdWrapper(), cachingMode);
				adSupplierListener.updateEligibility(getAdNetworkType(), 5, AdType.INTERSTITIAL);
			} else {
				adSupplierListener.onAdLoadFailed(getDelegate().getAdWrapper());
			}
		} catch (Exception e) {
			if (AdConfig.DEBUG) {
				e.printStackTrace();
			}
			EventManager.logExceptionEvent(e, true, 0);
		}
		onAdNetworkCall("displayAd");
		
	}

	@Override
	public boolean areNetworkKeysPresent() {
		
		return (networkId != null && !networkId.isEmpty());
		
	}
	
	private void loadInterstitial() {
		
		if (AdConfig.DEBUG) {
			Log.d(getTag(), "loadInterstitial called, Setting isCaching as true");
		}
		if (gsAd != null) {
			// isCaching is raised before the fetch, so a sendCacheRequest made in the meantime
			// will not start another. When gsAd is null, nothing is fetched and the flag is left
			// unchanged.
			isCaching = true;
			gsAd.fetch();
			onAdNetworkCall("loadInterstitial");
		}
		
	}

	private void loadBannerAd() {
		
		if (AdConfig.DEBUG) {
			Log.d(getTag(), "Requesting banner ad");
		}
		// The banner view is created once and then reused; later calls only refresh it and do not
		// add another listener.
		if (bannerAd == null) {
			bannerAd = new GSMobileBannerAdView(context, networkId);
			bannerAd.addListener(getDelegate());
		}

		bannerAd.refresh();
		onAdNetworkCall("loadBannerAd");

	}

	protected void showBannerAd() {

		if (AdConfig.DEBUG) {
			Log.d(getTag(), "Displaying Banner Ad");
		}
		
		// The view is attached only when it is not already in the container, so showing it again
		// does not add it twice. Visibility is set only when attaching.
		if (bannerAd.getParent() != adSupplierListener.getBannerView()) {
			
			bannerAd.setVisibility(View.VISIBLE);

			adSupplierListener.getBannerView().addViewCustom(bannerAd);
		}

		supplierDelegate.getAdWrapper().setViewType(true);
		adSupplierListener.onAdLoadSuccessful(getDelegate().getAdWrapper(), supplierDelegate.getCachingStatus());
		adSupplierListener.updateEligibility(getAdNetworkType(), 5, AdType.BANNER);
		
	}

}
