/*
 * Turns ad lifecycle callbacks into EventManager log events, copying request, campaign, supplier
 * and location fields from the AdWrapper into each call. Display, click and close share state
 * through two AdPreferences flags. notifyAdDisplayed clears "is_clicked" and "is_dismissed",
 * notifyAdClicked sets "is_clicked", and notifyAdClosed logs at most one close per display,
 * reporting "user_clicked" when a click came first. Calling these in display, click, close order
 * is what keeps a second close from being logged for one impression.
 */
package com.draviria.ads;

import android.util.Log;

import com.draviria.ads.events.EventManager;
import com.draviria.ads.suppliers.BaseAdSupplier;
import com.draviria.ads.suppliers.BaseSupplierDelegate;

import java.util.Map;

public class AdTracker {
	private static Long lastAppInitTime = 0l;

	/**
	 * The ad type logged is read from AdPreferences under this location's trigger key, and the
	 * failure type is sent as its string form.
	 */
	public void notifyAdRequested(long ad_request_id, String adLocation, int location_level, int locationId, ShowAdErrorType failureType) {
		EventManager.logAdRequested(ad_request_id, AdPreferences.getString(AdConfig.getTriggerAdTypeKey(adLocation)), adLocation, location_level, locationId, failureType.toString());
	}

	public void notifyNetworkRequested(final AdWrapper adWrapper) {
		EventManager.logNetworkRequested(adWrapper.getAdRequestId(), adWrapper.getAdNetworkTypeName(), adWrapper.getAdUnitType(), adWrapper.getLocationCategory(), adWrapper.getLocationLevel(), adWrapper.getLocationId());
	}

	/**
	 * Aggregate failures, AD_SUPPLIER_FETCH_FAILED or ALL_AD_SUPPLIER_FETCH_FAILED, are logged
	 * under the supplier name "ALL NETWORK FAILED" in place of the wrapper's network. All other
	 * failures keep the network name, and both branches log the same fields otherwise.
	 */
	public void notifyAdFetchFailed (String failureType,final AdWrapper adWrapper) {
		String supplierName = adWrapper.getAdNetworkTypeName();
		if (ShowAdErrorType.AD_SUPPLIER_FETCH_FAILED.toString().equals(failureType) || ShowAdErrorType.ALL_AD_SUPPLIER_FETCH_FAILED.toString().equals(failureType)) {
			supplierName = "ALL NETWORK FAILED";
			EventManager.logAdFetchFailedEvent(adWrapper.getAdRequestId(), adWrapper.getAdTitle(), supplierName, adWrapper.getAdUnitType(), adWrapper.getLocationCategory(), adWrapper.getLocationLevel(),
					adWrapper.getLocationId(), failureType.toString(), adWrapper.getFetchretry(), adWrapper.getSuccessCount(), adWrapper.getTimeTakenFromAdRequested(), adWrapper.getImpressionPurpose(), adWrapper.getPackageName());

		} else {
			EventManager.logAdFetchFailedEvent(adWrapper.getAdRequestId(), adWrapper.getAdTitle(), supplierName, adWrapper.getAdUnitType(), adWrapper.getLocationCategory(), adWrapper.getLocationLevel(),
					adWrapper.getLocationId(), failureType.toString(), adWrapper.getFetchretry(), adWrapper.getSuccessCount(), adWrapper.getTimeTakenFromAdRequested(), adWrapper.getImpressionPurpose(), adWrapper.getPackageName());
		}
	}

	/**
	 * The cache mode defaults to the CACHE_DISABLED ordinal. It is replaced by the given mode's
	 * ordinal only for interstitial ads or for EXIST_IN_SD_CARD. Example: a non-interstitial ad
	 * with any other non-null mode is still logged as CACHE_DISABLED, and so is any ad with a null
	 * mode.
	 */
	public void notifyAdFetchSuccessful(final String reason,final AdWrapper adWrapper, BaseSupplierDelegate.CachingMode throughCaching) {
		int cacheMode = BaseSupplierDelegate.CachingMode.CACHE_DISABLED.ordinal();
		if (throughCaching != null) {
			if (adWrapper.isInterstitialAd() || throughCaching.equals(BaseSupplierDelegate.CachingMode.EXIST_IN_SD_CARD)) {
				cacheMode = throughCaching.ordinal();
			}
		}
		EventManager.logAdFetchSuccessful(adWrapper.getAdRequestId(), adWrapper.getId(), adWrapper.getCampaignId(), adWrapper.getBaseCampaignId(), adWrapper.getCampaignName(), adWrapper.getAdTitle(),
				adWrapper.getAdNetworkTypeName(), adWrapper.getAdUnitType(), adWrapper.getLocationCategory(), adWrapper.getLocationLevel(), adWrapper.getLocationId(), reason,
				adWrapper.getFetchretry(), cacheMode, adWrapper.getSuccessCount(), adWrapper.getTimeTakenFromAdRequested(), adWrapper.getImpressionPurpose(), adWrapper.getPackageName());
	}

	/**
	 * Logs the time since the successful fetch, not since the request.
	 */
	public void notifyAdDisplayed(final AdWrapper adWrapper) {
		EventManager.logAdImpression(adWrapper.getAdRequestId(), adWrapper.getId(), adWrapper.getCampaignId(), adWrapper.getBaseCampaignId(), adWrapper.getCampaignName(),
				adWrapper.getAdTitle(), adWrapper.getAdNetworkTypeName(), adWrapper.getAdUnitType(),
				adWrapper.getLocationCategory(), adWrapper.getLocationLevel(), adWrapper.getLocationId(), adWrapper.getSuccessCount(),
				adWrapper.getTimeTakenFromSuccessfulFetch(), adWrapper.getImpressionPurpose(), adWrapper.getPackageName());

		// Resets both flags so that the close following this impression can be logged once.
		AdPreferences.setBoolean("is_clicked", false);
		AdPreferences.setBoolean("is_dismissed", false);
	}

	public void notifyAdClicked(final AdWrapper adWrapper) {
		EventManager.logAdClicked(adWrapper.getAdRequestId(), adWrapper.getId(), adWrapper.getCampaignId(), adWrapper.getBaseCampaignId(), adWrapper.getCampaignName(),
				adWrapper.getAdTitle(), adWrapper.getAdNetworkTypeName(),adWrapper.getAdUnitType(),
				adWrapper.getLocationCategory(), adWrapper.getLocationLevel(), adWrapper.getLocationId(), adWrapper.getSuccessCount(), adWrapper.getImpressionPurpose(), adWrapper.getPackageName());
		// Read later by notifyAdClosed to replace the close reason.
		AdPreferences.setBoolean("is_clicked", true);
	}

	/**
	 * Logs a delegate callback with an empty message. Unlike the three-argument form, it needs a
	 * non-null wrapper and passes the wrapper's title, unit type and location unchanged.
	 */
	public void notifyCallbackDelegateMethod(AdWrapper adWrapper, String delegateMethodName) {
		if (AdConfig.DEBUG) {
			Log.d("[AdEventListener] ", "calling notifyCallbackDelegate for - " + delegateMethodName);
		}
		EventManager.logAdCallBackDelegated(adWrapper.getAdRequestId(), adWrapper.getId(), adWrapper.getCampaignId(), adWrapper.getBaseCampaignId(), adWrapper.getAdTitle(),
				adWrapper.getAdNetworkTypeName(), adWrapper.getAdUnitType(), adWrapper.getLocationCategory(),
				adWrapper.getLocationLevel(), adWrapper.getLocationId(), adWrapper.getSuccessCount(), delegateMethodName, "", adWrapper.getPackageName());
	}

	/**
	 * A null wrapper is still logged, with zero ids, location level, location id and success
	 * count, and empty strings elsewhere, so only the method name and message carry data. A null
	 * title, unit type or location category is sent as an empty string; the network name and
	 * package name are passed as they are.
	 */
	public void notifyCallbackDelegateMethod(AdWrapper adWrapper, String delegateMethodName, String message) {
		if (adWrapper == null) {
			EventManager.logAdCallBackDelegated(0L, 0, 0, 0, "",
					"", "", "", 0, 0, 0, delegateMethodName, message, "");
		} else  {
			String title = adWrapper.getAdTitle() == null ? "" : adWrapper.getAdTitle();
			String supplier = adWrapper.getAdNetworkTypeName();
			String unitType = adWrapper.getAdUnitType() == null ? "" : adWrapper.getAdUnitType();
			String locationCategory = adWrapper.getLocationCategory() == null ? "" : adWrapper.getLocationCategory();
			if (AdConfig.DEBUG) {
				Log.d("[AdEventListener] ", "calling notifyCallbackDelegate for - " + delegateMethodName);
			}
			EventManager.logAdCallBackDelegated(adWrapper.getAdRequestId(), adWrapper.getId(), adWrapper.getCampaignId(), adWrapper.getBaseCampaignId(), title,
					supplier, unitType, locationCategory, adWrapper.getLocationLevel(),
					adWrapper.getLocationId(), adWrapper.getSuccessCount(), delegateMethodName, message, adWrapper.getPackageName());
		}
	}

	/**
	 * When "is_dismissed" is already set the close is not logged again, so repeated close
	 * callbacks after one display produce one event. A click since the display overrides the given
	 * reason with "user_clicked".
	 */
	public void notifyAdClosed(AdWrapper adWrapper, String delegateMethodName) {
		if (!AdPreferences.getBoolean("is_dismissed")) {
			if (AdPreferences.getBoolean("is_clicked")) {
				delegateMethodName = "user_clicked";
			}
			EventManager.logAdClosed(adWrapper.getAdRequestId(), adWrapper.getId(), adWrapper.getCampaignId(), adWrapper.getBaseCampaignId(), adWrapper.getCampaignName(),
					adWrapper.getAdTitle(), adWrapper.getAdNetworkTypeName(),adWrapper.getLocationCategory(),
					adWrapper.getAdUnitType(), delegateMethodName, adWrapper.getLocationLevel(), adWrapper.getLocationId(),adWrapper.getSuccessCount(),
					adWrapper.getImpressionPurpose(), adWrapper.getPackageName());
			// Marks this display as closed until notifyAdDisplayed clears the flag.
			AdPreferences.setBoolean("is_dismissed", true);
		} else if (AdConfig.DEBUG){
			Log.d("Adclicked : ", "adclicked more than once in small timestamp");
		}
	}

	public void notifyAdAggregatorStart(Map<AdNetworkType, BaseAdSupplier> adSuppliersHashMap) {
	}

	/**
	 * Logs an expired request with the same fields as a fetch failure, but always under the
	 * wrapper's own network name.
	 */
	public void notifyAdRequestExpired(final String failureType,final AdWrapper adWrapper) {
		String supplierName = adWrapper.getAdNetworkTypeName();
		EventManager.logAdRequestExpiredEvent(adWrapper.getAdRequestId(), adWrapper.getAdTitle(), supplierName,
				adWrapper.getAdUnitType(), adWrapper.getLocationCategory(), adWrapper.getLocationLevel(),
				adWrapper.getLocationId(), failureType, adWrapper.getFetchretry(), adWrapper.getSuccessCount(),
				adWrapper.getTimeTakenFromAdRequested(), adWrapper.getImpressionPurpose(), adWrapper.getPackageName());
	}

	/**
	 * Logs a direct supplier method call together with the wrapper's native cache retry count.
	 */
	public void notifyAdNetworkCall(AdWrapper adwrapper, String methodName) {
		String supplierName = adwrapper.getAdNetworkTypeName();
		EventManager.logAdNetworkCall(adwrapper.getAdRequestId(), supplierName, adwrapper.getAdUnitType(), adwrapper.getLocationCategory(), adwrapper.getLocationLevel(), adwrapper.getLocationId(), methodName, adwrapper.getNativeCacheRetryCount());
	}
}
