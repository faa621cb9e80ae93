/*
 * Holds the player's single User instance: device details, a server-issued id, and a set of
 * settings and flags that are cached in fields and loaded from the game preferences store on first
 * access. Setters change only the cached fields, and updatePrefs writes them all back together,
 * along with the level and asset counters, unless a neighbour visit is in progress.
 * Limited-edition item markers live in per-asset preference keys built from a prefix plus the
 * asset id. Static helpers fill shared maps of social profiles and owned themes from a server data
 * wrapper and answer purchase and referral queries. Many instance and static helpers read through
 * the static user, so getUser with device details must run before them.
 */
package com.draviria.monstercastle.user;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.draviria.backend.GameResponse;
import com.draviria.events.UserDetail;
import com.draviria.general.Config;
import com.draviria.general.GameMusic;
import com.draviria.general.GamePreference;
import com.draviria.general.GameSound;
import com.draviria.monstercastle.Game;
import com.draviria.monstercastle.backend.GameServer;
import com.draviria.monstercastle.backend.ServerConfig;
import com.draviria.monstercastle.db.GameParameter;
import com.draviria.monstercastle.db.LeActive;
import com.draviria.monstercastle.db.UserAsset;
import com.draviria.monstercastle.db.UserDataWrapper;
import com.draviria.monstercastle.db.UserLeActive;
import com.draviria.monstercastle.db.user.ResourceType;
import com.draviria.monstercastle.db.user.UserResource;
import com.draviria.monstercastle.db.user.UserTheme;
import com.draviria.monstercastle.social.SocialMenu;
import com.draviria.monstercastle.social.SocialNetworkName;
import com.draviria.monstercastle.themes.Theme;
import com.draviria.monstercastle.themes.ThemeAsset;
import com.draviria.social.data.PendingSocialGift;
import com.draviria.social.data.PendingSocialNeighbor;
import com.draviria.social.data.SocialNeighbor;
import com.draviria.social.data.SocialUser;
import com.draviria.util.UserPreference;
import com.draviria.util.Utilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class User  {
	/**
	 * Each prefix joined with an asset id forms a per-asset key; for example, LE_FIRST_PREFIX with
	 * "42" gives the key "le_first_day42".
	 */
	private static final String LE_FIRST_PREFIX = "le_first_day";
	private static final String LE_BREED_PREFIX = "le_breed_day";
	private static final String LE_LAST_PREFIX = "le_last_day";
	public static UserPreference userPreferences;
	/**
	 * Keyed by network, so there is one profile per network; filled by initializeSocial.
	 */
	public  static Map<SocialNetworkName,SocialUser> socialProfiles = new HashMap<SocialNetworkName,SocialUser>();  
	public  static List<SocialUser> socialPendingUserRequests = new ArrayList<SocialUser>();
	/**
	 * Maps a theme index to its status ordinal; filled by updateUserThemes and read by
	 * hasBoughtTheme.
	 */
	public static Map<Long,Long> userThemesMap = new HashMap<Long,Long>();
	
	public static  String jsonDiffData;
	public String email;
	public String deviceId;
	public String appVersion;
	public int sdkVersion;
	public String packageName;
	public String connectionDetails;
	public HashMap<String, String> referrerDetails = new HashMap<String, String>();
	public String id;
	public String manufacturer;
	public String deviceModel;
	public String carrierName;
	public String releaseVersion;
	public String androidID;
	public UserDetail userDetails;
	/**
	 * -1 means "not loaded yet"; the getters then read the stored volume, which defaults to 50.
	 */
	private int musicVolume = -1;
	private int fxVolume = -1;
	/**
	 * The single shared instance, created by the first getUser call that passes device details;
	 * many methods read prefs through it rather than through this.
	 */
	public static User user = null;
	/**
	 * The string fields below start null, meaning "not loaded"; each getter fills its field from
	 * preferences once, and each setter changes only the field until updatePrefs saves it.
	 */
	private String seenQuests;
	private String seenMonsters;
	private String gameUpdates;
	private String systemUpdates;
	private String communityUpdates;
	private String lastGiftTime;
	private String appRated;
	private String bredSpecialMonster;
	private String closedBreedingGue;
	private String closedSocialGue;
	private String firstDayLEItem;
	private String lastDayLEItem;
	private String lastBreedingDayLEItem;
	public Preferences prefs;
	
	public static String USER_LEVEL = "monsterpark_user_level";
	public static String LEVEL_LIMIT = "monsterpark_level_limit";
	public static String LEVEL = "level";
	public static String MAX_ID = "max_user_asset_id";

	private User(String mailId,String deviceId,String appVersion,int sdkVersion,String packageName,String connectionDetails,HashMap<String,String> referrerDetails,String manufacturer,String deviceModel,String carrierName,String releaseVersion,String androidID){
		this.email =mailId;
		this.deviceId = deviceId;
		this.appVersion = appVersion;
		this.sdkVersion =sdkVersion;
		this.packageName = packageName;
		this.connectionDetails = connectionDetails;
		this.referrerDetails = referrerDetails;
		this.manufacturer = manufacturer;
		this.deviceModel = deviceModel;
		this.carrierName = carrierName;
		this.releaseVersion = releaseVersion;
		this.androidID = androidID;
		// Reuses any id that getUserIdFromServer saved on an earlier run.
		setIdFromPreferences();
	}
	
	public void setIdFromPreferences()
	{
		// Loads only when no id is set yet; a stored empty string is turned into null, so callers
		// need a single null check for "no id yet".
		if(this.id==null){
			prefs = GamePreference.getPreferences();
			id = prefs.getString("mocUser");
			if("".equals(id)){
				id = null;
			}
		}
	}
	

	public static User getUser(String mailId,String deviceId,String appVersion,int sdkVersion,String packageName,String connectionDetails,HashMap<String,String> referrerDetails,String manufacturer,String deviceModel,String carrierName,String releaseVersion,String androidID){
		// The arguments are used only on the first call; later calls return the existing instance
		// unchanged.
		if(user == null){
			user = new User(mailId,deviceId,appVersion,sdkVersion,packageName,connectionDetails,referrerDetails,manufacturer,deviceModel,carrierName,releaseVersion,androidID);
		}
		return user;
	}
	
	public static User getUser(){
		
		return user;
	}
	
	/**
	 * Builds a User with a known id only; it does not touch the static user or preferences.
	 */
	public User(String id){
		this.id = id;
	}
	
	public void getUserIdFromServer(){
		// On success, the returned itemId becomes the id and is saved under "mocUser", the key
		// setIdFromPreferences reads on the next start; on a null response the id stays as it was
		// and an error is shown.
		GameResponse resp = GameServer.generateUserId(this);
		if(resp != null){
			this.id = resp.itemId;
			GamePreference.getPreferences().putString("mocUser", id);
		}else{
			Game.app.showError();
		}
	 }
	
	public static String getUserId(){
		
		return user!=null?user.id:null;
	}
	
	public static String getStringFromPreferences(String key){
		
		// Loads preferences lazily, but only once the application object exists; otherwise this
		// returns null.
		if(user.prefs == null && Gdx.app!=null){
			user.prefs = GamePreference.getPreferences();
		}
		return user.prefs!=null ? user.prefs.getString(key):null;
	}
	
	public static int getIntegerFromPreferences(String key){
		int value =0;
		if(user.prefs == null && Gdx.app!=null){
			// Reads the preference file named in Config rather than the default one the other
			// helpers use, and yields 0 when no preferences are available or the key is missing.
			user.prefs = GamePreference.getPreferences(Config.PREFERENCE_FILE_NAME);
		}
		return user.prefs!=null ? user.prefs.getInteger(key,0):value;
	}
	
	public String getSeenQuests(){
		if(seenQuests == null){
			seenQuests = user.prefs.getString("seenQuests","");
		}
		return seenQuests;
	}
	
	public static void addToAlreadySeenQuests(String id){
		user.updateSeenQuest(id);
	}
	
	private void updateSeenQuest(String id){
		// Quest ids are wrapped in '#' on both sides; for example, "" then id 7 then id 9 gives
		// "#7##9#", so questComplete can remove one exact id.
		seenQuests = getSeenQuests()+"#"+id+"#";
	}
	
	public String getSeenMonsters(){
		if(seenMonsters == null){
			seenMonsters = user.prefs.getString("seenMonsters","");
		}
		return seenMonsters;
	}
	
	public static void addSeenMonster(String id){	
		if(user!=null){
			// Monster ids get only a leading '#', as in "#3#5".
			user.seenMonsters = user.getSeenMonsters()+"#"+id;
		}
	}
	
	public void updateMusicVolume(int volume){	
		musicVolume=volume;
	}
	
	public void updateFxVolume(int volume){	
		fxVolume=volume;
	}

	public int getMusicVolume(){
		if(musicVolume==-1){
			musicVolume = user.prefs.getInteger(GameMusic.VOLUME, 50);
		}
		return musicVolume;
	}
	
	public int getFxVolume(){
		if(fxVolume==-1){
			fxVolume = user.prefs.getInteger(GameSound.VOLUME, 50);
		}
		return fxVolume;
	}
	
	public void updatePrefs(){
		// Nothing is written while Config.VISITING_NEIGHBOR is set.
		if(!Config.VISITING_NEIGHBOR){
			// Each value goes through its getter, so a field untouched this session is first
			// loaded from preferences and written back unchanged rather than as null.
			prefs.putString("seenQuests",getSeenQuests());
			prefs.putString("seenMonsters",getSeenMonsters());
			prefs.putInteger(GameMusic.VOLUME,getMusicVolume());
			prefs.putInteger(GameSound.VOLUME,getFxVolume());
			prefs.putString("game_updates",getGameUpdates());
			prefs.putString("system_updates",getSystemUpdates());
			prefs.putString("community_updates",getCommunityUpdates());
			prefs.putString("app_root_path",Config.APP_ROOT_DIR); 
			prefs.putString("download_path",Config.APP_DOWNLOAD_DIR);
			prefs.putString("appRated", getAppRated());
			prefs.putString("lastGiftTime", getLastGiftTime());
			prefs.putString("bredSpecialMonster",getBreedingStatus());
			prefs.putString("closedBreedingGue",hasClosedBreedingGUE());
			prefs.putString("closedSocialGue",hasClosedSocialGUE());
			prefs.putInteger(LEVEL, UserResource.getInt(ResourceType.LEVEL));
			// Stored as text: the next id UserAsset will hand out.
			prefs.putString(MAX_ID, ""+UserAsset.nextAssetId);
			prefs.putString("events_server_url", ServerConfig.EVENTS_SERVER_URL);
			// Also pushes the current level and the level limit to the app host.
			Game.app.setUserLevel(UserResource.getInt(ResourceType.LEVEL));
			Game.app.setLevelLimit(GameParameter.get16BitLevelLimit());
		}
	}
	
	public String getFirstDayLEItem(String assetId){
		// Tries the per-asset key first; if it is absent (null), falls back to the single key
		// "firstDayLEItem", which yields "" when that is absent too.
		String firstDayLEItem =getItemWithPrefix(LE_FIRST_PREFIX, assetId);
		if (firstDayLEItem == null) {
			firstDayLEItem = getItemWithPrefix(
					"firstDayLEItem", "", "");
		}
		return  firstDayLEItem;
	}
	
	public void setFirstDayLEItem(String assetId){
		Preferences pref =getPreferences();
		// Stores the current time in milliseconds as text; hasSeenFirstDayLEItem parses it back to
		// measure the item's age.
		pref.putString(LE_FIRST_PREFIX + assetId,
				""+System.currentTimeMillis());
	}
	
	public String getLastBreedingDayLEItem(String assetId){
		String lastBreedingDayLEItem =getItemWithPrefix(LE_BREED_PREFIX, assetId);
		if (lastBreedingDayLEItem == null) {
			lastBreedingDayLEItem = getItemWithPrefix(
					"lastBreedingDayLEItem", "", "");
		}
		return  lastBreedingDayLEItem;
	}
	private String getItemWithPrefix(String prefix,String key){
		 return getItemWithPrefix(prefix,key,null);
	}

	/**
	 * Returns defaultVal when prefix+key is absent; the two-argument form passes null so callers
	 * can tell "absent" from "stored empty".
	 */
	private String getItemWithPrefix(String prefix,String key,String defaultVal){
		Preferences pref =getPreferences();
		String item = pref.getString(prefix + key, defaultVal);
		return item;  
	}
	
	
	public void setLastBreedingDayLEItem(String assetId){
		Preferences pref =getPreferences();
		// Stores the asset id itself as the value, so hasSeenLastBreedingDay then reads true for
		// any non-empty id.
		pref.putString(LE_BREED_PREFIX + assetId, assetId);
	}
	
	public String getLastDayLEItem(String assetId){
		String lastDayLEItem =getItemWithPrefix(LE_LAST_PREFIX, assetId);
		if (lastDayLEItem == null) {
			// Same fallback as the other LE getters; the fallback value is then passed to
			// setLastDayLEItem, which uses it as both the key suffix and the value.
			lastDayLEItem = getItemWithPrefix(
					"lastDayLEItem", "", "");
			setLastDayLEItem(lastDayLEItem);
		}
		return  lastDayLEItem;
	}
	
	public void setLastDayLEItem(String assetId){
		Preferences pref =getPreferences();
		pref.putString(LE_LAST_PREFIX + assetId, assetId);
	}

	
	
	public String getLastGiftTime() {
		if(user.prefs == null){
			user.prefs = GamePreference.getPreferences();
		}
		if(lastGiftTime == null){
			// "" when nothing was ever stored; setLastGiftTime only changes the cached value.
			lastGiftTime = user.prefs.getString("lastGiftTime","");
		}
		return lastGiftTime;
	}
	
	public void setLastGiftTime(String val) {
		lastGiftTime = val;
	}
	
	
	public String getAppRated() {
		if(user.prefs == null){
			user.prefs = GamePreference.getPreferences();
		}
		if(appRated == null){
			// Defaults to lower-case "false", unlike the "FALSE" defaults of the flags below.
			appRated = user.prefs.getString("appRated","false");
		}
		return appRated;
	}
	
	public void setAppRated(String val) {
		appRated = val;
	}
	
	public String getGameUpdates() {
		if(user.prefs == null){
			user.prefs = GamePreference.getPreferences();
		}
		if(gameUpdates == null){
			gameUpdates = user.prefs.getString("game_updates","ON");
		}
		return gameUpdates;
	}
	
	public String hasClosedBreedingGUE() {
		if(user.prefs == null){
			user.prefs = GamePreference.getPreferences();
		}
		if(closedBreedingGue == null){
			closedBreedingGue = user.prefs.getString("closedBreedingGue","FALSE");
		}
		return closedBreedingGue;
	}
	
	public void closeBreedingGUE(boolean close) {
		// The flags are held as "TRUE"/"FALSE" text because updatePrefs stores them with
		// putString.
		closedBreedingGue = close?"TRUE":"FALSE";
	}
	
	public String hasClosedSocialGUE() {
		if(user.prefs == null){
			user.prefs = GamePreference.getPreferences();
		}
		if(closedSocialGue == null){
			closedSocialGue = user.prefs.getString("closedSocialGue","FALSE");
		}
		return closedSocialGue;
	}
	
	public void closeSocialGUE(boolean close) {
		closedSocialGue = close?"TRUE":"FALSE";
	}
	
	public String getBreedingStatus() {
		
		if(user.prefs == null){
			user.prefs = GamePreference.getPreferences();
		}
		
		if(bredSpecialMonster == null){
			bredSpecialMonster = user.prefs.getString("bredSpecialMonster","FALSE");
		}
		return bredSpecialMonster;
	}
	
	public void setBreedingStatus(boolean bredSpecialMonster) {
		this.bredSpecialMonster = bredSpecialMonster?"TRUE":"FALSE";
	}
	
	public void updateGameUpdates(String id){
		gameUpdates = id;
	}
	
	public String getSystemUpdates() {
		if(user.prefs == null){
			user.prefs = GamePreference.getPreferences();
		}
		if(systemUpdates == null){
			systemUpdates = user.prefs.getString("system_updates","ON");
		}
		return systemUpdates;
	}
	
	public void updateSystemUpdates(String id){
		systemUpdates = id;
	}
	
	/**
	 * Every per-asset LE helper goes through here; it lazily loads the default preferences into
	 * the shared user.
	 */
	public Preferences getPreferences(){
		if(user.prefs == null){
			user.prefs = GamePreference.getPreferences();
		}
		return user.prefs;
	}
	
	public String getCommunityUpdates() {
		if(user.prefs == null){
			user.prefs = GamePreference.getPreferences();
		}
		if(communityUpdates == null){
			communityUpdates = user.prefs.getString("community_updates","ON");
		}
		return  communityUpdates;
	}
	
	public void updateCommunityUpdates(String id){
		communityUpdates = id;
	}
	
	
	public void questComplete(String id) {
		// replaceAll treats "#id#" as a regular expression; with "#7##9#", completing 7 leaves
		// "#9#".
		seenQuests = getSeenQuests().replaceAll("#"+id+"#","");
	}

	public static boolean isTapjoyReferred()
	{
		// Compares the stored utm_source referrer value with a fixed literal; a missing value
		// gives false.
		String referrer = GamePreference.getPreferences().getReferrerDetails("utm_source");
		return "tapjoy".equals(referrer);
	}
	
	public String getUserLocation(){
		String countryName = GamePreference.getPreferences().getString("country_name"); 
				// A missing country gives ""; otherwise the name is URL-encoded.
				return countryName == null?"":Utilities.encodeForURL(countryName); 
	}
	
	/**
	 * Writes "" under each prefix plus the given asset id, so that asset's first-day, last-day and
	 * last-breeding-day entries all read as unseen.
	 */
	public void resetLEStuff(String id) {
		Preferences pref =getPreferences();
		pref.putString(LE_FIRST_PREFIX + id, "");
		pref.putString(LE_LAST_PREFIX + id, "");
		pref.putString(LE_BREED_PREFIX + id, "");
	}
	
	// For collections the item only counts as seen within a day of first being shown
	public boolean hasSeenFirstDayLEItem(String assetId,boolean collection) {
		boolean notExpired=true;
		boolean seen = false;
		String lastShown = getFirstDayLEItem(assetId);
		// An empty value means unseen.
		if (!"".equals(lastShown)) {
			if(collection){
				try{
					Long lastShownTime = Long.parseLong(lastShown);
					// Compares the age in whole seconds against one day; for example, 3,600,000 ms
					// ago gives 3600 < 86400, so true, while 90,000,000 ms ago gives 90000, so
					// false.
					notExpired=((System.currentTimeMillis() - lastShownTime)/1000)<86400L;
					return notExpired;
				}catch(Exception e){
					
					
				}
				
			}else{
				seen =  true;
			}
		}
		// Reached for empty values and for collection values that fail to parse, both giving
		// false; a non-collection item counts as seen for any non-empty value.
		return seen;
	}

	public boolean hasSeenLastBreedingDay(String assetId) {
		return !"".equals(getLastBreedingDayLEItem(assetId));
	}
	
	public boolean hasSeenLastDayLEItem(String assetId) {
		
		return !"".equals(getLastDayLEItem(assetId));
	}

	public void setFirstDayLEPopupShown(long currentTimeMillis) {
		// Stored as a long and later read by lePopupTobeShown.
		GamePreference.getPreferences().putLong("last_le_popup_shown", currentTimeMillis);				
	}

	public boolean lePopupTobeShown() {
		Preferences pref =GamePreference.getPreferences();
		Float freq = GameParameter.getLeFrequency();
		// Compares the milliseconds elapsed since the last popup against the frequency parameter;
		// the default of 0 makes a never-shown popup due as soon as the time since the epoch
		// exceeds that frequency.
		return System.currentTimeMillis()- pref.getLong("last_le_popup_shown", 0)> freq;	
	}
	
	public static void initializeSocial(UserDataWrapper userDataWrapper){
		// Profiles are rebuilt from scratch; when two profiles map to the same network, the later
		// one stays.
		socialProfiles.clear();
		if(userDataWrapper.userSocialProfiles!=null)
		for (SocialUser userSocialProfile : userDataWrapper.userSocialProfiles) {
			socialProfiles.put(SocialNetworkName.getSocialNetworkName(userSocialProfile.networkSource),userSocialProfile);
		}
		if(userDataWrapper.pendingUserRequests!=null)
		for (SocialUser otherUserProfile : userDataWrapper.pendingUserRequests) {
			socialPendingUserRequests.add(otherUserProfile);
		}
		 // Neighbour, pending-neighbour and gift data are handed to their own classes; afterwards
		 // a professor neighbour is added if one is not already there.
		 SocialNeighbor.init(userDataWrapper.userNeighbors);
		 PendingSocialNeighbor.init(userDataWrapper.pendingUserNeighbors);
		 PendingSocialGift.init(userDataWrapper.pendingSocialGifts);
		 if(!SocialMenu.hasProfessorAsNeighbor()){
			 SocialMenu.addProfessorAsNeighbor();
		 }
	 }
	
	public static void updateUserThemes(UserDataWrapper userDataWrapper){
		if(userDataWrapper.userThemes!=null){
			// Starts from the default theme; the last entry whose status is APPLIED replaces it,
			// and a theme is applied only when it exists and its images are present.
			Theme activeTheme=Theme.getTheme(ThemeAsset.defaultTheme);
			for (UserTheme userTheme : userDataWrapper.userThemes) {
				// Entries are overwritten by index and never removed, so a theme missing from a
				// later wrapper keeps its old status.
				userThemesMap.put(userTheme.themeIndex,userTheme.status);
				if(userTheme.status==Theme.ThemeStatus.APPLIED.ordinal())
					activeTheme=Theme.getTheme(userTheme.themeIndex);
			}
			if(activeTheme!=null && activeTheme.areThemeImagesAvailable())
				activeTheme.applyTheme();
		}
	}
	

	public static SocialUser getDefaultSocialProfile(){
		// Prefers the FACEBOOK profile, then KIWI; returns null when neither is linked.
		SocialUser socialProfile = socialProfiles.get(SocialNetworkName.FACEBOOK);
		if(socialProfile==null){
			socialProfile = socialProfiles.get(SocialNetworkName.KIWI);
		}
		return socialProfile;
	}
	
	public static boolean hasBoughtTheme(Theme theme) {
		Long status = userThemesMap.get(theme.themeIndex);
		// The Long status is unboxed and compared with int ordinals; a theme with no entry counts
		// as not bought.
		boolean hasBought =  (status!=null  && ( status==Theme.ThemeStatus.APPLIED.ordinal() || status==Theme.ThemeStatus.BOUGHT.ordinal()|| status==Theme.ThemeStatus.DEACTIVATED.ordinal()));
		return hasBought;
	}

	public static int getMaxGiftsToAccept(){
		return GameParameter.getMaxGiftsToCollect();
	}

	public static boolean hasBoughtActivation(String leActiveString) {
		// Maps the name to a numeric id and reports whether purchasedLeActives has an entry for
		// it.
		int leActiveId = LeActive.getActiveId(leActiveString);
		UserLeActive leActive = LeActive.purchasedLeActives.get(leActiveId);
		if(leActive!=null){
			return true;
		}
		return false;
	}
}
