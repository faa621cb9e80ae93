/*
 * Keeps the ad library's settings in one private Android SharedPreferences file and offers static
 * typed getters and setters over it, each setter committing its change at once. A process-wide
 * singleton holds the Context and the SharedPreferences handle, and the static accessors reach the
 * file through getPrefs(), so getInstance must have run with a usable context first. Four per-type
 * in-memory maps let callers stage values with cache() and write them in one commit with
 * commitCache(). On top of this sit ad rate rules: per-network impression timestamps in a rolling
 * window, lifetime counts that reset after a period, and a click record that a later install
 * broadcast is matched against within a time window before an install event is logged.
 */
package com.draviria.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.draviria.ads.events.EventManager;
import com.draviria.ads.suppliers.AdType;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class AdPreferences {

	/**
	 * Single shared instance, created lazily by either getInstance overload and never replaced, so
	 * whichever overload runs first decides which context initialization starts from.
	 */
	private static AdPreferences myInstance = null;

	private Context myContext;
	private SharedPreferences prefs;
	/**
	 * Values staged by cache(), one map per value type; each map is created on first use and
	 * emptied by commitCache() through mergeMap.
	 */
	private Map<String, String>  preferencesMapForString;
	private Map<String, Integer> preferencesMapForInt;
	private Map<String, Long>    preferencesMapForLong;
	private Map<String, Boolean> preferencesMapForBool;
	
	/**
	 * Split form of the "creative_pkg" string, filled on the first getCreativePackage call that
	 * finds the key and kept afterwards even if the stored string changes.
	 */
	private String[] camPkgArray = null;
	/**
	 * Override for getAdrequestedExpireInterval; -1 means no override, so the stored setting is
	 * used, and a set override is returned as is, without the multiplication by 1000 applied to
	 * the stored value.
	 */
	public long tempRequestExpire = -1;
	public long tempLockExpire = -1;
	public long tempResponseExpire = -1;
	public long timerOffset = -1;

	private AdPreferences() {
	}

	/**
	 * Creates and initializes the singleton on first call, taking the context from
	 * Aggregator.getAppContextStatic(); if that returns null the instance exists with no prefs
	 * handle, and getPrefs() returns null until initialize(Context) supplies one.
	 */
	public static AdPreferences getInstance() {
		if(myInstance == null) {
			myInstance = new AdPreferences();
			myInstance.initialize();
		}
		return myInstance;
	}
	

	/**
	 * Same lazy creation with an explicit context; once the singleton exists the argument is
	 * ignored here.
	 */
	public static AdPreferences getInstance(Context appCtx) {
		if(myInstance == null) {
			myInstance = new AdPreferences();
			myInstance.initialize(appCtx);
		}
		return myInstance;
	}

	/**
	 * Re-reads the app context on every call and, when it is present, reopens the file and reruns
	 * init(); with no context the prefs handle is left as it was.
	 */
	public void initialize(){
		myContext = Aggregator.getAppContextStatic();
		final int accessType = Context.MODE_PRIVATE;

		if(myContext != null){
			prefs = myContext.getSharedPreferences("ad_aggregator_shared_prefs", accessType);
			init();
		}
	}
	
	/**
	 * Acts only while the context or the prefs handle is still unset, so a call after a successful
	 * initialization does nothing; this lets an instance created without a context be completed
	 * later.
	 */
	public void initialize(Context ctx){
		final int accessType = Context.MODE_PRIVATE;

		if((myContext == null) ||(prefs == null)){
			myContext = ctx;
		
			prefs = myContext.getSharedPreferences("ad_aggregator_shared_prefs", accessType);
			init();
		}
	}

	private SharedPreferences getPreferences(){
		return prefs;
	}

	/**
	 * Dereferences myInstance, so getInstance must have been called before any static accessor.
	 */
	public static SharedPreferences getPrefs(){
		return myInstance.getPreferences();
	}

	/**
	 * Erases every key in the file synchronously; values staged in the cache maps are not touched
	 * and can still be written by a later commitCache.
	 */
	public static void clearPrefs(){
		SharedPreferences.Editor editor = getPrefs().edit();
		editor.clear();
		editor.commit();
		return;
	}
	
	/**
	 * Copies persisted identity values back into AdConfig once the file is open and derives
	 * is_very_first_time from app_ids_present. It goes through the static accessors, which works
	 * because both getInstance overloads assign myInstance before calling initialize.
	 */
	private static void init(){
		if (AdPreferences.getString("user_id") != null){
			AdConfig.setUserId(AdPreferences.getString("user_id"));
		}
		
		if (AdPreferences.getString("user_shard") != null){
			AdConfig.setShardId(AdPreferences.getString("user_shard"));
		}
		
		// getBoolean defaults to false, so a file without app_ids_present marks the very first
		// run.
		if (!AdPreferences.getBoolean("app_ids_present"))
		{
			AdPreferences.setBoolean("is_very_first_time", true);
		}
		else
		{
			AdPreferences.setBoolean("is_very_first_time", false);
		}
		
		// If restoring the creation time throws and CREATION_TIME is still null, the stored value
		// is removed so the same entry is not tried again on every start.
		try{
			if (AdConfig.CREATION_TIME == null && AdPreferences.getString("creation_time_key") != null){
				AdConfig.setCreationTime(AdPreferences.getString("creation_time_key"));
			}
		}
		catch(Exception e){
			if(AdConfig.DEBUG){
				Log.e("Exception: Adprefrences:", "Creation Time not set");
			}
			if(AdConfig.CREATION_TIME == null){
				AdPreferences.removeKey("creation_time_key");
			}
		}
		//setting the  kiwi user id if it is present in the preferences and not present in the global
		if(AdConfig.KIWI_USER_ID == null && AdPreferences.getString("kiwi_user_id") != null){
			AdConfig.setKiwiUserId(AdPreferences.getString("kiwi_user_id"));
		}
	}

	private Map<String, String> getPrefMapForString() {
		if (preferencesMapForString == null) {
			preferencesMapForString = new HashMap<String, String>();
		}
		return preferencesMapForString;
	}

	private Map<String, Integer> getPrefMapForInteger() {
		if (preferencesMapForInt == null) {
			preferencesMapForInt = new HashMap<String, Integer>();
		}
		return preferencesMapForInt;
	}

	private Map<String, Boolean> getPrefMapForBoolean() {
		if (preferencesMapForBool == null) {
			preferencesMapForBool = new HashMap<String, Boolean>();
		}
		return preferencesMapForBool;
	}

	private Map<String, Long> getPrefMapForLong() {
		if (preferencesMapForLong == null) {
			preferencesMapForLong = new HashMap<String, Long>();
		}
		return preferencesMapForLong;
	}

	/**
	 * Stages a value in the map for its runtime type; nulls are dropped, types other than String,
	 * Boolean, Integer and Long are ignored, and a later value for the same id replaces the
	 * earlier one. If one id is staged under two types, commitCache writes the maps in the order
	 * int, long, string, boolean, so the later put on the editor wins.
	 */
	public <T> void cache(String id, T value) {
		if (value == null) {
			return;
		}
		Map map = null;
		if (value instanceof String) {
			map = getPrefMapForString();
		} else if (value instanceof Boolean) {
			map = getPrefMapForBoolean();
		} else if (value instanceof Integer) {
			map = getPrefMapForInteger();
		} else if (value instanceof Long) {
			map = getPrefMapForLong();
		}

		if (map != null) {
			map.put(id, value);
		}
	}

	/**
	 * Writes all staged values through one editor and one commit; mergeMap clears each map as it
	 * goes, so the cache is empty afterwards. It uses prefs directly, so initialization must have
	 * succeeded.
	 */
	public void commitCache() {
		SharedPreferences.Editor editor = prefs.edit();
		Map[] prefMaps = {preferencesMapForInt, preferencesMapForLong, preferencesMapForString, preferencesMapForBool};
		for (Map map : prefMaps) {
			mergeMap(editor, map);
		}
		editor.commit();
	}
	
	/**
	 * Splits the comma-separated "locations" string into a sorted set without duplicates, e.g.
	 * "b,a,b" gives {a, b}; an absent key yields a set holding one empty string, not an empty set.
	 */
	public Set<String> getAllLocations() {
		Set<String> locations = new TreeSet<String>();
		String locationStr = prefs.getString("locations", "");
		for (String loc : locationStr.split(",")) {
			locations.add(loc);
		}
		return locations;
	}

	/**
	 * The location name itself is the key of its limit; 0 when unset.
	 */
	public static int getLocationLimit(String location){
		return getPrefs().getInt(location, 0);
	}
	
	/**
	 * The key is the fixed prefix joined to the location with no separator, e.g. location "home"
	 * reads "ad_location_display_counthome".
	 */
	public static int getLocationDisplayCount(String location){
		return getPrefs().getInt("ad_location_display_count" + location, 0);
	}

	/**
	 * Stored as a string under the key AdConfig derives from the category; an absent key gives -1
	 * through the default, an empty string also gives -1, and other non-numeric text makes
	 * parseInt throw NumberFormatException.
	 */
	public static int getLocationId(String triggerCategory){
		String locId =  getPrefs().getString(AdConfig.getTriggerIdKey(triggerCategory),"-1");
		return (locId == null || "".equals(locId))? -1 : Integer.parseInt(locId);
	}
	
	public static void setLocationDisplayCount(String location, int count){
		SharedPreferences.Editor editor = getPrefs().edit();
		editor.putInt("ad_location_display_count" + location, count);
		editor.commit();
	}
	
	public static void removeKey(String key){
		getPrefs().edit().remove(key).commit();
	}
	
	public static boolean containsKey(String key){
		return getPrefs().contains(key);
	}
	
	/**
	 * Each setter opens its own editor and commits synchronously, so a run of setters means one
	 * write per call; cache() with commitCache() batches instead.
	 */
	public static void setBoolean(String id, boolean value){
		SharedPreferences.Editor editor = getPrefs().edit();
		editor.putBoolean(id, value);
		editor.commit();
		return;
	}
	
	public static void setString(String id, String value){
		SharedPreferences.Editor editor = getPrefs().edit();
		editor.putString(id, value);
		editor.commit();
		return;
	}

	public static void setInt(String id, int value) {
		SharedPreferences.Editor editor = getPrefs().edit();
		editor.putInt(id, value);
		editor.commit();
		return;
	}

	public static void setLong(String id, long value){
		SharedPreferences.Editor editor = getPrefs().edit();
		editor.putLong(id, value);
		editor.commit();
		return;
	}
	
	/**
	 * Copies each entry onto the editor with the put method for its runtime type, skipping other
	 * types, then clears the source map; committing the editor is left to the caller.
	 */
	public static void mergeMap(SharedPreferences.Editor editor, Map<String, ?> prefsMap){
		if (prefsMap == null){
			return;
		}
		for (String id : prefsMap.keySet()) {
			Object value = prefsMap.get(id);
			if (value instanceof String) {
				editor.putString(id, (String)value);
			} else if (value instanceof Boolean) {
				editor.putBoolean(id, (Boolean)value);
			} else if (value instanceof Long) {
				editor.putLong(id, (Long)value);
			} else if (value instanceof Integer) {
				editor.putInt(id, (Integer)value);
			}
		}
		prefsMap.clear();
	}

	
	public static String getString(String key){
		return getPrefs().getString(key, null);
	}
	
	/**
	 * Reads only staged values that are not yet committed; after commitCache a key is gone from
	 * here even though it is now in the file.
	 */
	public String getStringFromCache(String key){
		Map<String, String> map = getPrefMapForString();
		return map.get(key);
	}

	public static String getString(String key, String def){
		return getPrefs().getString(key, def);
	}
	
	public String getStringFromCache(String key, String def){
		Map<String, String> map = getPrefMapForString();
		return (map.get(key) == null) ? def : map.get(key);
	}

	public static int getInt(String key){
		return getPrefs().getInt(key, 0);
	}
	
	/**
	 * Reads a key that may hold an int or a boolean. If getInt throws ClassCastException, the
	 * boolean is read instead and true maps to 5, false to 3; if that read fails too, the
	 * exception is logged and 0 is returned. Other exceptions from the first read are not caught.
	 */
	public static int getIntWithExceptionHandling(String key){
		int retVal = 0;
		try {
			retVal = getPrefs().getInt(key, 0);
		} catch (ClassCastException e) {
			try {
				Boolean boolVal = getPrefs().getBoolean(key, false);
				if (boolVal == true) {
					retVal = 5;
				} else {
					retVal = 3;
				}
			} catch (Exception e1) {
				if (AdConfig.DEBUG) {
					Log.d("AdPreference: getIntWithExceptionHandling", "Exception: " + e1.getMessage());
				}
				EventManager.logExceptionEvent(e1, true, 0);
			}
		}
		return retVal;
	}
	
	/**
	 * A missing key gives 0, so a staged 0 and an absent key look the same.
	 */
	public int getIntFromCache(String key){
		Map<String, Integer> map = getPrefMapForInteger();
		return (map.get(key) == null) ? 0: map.get(key);
	}

	public static int getInt(String key, int defValue){
		return getPrefs().getInt(key, defValue);
	}
	
	public int getIntFromCache(String key, int defValue){
		Map<String, Integer> map = getPrefMapForInteger();
		return (map.get(key) != null) ? map.get(key) : defValue;
	}

	public static long getLong(String key) {
		return getPrefs().getLong(key, 0L);
	}

	public long getLongFromCache(String key){
		Map<String, Long> map = getPrefMapForLong();
		return map.get(key);
	}

	public static Boolean getBoolean(String key){
		return getPrefs().getBoolean(key, false);
	}
	
	/**
	 * Returns null, not false, when nothing is staged for the key.
	 */
	public Boolean getBooleanFromCache(String key){
		Map<String, Boolean> map = getPrefMapForBoolean();
		return map.get(key);
	}
	
	public static Boolean getBoolean(String key, boolean defValue){
		return getPrefs().getBoolean(key, defValue);
	}
	
	public Boolean getBooleanFromCache(String key, boolean defValue){
		Map<String, Boolean> map = getPrefMapForBoolean();
		return (map.get(key) == null) ? defValue : map.get(key);
	}

	/**
	 * Caching is on by default: an absent key reads as true.
	 */
	public static boolean isCachingEnabled(String location){
		return getPrefs().getBoolean(AdConfig.getEnableCachingKey(location), true);
	}
	
	public static boolean xpromoAssetsCopiedToSdCard() {
		return getPrefs().getBoolean("xpromo_assets_copied_key", false);
	}
	
	/**
	 * The key combines supplier and location through the id AppAdSupplier builds; an absent key
	 * reads as enabled.
	 */
	public static boolean isSupplierCachingEnabledForLocation(String location, AdNetworkType adnet){
		String adSupplierId = AppAdSupplier.getSupplierId(adnet.getSupplierName(), location);
		return getPrefs().getBoolean(AdConfig.getAdCachingKey(adSupplierId), true);
	}
	
	public static boolean isSupplierDisabledForLocation(String location, AdNetworkType adnet){
		String adSupplierId = AppAdSupplier.getSupplierId(adnet.getSupplierName(), location);
		return getPrefs().getBoolean(AdConfig.getAdDisableKey(adSupplierId), true);
	}
	
	/**
	 * Kept as a decimal string, "3600" when absent; non-numeric text throws NumberFormatException.
	 */
	public static long getUpdateTimeIntervalInSecs(){
		String updateIntervalStr = getPrefs().getString("backend_update_interval_key", "3600");
		return Long.parseLong(updateIntervalStr);
	}

	/**
	 * An absent key reads as disabled (true).
	 */
	public static boolean isGlobalAdDisabled(){
		return getPrefs().getBoolean("global_ads_disabled", true);
	}
	
	/**
	 * The stored value is a decimal string multiplied by 1000, e.g. "30" gives 30000; an absent
	 * key gives 0.
	 */
	public long getAdrequestedExpireInterval() {
		return (tempRequestExpire != -1) ? tempRequestExpire : Long.parseLong(getPrefs().getString("adrequested_expire_interval", "0")) * 1000;
	}

	public long getLockExpireInterval() {
		return (tempLockExpire != -1) ? tempLockExpire : Long.parseLong(getPrefs().getString("adrequested_expire_interval", "0")) * 1000;
	}

	public long getResponseExpireInterval() {
		return (tempResponseExpire != -1) ? tempResponseExpire : Long.parseLong(getPrefs().getString("adrequested_expire_interval", "0")) * 1000;
	}

	/**
	 * The stored offset is used without scaling; default 500.
	 */
	public long  getAdrequestedTimerOffset() {
		return (timerOffset != -1) ? timerOffset : Long.parseLong(getPrefs().getString("adrequested_timer_offset", "500"));
	}

	public static long getCachingInterval(){
		return Long.parseLong(getPrefs().getString("caching_interval", "0"));
	}
	
	/**
	 * Turns an absent key into "" so callers can split the "#"-joined minute timestamps without a
	 * null check.
	 */
	public static String getImpressionTimeStamps(AdNetworkType networkType) {
		String key = AdConfig.getTimeStampKey(networkType);
		String value = getPrefs().getString(key, null);
		if (value == null) {
			value = "";
		}
		return value;
	}

	/**
	 * Limit of impressions per window; showAdValid treats -1 as unlimited, and 0, the default,
	 * allows none.
	 */
	public static int getImpressionLimitPerPeriod(AdNetworkType networkType) {
		String key = AdConfig.getLimitPerPeriodKey(networkType.getSupplierName());
		return Integer.parseInt(getPrefs().getString(key, "0"));
	}

	/**
	 * Window length in minutes; the default 0 puts the cutoff at the current minute, so pruning
	 * drops every timestamp from that minute or earlier.
	 */
	private static long getImpressionPeriodInMin(AdNetworkType networkType) {
		String key = AdConfig.getPeriodKey(networkType.getSupplierName());
		return Integer.parseInt(getPrefs().getString(key, "0"));
	}

	/**
	 * Prunes the stored list down to timestamps inside the window and writes it back. Example: now
	 * is minute 1000 and the period 60, so the cutoff is 940; from "#930#950#990" the empty first
	 * piece is skipped, 930 is dropped and "950#990" is saved. A non-numeric piece makes parseLong
	 * throw.
	 */
	public static void updateImpressionTimeStamps(AdNetworkType networkType) {
		long currTimeinMin = System.currentTimeMillis() / 60000;
		long cutoffTime = currTimeinMin - getImpressionPeriodInMin(networkType);

		String[] timeStamps = getImpressionTimeStamps(networkType).split("#");
		List<String> newTimeStamps = new ArrayList<String>();
		for (String ts : timeStamps) {
			if (!ts.equals("")) {
				long itime = Long.parseLong(ts); // time in mins
				if (itime > cutoffTime) {
					newTimeStamps.add(ts);
				}
			}
		}
		String newTimeStampStr = TextUtils.join("#", newTimeStamps);
		String key = AdConfig.getTimeStampKey(networkType);
		AdPreferences.setString(key, newTimeStampStr);
	}

	/**
	 * Appends the current minute after a "#", so the string starts with an empty piece, e.g. ""
	 * becomes "#1000"; readers skip empty pieces when splitting.
	 */
	public static void addImpressionTimestamp(AdNetworkType networkType) {
		String key = AdConfig.getTimeStampKey(networkType); 
		String tstr = getImpressionTimeStamps(networkType);
		long currTimeinMin = System.currentTimeMillis() / 60000;
		tstr += "#" + currTimeinMin;
		AdPreferences.setString(key, tstr);
	}

	/**
	 * Prunes first so only in-window impressions are counted, then allows the ad when the limit is
	 * -1 or the count is below it. Example: limit 3 with two timestamps left gives true; a third
	 * impression makes it false until the oldest ages out.
	 */
	public static boolean showAdValid(AdNetworkType networkType) {
		boolean ret = false;
		updateImpressionTimeStamps(networkType);
		String[] timeStamps = getImpressionTimeStamps(networkType).split("#");
		
		List<String> newTimeStamps = new ArrayList<String>();
		for (String ts : timeStamps) {
			if (!ts.equals("")) {
				newTimeStamps.add(ts);
			}
		}

		int limit = getImpressionLimitPerPeriod(networkType);
		if (limit == -1) {
			ret = true;
		} else if (newTimeStamps.size() < limit) {
			ret = true;
		}
		return ret;
	}
	
	/**
	 * Checks a lifetime count whose counter resets once a period in minutes has passed since the
	 * last reset; the first call seeds the reset time with the current minute. Example: reset at
	 * minute 1000, period "1440", now 2441, so 1000 + 1440 < 2441 and the count goes to 0 with the
	 * reset time moved to 2441. A limit of -1, the default, means unlimited. Any exception, such
	 * as parseLong receiving null when the period key is absent, makes the ad allowed.
	 */
	public static boolean showLifeTimeAdValid(AdNetworkType adNetworkType){
		
		boolean ret = false;
		String adNetwork = adNetworkType.getSupplierName();
		if (AdConfig.DEBUG) { Log.d("AdPreferences::showLifeTimeAdValid", adNetwork); }
		try{
			long currTimeinMin = System.currentTimeMillis() / 60000;
			String lastCacheRefreshTimeKey = AdConfig.getLifetimeCacheRefreshKey(adNetwork);
			
			//First time we have to initialize the last cache refresh time 
			if(AdPreferences.getLong(lastCacheRefreshTimeKey) == 0){
			    AdPreferences.setLong(lastCacheRefreshTimeKey, currTimeinMin);
			}
			
			String lifetimeLimitCountKey = AdConfig.getLifetimeLimitCountKey(adNetwork);
			
			//Check if the cache has been refreshed for the eligibility or not
			if(AdPreferences.getLong(lastCacheRefreshTimeKey)+ Long.parseLong(AdPreferences.getString(AdConfig.getLifetimePeriodKey(adNetwork))) < currTimeinMin){					
				AdPreferences.setInt(lifetimeLimitCountKey,0);
				AdPreferences.setLong(lastCacheRefreshTimeKey, currTimeinMin);
			}
			int lifetimeLimit = Integer.parseInt(AdPreferences.getString(AdConfig.getLifetimeLimitKey(adNetwork),"-1"));
			int lifetimeCount = AdPreferences.getInt(lifetimeLimitCountKey);
			if(lifetimeLimit == -1 || lifetimeCount < lifetimeLimit)
			{
				ret = true;				
			}					
		}
		catch(Exception e){
			if (AdConfig.DEBUG) {
				Log.d("AdPreference: showlifetimeValid", "pref string is null: " + e.getMessage());
			}
			ret = true;
		}
		return ret;
	}
	
	public static long getCacheRefreshPeriod() {
		String cacheRefreshPeriod = AdPreferences.getString("local_ads_cache_refresh_period", "1440");
		return Long.parseLong(cacheRefreshPeriod);
	}	
	
	/**
	 * One key per file name; 0 when nothing was recorded.
	 */
	public static long lastCacheRefreshTime(String fileName) {
		String lastCacheRefreshTime = AdPreferences.getString("local_ads_last_cache_refresh_time_" + fileName, null);
		return (lastCacheRefreshTime != null) ? Long.parseLong(lastCacheRefreshTime) : 0;
	}
	
	public static void setUpdateServerWithUtmDetails(boolean inputValue){
	    AdPreferences.setBoolean("update_server_with_utm_details", inputValue);
	}
	
	public static boolean getUpdateServerWithUtmDetails(){
	    return AdPreferences.getBoolean("update_server_with_utm_details");
	}
	
	/**
	 * With nothing recorded it returns the current time in seconds minus one.
	 */
	public static long getLocationCountRefreshTime(String location) {
		String lastRefreshTime = AdPreferences.getString("location_count_refresh_time_" + location, null);
		return (lastRefreshTime != null) ? Long.parseLong(lastRefreshTime) : (System.currentTimeMillis()/1000 - 1);
	}

	/**
	 * Returns null while the array is unset and no "creative_pkg" is stored.
	 */
	public String[] getCreativePackage() {
		if(camPkgArray == null && AdPreferences.getString("creative_pkg") != null) {
			camPkgArray = AdPreferences.getString("creative_pkg").split("#");
		}
		return camPkgArray;
	}
	
	public static void setEligible(AdNetworkType netType, int eligible)
	{
	    AdPreferences.setInt(AdConfig.getAdEligibleKey(netType.getSupplierName()), eligible);
		
	}
	
	public static void setEligible(AdNetworkType netType, int eligible, AdType adType)
    {
        AdPreferences.setInt(AdConfig.getAdEligibleKey(netType.getSupplierName()), eligible);
        
    }
    
	/**
	 * Records the clicked ad under "click_pkg_id#" keys so a later install broadcast can be
	 * matched to it. Values go through the instance cache and one commitCache, so they land in a
	 * single commit; ids are widened to long to match the getLong reads in sendInstallEvent, and
	 * location id and level are stored as strings for the parseInt there. The click time is in
	 * seconds. Any exception is caught and logged.
	 */
	public static void setPrefForAdInstallCallback(AdWrapper adWrapper){
		
		try{
			long currTimeinSecs = System.currentTimeMillis() / 1000;
			String prefix = "click_pkg_id#";
			myInstance.cache(prefix + "click_time", currTimeinSecs);
			myInstance.cache(prefix + "click_req_id", adWrapper.getAdRequestId());
			myInstance.cache(prefix + "click_campaign_id", (long)adWrapper.getCampaignId());
			myInstance.cache(prefix + "click_base_campaign_id", (long)adWrapper.getBaseCampaignId());
			myInstance.cache(prefix + "click_creative_id", (long)adWrapper.getId());
			myInstance.cache(prefix + "click_location", adWrapper.getLocationCategory());
			myInstance.cache(prefix + "click_ad_name", adWrapper.getPackageName());
			myInstance.cache(prefix + "click_campaign_name", adWrapper.getCampaignName());
			myInstance.cache(prefix + "click_ad_location_id", "" + adWrapper.getLocationId());
			myInstance.cache(prefix + "click_ad_location_level", "" + adWrapper.getLocationLevel());
			myInstance.cache(prefix + "click_ad_net_type_",adWrapper.getAdSupplier().getAdNetworkType().getSupplierName());
			myInstance.cache(prefix + "click_ad_unit_type_",adWrapper.getAdUnitType());
			myInstance.commitCache();

		}
		catch(Exception e)
		{
			if(AdConfig.DEBUG){
				e.printStackTrace();
			}
			EventManager.logExceptionEvent(e, true, 0);
		}
	}
	
	/**
	 * Attributes an install to the recorded click only when the seconds since the click lie
	 * strictly between the minimum (default 5) and the period (default 300; a stored period is in
	 * minutes and multiplied by 60). Example: click at 1000, install at 1100 with defaults gives 5
	 * < 100 < 300, so sendInstallEvent logs it and clears the record. The package-level install
	 * event is sent regardless, each step in its own try so a failure in one does not skip the
	 * other.
	 */
	public static void onAdInsallReceiver(String pkgName , boolean setPending){
		long currTimeinSecs = System.currentTimeMillis() / 1000;
		String prefix = "click_pkg_id#";
		try{
			if(AdPreferences.containsKey(prefix + "click_time"))
			{
				long elapsedTimeSinceClick = currTimeinSecs  - AdPreferences.getLong(prefix + "click_time");

				long adClickInstallPeriodInSecs = 300;
				long adClickInstallMinElapsedTimeInSecs = 5;
				if(!isNullOrEmpty(AdPreferences.getString("ad_click_install_min_elapsed_time"))){
					adClickInstallMinElapsedTimeInSecs = Long.parseLong(AdPreferences.getString("ad_click_install_min_elapsed_time"));
				}
				if(!isNullOrEmpty(AdPreferences.getString("ad_click_install_period"))){
					adClickInstallPeriodInSecs = Long.parseLong(AdPreferences.getString("ad_click_install_period")) * 60;
				}

				if (AdConfig.DEBUG){ 
					Log.d("onAdInstallReceiver", "elapsedTimeSinceClick in secs = " + elapsedTimeSinceClick + " and " + "ad_click_install_min_elapsed_time"
							+ " = " + adClickInstallMinElapsedTimeInSecs + " and " + "ad_click_install_period" + " = " + adClickInstallPeriodInSecs);
				}

				if(adClickInstallMinElapsedTimeInSecs < elapsedTimeSinceClick && elapsedTimeSinceClick < adClickInstallPeriodInSecs){
					sendInstallEvent(prefix, pkgName, setPending);
				}
			}
		}
		catch(Exception e)
		{
			if(AdConfig.DEBUG){
				e.printStackTrace();
			}
			EventManager.logExceptionEvent(e, true, 0, setPending);
		}
		
		
		try{
			sendAdLooperAdUnit_InstallEvent(pkgName, setPending);
		}
		catch(Exception e)
		{
			if(AdConfig.DEBUG){
				e.printStackTrace();
			}
			EventManager.logExceptionEvent(e, true, 0, setPending);
		}
		//The above code may or may not send an install event to backend. But we should remove the pref anyway. 
		if(AdPreferences.containsKey(prefix + "click_time") // so that it does not run unnecessarily.
		&&(currTimeinSecs  - AdPreferences.getLong(prefix + "click_time")) 
			> (isNullOrEmpty(AdPreferences.getString("ad_click_install_period")) ? 300 : Long.parseLong(AdPreferences.getString("ad_click_install_period")) * 60)){
			// The threshold here reuses the period rule but ignores the minimum; after an
			// attribution sendInstallEvent has already removed click_time, so this test is then
			// false.
			resetPrefAfterAdClickInstallPeriod(prefix);
		}
		
	}
	
	/**
	 * Treats null and "" alike; whitespace counts as non-empty.
	 */
	public static boolean isNullOrEmpty(String s){
		return (s == null) || (("").equals(s));
	}
	
	
	/**
	 * Sends only the package-level uninstall event; the click record is not consulted.
	 */
	public static void onAdUnInstallReceiver(String pkgName, boolean setPending){
		try{
			sendAdLooperAdUnit_UninstallEvent(pkgName, setPending);
		}
		catch(Exception e){
			if(AdConfig.DEBUG){
				e.printStackTrace();
			}
			EventManager.logExceptionEvent(e, true, 0, setPending);
		}
	}
	
	/**
	 * The package name is sent both plain and as its MD5 digest from Utility.getMD5; a missing MD5
	 * algorithm is logged rather than thrown.
	 */
	private static void  sendAdLooperAdUnit_UninstallEvent(String pkgname, boolean setPending){
		try{
			EventManager.logAdNetworkAdUnitUninstall(Utility.getMD5(pkgname), pkgname, setPending);
		}
		catch(NoSuchAlgorithmException e){
			if(AdConfig.DEBUG){
				e.printStackTrace();
			}
			EventManager.logExceptionEvent(e, true, 0, setPending);
		}
	}
	
	private static void  sendAdLooperAdUnit_InstallEvent(String pkgname, boolean setPending){
		try{
			EventManager.logAdNetworkAdUnitInstall(Utility.getMD5(pkgname), pkgname, setPending);
		}
		catch(NoSuchAlgorithmException e){
			if(AdConfig.DEBUG){
				e.printStackTrace();
			}
			EventManager.logExceptionEvent(e, true, 0, setPending);
		}
	}
	
	/**
	 * Rebuilds the install event from the stored click record: ids are read with getLong and
	 * narrowed to int, the ad name falls back to the installed package name when empty, and the
	 * name is sent as its MD5. The record is cleared only after the event is logged; a
	 * NumberFormatException from parsing the stored level is not caught here, reaches the caller's
	 * handler and leaves the record in place.
	 */
	private static void  sendInstallEvent(String prefix, String pkgname, boolean setPending){
		
		try{
			String loc_id_string = AdPreferences.getString(prefix + "click_ad_location_id");
			int loc_id = -1;
			if(loc_id_string!=null && loc_id_string != "")
				loc_id = Integer.parseInt(loc_id_string);
			int loc_level = Integer.parseInt(AdPreferences.getString(prefix + "click_ad_location_level"));
			String adname = AdPreferences.getString(prefix + "click_ad_name");
			if((adname == null) || (adname.equals("")))
				adname = pkgname;
			EventManager.logAdInstall(AdPreferences.getLong(prefix + "click_req_id"),
					(int)AdPreferences.getLong(prefix + "click_creative_id"),
					(int)AdPreferences.getLong(prefix + "click_campaign_id"),
					(int)AdPreferences.getLong(prefix + "click_base_campaign_id"),
					AdPreferences.getString(prefix + "click_campaign_name"),
					Utility.getMD5(adname),
					AdPreferences.getString(prefix + "click_ad_net_type_"),
					AdPreferences.getString(prefix + "click_location"),
					AdPreferences.getString(prefix + "click_ad_unit_type_"),
					loc_level,
					loc_id, 
					pkgname, setPending);
			resetPrefAfterAdClickInstallPeriod(prefix);
		}
		catch(NoSuchAlgorithmException e){
			if(AdConfig.DEBUG){e.printStackTrace();}
			EventManager.logExceptionEvent(e, true, 0, setPending);
		}
	}
	
	/**
	 * Removes the click keys so the next install broadcast is not attributed to this click.
	 */
	private static void resetPrefAfterAdClickInstallPeriod(String prefix){
		AdPreferences.removeKey(prefix + "click_time");
		AdPreferences.removeKey(prefix + "click_req_id");
		AdPreferences.removeKey(prefix + "click_campaign_id");
		AdPreferences.removeKey(prefix + "click_base_campaign_id");
		AdPreferences.removeKey(prefix + "click_campaign_name");
		AdPreferences.removeKey(prefix + "click_creative_id");
		AdPreferences.removeKey(prefix + "click_location");
		AdPreferences.removeKey(prefix + "click_ad_name");
		AdPreferences.removeKey(prefix + "click_ad_location_id");
		AdPreferences.removeKey(prefix + "click_ad_location_level");
		AdPreferences.removeKey(prefix + "click_ad_net_type_");
	}
	
	/**
	 * Resets a counter when the stored time plus the period, both in seconds, is earlier than now.
	 * Example: last 1000, period 3600, now 4700 gives 1000 + 3600 - 4700 < 0, so the time becomes
	 * 4700 and the count 0. An absent time reads as 0, so a first call resets for any period
	 * shorter than the current epoch time.
	 */
	public static void updateLastRefreshTime(String key, long period, String countKey) {
		long lastRefreshTime = AdPreferences.getLong(key); 
		if (lastRefreshTime + period - System.currentTimeMillis()/1000.0f < 0) {
			AdPreferences.setLong(key, System.currentTimeMillis() / 1000);
			AdPreferences.setInt(countKey, 0);
		}
	}
	
	/**
	 * Ads are served in fixed order when the wrapper forces it or the location's allocation mode
	 * is 2 or 3.
	 */
	public static boolean adsInOrder(AdWrapper adWrapper) {
		int		allocationMode = getAllocationMode(adWrapper.getLocationCategory());

		return ((adWrapper.forceAdOrder() == true) || (allocationMode == 2) || (allocationMode == 3));
	}
	
	/**
	 * An absent mode reads as 0.
	 */
	public static int getAllocationMode(String location) {
		int allocMode = AdPreferences.getInt(AdConfig.getTriggerAllocationModeKey(location));
		return allocMode;
	}
	
	/**
	 * Unlike getAllocationMode, returns -1 for a null or empty location or an absent key.
	 */
	public static int getAllocationModeForEvent(String location) {
		int allocMode = -1;
		if (!isNullOrEmpty(location)) {
			allocMode = AdPreferences.getInt(AdConfig.getTriggerAllocationModeKey(location),-1);
		}
		return allocMode;
	}

	/**
	 * An absent disable key reads as false, i.e. the supplier counts as enabled.
	 */
	public static boolean isAdSupplierDisabled(AdNetworkType ntype, String locationCategory) {
		String adSupplierId = AppAdSupplier.getSupplierId(ntype.getSupplierName(), locationCategory);
		return AdPreferences.getBoolean(AdConfig.getAdDisableKey(adSupplierId));
	}
	
	/**
	 * utm_source defaults to "unknown", so users with no recorded source count as organic, along
	 * with the two other listed values.
	 */
	public static boolean isUserOrganic() {
		String utmSource = AdPreferences.getString("utm_source", "unknown");
		return "organic".equals(utmSource) || "google".equals(utmSource)|| "unknown".equals(utmSource);
	}
	
	
	/**
	 * Walks the categories stored as category_num#0 up to count minus one, reads each one's
	 * current level, and writes a comma-joined level list plus a flag that is 1 when any category
	 * reaches its validator minimum. Example: levels 3 and 7 with minimums 5 and 5 give "3,7" and
	 * eligibility 1. A category with no minimum never sets the flag; with zero categories the list
	 * is "" and eligibility 0.
	 */
	public static void refreshUserLevels(AdValidator adValidator) {
		int categoriesCount = AdPreferences.getInt("number_of_categories");
		String userLevels = "";
		int eligibility = 0;
		for (int i = 0; i < categoriesCount; i ++) {
			String cat = AdPreferences.getString("category_num#" + i);
			int levelForCat = AdPreferences.getInt("current_level#" + cat);
			if (adValidator.getMinTriggerLevel(cat) != null && levelForCat >= adValidator.getMinTriggerLevel(cat)) {
				eligibility = 1;
			}
			userLevels += "," + levelForCat;
		}
		// Drops the leading comma the loop adds before every level.
		if (userLevels.length() > 0) {
			userLevels = userLevels.substring(1);
		}
		AdPreferences.setInt("user_eligibility", eligibility);
		AdPreferences.setString("user_levels", userLevels);
	}

	/**
	 * The parsed value is multiplied by 1000, so the default 30 becomes 30000.
	 */
	public static int getRefreshInterval() {
		return getIntegerGameParam("banner_refresh_interval", 30)*1000;
	}
	
	public static int getXpromoUnitDisplayInterval() {
		return getIntegerGameParam("xpromo_unit_display_interval", 10)*1000;
	}
	
	/**
	 * Appends the name to the "#"-separated supplier list unless an exact match is already there;
	 * the first name starts the list without a separator. Example: "a#b" plus "c" gives "a#b#c",
	 * while adding "b" leaves it unchanged because the flag stays true once a match is seen.
	 */
	public static void addSupplier(String name) {
		String supplierStr = AdPreferences.getString("ad_supplier_list", null);
		
		if (supplierStr != null) {
			boolean supplierExists = false;
			
			for (String sname : supplierStr.split("#")) {
				if (supplierExists || sname.equals(name)) {
					supplierExists = true;
				} else {
					supplierExists = false;
				}
			}

			if (!supplierExists) {
				supplierStr += "#" + name;
			}
		}
		else {
			supplierStr = name;
		}
		AdPreferences.setString("ad_supplier_list", supplierStr);
	}
	
	public static int getMinAppInitForFiveStar() {
		return getIntegerGameParam("fivestar_app_init_threshold", 5);
	}
	
	public static int getMinLevelForFiveStar() {
		return getIntegerGameParam("fivestar_min_level", 0);
	}
	
	public static int getReccurenceCountForFiveStar() {
		return getIntegerGameParam("fivestar_app_init_recurrence", 5);
	}
	
	public static String getTitleForFiveStar() {
		return getStringGameParam("fivestar_title",
				"Having Fun?");
	}
	
	public static String getMessageForFiveStar() {
		return getStringGameParam("fivestar_message", 
				"Show us your support by leaving\tus a 5 star review");
	}
	
	public static String getButtonForFiveStar() {
		return getStringGameParam("fivestar_ok", 
				"OK");
	}
	
	public static String getCurrentAlgo() {
		return getStringGameParam("current_algo","ctr");
	}
	
	public static int getOptimizationPercentage() {
		return getIntegerGameParam("optimization_percentage", 80);
	}
	
	/**
	 * Percentages are stored as strings because the getters read them back through
	 * getIntegerGameParam, which parses a string.
	 */
	public static void setOptimzationPercentage(int percent) {
		AdPreferences.setString("optimization_percentage", ""+percent);
	}
	
	public static int getPollingPercentage() {
		return getIntegerGameParam("polling_percentage", 10);
	}
	
	public static void setPollingPercentage(int percent) {
		AdPreferences.setString("polling_percentage", ""+percent);
	}
	
	public static int getKDDPercentage() {
		return getIntegerGameParam("kdd_percentage", 0);
	}
	
	public static void setKDDPercentage(int percent) {
		AdPreferences.setString("kdd_percentage", ""+percent);
	}


	/**
	 * Reads an integer kept as a string. An absent key yields the default through the string
	 * default, and text that does not parse also falls back to it, with the stack trace printed
	 * only in debug builds. Example: "45" gives 45; "abc" with default 80 gives 80.
	 */
	public static int getIntegerGameParam(String gameParamName, int defValue) {
		String gameParamString = AdPreferences.getString(gameParamName, "" + defValue);
		
		if (gameParamString != null) {
			try {
				defValue = Integer.parseInt(gameParamString);
			}
			catch(Exception e) {
				if(AdConfig.DEBUG){
					e.printStackTrace();
				}
			}
		}
		
		return defValue;
	}		
	
	/**
	 * Falls back to defValue when the stored value is absent.
	 */
	public static String getStringGameParam(String gameParamName, String defValue) {
		String gameParamString = AdPreferences.getString(gameParamName, defValue);
		
		if (gameParamString == null) {
			gameParamString = defValue;
		}
		
		return gameParamString;
	}
	
	public static int getMinAppInitForXPromo() {
		return getIntegerGameParam("xpromo_app_init_threshold", 0);
	}
	
	public static int getMinAppInitForAds() {
		return getIntegerGameParam("ads_app_init_threshold", 100);
	}

	public static boolean sendAdNetworkCallEvent() {
		return AdPreferences.getBoolean("send_ad_network_call", true);
	}
	
	
	/**
	 * Parses the allocation stored under the supplier's allocation key; an absent or non-numeric
	 * value makes parseInt throw, which is logged and yields 0, as does a null id.
	 */
	public static int getAdlooperAllocation(String adlooperSupplierId) {
		int adlooperAllocation = 0;

		//check whether supplier id is null or not
		if (null != adlooperSupplierId) {
			try {
				String alAllocStr = AdPreferences.getString(AdConfig.getAdAllocationKey(adlooperSupplierId));
				
				adlooperAllocation = Integer.parseInt(alAllocStr);
			} catch (Exception e) {
				EventManager.logExceptionEvent(e, false, 0);
				e.printStackTrace();
			}
		}
		
		return adlooperAllocation;
	}
	
	/**
	 * Supplier names matching neither check get 0; a name matching both takes the second check's
	 * value.
	 */
	public static int getTaxedAllocation(String supplierName, String supplierId) {
		int allocation=0;
		if ( AdNetworkType.isAdLooperAd(supplierName) ){
			allocation = AdPreferences.getAdlooperAllocation(supplierId);
		}
		if ( AdNetworkType.isKiwiDirectDealAd(supplierName)){
			allocation = AdPreferences.getKDDTax();
		}
		return allocation;
	}
	
	public static int getKDDTax(){
		return AdPreferences.getIntegerGameParam("kdd_tax_v2", 0);	
	}
	
	/**
	 * Returns true when any location in TriggerParameter's list lacks a true disable flag for this
	 * supplier; once true the flag stays true for the rest of the loop, and with no locations the
	 * result is false.
	 */
	public static boolean isAdSupplierEnabledForAtLeastOneLocation(String supplierName){
		// checking whether ad supplier is enabled for at least one location
				Boolean enableStatus = false;
				for (String location : TriggerParameter.getLocationList().keySet()) {
					String supplierCumLocationId = AppAdSupplier.getSupplierId(supplierName, location);
					boolean isEnabledForLocation=true;
					if(AdPreferences.getBoolean(AdConfig.getAdDisableKey(supplierCumLocationId))){
						isEnabledForLocation=false;
					}
					
					if(enableStatus || isEnabledForLocation){
						enableStatus = true;
					}
					else{
						enableStatus = false;
					}
		         }
				return enableStatus;
	}
}
