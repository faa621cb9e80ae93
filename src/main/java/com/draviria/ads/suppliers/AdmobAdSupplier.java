/*
 * Connects the AdMob SDK to the shared supplier framework. It reads the interstitial and banner
 * unit ids from preferences, builds interstitial, banner, medium-rectangle and dummy ad objects,
 * and gives each of them the listener obtained from CustomAdMobDelegate. Regular loads are posted
 * to the handler and branch on the wrapper's ad type. Interstitials go through a cache:
 * interstitialAd is loaded and, once it reports loaded, the same object is stored in cachedAd for
 * displayAd to show. A separate integration-status path loads dummy ads from worker threads under
 * the ad fetch lock, and the eligibility update methods report the outcome and release that lock.
 */
package com.draviria.ads.suppliers;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.draviria.ads.AdConfig;
import com.draviria.ads.AdNetworkType;
import com.draviria.ads.AdPreferences;
import com.draviria.ads.AdWrapper;
import com.draviria.ads.BannerSize;
import com.draviria.ads.Eligibility;
import com.draviria.ads.IAdSupplierListener;
import com.draviria.ads.ScreenSize;
import com.draviria.ads.Utility;
import com.draviria.ads.events.EventManager;

import java.util.Set;

public class AdmobAdSupplier extends BaseAdSupplier {

	private static final String TAG = "Admob";

	/**
	 * Serves both direct interstitial loads and the cache; cacheReceivedAd stores a reference to
	 * this same object in cachedAd, not a copy.
	 */
	private InterstitialAd interstitialAd;
	private AdView bannerAd;
	private AdView squareAd;

	private String bannerAdUnitId;
	private String interstitialAdUnitId;
	/**
	 * Non-null only after cacheReceivedAd saw a loaded interstitial; displayAd clears it, and
	 * while it is set sendCacheRequest makes no new request.
	 */
	private InterstitialAd cachedAd;

	// For tracking whether a new cache request can be made to admob or not.
	private boolean isCaching;

	/**
	 * While this flag or the banner flag is true, loadAd skips every regular load; the typed
	 * update*Eligibility methods and the fetch request's failure path clear it.
	 */
	private boolean isRequestingForDummyInterstitial = false;

	private boolean isRequestingForDummyBanner = false;

	// Dummy ads for integration status.
	private InterstitialAd dummyInterstitialAd;
	private AdView dummyBannerAd;
	/**
	 * Records which dummy ad the last integration request used: the dummy interstitial for
	 * interstitial checks and null for banner checks, so the no-argument eligibility updates can
	 * tell the two apart.
	 */
	private InterstitialAd responseAd;

	public AdmobAdSupplier(Activity act, IAdSupplierListener supplierListener, AdNetworkType adNetwork) {
		super(act, supplierListener, adNetwork);
	}

	@Override
	protected void initKeys() {
		// Missing preferences default to the empty string, so isReady is true when at least one id
		// is set; an interstitial id with no banner id still gives true.
		interstitialAdUnitId = AdPreferences.getString(AdConfig.getAppIdentifierKey(adNetworkType.getSupplierName()), "");
		bannerAdUnitId = AdPreferences.getString(AdConfig.getAppSignatureKey(adNetworkType.getSupplierName()), "");
		isReady = !"".equals(interstitialAdUnitId) || !"".equals(bannerAdUnitId);
	}

	@Override
	protected void onCreate() {
		interstitialAd = new InterstitialAd(activity);
		interstitialAd.setAdUnitId(interstitialAdUnitId);
		// The delegate must exist before any setAdListener call below, because each ad gets its
		// listener through getDelegate().
		supplierDelegate = new CustomAdMobDelegate(this, activity, adSupplierListener);
		interstitialAd.setAdListener(getDelegate().getAdmobSpecialListener());
		initDummyInterstialAd();
		initDummyBannerAd();
	}

	private void initDummyInterstialAd() {
		dummyInterstitialAd = new InterstitialAd(activity);
		dummyInterstitialAd.setAdUnitId(interstitialAdUnitId);
		dummyInterstitialAd.setAdListener(getDelegate().getAdmobSpecialListener());
	}

	private void initDummyBannerAd() {
		dummyBannerAd = new AdView(activity);
		dummyBannerAd.setAdUnitId(bannerAdUnitId);
		// Sizing depends on the listener's banner view, which getAdSizeForBanner queries for its
		// available size.
		dummyBannerAd.setAdSize(getAdSizeForBanner());
		dummyBannerAd.setAdListener(getDelegate().getAdmobSpecialListener());
	}

	@Override
	protected CustomAdMobDelegate getDelegate() {
		return (CustomAdMobDelegate) supplierDelegate;
	}

	@Override
	public boolean onBackPressed() {
		return true;
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onStop() {
		// Views are destroyed before super.onStop and unbound only afterwards; nulling them makes
		// the next banner or square load build fresh views through initBannerView or
		// initSquareView.
		AdView[] adViews = {bannerAd, squareAd, dummyBannerAd};
		for (AdView view : adViews) {
			if (view != null) {
				view.destroy();
			}
		}
		super.onStop();

		View[] views = {bannerAd, squareAd, dummyBannerAd};
		for (View view : views) {
			Utility.unbindDrawables(view);
		}
		bannerAd = null;
		squareAd = null;
		dummyBannerAd = null;
	}

	/**
	 * The flag is set before the load so that sendCacheRequest starts no second interstitial load
	 * until cacheReceivedAd or setIsCaching resets it.
	 */
	private void loadInterstitial(AdRequest adRequest) {
		if (AdConfig.DEBUG) {
			Log.d(TAG, " loadInterstitial called, Setting isCaching as true");
		}
		isCaching = true;
		interstitialAd.loadAd(adRequest);
		onAdNetworkCall("loadInterstitial");
	}

	private void loadBanner(final AdRequest adRequest) {
		initBannerView();
		bannerAd.loadAd(adRequest);
		onAdNetworkCall("loadBanner");
	}

	private void loadSquare(final AdRequest adRequest) {
		initSquareView();
		squareAd.loadAd(adRequest);
		onAdNetworkCall("loadSquare");
	}

	/**
	 * Creates the banner lazily and attaches it only when it is not already in the listener's
	 * banner container. It is always made visible again, since closeBannerAd and onPause only hide
	 * it.
	 */
	private void initBannerView() {
		if (bannerAd == null) {
			bannerAd = new AdView(activity);
			bannerAd.setAdUnitId(bannerAdUnitId);
			bannerAd.setAdSize(getAdSizeForBanner());

			bannerAd.setAdListener(getDelegate().getAdmobSpecialListener());
		}
		if (bannerAd.getParent() != adSupplierListener.getBannerView()) {
			adSupplierListener.getBannerView().addViewCustomAdMob(bannerAd);
		}

		bannerAd.setVisibility(View.VISIBLE);
	}

	private void initSquareView() {
		if (squareAd == null) {
			// The medium rectangle reuses the banner unit id, read again from preferences, and is
			// always sized AdSize.MEDIUM_RECTANGLE whatever the screen size.
			bannerAdUnitId = AdPreferences.getString(AdConfig.getAppSignatureKey(adNetworkType.getSupplierName()), "");
			squareAd = new AdView(activity);
			squareAd.setAdUnitId(bannerAdUnitId);
			squareAd.setAdSize(AdSize.MEDIUM_RECTANGLE);

			squareAd.setAdListener(getDelegate().getAdmobSpecialListener());
		}
		if (squareAd.getParent() != adSupplierListener.getSquareView()) {
			adSupplierListener.getSquareView().addViewCustom(squareAd);
		}

		squareAd.setVisibility(View.VISIBLE);
	}

	@Override
	public void onAdClosed(final AdWrapper adWrapper) {
		// Banner is checked first, so a wrapper reporting both types removes only the banner.
		// Removal runs on the handler, and the view is kept, only hidden, so refreshAd can reload
		// it.
		if (adWrapper.isBannerAd() && bannerAd != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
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
			});
		} else if (adWrapper.isSquareAd() && squareAd != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					try {
						adSupplierListener.getSquareView().removeView(squareAd);
						closeSquareAd();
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

	public boolean isRequestingForDummyInterstitial() {
		return isRequestingForDummyInterstitial;
	}

	public void setRequestingForDummyInterstitial(boolean isRequestingForDummyInterstitial) {
		this.isRequestingForDummyInterstitial = isRequestingForDummyInterstitial;
	}

	public boolean isRequestingForDummyBanner() {
		return isRequestingForDummyBanner;
	}

	public void setRequestingForDummyBanner(boolean isRequestingForDummyBanner) {
		this.isRequestingForDummyBanner = isRequestingForDummyBanner;
	}

	/**
	 * The flag is set on the calling thread before the UI-thread work, so loadAd starts skipping
	 * regular loads at once. The dummy ad is rebuilt each time and responseAd points at the new
	 * instance, which lets the no-argument eligibility updates recognise an interstitial check.
	 */
	public void makeDummyInterstitialAdCall() {
		final AdRequest adRequest = new AdRequest.Builder().build();

		setRequestingForDummyInterstitial(true);
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					initDummyInterstialAd();
					responseAd = dummyInterstitialAd;
					dummyInterstitialAd.loadAd(adRequest);
				} catch (Exception e) {
					if (AdConfig.DEBUG) {
						e.printStackTrace();
					}
					EventManager.logExceptionEvent(e, false, 0);
				}
			}
		});
	}

	public void makeDummyBannerAdCall() {
		final AdRequest adRequest = new AdRequest.Builder().build();
		setRequestingForDummyBanner(true);
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					initDummyBannerAd();
					// A null responseAd makes the no-argument eligibility updates treat the
					// outcome as a banner result.
					responseAd = null;
					dummyBannerAd.loadAd(adRequest);
				} catch (Exception e) {
					if (AdConfig.DEBUG) {
						e.printStackTrace();
					}
					EventManager.logExceptionEvent(e, false, 0);
				}
			}
		});
	}

	/**
	 * Each call starts a new thread, so interstitial and banner checks requested together run on
	 * two threads, each calling takeAdmobLockInTime.
	 */
	public void enqueueIntegrationStatusRequest(AdType requestedAdType) {
		Thread thread = new Thread(new AdmobIntegrationStatusFetchRequest(this,
																		  requestedAdType));
		thread.start();
	}

	@Override
	public void requestIntegrationStatus() {
		Log.d(getTag() + "  NEW_READY", "requestIntegrationStatus");
		// An empty set posts nothing. Otherwise interstitial and banner checks are enqueued
		// separately, and any other type in the set is ignored.
		final Set<AdType> eligibilityCheckNeededSet = Eligibility.checkForEligibility(adNetworkType.getSupplierName());
		if (eligibilityCheckNeededSet.size() > 0) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					try {
						if (eligibilityCheckNeededSet.contains(AdType.INTERSTITIAL)) {
							enqueueIntegrationStatusRequest(AdType.INTERSTITIAL);
						}
						if (eligibilityCheckNeededSet.contains(AdType.BANNER)) {
							enqueueIntegrationStatusRequest(AdType.BANNER);
						}
					} catch (Exception e) {
						if (AdConfig.DEBUG) {
							e.printStackTrace();
						}
						EventManager.logExceptionEvent(e, false, 0);
					} catch (final ExceptionInInitializerError err) {
						if (AdConfig.DEBUG) {
							err.printStackTrace();
						}
						EventManager.logExceptionEvent(err, false, 0);
					}
				}
			});
		}
	}

	@Override
	public boolean isAdCached(String placement) {
		boolean isCached = false;
		// Returns false whenever the delegate's current wrapper is not an interstitial, even if
		// one is cached. With no wrapper, or an interstitial wrapper, the result is just whether
		// cachedAd is set.
		if (getDelegate().getAdWrapper() != null && !getDelegate().getAdWrapper().isInterstitialAd()) {
			if (AdConfig.DEBUG) {
				Log.d(getTag(), "Cached ad not present ");
			}
		} else if (cachedAd != null) {
			isCached = true;
		}
		return isCached;
	}

	@Override
	public void closeBannerAd() {
		if (bannerAd != null) {
			bannerAd.setVisibility(View.GONE);
		}
	}

	@Override
	public void closeSquareAd() {
		if (squareAd != null) {
			squareAd.setVisibility(View.GONE);
		}
	}

	@Override
	public void displayAd(String placement, final BaseSupplierDelegate.CachingMode cachingMode) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (cachedAd != null && cachedAd.isLoaded()) {
					if (AdConfig.DEBUG) {
						Log.d(getTag(), "Cached ad available. Displaying cached ad. caching mode: "
								+ cachingMode.toString());
					}
					showCachedAd();

					AdWrapper adWrapper = getDelegate().getAdWrapper();
					if (adWrapper != null) {
						adWrapper.setViewType(true);
					}
					adSupplierListener.onAdLoadSuccessful(adWrapper, cachingMode);

				}
				// Cleared on every call, so a cached ad that is present but not loaded is dropped
				// as well, and the next sendCacheRequest can fetch again.
				cachedAd = null;
			}
		});
	}

	public void showInterstitialContent() {
		if (interstitialAd.isLoaded()) {
			interstitialAd.show();
		}
		// Eligibility is updated with 5 even when nothing was loaded or shown.
		updateAdTypeEligibility(AdType.INTERSTITIAL);
	}

	public void updateAdTypeEligibility(AdType adType) {
		adSupplierListener.updateEligibility(getAdNetworkType(),
											 5,
											 adType);
	}

	public void cacheReceivedAd() {
		if (interstitialAd.isLoaded()) {
			// Keeps the ad only when it reports loaded; because isCaching is cleared either way, a
			// failed load does not block later cache requests.
			cachedAd = interstitialAd;
		}
		isCaching = false; // Always reset, whether or not an ad was loaded.
	}

	private void showCachedAd() {
		if (cachedAd.isLoaded()) {
			cachedAd.show();
		}
		updateAdTypeEligibility(AdType.INTERSTITIAL);
	}

	@Override
	public void refreshAd(AdWrapper adWrapper) {
		// With neither view created there is nothing to reload, so failure is reported at once and
		// no network request is logged.
		if (bannerAd == null && squareAd == null) {
			if (adSupplierListener != null) {
				adSupplierListener.onAdLoadFailed(adWrapper);
			}
			return;
		}
		adSupplierListener.logNetworkRequested(adWrapper);
		onAdNetworkCall("refreshAd");

		// Read before posting, so the runnable reloads the view that matches the wrapper at call
		// time; the existing view is reused without reattaching or resizing.
		final boolean isSquareAd = adWrapper.isSquareAd();

		handler.post(new Runnable() {

			@Override
			public void run() {
				try {
					AdRequest adRequest = new AdRequest.Builder().build();
					if (isSquareAd) {
						squareAd.loadAd(adRequest);
					} else {
						bannerAd.loadAd(adRequest);
					}
				} catch (Exception e) {
					if (AdConfig.DEBUG) {
						e.printStackTrace();
					}
					EventManager.logExceptionEvent(e, false, 0);
				} catch (final ExceptionInInitializerError err) {
					if (AdConfig.DEBUG) {
						err.printStackTrace();
					}
					EventManager.logExceptionEvent(err, false, 0);
				}
			}
		});
	}

	@Override
	public void onPause() {
		// Every existing view, the dummy banner included, is hidden and paused; onResume makes
		// them visible again except the dummy banner.
		AdView[] adViews = new AdView[]{bannerAd, squareAd, dummyBannerAd};
		for (AdView adView : adViews) {
			if (adView != null) {
				adView.setVisibility(View.GONE);
				adView.pause();
			}
		}
	}

	@Override
	public void onResume() {
		AdView[] adViews = new AdView[]{bannerAd, squareAd, dummyBannerAd};
		for (AdView adView : adViews) {
			if (adView != null) {
				adView.resume();
				// The dummy banner is only for integration checks and is not attached to any
				// container here, so it stays hidden.
				if (!adView.equals(dummyBannerAd)) {
					adView.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	public boolean takeAdmobLockInTime() {
		AdPreferences adPrefs = AdPreferences.getInstance();
		// The lock lasts for the preferences' expire interval. The method returns true in every
		// case, so AdmobIntegrationStatusFetchRequest always goes on to make its dummy call.
		long lockTime = adPrefs.getLockExpireInterval();
		acquireAdFetchLock(lockTime, true);
		return true;
	}

	@Override
	protected void loadAd(AdWrapper adWrapper) {
		final boolean isBannerAd = adWrapper.isBannerAd();
		final boolean isSquareAd = adWrapper.isSquareAd();
		handler.post(new Runnable() {
			@Override
			public void run() {
				try {
					// No regular load while a dummy integration request is in progress.
					if (!isRequestingForDummyBanner() && !isRequestingForDummyInterstitial()) {
						AdRequest adRequest = new AdRequest.Builder().build();
						// Banner is checked before square, and a wrapper that is neither becomes
						// an interstitial load.
						if (isBannerAd) {
							loadBanner(adRequest);
						} else if (isSquareAd) {
							loadSquare(adRequest);
						} else {
							loadInterstitial(adRequest);
						}
					} else {
						if (AdConfig.DEBUG) {
							Log.d(getTag(), "");
						}
					}
				} catch (Exception e) {
					if (AdConfig.DEBUG) {
						e.printStackTrace();
					}
					EventManager.logExceptionEvent(e, false, 0);
				} catch (final ExceptionInInitializerError err) {
					if (AdConfig.DEBUG) {
						err.printStackTrace();
					}
					EventManager.logExceptionEvent(err, false, 0);
				}
			}
		});
	}

	@Override
	protected boolean canPreload(boolean insufficientCachedAds) {
		AdWrapper adWrapper = getDelegate().getRequestWrapper(insufficientCachedAds);
		// Only interstitial requests are preloaded, and only when caching is enabled for some
		// location; banner and square requests return false.
		return adWrapper.isInterstitialAd() && cacheEnabledForAnyLocation;
	}

	@Override
	protected void sendCacheRequest(String placement, boolean limitedInsufficientCachedAds) {
		try {
			// One of three cases applies. A new interstitial load starts when no load is in flight
			// and nothing is cached; otherwise the request is skipped, either because a load is in
			// flight or because an ad is already cached.
			if (!isCaching && cachedAd == null) {
				AdRequest adRequest = new AdRequest.Builder().build();
				onAdNetworkCall("sendCacheRequest");
				loadInterstitial(adRequest);
			} else if (isCaching) {
				if (AdConfig.DEBUG) {
					Log.d(TAG, "cacheAds:: isCaching is true, that's why not making cache request for admob for placement: "
							+ placement);
				}
			} else {
				if (AdConfig.DEBUG) {
					Log.d(TAG, "cacheAds:: cachedAd is not null, that's why not making cache request for admob for placement: "
							+ placement);
				}
			}
		} catch (Exception e) {
			if (AdConfig.DEBUG) {
				e.printStackTrace();
			}
			EventManager.logExceptionEvent(e, false, 0);
		} catch (final ExceptionInInitializerError err) {
			if (AdConfig.DEBUG) {
				err.printStackTrace();
			}
			EventManager.logExceptionEvent(err, false, 0);
		}
	}

	/**
	 * Picks the largest standard banner that fits the container for the device's screen bucket. It
	 * falls back to AdSize.BANNER when there is no application context, or when the bucket is
	 * SMALL or unrecognised.
	 */
	private AdSize getAdSizeForBanner() {

		AdSize realSize;
		if (applicationContext != null) {
			ScreenSize screenSize = Utility.getDeviceScreenSize(applicationContext);
			BannerSize availableOrientationBannerSize = adSupplierListener.getBannerView().getAvailableBannerSize();

			Utility.getScreenDensity(applicationContext);

			switch (screenSize) {
				case SMALL:
					realSize = AdSize.BANNER; //(320,50)
					break;
				case NORMAL:
					// Fit is tested in pixels for this device. For example, a NORMAL screen whose
					// container cannot hold the 468-wide full banner gets the 320x50 banner.
					realSize = BannerSize.doesFit(availableOrientationBannerSize, new BannerSize(AdSize.FULL_BANNER.getWidthInPixels(context), AdSize.FULL_BANNER.getHeightInPixels(context))) ?
							AdSize.FULL_BANNER //(468,60)
							: AdSize.BANNER;    //(320,50)
					break;
				case LARGE:
					// LARGE screens try leaderboard, then full banner, then banner, and keep the
					// first that fits; a container that holds 468 but not 728 gets FULL_BANNER.
					realSize = BannerSize.doesFit(availableOrientationBannerSize, new BannerSize(AdSize.LEADERBOARD.getWidthInPixels(context), AdSize.LEADERBOARD.getHeightInPixels(context))) ?
							AdSize.LEADERBOARD      //(728,90)
							: BannerSize.doesFit(availableOrientationBannerSize, new BannerSize(AdSize.FULL_BANNER.getWidthInPixels(context), AdSize.FULL_BANNER.getHeightInPixels(context))) ?
							AdSize.FULL_BANNER      //(468,60)
							: AdSize.BANNER;        //(320,50)
					break;

				default:
					realSize = AdSize.BANNER; //(320,50)
					break;
			}
		} else {
			realSize = AdSize.BANNER;
		}
		return realSize;
	}

	protected void removeBannerFromView() {

		if (bannerAd != null) {
			// Removes the banner only when it is attached to the listener's banner container; the
			// view object itself is kept.
			if (bannerAd.getParent() == adSupplierListener.getBannerView()) {
				adSupplierListener.getBannerView().removeView(bannerAd);
			}
		}
	}

	@Override
	public void setIsCaching(boolean isCaching) {
		if (AdConfig.DEBUG) {
			Log.d(TAG, "Setting isCaching as: " + isCaching);
		}
		this.isCaching = isCaching;
	}

	@Override
	public boolean isNativeAdNetwork() {
		return false;
	}

	@Override
	public void updateFailureEligibility() {
		// Derives the type from which dummy ad the last integration request used, then takes the
		// typed path, which also clears the matching flag and releases the lock.
		final AdType adType = responseAd == dummyInterstitialAd ? AdType.INTERSTITIAL : AdType.BANNER;
		updateFailureEligibility(adType);
	}

	public void updateFailureEligibility(AdType adType) {
		// Reports 3 when the unit id for that type is set, and 0 when it is empty or null; for
		// example, a banner check with no banner id reports 0.
		int eligibility = areNetworkKeysPresent(adType) ? 3 : 0;
		adSupplierListener.updateEligibility(getAdNetworkType(),
											 eligibility,
											 adType);

		if (AdType.INTERSTITIAL.equals(adType)) {
			setRequestingForDummyInterstitial(false);
		} else {
			setRequestingForDummyBanner(false);
		}
		releaseAdFetchLock(false);
	}

	@Override
	public boolean areNetworkKeysPresent() {
		// Only the interstitial id counts here, so a supplier with only a banner id returns false
		// even though initKeys marks it ready.
		return interstitialAdUnitId != null && !"".equals(interstitialAdUnitId);
	}

	public boolean areNetworkKeysPresent(AdType adType) {
		String requestedId =
				adType == AdType.INTERSTITIAL ? interstitialAdUnitId : bannerAdUnitId;
		return requestedId != null && !"".equals(requestedId);
	}

	@Override
	public void updateSuccessEligibility() {
		// Unlike the typed overload, this one leaves the dummy request flags and the ad fetch lock
		// unchanged.
		final AdType adType = responseAd == dummyInterstitialAd ? AdType.INTERSTITIAL : AdType.BANNER;
		adSupplierListener.updateEligibility(getAdNetworkType(),
											 4,
											 adType);
	}

	public void updateSuccessEligibility(AdType adType) {
		adSupplierListener.updateEligibility(getAdNetworkType(),
											 4,
											 adType);
		if (AdType.INTERSTITIAL.equals(adType)) {
			setRequestingForDummyInterstitial(false);
		} else {
			setRequestingForDummyBanner(false);
		}
		// Passes true here, whereas every failure path passes false.
		releaseAdFetchLock(true);
	}
}
