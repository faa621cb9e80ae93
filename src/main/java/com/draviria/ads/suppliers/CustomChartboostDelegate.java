/*
 * Bridges Chartboost SDK callbacks into the ad supplier framework. Each callback records the call
 * on the supplier, then reports fetch success, fetch failure, display, click or close to the
 * supplier listener, mostly from a Runnable posted to the supplier's handler. The current
 * AdWrapper lives in one field; a successful non-caching fetch sets it, and later show, click and
 * close callbacks read it, so they depend on a fetch having set it first. Caching fetches take
 * separate branches that skip load reporting and call preloadAdFailed on failure. More-apps
 * callbacks only log and toast in debug builds.
 */
package com.draviria.ads.suppliers;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;
import com.draviria.ads.AdConfig;
import com.draviria.ads.AdPreferences;
import com.draviria.ads.AdValidator;
import com.draviria.ads.AdWrapper;
import com.draviria.ads.IAdSupplierListener;
import com.draviria.ads.Utility;
import com.draviria.ads.events.EventManager;

/**
 * Delegate registered with the Chartboost SDK; mAdSupplier and the caching status come from
 * BaseSupplierDelegate.
 */
public class CustomChartboostDelegate extends BaseSupplierDelegate implements ChartboostDelegate {

	private static final String	TAG	= CustomChartboostDelegate.class.getName();

	private Context				context;
	private IAdSupplierListener	adSupplierListener;
	/**
	 * Null until setAdWrapper runs, so click and close callbacks that fire before a fetch pass
	 * null to the listener.
	 */
	private AdWrapper			adWrapper;


	/**
	 * The context is cast to Activity for the debug toast in didCacheInterstitial, so in debug
	 * builds it must be an Activity.
	 */
	public CustomChartboostDelegate(Context context, IAdSupplierListener adSupplierListener, ChartboostAdSupplier cbAdSupplier) {
		this.context = context;
		this.adSupplierListener = adSupplierListener;
		this.mAdSupplier = cbAdSupplier;
	}

	/**
	 * Returns at once, while the posted Runnable reports the load success later on the handler, so
	 * the two read the caching status and wrapper at different moments. Display is allowed while
	 * caching, when no wrapper exists, or when the time since the request is within the configured
	 * expire interval: with an interval of 30 and 40 elapsed, it returns false.
	 */
	@Override
	public boolean shouldDisplayInterstitial(String location) {
		// make entry for adnetwork call
		mAdSupplier.onAdNetworkCall("shouldDisplayInterstital");

		// Get preloaded ad data if available
		mAdSupplier.handler.post(new Runnable() {
			@Override
			public void run() {
				try {
					// report the load success, no failure type is set
					if (getCachingStatus() != CachingMode.BEING_CACHED) {
						/* Get preloaded ads data, if available */
						if (adWrapper != null && !adWrapper.isExpired()) {
							// setting view type to true for success fetch call
							adWrapper.setViewType(true);
							adSupplierListener.onAdLoadSuccessful(adWrapper, getCachingStatus());

						}
					}
				} catch (Exception e) {
					if (AdConfig.DEBUG) {
						e.printStackTrace();
					}
					EventManager.logExceptionEvent(e, false, 0);
				}
			}
		});

		return getCachingStatus() == CachingMode.BEING_CACHED || adWrapper == null
				|| adWrapper.getTimeTakenFromAdRequested() <= AdPreferences.getInstance().getAdrequestedExpireInterval();

	}

	/**
	 * Always lets Chartboost request, logging the location in debug builds.
	 */
	@Override
	public boolean shouldRequestInterstitial(String location) {

		if (AdConfig.DEBUG) {
			Log.i(TAG, "CHARTBOOST: SHOULD REQUEST INSTERSTITIAL '" + location + "'?");
		}

		return true;
	}

	/**
	 * Fetch success callback, run directly on the calling thread. For any location other than
	 * "Default" it validates the request queue, then stores and displays the returned wrapper
	 * unless caching. Eligibility is updated with code 4 for every location, "Default" included.
	 */
	@Override
	public void didCacheInterstitial(String location) {

		if (!"Default".equals(location)) {
			/*
			 * This is the fetch success callback.
			 */
			mAdSupplier.onAdNetworkCall("didCacheInterstital");

			if (AdConfig.DEBUG) {
				Log.d(TAG, "cacheAds:: CHARTBOOST: INTERSTITIAL '" + location + "' CACHED");
				String toastStr = mAdSupplier.adNetworkType.getSupplierName() + ": caching ad";
				Utility.toastMsg((Activity) context, toastStr);
			}

			/*
			 * caching ad request is non-timebound, hence no request queue is made and
			 * only the cached adwrapper have to be set
			 */

			if (getCachingStatus() != CachingMode.BEING_CACHED) {

				/* Changing fetch success status */
				AdWrapper tAdWrapper = adSupplierListener.fetchSuccessfullExpiryValidation(
						mAdSupplier.getAdRequestQueue(), getCachingStatus());

				// Only a live wrapper is stored and displayed; a null or expired one leaves the
				// previous adWrapper in place.
				if (tAdWrapper != null && !tAdWrapper.isExpired()) {
					setAdWrapper(tAdWrapper);
					mAdSupplier.displayAd(location, getCachingStatus());
				}
			}
			// The lock is released as a success even when caching or when nothing was displayed.
			mAdSupplier.releaseAdFetchLock(true);
		}

		adSupplierListener.updateEligibility(mAdSupplier.getAdNetworkType(), 4);

	}

	// OLD
	public void didFailToLoadInterstitial(final String location) {
		if (AdConfig.DEBUG) {
			Log.d(TAG, "OLD didFailToLoadInterstitial called, with location as " + location);
		}

		// make entry for adnetwork call
		mAdSupplier.onAdNetworkCall("didFailToLoadInterstital");

		mAdSupplier.handler.post(new Runnable() {
			@Override
			public void run() {
				try {
					// Failure is reported only for non-caching fetches that already have a
					// wrapper; the entry returned by fetchFailedExpiryValidation gets the
					// network's fetch-failed reason before onAdLoadFailed.
					if (getCachingStatus() != CachingMode.BEING_CACHED && adWrapper != null) {
						// In fetch failure callback, setting the request queue entry with the fetch failure reason
						AdWrapper tAdWrapper = adSupplierListener.fetchFailedExpiryValidation(mAdSupplier
								.getAdRequestQueue());
						if (tAdWrapper != null && !tAdWrapper.isExpired()) {
							tAdWrapper.setFailureReason(AdValidator.getFetchFailed(mAdSupplier.getAdNetworkType()));
							adSupplierListener.onAdLoadFailed(tAdWrapper);
						}
					}
					if (getCachingStatus() == CachingMode.BEING_CACHED) {
						mAdSupplier.preloadAdFailed();
					}
					// Released as a failure for caching and non-caching fetches alike.
					mAdSupplier.releaseAdFetchLock(false);
				} catch (Exception e) {
					if (AdConfig.DEBUG) {
						e.printStackTrace();
					}
					EventManager.logExceptionEvent(e, false, 0);
				}
				/* caching all failure responses */
				mAdSupplier.updateFailureEligibility();

			}
		});
	}

	/**
	 * Runs directly, not on the handler; preloads the next ad for this location only if the
	 * supplier has caching enabled for it.
	 */
	@Override
	public void didDismissInterstitial(final String location) {
		mAdSupplier.onAdNetworkCall("didDismissInterstital");

		if (mAdSupplier.isCachingEnabled(location)) {
			adSupplierListener.preloadAd(location);
		}
	}

	/**
	 * Reports a close with reason user_closed for the stored wrapper, which may still be null.
	 */
	@Override
	public void didCloseInterstitial(String location) {
		mAdSupplier.onAdNetworkCall("didCloseInterstital");

		mAdSupplier.handler.post(new Runnable() {
			@Override
			public void run() {
				try {
					adSupplierListener.onAdClosed(adWrapper, "user_closed");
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
	 * A click is reported as a click and then as a close with reason user_clicked, so listeners
	 * see the ad end after the click.
	 */
	@Override
	public void didClickInterstitial(String location) {
		mAdSupplier.onAdNetworkCall("didClickInterstitial");

		mAdSupplier.handler.post(new Runnable() {
			@Override
			public void run() {
				try {
					adSupplierListener.onAdClicked(adWrapper);
					adSupplierListener.onAdClosed(adWrapper, "user_clicked");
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
	 * Marks the stored wrapper as viewed. A missing wrapper is logged as a NullPointerException
	 * event instead of being thrown. Eligibility is then updated with code 5 for the interstitial
	 * type.
	 */
	@Override
	public void didShowInterstitial(String location) {
		mAdSupplier.onAdNetworkCall("didShowInterstitial");
		
		if (adWrapper != null) {
			adWrapper.setViewType(true);
		} else {
			EventManager.logExceptionEvent(new NullPointerException("ChartBoost-didShowInterstitial-Null-adWrapper"), false,0);
		}
		
		adSupplierListener.updateEligibility(mAdSupplier.getAdNetworkType(), 5, AdType.INTERSTITIAL);
	}

	/**
	 * The more-apps loading view, requests and display are all allowed without conditions.
	 */
	@Override
	public boolean shouldDisplayLoadingViewForMoreApps() {
		return true;
	}

	@Override
	public boolean shouldRequestMoreApps() {
		return true;
	}

	@Override
	public boolean shouldDisplayMoreApps() {
		if (AdConfig.DEBUG) {
			Log.i(TAG, "SHOULD DISPLAY MORE APPS?");
		}
		return true;
	}

	@Override
	public void didCacheMoreApps() {
		if (AdConfig.DEBUG) {
			Log.i(TAG, "MORE APPS CACHED");
		}
	}

	@Override
	public void didFailToLoadMoreApps(CBError.CBImpressionError errorType) {
		if (AdConfig.DEBUG) {
			Log.i(TAG, "MORE APPS REQUEST FAILED, error: " + errorType.name());
			Toast.makeText(context, "More Apps Load Failed", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void didDismissMoreApps() {
		if (AdConfig.DEBUG) {
			Log.i(TAG, "MORE APPS DISMISSED");
			Toast.makeText(context, "Dismissed More Apps", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void didCloseMoreApps() {
		if (AdConfig.DEBUG) {
			Log.i(TAG, "MORE APPS CLOSED");
			Toast.makeText(context, "Closed More Apps", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void didClickMoreApps() {
		if (AdConfig.DEBUG) {
			Log.i(TAG, "MORE APPS CLICKED");
			Toast.makeText(context, "Clicked More Apps", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void didShowMoreApps() {
		if (AdConfig.DEBUG) {
			Log.i(TAG, "MORE APPS SHOWED");
		}
	}

	/**
	 * Current failure callback. For locations equal to "Default", reporting and lock release are
	 * skipped, but failure eligibility is still updated, on the calling thread and without waiting
	 * for the posted Runnable.
	 */
	@Override
	public void didFailToLoadInterstitial(String location, CBError.CBImpressionError arg1) {
		if (AdConfig.DEBUG) {
			Log.d(TAG, "didFailToLoadInterstitial called, with location as " + location + " and error is " + arg1.name());
		}

		if (!"Default".equals(location)) {
			// make entry for adnetwork call
			mAdSupplier.onAdNetworkCall("didFailToLoadInterstital");

			mAdSupplier.handler.post(new Runnable() {
				@Override
				public void run() {
					try {
						/*
						 * We should not update any info if it is caching call as the ad is already loaded and no
						 * other supplier is needed
						 */
						if (getCachingStatus() != CachingMode.BEING_CACHED && adWrapper != null) {
							// In fetch failure callback, setting the request queue entry with the fetch failure reason
							AdWrapper tAdWrapper = adSupplierListener.fetchFailedExpiryValidation(mAdSupplier
									.getAdRequestQueue());
							// Only a live queue entry is marked failed; a null or expired one is
							// dropped without a report.
							if (tAdWrapper != null && !tAdWrapper.isExpired()) {
								tAdWrapper.setFailureReason(AdValidator.getFetchFailed(mAdSupplier.getAdNetworkType()));
								adSupplierListener.onAdLoadFailed(tAdWrapper);
							}

						}
						if (getCachingStatus() == CachingMode.BEING_CACHED) {
							mAdSupplier.preloadAdFailed();
						}

						// Runs after any failure report, so the lock is freed only once listeners
						// know the outcome.
						mAdSupplier.releaseAdFetchLock(false);
					} catch (Exception e) {
						if (AdConfig.DEBUG) {
							e.printStackTrace();
						}
						EventManager.logExceptionEvent(e, false, 0);
					}
				}
			});
		}

		// caching all failure responses
		mAdSupplier.updateFailureEligibility();

	}

	/**
	 * Click-recording failures are ignored.
	 */
	@Override
	public void didFailToRecordClick(String arg0, CBError.CBClickError arg1) {

	}

	/**
	 * Returning false means clicks are not paused for an age-gate confirmation.
	 */
	@Override
	public boolean shouldPauseClickForConfirmation(Chartboost.CBAgeGateConfirmation arg0) {
		return false;
	}

	/**
	 * Interstitial requests are allowed in the first session as well.
	 */
	@Override
	public boolean shouldRequestInterstitialsInFirstSession() {
		return true;
	}

	/**
	 * Replaces the wrapper that every later callback Runnable reads.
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
