/*
 * Static event reporting for the ad SDK: each public method builds a list of name/value pairs
 * describing an exception, an ad lifecycle step, a popup action or a session length, and hands it
 * to one shared LogSender addressed to AdConfig.EVENTS_SERVER_URL. init has to run before any
 * logging call, because it creates that LogSender and stores the context that the session event
 * reads. All ad lifecycle helpers funnel into the 23-argument logXPromoEvent, passing -1, 0 or ""
 * for fields their event lacks. The class also keeps a comma-separated list of installed package
 * names and a "#!#!#"-separated list of retry strings in AdPreferences, and can parse a stored
 * retry string back into a request.
 */
package com.draviria.ads.events;

import android.content.Context;
import android.util.Log;

import com.draviria.ads.AdConfig;
import com.draviria.ads.AdPreferences;
import com.draviria.ads.Aggregator;
import com.draviria.ads.Utility;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Every member is static, so the context, the sender and the counters are shared by all callers in
 * the process.
 */
public class EventManager {

	/**
	 * Set by init and cleared by onStop; between onStop and the next init, getAppContext returns
	 * null and the session event passes null to the carrier lookup.
	 */
	private static 		Context 				app;
	/**
	 * Stays null until init runs; every send path below dereferences it inside a try block.
	 */
	private static 		LogSender 				logSender = null;

	/**
	 * Raised by incrementHandledException before each non-fatal exception event is built; in this
	 * class it is only ever incremented.
	 */
	private static 		int 					handledExceptionsCount = 0;
	/**
	 * Raised by incrementUnhandledException before each fatal exception event is built.
	 */
	private static 		int 					unhandledExceptionsCount = 0;
	
	private static final String 				TAG = EventManager.class.getName();
	private static boolean 						loggedStartEvent = false;
	
	private static int							appLoadTime 		= 0;
	
	
	/**
	 * Each call creates a fresh LogSender and replaces any earlier one; the context is stored
	 * after the sender is created.
	 */
	public static void init(Context context){		
		
		logSender = new LogSender();
		
		if(AdConfig.DEBUG){
			Log.d(TAG, "init:: Initializing EventManager");
		}
		
		app = context;
	}
	
	public static Context getAppContext() {
		return app;
	}

	
	// Stack traces are truncated to 1000 characters outside of debug builds.
	private static String getStackTrace(String stackTrace) {
		// A null trace makes length() throw outside debug builds, so the catch returns
		// "exception"; in debug builds a null is returned unchanged. For example, a 2500-character
		// trace becomes its first 1000 characters, while a 300-character trace is kept whole
		// because of Math.min.
		try {
			if (!AdConfig.DEBUG)
				stackTrace = stackTrace.substring(0,
						Math.min(stackTrace.length(), 1000));
		} catch (Exception e) {
			stackTrace = "exception";
		}
		return stackTrace;
	}	
	
	/**
	 * Only clears the start-event flag; counters, context and sender are left as they are.
	 */
	public static void reset() {
		
		loggedStartEvent = false;
	}
	
	
	/**
	 * Defaults forceLogNow to false, so the event goes through logEvent rather than
	 * logAsPendingEvent.
	 */
	public static void logExceptionEvent(Throwable t, boolean fatal, int level) {
		logExceptionEvent(t, fatal, level, false);
	}
	
	
	public static void logExceptionEvent(Throwable t, boolean fatal, int level, boolean forceLogNow) {
		
		// t must not be null, because getClass() is called before any try block and would throw to
		// the caller. The class name becomes exception_class and the stack text from
		// Utility.stackToString becomes exception_name after truncation.
		if (fatal) {			
			logUnhandledException(t.getClass().getName(), Utility.stackToString(t), level, forceLogNow);			
		} else {			
			logHandledException(t.getClass().getName(), Utility.stackToString(t), level, forceLogNow);
		}
	}

	/**
	 * Unlike the exception paths, the comment text itself becomes exception_name without
	 * truncation, no exception_class pair is sent, no counter is raised, and sending always uses
	 * logEvent.
	 */
	public static void logExceptionWithComments(String comments, int level) {
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

			nameValuePairs.add(new BasicNameValuePair("user_id", AdConfig.getUserId()));
			nameValuePairs.add(new BasicNameValuePair("server_api_flag", "0"));
			nameValuePairs.add(new BasicNameValuePair("user_shard", AdConfig.USER_SHARD));
			nameValuePairs.add(new BasicNameValuePair("event", "app_exceptions"));
			nameValuePairs.add(new BasicNameValuePair("level", "" + level));
			nameValuePairs.add(new BasicNameValuePair("exception_name", comments));
			nameValuePairs.add(new BasicNameValuePair("app_name", Aggregator.getAppName()));
			nameValuePairs.add(new BasicNameValuePair("app_version", Aggregator.getAppVersion()));
			nameValuePairs.add(new BasicNameValuePair("os_id", "" + Utility.getAndroidSdkVersion()));
			nameValuePairs.add(new BasicNameValuePair("ad_sdk_version", Utility.getAdAggregatorSdkVersion()));
			nameValuePairs.add(new BasicNameValuePair("package_name", Aggregator.getPackageName()));
			nameValuePairs.add(new BasicNameValuePair("app_id", Aggregator.getGametag()));
			nameValuePairs.add(new BasicNameValuePair("device_details", Utility.getDeviceManufacturerDetails()));
			nameValuePairs.add(new BasicNameValuePair("unhandled", "0"));
			nameValuePairs.add(new BasicNameValuePair("payer_flag", "_payerFlag"));

			logSender.logEvent(nameValuePairs, AdConfig.EVENTS_SERVER_URL);

		} catch (Exception e){

			e.printStackTrace();
			System.err.println("EVENT-MANAGER : Failed to log Handled Exception event due to " +  e.getMessage());
		}
	}

	/**
	 * The counter rises first, so it still counts the exception even if building or sending the
	 * event throws afterwards.
	 */
	private static void logHandledException(String exception_type, String exception_message, int level, boolean forceLogNow) {	
	  	try {

			incrementHandledException();
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
	
			nameValuePairs.add(new BasicNameValuePair("user_id", AdConfig.getUserId()));
			nameValuePairs.add(new BasicNameValuePair("server_api_flag", "0"));
			nameValuePairs.add(new BasicNameValuePair("user_shard", AdConfig.USER_SHARD));
			nameValuePairs.add(new BasicNameValuePair("event", "app_exceptions"));
			
			
			nameValuePairs.add(new BasicNameValuePair("level", "" + level));
			nameValuePairs.add(new BasicNameValuePair("exception_class", exception_type));
			nameValuePairs.add(new BasicNameValuePair("exception_name", getStackTrace(exception_message)));
			nameValuePairs.add(new BasicNameValuePair("app_name", Aggregator.getAppName()));
			nameValuePairs.add(new BasicNameValuePair("app_version", Aggregator.getAppVersion()));
			
			
			nameValuePairs.add(new BasicNameValuePair("os_id", "" + Utility.getAndroidSdkVersion()));
			nameValuePairs.add(new BasicNameValuePair("ad_sdk_version", Utility.getAdAggregatorSdkVersion()));
			nameValuePairs.add(new BasicNameValuePair("package_name", Aggregator.getPackageName()));
			nameValuePairs.add(new BasicNameValuePair("app_id", Aggregator.getGametag()));
			nameValuePairs.add(new BasicNameValuePair("device_details", Utility.getDeviceManufacturerDetails()));
			
			
			nameValuePairs.add(new BasicNameValuePair("unhandled", "0"));
			nameValuePairs.add(new BasicNameValuePair("payer_flag", "_payerFlag"));

			// forceLogNow picks logAsPendingEvent; otherwise the plain two-argument logEvent is
			// used.
			if(forceLogNow){
				logSender.logAsPendingEvent(nameValuePairs, AdConfig.EVENTS_SERVER_URL);
			}else{
				logSender.logEvent(nameValuePairs, AdConfig.EVENTS_SERVER_URL);
			}
			
		} catch (Exception e){
			
			// Failures here are only printed and are not re-reported through logExceptionEvent, so
			// a failing exception event cannot recurse.
			e.printStackTrace();		
			System.err.println("EVENT-MANAGER : Failed to log Handled Exception event due to " +  e.getMessage());
		}
	}
	
	
	/**
	 * As with handled exceptions, the counter goes up before the event is built. The event is sent
	 * with "unhandled" set to "1".
	 */
	private static void logUnhandledException(String exception_type, String exception_message, int level, boolean forceLogNow) {	
	  	try {

			incrementUnhandledException();
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
	
			nameValuePairs.add(new BasicNameValuePair("user_id", AdConfig.getUserId()));
			nameValuePairs.add(new BasicNameValuePair("server_api_flag", "0"));
			nameValuePairs.add(new BasicNameValuePair("user_shard", AdConfig.USER_SHARD));
			nameValuePairs.add(new BasicNameValuePair("event", "app_exceptions"));
			nameValuePairs.add(new BasicNameValuePair("level", "" + level));
			nameValuePairs.add(new BasicNameValuePair("exception_class", exception_type));
			nameValuePairs.add(new BasicNameValuePair("exception_name", getStackTrace(exception_message)));
			nameValuePairs.add(new BasicNameValuePair("app_name", Aggregator.getAppName()));
			nameValuePairs.add(new BasicNameValuePair("app_version", Aggregator.getAppVersion()));
			nameValuePairs.add(new BasicNameValuePair("os_id", "" + Utility.getAndroidSdkVersion()));
			nameValuePairs.add(new BasicNameValuePair("ad_sdk_version", Utility.getAdAggregatorSdkVersion()));
			nameValuePairs.add(new BasicNameValuePair("package_name", Aggregator.getPackageName()));
			nameValuePairs.add(new BasicNameValuePair("device_details", Utility.getDeviceManufacturerDetails()));
			
			nameValuePairs.add(new BasicNameValuePair("unhandled", "1"));
			nameValuePairs.add(new BasicNameValuePair("app_id", Aggregator.getGametag()));
			nameValuePairs.add(new BasicNameValuePair("payer_flag", "_payerFlag"));

			if(forceLogNow){
				logSender.logAsPendingEvent(nameValuePairs, AdConfig.EVENTS_SERVER_URL);
			}else{
				logSender.logEvent(nameValuePairs, AdConfig.EVENTS_SERVER_URL);
			}
			
		} catch (Exception e){
			
			e.printStackTrace();		
			System.err.println("EVENT-MANAGER : Failed to log Exception event due to " +  e.getMessage());
		}
	}
	
	/**
	 * Static synchronized methods lock on EventManager.class, so increments from different threads
	 * are not lost.
	 */
	public static synchronized void incrementUnhandledException() {
		unhandledExceptionsCount++;
	}
	
	public static synchronized void incrementHandledException() {
		handledExceptionsCount++;
	}	
	
	/*******************************	Ad Aggregator Events 	***************************************/
	
	public static void logAdRequested(long ad_request_id, String ad_type, String adLocation, int locationLevel, int locationId, String failure_reason){
		
		// No network or promoted game exists yet, so placeholder strings and -1 ids are sent;
		// failure_reason fills the reason field.
		logXPromoEvent("ad_requested", "No_ad_network_type", "NoPromotedGame", adLocation, ad_type, ad_request_id, -1, -1,
									-1, "", "", -1, failure_reason, "", 
									-1, locationLevel, locationId, 0, 0L, false, "", "");
		
	}
	
	
	
	/**
	 * Records the chosen network for a request; ids and counts are -1 and the reason is empty.
	 */
	public static void logNetworkRequested(long ad_request_id, String ad_network_type, String ad_type, String adLocation, int locationLevel, int locationId ){
		
		logXPromoEvent("network_requested", ad_network_type, "NoPromotedGame", adLocation, ad_type, ad_request_id, -1, -1, 
									-1, "", "", -1, "", "", 
									-1, locationLevel, locationId, 0, 0L, false, "", "");
		
	}
	
	
	public static void logAdImpression(long ad_request_id, int creative_id, int campaign_id, int base_campaign_id, String campaign_name, String promoted_game, String ad_network_type, String ad_type, String adLocation, int locationLevel, int locationId, int refreshCount, 
			long clientToWinnerDataDelta, String impressionPurpose, String campaignPackageName){
		
		// clientToWinnerDataDelta ends up in the time_taken field; through_caching and fetch_retry
		// are -1.
		logXPromoEvent("ad_impression", ad_network_type, promoted_game, adLocation, ad_type, ad_request_id, creative_id, campaign_id, base_campaign_id, campaign_name, "",
									-1, "", "", -1, locationLevel, locationId, refreshCount, clientToWinnerDataDelta,
									false, impressionPurpose, campaignPackageName);
		
	}
	
	public static void logAdFetchSuccessful(long ad_request_id, int creative_id, int campaign_id, int baseCampaignId, String campaignName, String promotedGame, String ad_network_type, String ad_type, String adLocation, int locationLevel, int locationId, String reason, int retry, int throughCaching, int refreshCount, 
			long clientToLoaderDataDelta, String impressionPurpose, String campaignPackageName){
		
		// throughCaching, reason and retry map to through_caching, reason and fetch_retry;
		// clientToLoaderDataDelta goes to time_taken.
		logXPromoEvent("ad_fetch_successful", ad_network_type, promotedGame, adLocation, ad_type, ad_request_id, creative_id, campaign_id, baseCampaignId, campaignName, "", throughCaching,
									reason, "", retry, locationLevel, locationId, refreshCount, clientToLoaderDataDelta, false, impressionPurpose, campaignPackageName);
		
	}
	
	
	public static void logAdFetchFailedEvent(long ad_request_id, String promoted_game, String ad_network_type, String ad_type, String adLocation, int locationLevel, int locationId, String failure_reason, int retry_count, int refreshCount, long clientToLoadRequestDataDelta,String impressionPurpose, String campaignPackageName){
		
		// Creative and campaign ids are -1 because no ad was fetched; failure_reason and
		// retry_count map to reason and fetch_retry.
		logXPromoEvent("ad_fetch_failed", ad_network_type, promoted_game, adLocation, ad_type, ad_request_id, -1, -1,
									-1, "", "", -1, failure_reason, "",
									retry_count, locationLevel, locationId, refreshCount, clientToLoadRequestDataDelta, false, impressionPurpose, campaignPackageName);
		
	}
	
	
	public static void logAdRequestExpiredEvent(long ad_request_id, String promotedGame, String ad_network_type, String ad_type, String adLocation, int locationLevel, int locationId, String failure_reason, int retry_count, int refreshCount, 
																long clientToLoadRequestDataDelta, String impressionPurpose, String campaignPackageName){
		
		// Same fields as the fetch-failed event, differing only in the event name
		// "ad_request_expired".
		logXPromoEvent("ad_request_expired", ad_network_type, promotedGame, adLocation, ad_type, ad_request_id, -1, -1,
									-1, "", "", -1, failure_reason, "",
									retry_count, locationLevel, locationId, refreshCount, clientToLoadRequestDataDelta, false, impressionPurpose, campaignPackageName);
		
	}
	
	
	public static void logAdClicked(long ad_request_id, int creative_id, int campaign_id, int baseCampaignId, String campaignName, String promotedGame, String ad_network_type, String ad_type, String adLocation, int locationLevel, int locationId, int refreshCount, String impressionPurpose, String campaignPackageName) {
		
		// Sends the event name "ad_click"; the campaign name, impression purpose and campaign
		// package name are forwarded.
		logXPromoEvent("ad_click", ad_network_type, promotedGame, adLocation, ad_type, ad_request_id, creative_id, campaign_id, baseCampaignId, campaignName, "", -1, 
									"", "", -1, locationLevel, locationId, refreshCount, 0L, false, impressionPurpose, campaignPackageName);
		
	}
	
	public static void logAdClickCallback(long ad_request_id, int creative_id, int campaign_id, int baseCampaignId, String promotedGame, String ad_network_type, String ad_type, String adLocation, int locationLevel, int locationId, int refreshCount) {
		
		// Also sends "ad_click", but without campaign name, impression purpose or package name,
		// which all go out as "".
		logXPromoEvent("ad_click", ad_network_type, promotedGame, adLocation, ad_type, ad_request_id, creative_id, campaign_id, baseCampaignId, "", "", -1, 
									"", "", -1,locationLevel, locationId, refreshCount, 0L, false, "", "");
		
	}
	
	
	/**
	 * Here adLocation comes before ad_type in the parameter list, the reverse of logAdClicked;
	 * adHideReason fills ad_hide_reason.
	 */
	public static void logAdClosed(long ad_request_id, int creative_id, int campaign_id, int base_campaign_id, String campaignName, String promotedGame, String ad_network_type, String adLocation, String ad_type, String adHideReason, int locationLevel, int locationId, int refreshCount, String impressionPurpose, String campaignPackageName) {
		
		logXPromoEvent("ad_dismiss", ad_network_type, promotedGame, adLocation, ad_type, ad_request_id, creative_id, campaign_id, base_campaign_id, campaignName, "", -1, 
				"", adHideReason, -1, locationLevel, locationId, refreshCount, 0L, false, impressionPurpose, campaignPackageName);
		
	}
	
	
	public static void logAdInstall(long ad_request_id, int creative_id, int campaign_id, int base_campaign_id, String campaign_name, String promoted_game, String ad_network_type, String adLocation, String ad_type, int location_level, int location_id, String campaignPackageName, boolean forceLogNow){		
	
			
		// Passes forceLogNow through to the 23-argument overload; refresh_count and time_taken are
		// 0.
		logXPromoEvent("ad_install", ad_network_type, promoted_game, adLocation, ad_type, ad_request_id, creative_id, campaign_id, base_campaign_id, campaign_name,
				"", -1, "", "", -1,
				location_level, location_id, 0,
				0L, false, "", campaignPackageName, forceLogNow);
	
	}
	
public static void logAdCallBackDelegated(long ad_request_id, int creative_id, int campaign_id, int baseCampaignId, String promotedGame, String ad_network_type, String ad_type, String adLocation, int locationLevel, int locationId, int refreshCount, String delegateMethodName,String time_taken, String packageName) {
		
		// delegateMethodName is placed in the reason slot and time_taken in the ad_hide_reason
		// slot, so the time_taken field itself carries 0.
		logXPromoEvent("callback_delegate", ad_network_type, promotedGame, adLocation, ad_type, ad_request_id, creative_id, campaign_id, baseCampaignId, "", "", -1, delegateMethodName, time_taken, -1,
									locationLevel, locationId, refreshCount, 0L, false, "", packageName);
		
	}
	
	/**
	 * Keeps a comma-separated list of package names under "installed_app_data_on_client"; an
	 * install adds the name, an uninstall removes exact matches.
	 */
	public static void updateInstalledPackagesOnClient(String pkg_name, boolean isInstall) {
		
		try {
			String alreadySavedPackages = "";
			alreadySavedPackages = AdPreferences
					.getString("installed_app_data_on_client");
			if (isInstall) {
				// A missing list starts with just this package; otherwise the name is appended
				// only when contains finds no match in the stored string.
				if (alreadySavedPackages == null)
					alreadySavedPackages = pkg_name;
				else if (!alreadySavedPackages.contains(pkg_name))
					alreadySavedPackages = alreadySavedPackages + ","
							+ pkg_name;
				AdPreferences.setString(
						"installed_app_data_on_client",
						alreadySavedPackages);
			} else {
				if (alreadySavedPackages == null)
					return;

				String newPackagesList = null;
				// Rebuilds the list without entries equal to pkg_name; for "a,b,c" with "b"
				// removed the result is "a,c", and removing the only entry "a" leaves
				// newPackagesList null.
				String[] packages = alreadySavedPackages.split(",");
				for (String pkg : packages) {
					if (!pkg.equals(pkg_name)) {
						if (newPackagesList == null)
							newPackagesList = pkg;
						else
							newPackagesList = newPackagesList + ","
									+ pkg;
					} else {
						if (AdConfig.DEBUG)
							Log.d(TAG,
									"existing package: " + pkg
											+ ", don't update in new preference key");
					}
				}

				// Writes only when the list changed, so an uninstall of an unlisted package causes
				// no preference write; an emptied list is written as null.
				if (!alreadySavedPackages
						.equals(newPackagesList)) {
					AdPreferences
							.setString(
									"installed_app_data_on_client",
									newPackagesList);
				} else {
					if (AdConfig.DEBUG)
						Log.d(TAG,
								"older pacakge is same as new package list");
				}
			}
		} catch (Exception e) {
			if (AdConfig.DEBUG)
				Log.d("xpromo", "exception found: " + e.getMessage());
			// Any failure here is reported as a fatal exception event, which raises the unhandled
			// counter.
			EventManager.logExceptionEvent(e, true, 0);
		}
	}
	
	
	public static void logAdNetworkAdUnitInstall(String pkg_name, String decryptedPackageName, boolean forceLogNow) {
		// Delegates with an empty reason.
		logAdNetworkAdUnitInstall(pkg_name, "", decryptedPackageName, forceLogNow);
	}
	
	public static void logAdNetworkAdUnitInstall(String pkg_name, String reason, String decryptedPackageName, boolean forceLogNow){		
		
		// The package list is updated before the event is sent, so isPackageAlreadyInstalled sees
		// the package even if sending fails.
		updateInstalledPackagesOnClient(pkg_name, true);

		// pkg_name is sent as promoted_game and decryptedPackageName as campaign_package_name;
		// retry is true and the ad request id is -1.
		logXPromoEvent("xpromo_adunit_install", "", pkg_name, "", "", -1L, -1, -1, -1, 
				"", "", -1,reason, "", -1, -1, -1, 0, 0L, 
				true, "", decryptedPackageName, forceLogNow);
		
	}

	
	public static void logAdNetworkAdUnitUninstall(String pkg_name, String decryptedPackageName, boolean forceLogNow) {
		// Delegates with an empty reason.
		logAdNetworkAdUnitUninstall(pkg_name, "", decryptedPackageName, forceLogNow);
	}
	
	
	public static void logAdNetworkAdUnitUninstall(String pkg_name, String reason, String decryptedPackageName, boolean forceLogNow){		
		
		// Removes the package from the stored list first, then sends the uninstall event with the
		// same field layout as the install event.
		updateInstalledPackagesOnClient(pkg_name, false);
		
		logXPromoEvent("xpromo_adunit_uninstall", "", pkg_name, "", "", -1L, -1, -1, -1, 
				"", "", -1,reason, "", -1, -1, -1, 0, 0L, 
				true, "", decryptedPackageName, forceLogNow);	
	}
	
	
	// Retry strings have the form "<baseUrl>?[key=value, key=value]".
	public static void retryFailedUrl(String retry_url) {

		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			boolean inValidUrl = false;
			String baseUrl = "";
			String[] splitBaseUrlFromParams = retry_url.split("\\?\\[");

			if(AdConfig.DEBUG)
				Log.d("LogSender", "length of split from pref is: " + splitBaseUrlFromParams.length );
			// A string without "?[" yields one piece and is marked invalid, leaving baseUrl empty.
			if (splitBaseUrlFromParams.length < 2) {
				inValidUrl = true;
			} else {
				baseUrl = splitBaseUrlFromParams[0] + "?";
				// Drops the last character, the closing "]", so the example above gives the raw
				// parameters "a=1, b=2".
				String rawParams = splitBaseUrlFromParams[1].substring(0, splitBaseUrlFromParams[1].length() - 1);

				if(AdConfig.DEBUG)
					Log.d("LogSender", "Reconstructing url format: baseUrl: " + baseUrl + ", raw params: " + rawParams);
				if(rawParams != null && !rawParams.equals("")){

					// Pairs are separated by ", " and split on "="; a bare "k" with no "=" becomes
					// the pair (k, "").
					String[] params = rawParams.split(", ");
					for (String param : params) {
						String[] temp = param.split("=");
						if (temp.length < 2)
							nameValuePairs.add(new BasicNameValuePair(temp[0], ""));
						else
							nameValuePairs.add(new BasicNameValuePair(temp[0], temp[1]));
					}
				}
			}

			if (!baseUrl.startsWith("http://")) {
				inValidUrl = true;
				if (AdConfig.DEBUG) {
					Log.d(TAG,
							"INCORRECT url format: baseUrl doesn't start with http://");
				}
			}
			// Invalid strings are deleted from the stored retry list so they are not retried
			// again; valid ones are resent with the five-argument logEvent.
			if (inValidUrl) {
				if (AdConfig.DEBUG) {
					Log.d(TAG, "INCORRECT url format: " + retry_url);
				}
				removeRetryUrlStringFromPreferences(retry_url);
			} else {
				logSender.logEvent(nameValuePairs, baseUrl, false, false, true);
			}
			if (AdConfig.DEBUG)
				Log.d("EVENT-MANAGER ", "retry_url is queued for execution - "
						+ baseUrl);			

		} catch (Exception e) {
			// Errors here are only logged in debug builds and are not reported as exception
			// events.
			if (AdConfig.DEBUG)
				Log.d(TAG, "exception found: " + e.getMessage());
		}			
		
	}


	/**
	 * Stored retry strings are joined by "#!#!#"; this rebuilds the list without any entry equal
	 * to urlRetryString, so duplicates are all removed.
	 */
	public static void removeRetryUrlStringFromPreferences(String urlRetryString) {
		try {
			String alreadySavedPendingUrls = "";

			alreadySavedPendingUrls = AdPreferences
					.getString("retry_urls_key");
			// If nothing is stored, getString returning null makes split throw, and the catch
			// reports that as a fatal exception event.
			String[] alreadySavedPendingUrlsArray = alreadySavedPendingUrls
					.split("#!#!#");
			String newPendingUrls = null;
			for (String pendingUrl : alreadySavedPendingUrlsArray) {
				if (!pendingUrl.equals(urlRetryString)) {
					if (newPendingUrls == null) {
						newPendingUrls = pendingUrl;
					} else {
						newPendingUrls = newPendingUrls
								+ "#!#!#" + pendingUrl;
					}
				} else {
					if (AdConfig.DEBUG)
						Log.d("LogSender",
								"existing Pending url: "
										+ pendingUrl
										+ ", don't update in new preference key");
				}
			}

			// When every entry matched, newPendingUrls is still null and null is written back.
			AdPreferences.setString("retry_urls_key",
					newPendingUrls);
			

		} catch (Exception e) {
			if (AdConfig.DEBUG)
				Log.d(TAG, "error in removing retry url string from preferences");
			EventManager.logExceptionEvent(e, true, 0);
		}
	}
	
	
/**
 * Sends one session_length_primitive event through plain logEvent; it includes device, carrier and
 * receiver-position fields not carried by the exception events.
 */
public static void logSessionLengthPrimitiveEvent(long sessionLength) {
		
		if (AdConfig.DEBUG)
			Log.d(TAG, "log SessionLengthPrimitive Event"); //$NON-NLS-1$
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("user_id", 		AdConfig.getUserId()));
			nameValuePairs.add(new BasicNameValuePair("gaid", 			AdConfig.getGAID()));
			nameValuePairs.add(new BasicNameValuePair("server_api_flag", 		"0"));
			nameValuePairs.add(new BasicNameValuePair("user_shard",		AdConfig.USER_SHARD));
			nameValuePairs.add(new BasicNameValuePair("event", 			"session_length_primitive"));
			
			
			nameValuePairs.add(new BasicNameValuePair("app_version", 			Aggregator.getAppVersion()));			
			nameValuePairs.add(new BasicNameValuePair("payer_flag", 			"_payerFlag"));
			// level is the literal "_level" here, not a number.
			nameValuePairs.add(new BasicNameValuePair("level", 					"_level"));
			nameValuePairs.add(new BasicNameValuePair("app_name", 								Aggregator.getAppName()));
			nameValuePairs.add(new BasicNameValuePair("session_length", "" + sessionLength));
			nameValuePairs.add(new BasicNameValuePair("os_id", 			"" + Utility.getAndroidSdkVersion()));
			nameValuePairs.add(new BasicNameValuePair("ad_sdk_version", Utility.getAdAggregatorSdkVersion()));
			nameValuePairs.add(new BasicNameValuePair("model", 			Utility.getDeviceModel()));
			nameValuePairs.add(new BasicNameValuePair("manufacturer", 	Utility.getDeviceManufacturerDetails()));
			// Reads the static context, so this event should be logged before onStop clears it.
			nameValuePairs.add(new BasicNameValuePair("carrier_name", 	Utility.getCarrierDetails(app)));
			// Both receiver positions default to 0 when the preference key is absent.
			nameValuePairs.add(new BasicNameValuePair("ad_install_receiver_position", 	"" + AdPreferences.getInt("ad_install_receiver_position_key",0)));
			nameValuePairs.add(new BasicNameValuePair("install_referrer_receiver_position", 	"" + AdPreferences.getInt("install _referrer_receiver_position_key",0)));
			nameValuePairs.add(new BasicNameValuePair("kiwi_user_id", 	Aggregator.getKiwiUserId()));
			nameValuePairs.add(new BasicNameValuePair("app_id", 		Aggregator.getGametag()));
			nameValuePairs.add(new BasicNameValuePair("dev_id", 		Aggregator.getDevId()));
			nameValuePairs.add(new BasicNameValuePair("package_name", 	Aggregator.getPackageName()));
			nameValuePairs.add(new BasicNameValuePair("platform", 		"android"));

			logSender.logEvent(nameValuePairs, AdConfig.EVENTS_SERVER_URL);
			
			if (AdConfig.DEBUG){
				Log.d("EVENT-MANAGER ", "Event session_length_primitive (" + sessionLength +") is queued for " + AdConfig.EVENTS_SERVER_URL); //$NON-NLS-1$ //$NON-NLS-2$
			}			
			
		} catch (Exception e) {
			if (AdConfig.DEBUG)
				Log.e(TAG,
						"EVENT-MANAGER : Failed to log hook_mobile event "
								+ AdConfig.EVENTS_SERVER_URL + " due to " + e.getMessage()); //$NON-NLS-1$ //$NON-NLS-2$
			// Failures are reported as fatal, unlike the popup and ad events below, which report
			// them as non-fatal.
			EventManager.logExceptionEvent(e, true, 0);
		}
	}
	
	public static void logFiveStarRequested(int level) {

		// Five-star helpers differ only in the action string, reason and value; retry is true for
		// all of them, and value is "0" except for the accepted case.
		logPopupEvent("five_star", "requested", level, "", true, "0");

	}

	public static void logFiveStarShown(int level) {

		logPopupEvent("five_star", "impression", level, "", true, "0");

	}

	public static void logFiveStarFailed(int level, String reason) {

		logPopupEvent("five_star", "failed", level, reason, true, "0");

	}

	public static void logFiveStarClosed(int level, String reason) {

		logPopupEvent("five_star", "dismiss", level, reason, true, "0");

	}
	
	public static void logFiveStarAccepted(int level, String reason, String value){
		
		logPopupEvent("five_star", "clicked", level, reason, true, value);
		
	}

	
	/**
	 * Builds one popup_event; retry is forwarded to the three-argument logEvent, and reason and
	 * value are sent as given without null checks.
	 */
	public static void logPopupEvent(String popupType, String popupAction, int level, String reason, boolean retry, String value) {

		if (AdConfig.DEBUG)
			Log.d(TAG, "log Event for popup_event " + popupType + " " + popupAction); //$NON-NLS-1$
		
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("user_id", 	AdConfig.getUserId()));
			nameValuePairs.add(new BasicNameValuePair("gaid", 	AdConfig.getGAID()));
			nameValuePairs.add(new BasicNameValuePair("server_api_flag", 	"0"));
			nameValuePairs.add(new BasicNameValuePair("user_shard",		AdConfig.USER_SHARD));
			nameValuePairs.add(new BasicNameValuePair("event", 	"popup_event"));
			
			
			nameValuePairs.add(new BasicNameValuePair("app_version", 	Aggregator.getAppVersion()));	
			nameValuePairs.add(new BasicNameValuePair("payer_flag", 	"_payerFlag"));
			nameValuePairs.add(new BasicNameValuePair("level", 			"" + level));
			nameValuePairs.add(new BasicNameValuePair("app_name", 			Aggregator.getAppName()));
			nameValuePairs.add(new BasicNameValuePair("os_id", 			"" + Utility.getAndroidSdkVersion()));
			nameValuePairs.add(new BasicNameValuePair("ad_sdk_version", Utility.getAdAggregatorSdkVersion()));
			nameValuePairs.add(new BasicNameValuePair("model", 			Utility.getDeviceModel()));
			nameValuePairs.add(new BasicNameValuePair("manufacturer", 	Utility.getDeviceManufacturerDetails()));
			nameValuePairs.add(new BasicNameValuePair("popup_type", 	popupType));
			nameValuePairs.add(new BasicNameValuePair("popup_action", 	popupAction));
			nameValuePairs.add(new BasicNameValuePair("popup_value", 	value));
			nameValuePairs.add(new BasicNameValuePair("reason", 		reason));
			nameValuePairs.add(new BasicNameValuePair("kiwi_user_id", 	Aggregator.getKiwiUserId()));
			nameValuePairs.add(new BasicNameValuePair("app_id", 		Aggregator.getGametag()));
			nameValuePairs.add(new BasicNameValuePair("dev_id", 		Aggregator.getDevId()));
			nameValuePairs.add(new BasicNameValuePair("package_name", 	Aggregator.getPackageName()));
			nameValuePairs.add(new BasicNameValuePair("platform", 		"android"));

			logSender.logEvent(nameValuePairs, AdConfig.EVENTS_SERVER_URL, retry);
			
			if (AdConfig.DEBUG){
				Log.d("EVENT-MANAGER ", "Event popup_event is queued for " + AdConfig.EVENTS_SERVER_URL); //$NON-NLS-1$ //$NON-NLS-2$
			}			
			
		} catch (Exception e) {
			if (AdConfig.DEBUG)
				Log.e(TAG,
						"EVENT-MANAGER : Failed to log hook_mobile event "
								+ AdConfig.EVENTS_SERVER_URL + " due to " + e.getMessage()); //$NON-NLS-1$ //$NON-NLS-2$
			EventManager.logExceptionEvent(e, false, 0);
		}
	}
	
	
public static void logXPromoEvent(String ev, String adNetworkType, String promotedGame, String adTriggerLocation, String adType, long adRequestId, int creativeId, int campaignId, int base_campaign_id,
			String campaignName, String creativeName, int throughCaching, String reason, String adHideReason, int fetchRetryCount, int locationLevel, int locationId, int refreshCount, long clientToWinnerDataDelta, 
			boolean retry, String impressionPurpose, String campaignPackageName) {
		// Forwards every argument and sets forceLogNow to false.
		logXPromoEvent(ev, adNetworkType, promotedGame, adTriggerLocation, adType, adRequestId, creativeId, campaignId, base_campaign_id, campaignName, creativeName, throughCaching, reason, adHideReason,
				fetchRetryCount, locationLevel, locationId, refreshCount, clientToWinnerDataDelta, retry, impressionPurpose, campaignPackageName, false);
	}

	
	public static void logXPromoEvent(String ev, String adNetworkType, String promotedGame, String adTriggerLocation, String adType, long adRequestId, int creativeId, int campaignId, int base_campaign_id,
			String campaignName, String creativeName, int throughCaching, String reason, String adHideReason, int fetchRetryCount, int locationLevel, int locationId, int refreshCount, long clientToWinnerDataDelta, 
			boolean retry, String impressionPurpose, String campaignPackageName, boolean forceLogNow) {

		if (AdConfig.DEBUG)
			Log.d(TAG, "logXPromoEvent for " + ev);
		
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("user_id", 	AdConfig.getUserId()));
			nameValuePairs.add(new BasicNameValuePair("user_shard",		AdConfig.USER_SHARD));
			nameValuePairs.add(new BasicNameValuePair("through_user_targeting", 	AdConfig.getTargetable() ? "1" : "0"));
			nameValuePairs.add(new BasicNameValuePair("gaid", 	AdConfig.getGAID()));
			nameValuePairs.add(new BasicNameValuePair("server_api_flag", 	"0"));
			nameValuePairs.add(new BasicNameValuePair("event", 	ev));
			// Timestamp in milliseconds taken when the event is built, not when LogSender sends
			// it.
			nameValuePairs.add(new BasicNameValuePair("client_event_time", "" + System.currentTimeMillis()));
			
			nameValuePairs.add(new BasicNameValuePair("app_version", 	Aggregator.getAppVersion()));
			nameValuePairs.add(new BasicNameValuePair("payer_flag", 	"_payerFlag"));
			nameValuePairs.add(new BasicNameValuePair("level", 			"_level"));
			nameValuePairs.add(new BasicNameValuePair("ad_network_type", adNetworkType));
			
			// Null promoted game, reason, hide reason, campaign name, creative name and campaign
			// package name become ""; other string arguments are passed as they are.
			nameValuePairs.add(new BasicNameValuePair("promoted_game", (promotedGame == null ? "" : promotedGame)));
			nameValuePairs.add(new BasicNameValuePair("os_id", 			"" + Utility.getAndroidSdkVersion()));
			nameValuePairs.add(new BasicNameValuePair("ad_sdk_version", Utility.getAdAggregatorSdkVersion()));
			nameValuePairs.add(new BasicNameValuePair("ad_trigger_location", adTriggerLocation));
			nameValuePairs.add(new BasicNameValuePair("location_level", "" + locationLevel));
			nameValuePairs.add(new BasicNameValuePair("model", 			Utility.getDeviceModel()));
			nameValuePairs.add(new BasicNameValuePair("manufacturer", 	Utility.getDeviceManufacturerDetails()));
			nameValuePairs.add(new BasicNameValuePair("ad_request_id", 			""+adRequestId));
			nameValuePairs.add(new BasicNameValuePair("campaign_id", 			"" + campaignId));
			nameValuePairs.add(new BasicNameValuePair("base_campaign_id", 		"" + base_campaign_id));
			nameValuePairs.add(new BasicNameValuePair("creative_id", 			"" + creativeId));
			nameValuePairs.add(new BasicNameValuePair("fetch_retry",			"" + fetchRetryCount ));
			nameValuePairs.add(new BasicNameValuePair("ad_type",				adType ));
			nameValuePairs.add(new BasicNameValuePair("through_caching",		"" + throughCaching ));
			nameValuePairs.add(new BasicNameValuePair("reason",					reason == null?"":reason ));
			nameValuePairs.add(new BasicNameValuePair("ad_hide_reason",			adHideReason== null ? "" : adHideReason ));
			nameValuePairs.add(new BasicNameValuePair("location_id",			"" + locationId));
			nameValuePairs.add(new BasicNameValuePair("campaign_name", 			campaignName == null ? "" : campaignName));
			nameValuePairs.add(new BasicNameValuePair("creative_name", 			creativeName == null ? "" : creativeName));
			nameValuePairs.add(new BasicNameValuePair("refresh_count", 			Integer.toString(refreshCount)));
			nameValuePairs.add(new BasicNameValuePair("time_taken", 			Long.toString(clientToWinnerDataDelta) ));
			nameValuePairs.add(new BasicNameValuePair("kiwi_user_id", 	Aggregator.getKiwiUserId()));
			nameValuePairs.add(new BasicNameValuePair("app_id", 		Aggregator.getGametag()));
			nameValuePairs.add(new BasicNameValuePair("dev_id", 		Aggregator.getDevId()));
			nameValuePairs.add(new BasicNameValuePair("app_name", 		Aggregator.getAppName()));
			nameValuePairs.add(new BasicNameValuePair("package_name", 	Aggregator.getPackageName()));
			nameValuePairs.add(new BasicNameValuePair("campaign_package_name", 	campaignPackageName == null ? "" :campaignPackageName));
			nameValuePairs.add(new BasicNameValuePair("platform", 		"android"));
			
			
			// The current algo is only reported for allocation modes 0 and 3.
			String currentAlgo = "";
			// The mode is looked up from the trigger location; allocation_mode is always sent,
			// while current_algo stays "" for modes other than 0 and 3.
			int allocationMode = AdPreferences.getAllocationModeForEvent(adTriggerLocation);
			if(allocationMode == 0 || allocationMode == 3){
				currentAlgo = AdPreferences.getCurrentAlgo();
			}
			nameValuePairs.add(new BasicNameValuePair("allocation_mode", "" + allocationMode));
			nameValuePairs.add(new BasicNameValuePair("current_algo",	currentAlgo));
			
			nameValuePairs.add(new BasicNameValuePair("impression_purpose",	impressionPurpose));
			
			
			// With a null or empty user id, both flags are cleared, so the event goes through
			// logEvent with retry false and never through logAsPendingEvent.
			if(isNullOrEmpty(AdConfig.getUserId())){
				forceLogNow = false;
				retry = false;
			}
			
			if(forceLogNow){
				logSender.logAsPendingEvent(nameValuePairs, AdConfig.EVENTS_SERVER_URL);
			}else{
				logSender.logEvent(nameValuePairs, AdConfig.EVENTS_SERVER_URL, retry);
			}
						
			if (AdConfig.DEBUG){
				Log.d("EVENT-MANAGER ", "Event " + ev + " is queued for " + AdConfig.EVENTS_SERVER_URL); //$NON-NLS-1$ //$NON-NLS-2$
			}			
			
		} catch (Exception e) {
			if (AdConfig.DEBUG)
				Log.e(TAG,"EVENT-MANAGER : Failed to log hook_mobile event " + AdConfig.EVENTS_SERVER_URL + " due to " + e.getMessage()); //$NON-NLS-1$ //$NON-NLS-2$
			// Reported as non-fatal, which raises the handled counter.
			EventManager.logExceptionEvent(e, false, 0);
		}
	}
	
	/**
	 * Only null and "" count as empty; a string of spaces does not.
	 */
	public static boolean isNullOrEmpty(String str) {
		return str == null || "".equals(str);
	}


	public static void logAdNetworkCall(long ad_request_id, String ad_network_type, String ad_type, String adLocation, int locationLevel, int locationId, String reason, int cache_retry_count) {
		// Sent only when the preference flag allows it; unlike other helpers it uses 0 rather than
		// -1 for ids and through_caching, and cache_retry_count fills fetch_retry.
		if (AdPreferences.sendAdNetworkCallEvent()) {
			logXPromoEvent("ad_network_call", ad_network_type, "", adLocation, ad_type, ad_request_id, 0, 0,
					0, "", "", 0, reason, "", cache_retry_count, locationLevel,
					locationId, 0, 0L, false, "", 	"");
		}
	}
	
	/**
	 * Returns true when the stored comma-separated list contains pkgName; a null name or no stored
	 * list gives false.
	 */
	public static boolean isPackageAlreadyInstalled(String pkgName) {
	
		
		if (pkgName != null) {
			String alreadyInstalledPkgs = AdPreferences
					.getString("installed_app_data_on_client");
			if (alreadyInstalledPkgs != null) {
				if (alreadyInstalledPkgs.contains(pkgName))
					return true;
			}
		}
		return false;
	}

	/**
	 * Clears only the context; the sender stays, so events can still be queued, but getAppContext
	 * returns null until init runs again.
	 */
	public static void onStop(){
		if (AdConfig.DEBUG)
			Log.d(TAG,"onStop:: Making appContext NULL");
		app = null;
		
	}
	
}
