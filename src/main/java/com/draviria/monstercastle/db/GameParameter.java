/*
 * Maps rows of the game_parameters table, each a name and a text value, and serves them as typed
 * settings. getParameterValue and getTimeParameterValue read rows through AssetHelper and keep
 * them in the static Map and timeMap caches, which every getter shares; dispose empties both. Most
 * typed getters parse the text and fall back to a built-in default when the row is missing or
 * fails to parse. Event multipliers pair two time parameters with a server-time check, so their
 * multiplier applies only inside that window.
 */
package com.draviria.monstercastle.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;
import com.draviria.general.Config;
import com.draviria.monstercastle.stage.GameStage;
import com.draviria.monstercastle.ui.SalePopup;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

/**
 * Representation of the table gameparameters.
 *
 */
@DatabaseTable(tableName = "game_parameters")
public class GameParameter extends BaseDaoEnabled<GameParameter, String> {

	/**
	 * Primary key, the parameter name that every getter looks up.
	 */
	@DatabaseField(id = true, columnName = "game_parameter_id")
	public String id;
	@DatabaseField
	public String value;
	
	public GameParameter() {
	}
	
	public GameParameter(String _id, String _val){
		id = _id;
		value = _val;
	}
	
	/**
	 * Cache of raw parameter text by name, created on first lookup and shared by all getters;
	 * dispose empties it but keeps the same instance.
	 */
	public static HashMap<String, String> Map = null;
	/**
	 * Cache of parsed time parameters by name, in seconds since the epoch; dispose empties it and
	 * sets it to null, and getTimeParameterValue recreates it on next use.
	 */
	public static HashMap<String, Long> timeMap = null;
	
	private static long getTimeinInteger(String time){
        long timeInInteger = 0;
        return timeInInteger;
}
	
	/**
	 * Returns the cached text when present, otherwise reads the row and caches it. A missing row,
	 * or one whose value is null, is never served from the cache, so each call for it repeats the
	 * AssetHelper lookup and returns null.
	 */
	public static String getParameterValue(String param) {
		String val = null;
		if (Map != null) {
			val = Map.get(param);
			if (val != null) {
				return val;
			}
		}
		if (Map == null) {
			Map = new HashMap<String, String>();
		}
		GameParameter p = AssetHelper.getGameParameter(param);
		if (p != null) {
			val = p.value;
			Map.put(param, val);
		}
		return val;
	}
	
	/**
	 * Strips single quotes so a quoted literal also parses, then reads the pattern yyyy-MM-dd
	 * kk:mm:ss in the JVM default time zone; milliseconds are divided by 1000 to give whole
	 * seconds.
	 */
	public static Long getTimeParameterValue(String param) {
		if (timeMap == null) {
			timeMap = new HashMap<String, Long>();
		}
		Long val = timeMap.get(param);
		if(val == null){
			GameParameter p = AssetHelper.getGameParameter(param);
			if (p != null) {
				SimpleDateFormat endTime = new SimpleDateFormat(
						"yyyy-MM-dd kk:mm:ss");
				try {
					Date date = endTime
							.parse((p.value).replaceAll("'", ""));
					val = date.getTime() / 1000;
				} catch (ParseException e) {
					// An unparseable value is cached as 0 and not parsed again until dispose; as
					// an end time it closes the window, but as a start time it leaves the window
					// open from the epoch.
					val = (long) 0;
					e.printStackTrace();
				}
			// Only found rows are cached; a missing row returns null every time and is looked up
			// again.
			timeMap.put(param, val);
			}
		}
		return val;
	}
	
	/**
	 * Returns 0.2 unless the server time lies strictly between mythic_boost_start and
	 * mythic_boost_end, when it reads user_level_multiplier. A missing time parameter unboxes a
	 * null Long and throws NullPointerException, which the catch turns into the 0.2 default, as it
	 * does for an unparseable multiplier.
	 */
	public static float getUserLevelMultiplier() {
		float mylevelMultiplier = 0.2f;
		try {
			
			Long startTime = getTimeParameterValue("mythic_boost_start");
			Long endTime = getTimeParameterValue("mythic_boost_end");
			if (startTime < GameStage.getServerTime()
					&& endTime > GameStage.getServerTime()) {
				mylevelMultiplier = getUpdatedUserLevelMultiplier();
			}
			
		} catch (Exception e) {
		}
		return mylevelMultiplier;
	}


	/**
	 * Ignores the boost window; a missing row makes Float.parseFloat(null) throw
	 * NullPointerException to the caller.
	 */
	public static float getUpdatedUserLevelMultiplier() {
		String time = getParameterValue("user_level_multiplier");
		return Float.parseFloat(time);
	}
	
	/**
	 * This and the float getters through getHourToGoldConversionRate have no default, so a missing
	 * or malformed value throws to the caller.
	 */
	public static float getParentLevelMultiplier() {
		String time = getParameterValue("parent_level_multiplier");
		return Float.parseFloat(time);
	}
	
	public static float getMidPopularityMultiplier() {
		String time = getParameterValue("mid_popularity_multiplier");
		return Float.parseFloat(time);
	}
	
	public static float getHighPopularityMultiplier() {
		String time = getParameterValue("high_popularity_multiplier");
		return Float.parseFloat(time);
	}
	public static float getResalePercentage() {
		String percentage = getParameterValue("resale_percentage");
		return Float.parseFloat(percentage);
	}
	
	public static float getGoldToSilverConversionRate() {
		String rate = getParameterValue("gold_to_silver_conversion_rate");
		return Float.parseFloat(rate);
	}
	
	public static float getHourToGoldConversionRate() {
		String rate = getParameterValue("hour_to_gold_conversion_rate");
		return Float.parseFloat(rate);
	}
	
	/**
	 * Takes the absolute value with a floor of 1, e.g. "-3" gives 3 and "0" gives 1;
	 * Integer.MIN_VALUE stays negative under Math.abs and so also becomes 1. A missing or
	 * unparseable value leaves the cap at Integer.MAX_VALUE.
	 */
	public static int getSpeedupCap() {
		String rate = getParameterValue("speedup_cap");
		int cap = Integer.MAX_VALUE;
		try{
			cap = Math.max(Math.abs(Integer.parseInt(rate)), 1);
		}catch(Exception e){}
		return cap;
	}
	  
	
	
	/**
	 * A missing row gives 1; a present but non-numeric value throws NumberFormatException, since
	 * nothing here catches it.
	 */
	public static int getLogLevel() {
		String rate = getParameterValue("log_level");
		if(rate == null)
			return 1;
		return Integer.parseInt(rate);
	}

    /**
     * On when the row is missing or equals enable exactly, case-sensitive; any other text turns it
     * off.
     */
    public static boolean getFileLoggingFlag() {
        String rate = getParameterValue("file_logging");
        if(rate == null || (rate.equals("enable")))
            return true; //enabled
        return false;
    }


	/**
	 * Returns the raw text, or null when the row is missing.
	 */
	public static String getQuestIdForTapjoyWall() {
		String id = getParameterValue("quest_id_tapjoy_wall_display");

		return id;

	}

	/**
	 * Missing or non-numeric text keeps the default, because parseInt throws and the exception is
	 * swallowed.
	 */
	public static int getSalePopupInterval() {
		String intrvl = getParameterValue(SalePopup.SALE_POPUP_INTERVAL);
		int interval = 86400; // A day is a default interval between each sale
		// popup
		try {
			interval = Integer.parseInt(intrvl);
		} catch (Exception e) {
		}
		return interval;

	}
	
	/**
	 * Afterwards both caches refill from AssetHelper on the next lookup, so values changed in the
	 * stored rows are picked up.
	 */
	public static void dispose(){
		if(Map != null)Map.clear();
		if(timeMap != null)timeMap.clear();
		
		timeMap = null;
	}
	//LE Popup frequency in milliseconds
	public static Float getLeFrequency() {
		
		// The stored value is in hours: "0.5" becomes 0.5 * 3600 * 1000 = 1,800,000 ms. A missing
		// row throws NullPointerException from Float.parseFloat, which is not caught here.
		String val = getParameterValue("le_popup_frequency");
		Float freq = Float.parseFloat(val);
		
		return freq*3600*1000;
	}
	
	/**
	 * The integer getters from here on share one shape: start from a default, replace it with the
	 * parsed row, and keep the default when the row is missing or not a number, since
	 * parseInt(null) also throws NumberFormatException.
	 */
	public static int getMaxGiftsToCollect() {
		int max = 5;
		try {
			max = Integer.parseInt(getParameterValue("max_social_gifts_to_collect"));
		} catch (Exception e) {
		}
		
		return max;
	}

	public static int getDefaultGiftId() {
		int max = 1;
		try {
			max = Integer.parseInt(getParameterValue("default_gift"));
		} catch (Exception e) {
		}
		
		return max;
	}
	
	public static int getmaxGiftsPerNeighbor() {
		int max = 5;
		try {
			max = Integer.parseInt(getParameterValue("max_number_neighbor_gifts"));
		} catch (Exception e) {
		}
		
		return max;
	}

	/**
	 * Generic lookup for any integer key; the fallback is 100 whatever the key.
	 */
	public static int getIntValue(String key){
		String val = getParameterValue(key);
		int value = 100;
		try{
			value = Integer.parseInt(val);
		}catch(Exception e){}
		
		return value;
	}
	
	/**
	 * Returned as an int, not a boolean; 1 when the row is missing or non-numeric.
	 */
	public static int isSocialEnabled() {
		int enabled = 1;
		try {
			enabled = Integer.parseInt(getParameterValue("social_enabled"));
		} catch (Exception e) {}
		
		return enabled;
	}
	
    /**
     * Reads amazon_facebook_key on Amazon builds and facebook_key otherwise; when that row is
     * missing it returns a fixed literal picked by the same build check.
     */
    public static String getFBKey() {
    	String key = "facebook_key";
    	if(Config.isAmazonBuild()){
    		key = "amazon_facebook_key";
    	}
    	
        String fbkey = getParameterValue(key);
        if(fbkey == null){
            fbkey = "YOUR_FACEBOOK_APP_ID";
            if(Config.isAmazonBuild()){
                fbkey = "YOUR_AMAZON_FACEBOOK_APP_ID";
            }
        }
        return fbkey;
    }

	/**
	 * Any value above 0 enables and 0 or below disables; missing or non-numeric text keeps true.
	 */
	public static boolean enableNonPowerOfTwoImages() {
		boolean enabled = true;
		try{
			enabled = Integer.parseInt(getParameterValue("non_power_two")) > 0;
		}catch(Exception e){ }
		return enabled;
	}
	
	public static int getBabynateLevel() {
		int level = 13;
		try{
			level = Integer.parseInt(getParameterValue("babynate_level"));
		}catch(Exception e){ }
		return level;
	}
	

	/**
	 * Defaults to false, unlike the other flag getters, so it stays off unless the row holds a
	 * positive number.
	 */
	public static boolean enableAssetRecovery() {
		boolean enabled = false;
		try{
			enabled = Integer.parseInt(getParameterValue("enable_asset_recovery")) > 0;
		}catch(Exception e){ }
		return enabled;
	}
	
	/**
	 * Returns 1 outside the window; inside it, where start < server time < end with both bounds
	 * exclusive, it returns incubation_time_multiplier. A missing bound or a bad multiplier throws
	 * inside the try and falls back to 1. The romancing, babynating, crystal feed and silver
	 * getters below follow the same rule with their own parameter names.
	 */
	public static float getIncubationTimeMultiplier() {
		float mult = 1;
		try{
			Long startTime = GameParameter.getTimeParameterValue("incubation_time_start");
			Long endTime = GameParameter.getTimeParameterValue("incubation_time_end");
			if(startTime < GameStage.getServerTime() && endTime > GameStage.getServerTime()){
				mult = Float.parseFloat(getParameterValue("incubation_time_multiplier"));
			}
		}  catch(Exception e){ }
		
		return mult;
	}
	
	public static float getRomancingTimeMultiplier() {
		float mult = 1;
		try{
			Long startTime = GameParameter.getTimeParameterValue("romancing_time_start");
			Long endTime = GameParameter.getTimeParameterValue("romancing_time_end");
			if(startTime < GameStage.getServerTime() && endTime > GameStage.getServerTime()){
				mult = Float.parseFloat(getParameterValue("romancing_time_multiplier"));
			}
		}  catch(Exception e){ }
		
		return mult;
	}
	
	public static float getBabynatingTimeMultiplier() {
		float mult = 1;
		try{
			Long startTime = GameParameter.getTimeParameterValue("babynating_time_start");
			Long endTime = GameParameter.getTimeParameterValue("babynating_time_end");
			if(startTime < GameStage.getServerTime() && endTime > GameStage.getServerTime()){
				mult = Float.parseFloat(getParameterValue("babynating_time_multiplier"));
			}
		}  catch(Exception e){ }
		
		return mult;
	}
	
	public static float getCrystalFeedMultiplier(){
		float mult = 1;
		try{
			Long startTime = GameParameter.getTimeParameterValue("crystal_feed_start");
			Long endTime = GameParameter.getTimeParameterValue("crystal_feed_end");
			if(startTime < GameStage.getServerTime() && endTime > GameStage.getServerTime()){
				mult = Float.parseFloat(getParameterValue("crystal_feed_multiplier"));
			}
		}  catch(Exception e){ }
		
		return mult;
	}
	
	public static float getSilverCapacityMultiplier(){
		float mult =  1;
		try{
			Long startTime = GameParameter.getTimeParameterValue("silver_capacity_start");
			Long endTime = GameParameter.getTimeParameterValue("silver_capacity_end");
			if(startTime < GameStage.getServerTime() && endTime > GameStage.getServerTime()){
				mult = Float.parseFloat(getParameterValue("silver_capacity_multiplier"));
			}
		}  catch(Exception e){ }
		
		return mult;
	}
	
	public static float getSilverGenerationMultiplier(){
		float mult = 1;
		try{
			Long startTime = GameParameter.getTimeParameterValue("silver_generation_start");
			Long endTime = GameParameter.getTimeParameterValue("silver_generation_end");
			if(startTime < GameStage.getServerTime() && endTime > GameStage.getServerTime()){
				mult = Float.parseFloat(getParameterValue("silver_generation_multiplier"));
			}
		}  catch(Exception e){ }
		
		return mult;
	}
	
	/**
	 * A positive value enables; missing or non-numeric text keeps true.
	 */
	public static boolean enablePendingDownloads(){
		boolean enabled = true;
		try{
			enabled = Integer.parseInt(getParameterValue("download_on_start")) > 0;
		}catch(Exception e){}
		
		return enabled;
	}
	
	/**
	 * The parameter holds a file name that is appended to the ui/NewFixedAsset/ folder.
	 */
	public static String getBackgroundImagePath(){
		String path = "ui/NewFixedAsset/bgfullsizesale.png";
		
		try{
			path = "ui/NewFixedAsset/" + getParameterValue("popup_background_image");
		}catch(Exception e){}
		
		return path;
	}
	
	public static int getMarketBatchSize(){
		int size = 4;
		try{
			size = Integer.parseInt(getParameterValue("market_batch_size"));
		}catch(Exception e){ }
		
		return size;
	}

	/**
	 * When the rows are missing, the first batch holds 8 and later batches from getMarketBatchSize
	 * hold 4.
	 */
	public static int getMarketInitialBatchSize() {
		int size = 8;
		try{
			size = Integer.parseInt(getParameterValue("market_initial_batch"));
		}catch(Exception e){ }
		
		return size;
	}

	/**
	 * Defaults to 0.7 when the row is missing or not a float.
	 */
	public static float getMarketScrollYThreshold() {
		float threshold = 0.7f;
		try{
			threshold = Float.parseFloat(getParameterValue("market_scrolly_threshold"));
		}catch(Exception e){ }
		
		return threshold;
	}
	
	public static int getPopupLevelAdd() {
		int lvl = 2;
		try {
			lvl = Integer.parseInt(getParameterValue("le_popup_level_add"));
		} catch (Exception e) {
		}
		
		return lvl;
	}

	public static long getSpinInterval() {
		long interval = 2000;
		try {
			interval = Long.parseLong(getParameterValue("spin_interval"));
		} catch (Exception e) {
		}
		
		return interval;
	}

	/**
	 * 86400 * 1000 = 86,400,000 is computed in int without overflow, then widened to long; a
	 * numeric row replaces it.
	 */
	public static long getFreeSlotInterval() {
		long interval = 86400 * 1000;
		try {
			interval = Long.parseLong(getParameterValue("free_slot_interval"));
		} catch (Exception e) {
		}
		
		return interval;
	}

	public static int getNumFreeSlots() {
		int lvl = 5;
		try {
			lvl = Integer.parseInt(getParameterValue("num_free_slots"));
		} catch (Exception e) {
		}
		
		return lvl;
	}

	/**
	 * The four slots_* getters below default to 25, 3, 6 and 3 respectively when their rows are
	 * missing or malformed.
	 */
	public static float getMaxVelocity() {
		float velo = 25;
		try {
			velo = Float.parseFloat(getParameterValue("slots_max_velocity"));
		} catch (Exception e) {
		}
		
		return velo;
	}

	public static float getAcceleration() {
		float accln = 3;
		try {
			accln = Float.parseFloat(getParameterValue("slots_acceleration"));
		} catch (Exception e) {
		}
		
		return accln;
	}

	public static float getDeceleration() {
		float decln = 6;
		try {
			decln = Float.parseFloat(getParameterValue("slots_deceleration"));
		} catch (Exception e) {
		}
		
		return decln;
	}

	public static float getStopSpeed() {
		float speed = 3;
		try {
			speed = Float.parseFloat(getParameterValue("slots_stop_speed"));
		} catch (Exception e) {
		}
		
		return speed;
	}

	public static long getLeActivePopupInterval() {
		long size = 10 * 60; // 10 minutes
		
		try {
			size = Long.parseLong(getParameterValue("leactivate_popup_interval"));
		} catch (Exception e) {
		}
		
		return size;
	}

	
	public static int getMaxSilverExpansions() {
		int expansions = 70;
		
		try {
			expansions = Integer.parseInt(getParameterValue("max_silver_expansions"));
		} catch (Exception e) {}
		
		return expansions;
	}

	/**
	 * The stored text null, in any letter case, selects the default image; otherwise the value is
	 * appended to ui/NewFixedAsset/. A missing row makes equalsIgnoreCase throw
	 * NullPointerException, which also leaves the default.
	 */
	public static String getGalaBackgroundImagePath() {
		String path = "ui/NewFixedAsset/galabg.png";
		
		try {
			
			path = getParameterValue("gala_background_image").equalsIgnoreCase("null") ? "ui/NewFixedAsset/galabg.png"
					: "ui/NewFixedAsset/" + getParameterValue("gala_background_image");
		} catch (Exception e) {
		}
		
		return path;
	}

	public static int get16BitLevelLimit() {
		int level = 60;
		
		try {
			level = Integer.parseInt(getParameterValue("16_bit_level_limit"));
		} catch (Exception e) {}
		
		return level;
	}

	public static int getDefaultSlotsInInventory() {
		int slots = 5;
		
		try {
			slots = Integer.parseInt(getParameterValue("default_slots_inventory"));
		} catch (Exception e) {}
		
		return slots;
	}

	public static int getExtraSlotsCost() {
		int cost = 20;
		
		try {
			cost = Integer.parseInt(getParameterValue("extra_slots_cost"));
		} catch (Exception e) {}
		
		return cost;
	}

	public static int getNumExtraSlots() {
		int count = 5;
		
		try {
			count = Integer.parseInt(getParameterValue("num_extra_slots"));
		} catch (Exception e) {}
		
		return count;
	}
	
	public static int getGoldRomanceRoomFactor() {
		int factor = 3;
		
		try {
			factor = Integer.parseInt(getParameterValue("goldromanceroom_factor"));
		} catch (Exception e) {}
		
		return factor;
	}
	
	public static int getGoldNurseryFactor() {
		int nurseryFactor = 3;
		
		try {
			nurseryFactor = Integer.parseInt(getParameterValue("goldnursery_factor"));
		} catch (Exception e) {}
		
		return nurseryFactor;
	}
	
	/**
	 * A positive value enables; missing or non-numeric text keeps true.
	 */
	public static boolean getInstalledAppsEnabledFlag(){
		boolean enabled = true;
		try{
			enabled = Integer.parseInt(getParameterValue("installed_apps_enabled")) > 0;
		}catch(Exception e){}
		
		return enabled;
	}
	
	public static int getInstalledAppsInterval(){
		int interval = 86400;
		try{
			interval = Integer.parseInt(getParameterValue("installed_apps_interval"));
		}catch(Exception e){}
		
		return interval;
	}
}
