package com.draviria.ads;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.draviria.ads.events.EventManager;

import java.io.IOException;

/**
 * This Class utilizes google play services jar to fetch
 * GoogleAdId and Target status. This has to be synchronous which cannot be done
 * on main thread value has to be fetched before launching in onStart method,
 * otherwise value in preferences will not be fresh for current launch.
 */
public class GoogleUtility {
	/**
	 * Returned when Play Services fails, so callers fall back to another id.
	 */
	public static final String GAID_NOT_AVAILABLE = "not_available";
	public static final String KIWI_GAID_PREFIX = "kiwi-";
	/**
	 * Returned only when context is null; isGaidChanged treats it like not_available.
	 */
	public static final String GAID_UNKNOWN = "unknown";
	public static final String GAID_FILE_NAME = "kiwi_gaid_file";
	private static String TAG = GoogleUtility.class.getName();
	
	/**
	 * Fetches the fresh gaid (Google ad id). <br>
	 * Logs error (if any) as an exception event.
	 * 
	 * @param context
	 * @return google ad id or {@value #GAID_NOT_AVAILABLE} if google ad id is not available or {@value #GAID_UNKNOWN} if context is null
	 * @throws IllegalStateException
	 *             - Detects when Fetch is called from UI Thread and logs it. When
	 *             {@link com.google.android.gms.ads.identifier.AdvertisingIdClient#getAdvertisingIdInfo}
	 *             is incorrectly called from UI Thread
	 */
	public static String getFreshGAID(Context context) throws IllegalStateException {
		// The default is kept when getAdvertisingIdInfo returns null.
		String gaid = GAID_UNKNOWN;
		if(context == null)
			return gaid;
		try {
			AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
			if (adInfo != null) {
				if(AdConfig.DEBUG)
					Log.d(TAG, "Google Ad ID obtained from device is: " + adInfo.getId());
				gaid = adInfo.getId();
			}
		} catch (IOException e) {
			if (AdConfig.DEBUG) {
				e.printStackTrace();
			}
			EventManager.logExceptionEvent(e, false, 0);
			gaid = GAID_NOT_AVAILABLE;
		} catch (GooglePlayServicesNotAvailableException e) {
			if(AdConfig.DEBUG) {
				e.printStackTrace();
			}
			EventManager.logExceptionEvent(e, false, 0);
			gaid = GAID_NOT_AVAILABLE;
		} catch (IllegalStateException e) {
			if (AdConfig.DEBUG) {
				e.printStackTrace();
			}
			EventManager.logExceptionEvent(e, false, 0);
			// IllegalStateException is logged and rethrown, unlike the other failures, so calling
			// on the main thread surfaces to the caller.
			throw e;
		} catch (GooglePlayServicesRepairableException e) {
			if (AdConfig.DEBUG) {
				e.printStackTrace();
			}
			EventManager.logExceptionEvent(e, false, 0);
			gaid = GAID_NOT_AVAILABLE;
		}
		return gaid;
	}

	/**
	 * Fetches fresh status of whether user opted out so that we can target ads or not (targeting) from Google Ad Id API <br>
	 * Logs failure (if any) as an exception event.
	 * 
	 * @param context
	 * @return true if user did not opt out, false if user opted out so that it can be used for targeting ads. If some error occurred on fetch or context is null then return true to not abort the ads.
	 * @throws IllegalStateException
	 *             - Detects when Fetch is called from UI Thread and logs it. When
	 *             {@link com.google.android.gms.ads.identifier.AdvertisingIdClient#getAdvertisingIdInfo}
	 *             is incorrectly called from UI Thread
	 */
	public static boolean getFreshTargeting(Context context) throws IllegalStateException {
		// Every failure other than IllegalStateException keeps true, so ads still run.
		boolean targeting = true; // default true not to abort the ads
		if (context == null)
			return targeting;
		try {
			AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
			if (adInfo != null) {
				if(AdConfig.DEBUG)
					Log.d(TAG, "Google isLimitAdTrackingEnabled: " + adInfo.isLimitAdTrackingEnabled());
				// isLimitAdTrackingEnabled - whether user opted not to be targeted using Ad Id (true - means he opted out which is not nice to target)
				targeting = !adInfo.isLimitAdTrackingEnabled();
			}
		} catch (IOException e) {
			if (AdConfig.DEBUG) {
				e.printStackTrace();
			}
			// Passes true where the GAID fetch passes false.
			EventManager.logExceptionEvent(e, true, 0);
		} catch (GooglePlayServicesNotAvailableException e) {
			if(AdConfig.DEBUG) {
				e.printStackTrace();
			}
			EventManager.logExceptionEvent(e, true, 0);
		} catch (IllegalStateException e) {
			if (AdConfig.DEBUG) {
				e.printStackTrace();
			}
			EventManager.logExceptionEvent(e, true, 0);
			throw e;
		} catch (GooglePlayServicesRepairableException e) {
			if (AdConfig.DEBUG) {
				e.printStackTrace();
			}
			EventManager.logExceptionEvent(e, true, 0);
		}
		return targeting;
	}

	/**
	 * This makes two separate calls to the advertising id service, one per value; it must run off
	 * the main thread or IllegalStateException escapes.
	 */
	public static void updateGaidAndTargetingPreferences(Context context) {
		String gaid = getFreshGAID(context);
		// Only not_available falls back; unknown (null context) is stored as is.
		if(GoogleUtility.GAID_NOT_AVAILABLE.equals(gaid)) {
			// Fall back to the Kiwi identifier if gaid not available
			gaid = KiwiIdentifier.id(context);
		}
		if(AdConfig.DEBUG)
			Log.d(TAG, "updating obtained gaid: " + gaid + " in preferences");
		boolean targeting = GoogleUtility.getFreshTargeting(context);
		// The stored preference and the in-memory AdConfig copy are set together so they agree.
		AdPreferences.setString("gaid", gaid);
		AdConfig.setGAID(gaid);
		AdPreferences.setBoolean("targeting_key", targeting);
		AdConfig.setTARGETING(targeting);
	}

	/**
	 * Compares device GAID with gaid in AdPreferences. Distinguishes if internal id (kiwi-xxxxx) is replaced with device GAID or changed.
	 * @param context app context
	 * @return true if two gaid are different
	 */
	public static boolean isGaidChanged(Context context) {

		boolean isChanged = false;
		String savedGaid = AdPreferences.getString("gaid");
		String newGaid = GoogleUtility.getFreshGAID(context);
		if(isNullOrEmpty(savedGaid)) { // if savedGaid is null or empty, then gaid is definitely changed
			isChanged = true;
		} else if (savedGaid.startsWith(KIWI_GAID_PREFIX)) { // if savedGaid starts with kiwi-, then this is internal id, stored when gaid is not available
			if (!(GAID_NOT_AVAILABLE.equals(newGaid) || GAID_UNKNOWN.equals(newGaid))) { // gaid is fresh, does not downgrade
				//GAID is upgraded
				isChanged = true;
			}
		} else if (!savedGaid.equals(newGaid)) { // device gaid differs from the saved one
			isChanged = true;
		} 
		
		return isChanged;
	}
	
	/**
	 * Utility to return true when string is null or empty
	 * @param s input String
	 * @return true if string is null or string is empty
	 */
	public static boolean isNullOrEmpty(String s) {
		return (s == null || "".equals(s));
	}
}
