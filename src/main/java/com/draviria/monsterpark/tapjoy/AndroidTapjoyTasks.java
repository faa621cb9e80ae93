/*
 * Carries out Tapjoy actions for the game: it reports a level milestone and opens offer walls
 * tagged with the player's identity and install-referral data. initializeValues reads the referral
 * fields, payer status and first-start flag once into instance fields, and later calls reuse them.
 * The offer-wall and feature-wall methods build a pipe-separated user ID from those fields, the
 * user's level and the advertising preferences. They then ask TapjoyConnect to show offers for one
 * currency.
 */
package com.draviria.monsterpark.tapjoy;

import com.draviria.events.EventManager;
import com.draviria.general.Config;
import com.draviria.general.GamePreference;
import com.draviria.monstercastle.Game;
import com.draviria.monstercastle.backend.ServerConfig;
import com.draviria.monstercastle.db.AssetHelper;
import com.draviria.monstercastle.db.GameParameter;
import com.draviria.monstercastle.db.user.ResourceType;
import com.draviria.monstercastle.db.user.UserResource;
import com.draviria.monstercastle.tapjoy.ITapjoyTasks;
import com.draviria.monstercastle.tapjoy.TapjoyConfig;
import com.draviria.monstercastle.user.User;
import com.draviria.util.UserPreference;
import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyFullScreenAdNotifier;

import java.util.Map;
import java.util.Random;

public class AndroidTapjoyTasks implements ITapjoyTasks {
	private TapjoyFullScreenAdNotifier tapjoyFeaturedAppNotifier;

	/**
	 * Cached referral values; initializeValues reloads all of these fields while utmSource is
	 * still null.
	 */
	String utmSource;
	String utmCampaign;
	String utmMedium;
	String utmContent;
	String payerFlag;
	boolean isFirstTime;
	
	public AndroidTapjoyTasks() {
		tapjoyFeaturedAppNotifier = new AndroidTapjoyFullScreenAdNotifier();
	}
	
	public boolean isTapjoyReferred() {
		String utmSource = GamePreference.getPreferences().getReferrerDetails("utm_source");
		// True only when the stored utm_source is exactly "tapjoy", with matching case.
		return (utmSource.equals("tapjoy"));
	}
	
	/**
	 * If no connect instance exists yet, asks the app to initialise Tapjoy and then fetches the
	 * instance again.
	 */
	private TapjoyConnect getTapjoyConnectInstance() {
		TapjoyConnect tapjoyConnectInstance = TapjoyConnect.getTapjoyConnectInstance();
		if (tapjoyConnectInstance == null) {
			Game.app.initTapjoy();
			tapjoyConnectInstance = TapjoyConnect.getTapjoyConnectInstance();
		}
		return tapjoyConnectInstance;
	}
	
	@Override
	public void notifyOnLevelChange(int gameLevel) {
		// Only the level equal to the configured PPA level reports the reach-level action and logs
		// the event; every other level does nothing.
		if (gameLevel == AssetHelper.getTapjoyPpaLevel()) {
			getTapjoyConnectInstance().actionComplete(TapjoyConfig.TJC_REACH_LEVEL_ACTION_ID);
			EventManager.logTapjoyEventNotification(TapjoyConfig.TAPJOY_LEVEL_UPDATE_EVENT, TapjoyConfig.TJC_REACH_LEVEL_ACTION_ID, gameLevel);
		}
	}

	public void initializeValues(){
	// Guarded on utmSource, so preferences are read on the first call only; if the stored
	// utm_source comes back null, the load repeats on the next call.
	if(utmSource == null){
		UserPreference pref = Game.app.getPreference();
		utmSource = pref.getReferrerDetails("utm_source");
		utmCampaign = pref.getReferrerDetails("utm_campaign");
		utmMedium = pref.getReferrerDetails("utm_medium");
		utmContent = pref.getReferrerDetails("utm_content");
		payerFlag = Config.getPayerStatus()+"";
		isFirstTime = Config.FIRST_TIME_APP_START;
		}
	}

	@Override
	public void displayTapjoyOfferWall(ResourceType resource, String devPayLoad) {
		initializeValues();
		UserPreference prefs =Game.app.getPreference();
		// Currency IDs are keyed first by server base URL and then by resource type, so the wall
		// matches the configured backend.
		String currencyId = TapjoyConfig.currencyMap.get(ServerConfig.SERVER_BASE_URL).get(resource);
		// The user ID is one pipe-joined string: user ID, level, payer flag, payload, first-start
		// flag, referral fields, advertising ID, limit-tracking flag and Play services version.
		TapjoyConnect.getTapjoyConnectInstance().setUserID(
				User.getUserId() + "|" +
						UserResource.get(ResourceType.LEVEL) + "|" +
						payerFlag + "|" +
						devPayLoad + "|" +
						isFirstTime + "|" +
						utmSource + "|" +
						utmCampaign + "|" +
						utmMedium + "|" +
						utmContent + "|" +
						utmContent + "|" +
						prefs.getADID()+ "|" +
						prefs.getIsLimitTrackingEnabled()+ "|"+
						prefs.getGooglePlayServicesVersion());
		TapjoyConnect.getTapjoyConnectInstance().showOffersWithCurrencyID(currencyId, false);
	}

	@Override
	public void displayTapjoyFeatureWall(String questId) {
		// The quest-triggered feature wall is skipped on the first app start; otherwise it opens
		// only for quest IDs listed in the game parameter.
		if(!Config.FIRST_TIME_APP_START){
			if(GameParameter.getQuestIdForTapjoyWall().contains(questId))
				displayTapjoyFeatureWall();
		}
	}

	@Override
	public void displayTapjoyFeatureWall() {
		initializeValues();
		Map<ResourceType, String> currencyMap = TapjoyConfig.currencyMap.get(ServerConfig.SERVER_BASE_URL);
		String[] currencyIds = currencyMap.values().toArray(new String[currencyMap.size()]);
		
		Random randomNumber = new Random();
		// Picks one currency of the current server at random; an empty map makes nextInt(0) throw
		// IllegalArgumentException.
		String currencyId = currencyIds[randomNumber.nextInt(currencyIds.length)];
		
		String source = "tapjoy_feature_wall";
		// The payload becomes "tapjoy_feature_wall|||", so it adds three empty pipe-separated
		// fields inside the user ID.
		String devPayLoad = source + "|||";
		TapjoyConnect tapjoyConnectInstance  = getTapjoyConnectInstance();
		UserPreference prefs =Game.app.getPreference();
		TapjoyConnect.getTapjoyConnectInstance().setUserID(
				User.getUserId() + "|" +
						UserResource.get(ResourceType.LEVEL) + "|" +
						payerFlag + "|" +
						devPayLoad + "|" +
						isFirstTime + "|" +
						utmSource + "|" +
						utmCampaign + "|" +
						utmMedium + "|" +
						utmContent + "|" +
						prefs.getADID()+ "|" +
						prefs.getIsLimitTrackingEnabled()+ "|"+
						prefs.getGooglePlayServicesVersion());
		tapjoyConnectInstance.showOffersWithCurrencyID(currencyId, false);
	}
}
