/*
 * Serves banner ads through the jp.co.imobile AdView; the caching and preload methods are stubs
 * that return false or do nothing. initKeys parses three numeric IDs from preferences, and a view
 * is built only when all three are positive. Loading runs on the handler: initBannerView creates
 * or reuses the view and attaches it to the listener's banner container, the container is
 * reparented to its i-mobile layout, and start() begins requests. A refresh moves the live view
 * into previousBannerAd and builds a new one. The old view is removed later by displayAd,
 * removeBannerFromView or onAdClosed. A static flag marks the integration-status dummy banner,
 * which initBannerView does not make visible.
 */
package com.draviria.ads.suppliers;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import com.draviria.ads.AdConfig;
import com.draviria.ads.AdNetworkType;
import com.draviria.ads.AdPreferences;
import com.draviria.ads.AdWrapper;
import com.draviria.ads.Eligibility;
import com.draviria.ads.IAdSupplierListener;
import com.draviria.ads.events.EventManager;

import java.util.Set;

import jp.co.imobile.android.AdView;

public class ImobileAdSupplier extends BaseAdSupplier {

	/**
	 * Stays zero until a parse succeeds; areAdKeysAvailable treats zero or a negative value as
	 * missing.
	 */
	private int mediaIdInt;

	private int spotIdInt;

	private int publisherIdInt;

	private AdView bannerAd;

	/**
	 * Holds the view replaced by the last refresh. It is stopped and remains attached until
	 * hidePreviousBanner or onAdClosed removes it.
	 */
	private AdView previousBannerAd;

	/**
	 * Static, so it is shared across instances. It is true from requestIntegrationStatus until the
	 * next loadAd.
	 */
	private static boolean dummyAdActive = false;

	public ImobileAdSupplier(Activity activity, IAdSupplierListener adSupplierListener, AdNetworkType adNetworkType) {
		super(activity, adSupplierListener, adNetworkType);
	}

	@Override
	protected CustomIMobileDelegate getDelegate() {
		return (CustomIMobileDelegate) supplierDelegate;
	}

	@Override
	protected void initKeys() {
		
		String publisherId = AdPreferences.getString(AdConfig.getAppIdentifierKey(adNetworkType.getSupplierName()));
		
		String mediaId = AdPreferences.getString(AdConfig.getAppSignatureKey(adNetworkType.getSupplierName()));
		
		String spotId = AdPreferences.getString(AdConfig.getAppNetworkKeyAuxKey(adNetworkType.getSupplierName()));

		if (AdConfig.DEBUG) {
			Log.d(getTag(), "IMobile publisherId: " + publisherId + " mediaId: " + mediaId + " spotId: " + spotId);
		}
		// Parsing stops at the first failure (a null or non-numeric value), leaving isReady
		// unchanged. For example, if mediaId parses but spotId fails, mediaIdInt is set while the
		// other two keep their old values, so areAdKeysAvailable stays false while either is still
		// zero.
		try {
			mediaIdInt = Integer.parseInt(mediaId);
			spotIdInt = Integer.parseInt(spotId);
			publisherIdInt = Integer.parseInt(publisherId);
			isReady = true;
		} catch (Exception e) {
			if (AdConfig.DEBUG) {
				Log.d(getTag(), "Exception ocurred while converting String to Integer");
				e.printStackTrace();
			}
			EventManager.logExceptionEvent(e, false, 0);
		}
		
	}

	@Override
	protected void onCreate() {
		
		supplierDelegate = new CustomIMobileDelegate(this, activity, adSupplierListener);
		
	}

	private boolean areAdKeysAvailable() {
		
		return (publisherIdInt > 0 && mediaIdInt > 0 && spotIdInt > 0);
		
	}

	private void loadBanner(boolean isAdRefresh) {
		
		// initBannerView leaves bannerAd null when keys are missing. start() then throws, and
		// loadAd's runnable catches and logs the exception.
		initBannerView();
		if (AdConfig.DEBUG) {
			Log.d(getTag(), "Imobile :: calling adView.start(), before that setting the parent of BannerView as ImobileWindowLayout");
		}
		adSupplierListener.getBannerView().changeParentToImobileLayout();
		bannerAd.start();

		// Refreshes skip this step because refreshAd has already reported the call.
		if (!isAdRefresh) {
			onAdNetworkCall("loadBanner");
		}

	}

	private void initBannerView() {
		
		if (bannerAd == null) {

			if (!areAdKeysAvailable()) {
				if (AdConfig.DEBUG) {
					Log.d(getTag(), "Ad Keys not available for Imobile hence not creating bannerAd Object");
				}
				return;
			}

			if (AdConfig.DEBUG) {
				Log.d(getTag(), "Creating Imobile AdView now");
			}
			bannerAd = AdView.create(context, publisherIdInt, mediaIdInt, spotIdInt);
			bannerAd.setOnRequestListener((CustomIMobileDelegate) supplierDelegate);
		}

		// The view is added only if it is not already in the container, so repeated loads reuse
		// the same child.
		if (bannerAd.getParent() != adSupplierListener.getBannerView()) {
			adSupplierListener.getBannerView().addViewCustomImobile(bannerAd);
		}

		// During the dummy integration request, the view is attached but not made visible.
		if (!isDummyAdActive()) {
			bannerAd.setVisibility(View.VISIBLE);
		}
		
	}
	

	public boolean isAdViewAvailable() {
		
		return (bannerAd != null);
		
	}

	@Override
	public void onPause() {
		if (bannerAd != null) {
			bannerAd.setVisibility(View.GONE);
		}
	}

	@Override
	public void onResume() {
		if (bannerAd != null) {
			bannerAd.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public boolean isAdCached(String placement) {
		return false;
	}

	@Override
	public void onStart() {
	}

	@Override
	public boolean isNativeAdNetwork() {
		return false;
	}

	@Override
	public boolean onBackPressed() {
		
		return true;
		
	}

	public boolean isBannerAd(AdView adView) {
		
		// Compares only against the current view, not previousBannerAd, and returns false when no
		// view exists.
		return (bannerAd != null ? bannerAd.equals(adView) : false);
		
	}


	@Override
	public void onAdClosed(AdWrapper adWrapper) {
		
		if (adWrapper.isBannerAd()) {
			// Runs on the handler. Both views are removed, stopped and dropped, so the next load
			// builds a fresh view.
			handler.post(new Runnable() {
				@Override
				public void run() {
					try {
						if (bannerAd != null && bannerAd.getParent() == adSupplierListener.getBannerView()) {
							adSupplierListener.getBannerView().removeView(bannerAd);
						}
						if (previousBannerAd != null && previousBannerAd.getParent() == adSupplierListener.getBannerView()) {
							adSupplierListener.getBannerView().removeView(previousBannerAd);
						}
						closeBannerAd();
						bannerAd = null;
						previousBannerAd = null;
					} catch (Exception e) {
						if (AdConfig.DEBUG) {
							e.printStackTrace();
						}
						EventManager.logExceptionEvent(e, false, 0);
					}
				}

			});
		}
	}

	@Override
	public void closeBannerAd() {
		if (bannerAd != null) {
			bannerAd.stop();
			bannerAd.setVisibility(View.GONE);
		}
		if (previousBannerAd != null) {
			previousBannerAd.stop();
			previousBannerAd.setVisibility(View.GONE);
		}
	}

	@Override
	public void closeSquareAd() {
	}

	@Override
	public void refreshAd(AdWrapper adWrapper) {
		
		// With no view yet, a refresh reports failure instead of creating one.
		if (bannerAd != null) {
			adSupplierListener.logNetworkRequested(adWrapper);
			onAdNetworkCall("refreshAd");
			handler.post(new Runnable() {
				@Override
				public void run() {
					try {
						if (AdConfig.DEBUG) {
							Log.d(getTag(), "Refreshing Imobile Banner Ad by calling stop and start");
						}
						resetBannerAd();
					} catch (Exception e) {
						if (AdConfig.DEBUG) {
							e.printStackTrace();
						}
						EventManager.logExceptionEvent(e, false, 0);
					}
				}
			});
		} else {
			if (adSupplierListener != null) {
				adSupplierListener.onAdLoadFailed(adWrapper);
			}
		}
		
	}

	private void resetBannerAd() {
		// The old view is stopped but left attached until hidePreviousBanner removes it. Clearing
		// bannerAd makes loadBanner create a new view.
		previousBannerAd = bannerAd;
		if (previousBannerAd != null) {
			previousBannerAd.stop();
		}
		bannerAd = null;
		loadBanner(true);
	}

	@Override
	protected void loadAd(AdWrapper adWrapper) {
		
		// A real load ends any dummy state, so initBannerView makes the view visible again.
		setDummyAdStatus(false);

		final boolean isBannerAd = adWrapper.isBannerAd();

		handler.post(new Runnable() {
			@Override
			public void run() {
				try {
					// Requests that are not banners do nothing here.
					if (isBannerAd) {
						loadBanner(false);
					}

				} catch (Exception e) {
					if (AdConfig.DEBUG) {
						e.printStackTrace();
					}
					EventManager.logExceptionEvent(e, false, 0);
				}
			}
		});
		
	}

	protected void removeBannerFromView() {
		
		if (bannerAd != null && bannerAd.getParent() == adSupplierListener.getBannerView()) {
			adSupplierListener.getBannerView().removeView(bannerAd);
		}
		hidePreviousBanner();

	}

	@Override
	protected void displayAd(String placement, BaseSupplierDelegate.CachingMode cachingMode) {
		
		// Displaying only updates eligibility and drops the old banner, because loadBanner has
		// already put the new view in place.
		adSupplierListener.updateEligibility(getAdNetworkType(), 5, AdType.BANNER);
		hidePreviousBanner();

	}

	private void hidePreviousBanner() {
		
		if (previousBannerAd != null) {
			previousBannerAd.setVisibility(View.GONE);
			if (previousBannerAd.getParent() == adSupplierListener.getBannerView()) {
				adSupplierListener.getBannerView().removeView(previousBannerAd);
			}
			previousBannerAd = null;
		}
		
	}

	@Override
	public boolean areNetworkKeysPresent() {
		
		return areAdKeysAvailable();
		
	}

	@Override
	protected boolean canPreload(boolean shouldCache) {
		return false;
	}

	@Override
	protected void sendCacheRequest(String placement, boolean shouldCache) {
	}

	@Override
	public void setIsCaching(boolean flag) {
	}

	@Override
	public void requestIntegrationStatus() {
		
		Set<AdType> requestTypeSet = Eligibility.checkForEligibility(adNetworkType.getSupplierName());

		if(requestTypeSet.size() > 0){
		
			handler.post(new Runnable() {
				@Override
				public void run() {
					try {
						// Raised before initBannerView so the dummy view is attached without being
						// made visible. A failure is logged and leaves the flag set until the next
						// loadAd.
						dummyAdActive = true;
						adSupplierListener.getBannerView().resetContainer(null, false);
						initBannerView();
						// bannerAd stays null when the keys are missing, and then no dummy request
						// starts.
						if (bannerAd != null) {
							if (AdConfig.DEBUG) {
								Log.d(getTag(), "Imobile :: Requesting Integration Status. Calling adView.start() for Dummy Banner Ad, before that setting the parent of BannerView as ImobileWindowLayout");
							}
							adSupplierListener.getBannerView().changeParentToImobileLayout();
							bannerAd.start();
						}
					} catch (Exception e) {
						if (AdConfig.DEBUG) {
							e.printStackTrace();
						}
						EventManager.logExceptionEvent(e, false, 0);
					}
				}
			});
		}
	}

	public static boolean isDummyAdActive() {
		return dummyAdActive;
	}
	public static void setDummyAdStatus(boolean status) {
		dummyAdActive = status;
	}
	
	/**
	 * Removes the current view, stops both views, and clears bannerAd so the next real load builds
	 * a fresh view; previousBannerAd is left as it is.
	 */
	public void dummyAdCallbackhandling(){

		adSupplierListener.getBannerView().removeView(bannerAd);
		closeBannerAd();
		bannerAd = null;

	}

}
