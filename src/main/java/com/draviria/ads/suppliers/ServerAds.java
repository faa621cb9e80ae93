/*
 * Fetches an ad's details from an ad server as JSON and turns them into an AdWrapper. It then gets
 * the creative image from a local file or by download and reports the result to
 * adSupplierListener. The usual path starts at getAdForLocation, which validates and queues the
 * request. getAndShowAd then either reuses cachedAdMetaData or calls getDataFromServer, and both
 * feed updateAdWrapper, which splits into a caching branch and a display branch. onCreate must run
 * before any request, because it creates the downloadHelper used by every fetch. Failures are
 * posted to the handler, and successes are matched against the request queue through the listener.
 */
package com.draviria.ads.suppliers;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.draviria.ads.AdAsyncDownload;
import com.draviria.ads.AdConfig;
import com.draviria.ads.AdError;
import com.draviria.ads.AdNetworkType;
import com.draviria.ads.AdPreferences;
import com.draviria.ads.AdUnitType;
import com.draviria.ads.AdValidator;
import com.draviria.ads.AdWrapper;
import com.draviria.ads.Aggregator;
import com.draviria.ads.DownloadHelper;
import com.draviria.ads.IAdSupplierListener;
import com.draviria.ads.ShowAdErrorType;
import com.draviria.ads.TriggerParameter;
import com.draviria.ads.Utility;
import com.draviria.ads.events.EventManager;
import com.draviria.ads.external.cedarsoftware.util.io.android.JsonReader;

import java.security.NoSuchAlgorithmException;
import java.util.Set;

public abstract class ServerAds extends BaseAdSupplier {
	/**
	 * Raw JSON from the last accepted cache preload. While it is non-null, isAdCached reports true
	 * for caching-enabled locations; a rejected or failed cache attempt sets it back to null.
	 */
	protected String cachedAdMetaData;
	/**
	 * Built in onCreate around the shared handler and used for both the metadata and the bitmap
	 * downloads; it is null until onCreate has run.
	 */
	protected DownloadHelper downloadHelper;
	/**
	 * Set by setToCacheOrNot to true when at least one trigger location has caching enabled.
	 */
	protected boolean toCacheOrNot;
	/**
	 * The request that getAndShowAd works on; getAdForLocation sets it only after validation
	 * passes.
	 */
	protected AdWrapper activeAdWrapper;

	public ServerAds(Activity activity, IAdSupplierListener adSupplierListener, AdNetworkType adNetworkType) {
		super(activity, adSupplierListener, adNetworkType);
	}

	// Server ads need no keys, so they are always ready.
	@Override
	protected void initKeys() {
		isReady = true;
	}

	@Override
	protected void onCreate() {
		activeAdWrapper = null;
		downloadHelper = new DownloadHelper(handler);
		// Must come after the helper exists; it scans the trigger locations to pick the cache
		// location and flag.
		setToCacheOrNot();
	}

	@Override
	public void getAdForLocation(Context placement, AdWrapper oAdWrapper) {

		// The returned wrapper carries the NO_ERROR string as its failure reason when it can be
		// served; any other reason means reject.
		AdWrapper adWrapper = checkAdValidity(getAdNetworkType(), oAdWrapper);

		// A rejected request goes straight to the listener without being queued or fetched.
		if (!adWrapper.getFailureReason().equals(ShowAdErrorType.NO_ERROR.toString())) {
			adSupplierListener.onAdLoadFailed(adWrapper);
			return;
		}
		activeAdWrapper = adWrapper;
		// A queueing failure is only logged, so the fetch below still runs.
		try {
			addToAdRequestQueue(adWrapper);
		} catch (Exception e) {
			if (AdConfig.DEBUG) {
				e.printStackTrace();
			}
		}
		getAndShowAd();
	}

	protected void getAndShowAd() {
		adSupplierListener.logNetworkRequested(activeAdWrapper);
		// Only the part before the first '#' is used for the cache check, so "menu#2" is looked up
		// as "menu".
		String location = activeAdWrapper.getLocation().split("#")[0];
		if (isAdCached(location)) {
			if (AdConfig.DEBUG) {
				Log.d(getTag(), "Displaying cached ad for adnet : " + getAdNetworkType().getSupplierName().toUpperCase());
				String toastStr = getTag().toUpperCase() + ": Loading from Cache for " + getAdNetworkType().getSupplierName();
				Utility.toastMsg(activity, toastStr);
			}

			// Cached JSON is replayed with toCache false, so it takes the same display branch as a
			// fresh server response.
			updateAdWrapper(cachedAdMetaData, activeAdWrapper, false);
		} else {
			if (AdConfig.DEBUG) {
				Log.d(getTag(), "Fetching Ad from adnet : " + getAdNetworkType().getSupplierName().toUpperCase() + " as cached ad is not available");
			}

			getDataFromServer(activeAdWrapper, false);
		}
	}

	/**
	 * With toCache true, the image is only saved for later and cache success is reported, with
	 * nothing shown. Otherwise it downloads for display and saves it to the local file when
	 * caching is on for the category, or downloads without a file name when caching is off.
	 */
	protected void setBitMapFromUrl(final AdWrapper adWrapper, final boolean toCache) {

		try {
			AdAsyncDownload asyncDownloadBase = new AdAsyncDownload(adWrapper) {

				@Override
				public void onFailure() {
					onAdLoadFailed(toCache, AdValidator.getBitmapFailedError(adNetworkType));
				}

				@Override
				public void request() throws Exception {
					if (toCache) {
						Bitmap bitMap = downloadHelper.getBitmapFromUrl(getAdWrapper().getImgUrl(),
								getLocalCahcedFileName(getAdWrapper()), 3);
						if (bitMap != null) {
							// The refresh time is stored in whole seconds, the same unit
							// isCacheExpired compares against.
							AdPreferences.setString("local_ads_last_cache_refresh_time_"
									+ getLocalCahcedFileName(getAdWrapper()),
									Long.toString(System.currentTimeMillis() / 1000l));
							onAdNetworkCall("caching: Bitmap download succeeded", getAdWrapper());
							onAdCacheSuccess(getAdWrapper());
						} else {
							// A failed cache download is only logged here; onAdLoadFailed is not
							// called, so cachedAdMetaData stays set.
							onAdNetworkCall("caching: Bitmap download failed", getAdWrapper());
						}
					}
					else {
						Bitmap bitMap;
						if (isCachingEnabled(getAdWrapper().getLocationCategory())) {
							bitMap = downloadHelper.getBitmapFromUrl(
									getAdWrapper().getImgUrl(),
									getLocalCahcedFileName(getAdWrapper()), 0);

							if (bitMap != null) {

								AdPreferences.setString("local_ads_last_cache_refresh_time_"
										+ getLocalCahcedFileName(getAdWrapper()),
										Long.toString(System.currentTimeMillis() / 1000l));
								// CACHE_FAILED tells the listener that caching was on but the
								// image had to be fetched live.
								onAdLoadSuccess(getAdWrapper(), bitMap,
										BaseSupplierDelegate.CachingMode.CACHE_FAILED);
							} else {
								onFailure();
							}
						} else {
							bitMap = downloadHelper.getBitmapFromUrl(getAdWrapper().getImgUrl(), null, 0);
                            if (bitMap != null) {
                                onAdLoadSuccess(getAdWrapper(), bitMap, BaseSupplierDelegate.CachingMode.CACHE_DISABLED);
                            } else {
                                onFailure();
                            }
						}
					}
				}
			};
			downloadHelper.asyncDownload(asyncDownloadBase);

		} catch (Exception e) {
			// These catches cover only building and submitting the task; OutOfMemoryError is an
			// Error rather than an Exception, so it needs its own catch.
			onBitMapLoadFailed(toCache, e);
			if (toCache)
				onAdNetworkCall("caching: Bitmap download failed", adWrapper);
		} catch (OutOfMemoryError e) {
			onBitMapLoadFailed(toCache, e);
			if (toCache)
				onAdNetworkCall("caching: Bitmap download failed", adWrapper);
		}
	}

	private void onBitMapLoadFailed(final boolean toCache, Throwable e) {
		if (AdConfig.DEBUG) {
			e.printStackTrace();
		}
		EventManager.logExceptionEvent(e, false, 0);
		onAdLoadFailed(toCache, AdValidator.getBitmapFailedError(adNetworkType));
	}

	/**
	 * Returns "installed_app=" followed by the current package name, or an empty string when there
	 * is no application context, which leaves an empty segment between two ampersands in getParam.
	 */
	private String getInstalledCreative() {
		String installedApp = "";
		if (applicationContext != null) {
			StringBuffer installedCampaign = new StringBuffer(
					"installed_app=");
			installedCampaign
					.append(Utility.getCurrentPkgName(applicationContext));
			installedApp = installedCampaign.toString();
		}
		return installedApp;
	}

	/**
	 * Builds the query string starting with '?' in a fixed order, for example
	 * "?user_id=U&user_targetable=1&installed_app=P&…&ad_sdk_version=2.3". Values are appended as
	 * they are, without URL encoding.
	 */
	protected String getParam(AdWrapper adWrapper) {
		StringBuffer tParam = new StringBuffer("?");
		tParam.append("user_id=").append(AdConfig.getUserId());
		tParam.append("&user_targetable=")
				.append(AdConfig.TARGETABLE ? "1" : "0");
		tParam.append("&").append(getInstalledCreative());
		tParam.append("&user_application_id=")
				.append(Aggregator.getGametag());
		tParam.append("&app_id=").append(Aggregator.getGametag());
		tParam.append("&inhouse=").append("0");
		tParam.append("&location=").append(adWrapper.getLocationCategory());
		tParam.append("&net_type=").append(adNetworkType.getSupplierName());
		tParam.append("&ad_unit_type=").append(adWrapper.getAdUnitType());
		tParam.append("&orientation=").append(adSupplierListener.getAppOrientationAtRuntime());
		tParam.append("&os_version=").append(Utility.getAndroidSdkVersion() + "");

		tParam.append("&campaign_type=").append(getCampaignType(adWrapper));

		tParam.append("&ad_request_id=").append(adWrapper.getAdRequestId());

		tParam.append("&ad_sdk_version=").append("2.3");

		if (AdConfig.DEBUG) {
			Log.d(adNetworkType.getSupplierName() + " getnew ad : param :", tParam.toString());
		}

		return tParam.toString();
	}

	/**
	 * An xpromo unit wins over the supplier name checks; "kiwi" is tested before "adlooper", and
	 * any other supplier sends an empty value.
	 */
	private String getCampaignType(AdWrapper adWrapper) {
		return adWrapper.isXpromoUnitAd() ? "xpromo"
				: adNetworkType.getSupplierName().contains("kiwi") ? "direct_deals"
						: adNetworkType.getSupplierName().contains("adlooper") ? "adlooper"
								: "";
	}

	protected void getDataFromServer(final AdWrapper adWrapper, final boolean toCache) {
		// The subclass hook runs on the calling thread before the download is queued.
		beforeDataRequest();
		try {
			AdAsyncDownload adAsyncDownload = new AdAsyncDownload(adWrapper) {

				@Override
				public void request() throws Exception {
					// getParam output is joined to getExtraParams with '&', so the default empty
					// extra leaves a trailing '&'.
					String url = AdConfig.SERVER_NEW_AD_URL + getParam(getAdWrapper()) + "&" + getExtraParams();

					String adMetaData = DownloadHelper.readFromUrl(url, Aggregator.getGametag());
					// The response goes through updateAdWrapper with the same toCache flag, so a
					// preload response is stored rather than shown.
					updateAdWrapper(adMetaData, getAdWrapper(), toCache);
				}

				@Override
				public void onFailure() {
					onAdLoadFailed(toCache, AdValidator.getNetworkFailureError(adNetworkType));
					// A failed preload also logs the time the cache request took and hands the
					// wrapper to cacheNativeAdFromAdWrapper.
					if (toCache) {
						onAdNetworkCall("preloadAdFailed: Failure in network request, time taken = " + getAdWrapper().getTimeTakenForCacheRequest() + "milli secs", getAdWrapper());
						cacheNativeAdFromAdWrapper(getAdWrapper());
					}
				}
			};
			downloadHelper.asyncDownload(adAsyncDownload);
		} catch (Exception e) {
			if (AdConfig.DEBUG) {
				e.printStackTrace();
			}
			EventManager.logExceptionEvent(e, false, 0);
			onAdLoadFailed(toCache, AdValidator.getFetchFailed(adNetworkType));
			if (toCache) {
				onAdNetworkCall("preloadAdFailed: Exception occurred- " + e.getMessage(), adWrapper);
				cacheNativeAdFromAdWrapper(adWrapper);
			}
		}
	}

	/**
	 * Does nothing unless caching is enabled for the wrapper's category. A response that does not
	 * parse as an AdWrapper is read again as an AdError. The ad is accepted only when its id is
	 * nonzero and its package is either not installed or forced to show.
	 */
	protected void updateAdWrapperForCaching(String adMetaData, AdWrapper adWrapper) {
		if (isCachingEnabled(adWrapper.getLocationCategory())) {
			if (AdConfig.DEBUG) {
				Log.d(getTag(), "Caching the given response for AdNetwork: " + getAdNetworkType().getSupplierName() + " for placement: " + adWrapper.getLocationCategory());
				Log.d(getTag(), "Response to be cahced: " + adMetaData);
			}
			AdWrapper adWrapperMeta = null;
			AdError adError = null;
			try {
				adWrapperMeta = (AdWrapper) JsonReader.toJava(adMetaData, AdConfig.DEBUG);
			} catch (ClassCastException e) {
				// The same JSON is parsed a second time, now as an AdError, whose error and reason
				// are logged as the preload failure.
				adError = (AdError) JsonReader.toJava(adMetaData, AdConfig.DEBUG);
				if (adError != null) {
					onAdNetworkCall("preloadAdFailed: " + adError.getError() + " - " + adError.getFailureReason(),
							adWrapper);
				}
			} catch (Exception e) {
				if (AdConfig.DEBUG) {
					Log.d(getTag(), "Exception ocurred while converting server ad response to AdWrapper object - " + e.getMessage());
					e.printStackTrace();
				}
			}
			if (adWrapperMeta != null
					&& (adWrapperMeta.getId() != 0)
					&& (!EventManager.isPackageAlreadyInstalled(adWrapperMeta.getPackageName()) || adWrapperMeta.getForcedShowAd() != 0)) {
				if (AdConfig.DEBUG) {
					String toastStr = "Caching ad for " + getAdNetworkType().getSupplierName();
					Utility.toastMsg(activity, toastStr);
				}
				// The metadata is stored before the image download finishes, so isAdCached turns
				// true even if that download later fails.
				cachedAdMetaData = adMetaData;
				adWrapper.setPackageName(adWrapperMeta.getPackageName());
				adWrapper.setId(adWrapperMeta.getId());
				adWrapper.setCampaignName(adWrapperMeta.getCampaignName());
				adWrapper.setBaseCampaignId(adWrapperMeta.getBaseCampaignId());
				adWrapper.setImgUrl(adWrapperMeta.getImgUrl());
				adWrapper.setCampaignId(adWrapperMeta.getCampaignId());
				onAdNetworkCall("preloadAdSuccess", adWrapper);
				// fileExists also demands an unexpired file, so a stale image is downloaded again
				// rather than reused.
				if (!fileExists(getLocalCahcedFileName(adWrapper))) {
					setBitMapFromUrl(adWrapper, true);
				} else {
					onAdCacheSuccess(adWrapper);
				}
			} else {
				// If an AdError was parsed, its message was already logged, so "No campaigns
				// found" is logged only when nothing parsed at all.
				if (adWrapperMeta == null) {
					if (adError == null) {
						onAdNetworkCall("preloadAdFailed: No campaigns found", adWrapper);
					}
				} else if (adWrapperMeta.getId() == 0) {
					onAdNetworkCall("preloadAdFailed: All ads installed", adWrapper);
				} else if (EventManager.isPackageAlreadyInstalled(adWrapperMeta
						.getPackageName())
						&& adWrapperMeta.getForcedShowAd() == 0) {
					try {
						// The install is reported under the MD5 of the package name together with
						// the plain name.
						EventManager.logAdNetworkAdUnitInstall(
								Utility.getMD5(adWrapperMeta.getPackageName()),
								"detected_on_client",
								adWrapperMeta.getPackageName(), false);
					} catch (NoSuchAlgorithmException e) {
						e.printStackTrace();
						if (AdConfig.DEBUG) {
							Log.e(getTag(), "error while getting md5");
						}
					}
					onAdNetworkCall("preloadAdFailed: Package already isntalled - " + adWrapperMeta.getPackageName(),
							adWrapper);
				}
				// Every rejected preload clears the stored metadata and passes the wrapper to
				// cacheNativeAdFromAdWrapper.
				cachedAdMetaData = null;
				cacheNativeAdFromAdWrapper(adWrapper);
			}
		}
	}

	protected void updateAdWrapper(String adMetaData, AdWrapper oAdWrapper, final boolean toCache) {
		AdWrapper adWrapper = oAdWrapper;
		// if the AdWrapper has expired, use the latest request instead
		if (oAdWrapper.isExpired()) {
			// An expired request is replaced by the most recently queued one, so the response is
			// applied to the newest request.
			adWrapper = getAdRequestQueue().peekLast();
		}
		if (toCache) {
			updateAdWrapperForCaching(adMetaData, adWrapper);
		} else {
			// Display branch: checks the parsed metadata in order for no campaign, id 0 meaning
			// all ads installed, and an installed package without forced show, each of which fails
			// the load.
			AdWrapper adWrapperMeta = null;
			try {
				adWrapperMeta = (AdWrapper) JsonReader.toJava(adMetaData, AdConfig.DEBUG);
			} catch (ClassCastException e) {
				AdError adError = null;
				adError = (AdError) JsonReader.toJava(adMetaData, AdConfig.DEBUG);
				if (adError != null) {
					onAdNetworkCall("adFetchFailed: " + adError.getError()
							+ " - " + adError.getFailureReason(), adWrapper);
				}
			}
			if (adWrapperMeta == null) {
				onAdLoadFailed(false,
						AdValidator.getCampaignsUnavailableError(adNetworkType));
			} else if (adWrapperMeta.getId() == 0) {
				onAdLoadFailed(false,
						AdValidator.getAllAdsInstalledError(adNetworkType));
			} else if (EventManager.isPackageAlreadyInstalled(adWrapperMeta
					.getPackageName())
					&& adWrapperMeta.getForcedShowAd() == 0) {
				try {
					EventManager.logAdNetworkAdUnitInstall(
							Utility.getMD5(adWrapperMeta.getPackageName()),
							"detected_on_client",
							adWrapperMeta.getPackageName(), false);
				} catch (NoSuchAlgorithmException e) {
					e.printStackTrace();
					if (AdConfig.DEBUG) {
						Log.e(getTag(), "error while getting md5");
					}
				}
				onAdLoadFailed(false,
						AdValidator.getPackageAlreadyInstalledError(adNetworkType));
			} else {
				adWrapper.setTitle(adWrapperMeta.getAdTitle());
				adWrapper.setPackageName(adWrapperMeta.getPackageName());
				adWrapper.setId(adWrapperMeta.getId());

				// The server's redirect URL without referrer is rebuilt with this wrapper's latest
				// click id.
				adWrapper.setRedirectUrl(adWrapper
						.getRedirectUrlWithLatestClickId(adWrapperMeta
								.getRedirectUrlWithoutReferrer()));

				if (AdConfig.DEBUG) {
					Log.d("REDIRECT URL",
							"redirect url in AdWrapper: "
									+ adWrapper.getRedirectUrlWithoutReferrer());
				}

				adWrapper.setWidthDp(adWrapperMeta.getWidthDp());
				adWrapper.setHeightDp(adWrapperMeta.getHeightDp());
				adWrapper.setCampaignId(adWrapperMeta.getCampaignId());
				adWrapper.setCampaignName(adWrapperMeta.getCampaignName());
				adWrapper.setBaseCampaignId(adWrapperMeta.getBaseCampaignId());
				adWrapper.setImgUrl(adWrapperMeta.getImgUrl());

				adWrapper.setForcedShowAd(adWrapperMeta.getForcedShowAd());
				Bitmap bitmap = null;

				// CASE 1 : whether xpromo bitmap has been cached, irrespective
				// of cache expiry period
				if (fileExistsIrrespectiveOfCacheExpiry(getLocalCahcedFileName(adWrapper))
						&& adWrapper.isXpromoUnitAd()) {
					if(AdConfig.DEBUG){
						Log.d(getTag(), "File: " + getLocalCahcedFileName(adWrapper) + " exists in SD Card, will try to get the bitmap for xpromo Ad");	
					}
                    bitmap = Utility.getBitMapFromFile(getLocalCahcedFileName(adWrapper));
					if(bitmap!=null){
						// bitmap got from SD Card, don't have to download for xpromo, call success
						if(AdConfig.DEBUG){
							String toastStr = "Xpromo fethced from SD Card";
							Log.d(getTag(), "Bitmap fetched for xpromo asset" + getLocalCahcedFileName(adWrapper) + " from SD Card, hence not downloading");
							Utility.toastMsg((Activity) context, toastStr);
						}
						onAdLoadSuccess(adWrapper, bitmap,
							BaseSupplierDelegate.CachingMode.EXIST_IN_SD_CARD);
						return;
					} else if(AdConfig.DEBUG){
						Log.d(getTag(), 
								"Bitmap could not be fetched for xpromo asset"
								+ getLocalCahcedFileName(adWrapper)
								+ " from SD Card, hence proceeding with normal flow");
					}
				}

				// CASE 2 : get the bitmap in case the cache has not expired and it exists in SD Card
				if (!toCache && isAdCached(adWrapper.getLocationCategory())
						&& fileExists(getLocalCahcedFileName(adWrapper))
						&& isCachingEnabled(adWrapper.getLocationCategory())) {
					bitmap = Utility.getBitMapFromFile(getLocalCahcedFileName(adWrapper));
					
					onAdLoadSuccess(adWrapper, bitmap, BaseSupplierDelegate.CachingMode.CACHE_PASSED);
				} else {
					// Any other case downloads the image through setBitMapFromUrl.
					setBitMapFromUrl(adWrapper, toCache);
				}
			}
		}
	}
	
	@Override
	public void onPause() {

	}

	@Override
	public void onResume() {
		
	}
	
	@Override
	protected boolean canPreload(boolean toCache) {
		// Server ads report that they cannot preload.
		return false;
	}

	@Override
	public boolean isAdCached(String location) {
		// A null location counts as caching-enabled, so the result then depends only on whether
		// metadata is stored.
		boolean toCache = (location == null || isCachingEnabled(location)) && cachedAdMetaData != null ? true : false;
		return toCache;
	}

	@Override
	public boolean isNativeAdNetwork() {
		return true;
	}
	
	protected String cacheLocation;

	protected String getCacheLocation() {
		return cacheLocation;
	}

	protected void setCacheLocation(String location) {
		cacheLocation = location;
	}

	/**
	 * The first location in the key set's iteration order with caching on becomes the cache
	 * location; when none qualifies it becomes "default" and the flag is false.
	 */
	protected void setToCacheOrNot() {
		final Set<String> locationList = TriggerParameter.getLocationList().keySet();
		for (String location : locationList) {
			if (isCachingEnabled(location)) {
				toCacheOrNot = true;
				setCacheLocation(location);
				return;
			}
		}
		setCacheLocation("default");
		toCacheOrNot = false;
	}

	protected boolean toCacheOrNot() {
		return toCacheOrNot;
	}
	
	@Override
	public boolean isCachingEnabled(String location) {
		// Caching also requires that the ad unit type stored for the location is interstitial; any
		// other or missing type turns it off.
		boolean toCache = super.isCachingEnabled(location);
		if (toCache) {
			String adUnitType = AdPreferences.getString(AdConfig.getTriggerAdTypeKey(location));
			if (!AdUnitType.INTERSTITIAL.getName().equals(adUnitType))
				toCache = false;			
		}
		return toCache;
	}

	protected boolean fileExists(String localFileName) {
		// Needs external media, the file itself and an unexpired refresh time; the next method
		// drops the expiry test.
		return (Utility.checkExternalMedia()&& Utility.fileExists(localFileName) && !isCacheExpired(localFileName));
	}

	protected boolean fileExistsIrrespectiveOfCacheExpiry(String localFileName) {
		return (Utility.checkExternalMedia() && Utility.fileExists(localFileName));
	}

	private boolean isCacheExpired(final String fileName) {
		// The file is expired once the last refresh plus the period falls behind the current time
		// in seconds. For example, with a period of 3600 and a last refresh of 1000, it is expired
		// once the time passes 4600.
		return AdPreferences.getCacheRefreshPeriod() + AdPreferences.lastCacheRefreshTime(fileName) < System.currentTimeMillis() / 1000;
	}
	
	@Override
	public void enqueueAd(String location, boolean toCache, AdWrapper oAdWrapper) {
		// do nothing
	}

	protected void onAdCacheSuccess(AdWrapper adWrapper) {
		adSupplierListener.onAdCacheSuccess(adWrapper);
	}

	protected void onAdLoadSuccess(AdWrapper adWrapper, Bitmap bitmap, BaseSupplierDelegate.CachingMode throughCaching) {
		// The listener picks which queued request receives the image, which may differ from the
		// adWrapper argument; nothing is delivered if it returns null or an expired wrapper.
		AdWrapper tAdWrapper = adSupplierListener.fetchSuccessfullExpiryValidation(getAdRequestQueue(), throughCaching);
		
		if (tAdWrapper != null && !tAdWrapper.isExpired()) {
			tAdWrapper.setBitmap(bitmap, applicationContext);

			tAdWrapper.setViewType(hasCustomView());
			adSupplierListener.onAdLoadSuccessful(tAdWrapper, throughCaching);
		}		
	}

	protected void onAdLoadFailed(final boolean toCache, final String reason) {
		// Posted to the handler so listener callbacks run there. A cache failure only clears the
		// stored metadata, while a display failure is routed to the request the listener selects,
		// with the given reason set when one is provided.
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				try {
					if (toCache) {
						cachedAdMetaData = null;
					} else {
						AdWrapper tAdWrapper = adSupplierListener.fetchFailedExpiryValidation(getAdRequestQueue());

						if (tAdWrapper != null && !tAdWrapper.isExpired()) {
							if (reason != null) {
								tAdWrapper.setFailureReason(reason);
							}
							adSupplierListener.onAdLoadFailed(tAdWrapper);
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
	}

	@Override
	public void onAdDisplay(AdWrapper adWrapper) {
		// Records the impression time, then increments the lifetime count stored for this
		// supplier, for example from 4 to 5, before telling the listener to update eligibility.
		AdPreferences.addImpressionTimestamp(getAdNetworkType());
		String key = AdConfig.getLifetimeLimitCountKey(getAdNetworkType().getSupplierName());
        int currCnt = AdPreferences.getInt(key);
        AdPreferences.setInt(key, ++currCnt);
		adSupplierListener.updateEligibility(adNetworkType, 5 /* impression */,
				adSupplierListener.getAdType(adWrapper));
	}

	public String getLocalCahcedFileName(AdWrapper adWrapper) {
		// The name is the package name followed by the id, so "com.game" and 42 give
		// "com.game42.png.al".
		return adWrapper.getPackageName() + adWrapper.getId() + ".png.al";
	}

	/**
	 * Subclasses may override this to add more query parameters; the result is appended after an
	 * '&'.
	 */
	protected String getExtraParams() {
		return "";
	}
	
	/**
	 * Called at the start of every getDataFromServer call, before the download task is created.
	 */
	public abstract void beforeDataRequest();

	@Override
	protected void sendCacheRequest(String placement, boolean toCache) {
		// Not needed 
	}

	@Override
	protected BaseSupplierDelegate getDelegate() {
		// Server ads return no delegate.
		return null;
	}

	@Override
	protected void loadAd(AdWrapper adWrapper) {
		
	}

	@Override
	public boolean releaseAdFetchLock(boolean force) {
		// Not needed 
		return false;
	}

	@Override
	public boolean acquireAdFetchLock(long timeout, boolean cacheRequest) {
		// Not needed 
		return false;
	}

	@Override
	public void setIsCaching(boolean b) {
		// Not needed 
		
	}
}
