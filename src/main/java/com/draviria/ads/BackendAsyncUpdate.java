/*
 * Keeps the device's ad-backend state in step with the server through a background download.
 * update() decides from the stored last update time and the configured interval whether a sync is
 * due, then hands this object to DownloadHelper, which calls back into request() or onFailure().
 * request() first makes sure a user id, creation time and shard exist, registering through
 * setUserInfo when any is missing or the GAID changed, and fetches game tag and dev id through
 * setGameInfoFromServer when either is missing. It then makes the diff call and applies the
 * returned MarketWrapper. The static updateInProgress flag keeps a second update from starting
 * while one runs, and appInitOnly, set by update(), goes into the diff URL and stops its response
 * from being applied.
 */
package com.draviria.ads;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.draviria.ads.backend.GameResponse;
import com.draviria.ads.backend.KiwiPromotion;
import com.draviria.ads.backend.SendInstalledAppData;
import com.draviria.ads.events.EventManager;
import com.draviria.ads.external.cedarsoftware.util.io.android.JsonReader;
import com.draviria.ads.service.InstallReferrerReceiver;

import java.net.URLEncoder;

public class BackendAsyncUpdate implements IAsyncDownload {

	private DownloadHelper downloadHelper;
	/**
	 * Static, so one flag covers every instance; request() sets it on entry and clears it at its
	 * end, and onFailure() clears it too.
	 */
	private static boolean updateInProgress;

	/**
	 * Per instance, so installed-app data goes out at most once for each BackendAsyncUpdate
	 * object.
	 */
	private boolean sentInstalledApps;
	private Context context;
	private Aggregator aggregator;
	/**
	 * Rewritten by update() before every sync; true means the last saved update time is still
	 * within the update interval.
	 */
	private boolean appInitOnly = false;

	public BackendAsyncUpdate(Context context, Aggregator aggregator,
			Handler handler) {
		this.downloadHelper = new DownloadHelper(handler);
		this.context = context;
		this.aggregator = aggregator;
	}

	private void syncData() {
		// The helper gets this object as its IAsyncDownload callback, so the actual work happens
		// in request().
		downloadHelper.asyncDownload(this);
	}

	@Override
	public void onFailure() {
		if (AdConfig.DEBUG)
			Log.d("BackendAsyncUpdate",
					"Failure in updating backend, setting updateInProgress as false");
		// Clearing the flag lets the next update() call start a new sync.
		updateInProgress = false;
	}

	@Override
	public void request() throws Exception {
		updateInProgress = true;

		// The change check runs before the GAID preferences are updated on the next line; that
		// order matters if the update stores the current GAID.
		boolean gaidChangedOnNewLaunch = GoogleUtility.isGaidChanged(context);
		GoogleUtility.updateGaidAndTargetingPreferences(context);

		// Any missing piece of user identity, or a changed GAID, forces a fresh registration, and
		// the stored installed-app data preferences are reset along with it.
		if (isNullOrEmpty(AdConfig.getUserId())
				|| isNullOrEmpty(AdConfig.CREATION_TIME)
				|| isNullOrEmpty(AdConfig.USER_SHARD)
				|| gaidChangedOnNewLaunch) {

			if (AdConfig.DEBUG)
				Log.d("BackendAsyncUpdate", "GAID is " + AdConfig.getGAID());
				
			// get User-Id from GoogleAdId and update preferences
			setUserInfo(AdConfig.getGAID());
			SendInstalledAppData.resetPreferencesForInstalledAppData();
		}
		// Game info is fetched only when the game tag or dev id is missing from preferences, and
		// after user info so the user id and shard are already in AdConfig.
		if(isNullOrEmpty(AdPreferences.getString("game_tag")) || isNullOrEmpty(AdPreferences.getString("dev_id_key"))){
			setGameInfoFromServer();
		}

		// The DiffCall.
		String gametag = Aggregator.getGametag();
		String devid = Aggregator.getDevId();
		String kiwi_user_id = Aggregator.getKiwiUserId();
		// Free-text device values are URL-encoded as UTF-8 because they may contain spaces or '&';
		// ids, versions and UTM values are appended unencoded.
		String app_name = URLEncoder.encode(
				Utility.getCurrentApplicationName(context), "utf-8");
		String app_version = Utility.getAppVersion(context);
		int os_id = Utility.getAndroidSdkVersion();
		String conn_details = URLEncoder.encode(
				Utility.getConnectionDetails(context), "utf-8");
		String manufacturer = URLEncoder.encode(
				Utility.getDeviceManufacturerDetails(), "utf-8");
		String device_model = URLEncoder.encode(Utility.getDeviceModel(),
				"utf-8");
		String carrier_name = URLEncoder.encode(
				Utility.getCarrierDetails(context), "utf-8");
		String payer_flag = "";
		String country = Utility.getCountryCode(context);
		int appMarketVersion = AdPreferences
				.getInt("market_version", 0);
		String ad_sdk_version = Utility.getAdAggregatorSdkVersion();
		String app_id = gametag;
		String package_name = Utility.getCurrentPkgName(context);
		String platform = "android";
		String mins = AdPreferences.getString("comma_separated_min_levels", "");
		int eligibilit = AdPreferences.getInt("user_eligibility", 0);
		String userlevs = AdPreferences.getString("user_levels");

		// The diff call needs both a game tag and a user id; without them only the log lines run
		// and the flag is cleared.
		if (gametag != null && AdConfig.getUserId() != null) {
			// The game tag follows DIFF_BASE_URL directly, so the base supplies the first query
			// key. With appInitOnly true, the server is told app_init_only=true.
			String url = AdConfig.DIFF_BASE_URL + gametag + "&user_id="
					+ AdConfig.getUserId() + "&gaid=" + AdConfig.getGAID()
					+ "&user_shard=" + AdConfig.USER_SHARD + "&last_version="
					+ appMarketVersion + "&app_init_only=" + appInitOnly
					+ "&creation_time=" + AdConfig.CREATION_TIME
					+ "&app_version=" + app_version + "&os_id=" + os_id
					+ "&conn_details=" + conn_details + "&manufacturer="
					+ manufacturer + "&device_model=" + device_model
					+ "&orientation="
					+ aggregator.getAppOrientationAtRuntime()
					+ "&carrier_name=" + carrier_name + "&payer_flag="
					+ payer_flag + "&level_xp=" + 0 + "&country=" + country
					+ "&is_first_time=false" + "&kiwi_user_id=" + kiwi_user_id
					+ "&dev_id=" + devid + "&app_name=" + app_name
					+ "&ad_sdk_version=" + ad_sdk_version + "&app_id="
					+ app_id + "&package_name=" + package_name + "&platform="
					+ platform + "&minLevels=" + mins + "&eligibility="
					+ eligibilit + "&userLevels=" + userlevs + "&utm_source="
					+ AdPreferences.getString("utm_source") + "&utm_campaign="
					+ AdPreferences.getString("utm_campaign") + "&utm_medium="
					+ AdPreferences.getString("utm_medium") + "&utm_content="
					+ AdPreferences.getString("utm_content") + "&utm_other="
					+ AdPreferences.getString("utm_other");

			Log.i("Adlooper", "Making diff call now");
			String diffCallJson = DownloadHelper.readFromUrl(url, gametag);

			if(AdConfig.DEBUG)
				System.out.println("the diff response is ------ " + diffCallJson);
			// When appInitOnly is true the response is still fetched but neither applied nor used
			// to move the last update time.
			if (diffCallJson != null && !appInitOnly) {
				MarketWrapper mWrapper = (MarketWrapper) JsonReader.toJava(
						diffCallJson, AdConfig.DEBUG);
				// The update time is saved in seconds and only after a wrapper was parsed and
				// applied. update() compares it with the interval: saved 1000 with an interval of
				// 600 makes later calls app-init-only until second 1600.
				if (mWrapper != null) {
					mWrapper.update();
					aggregator.onSyncComplete();
					// Save last update time.
					AdPreferences
							.setString(
									"last_update_time_key",
									String.valueOf(System.currentTimeMillis() / 1000));
				}

			}

			if (diffCallJson != null)
				Log.i("Adlooper",
						"Diff call completed successfully, sending Installed App data now");

			// The private sendInstalledApps is run by name through Utility.safeExecute, whether or
			// not the diff call returned data.
			Utility.safeExecute("sendInstalledApps", this, null, false);
		}

		Log.i("Adlooper", "User ID : " + AdConfig.getUserId());
		Log.i("Adlooper", "User Application ID : " + Aggregator.getGametag());
		Log.i("Adlooper", "Google Ad ID : " + AdConfig.getGAID());
		// Reached only on normal completion of request().
		updateInProgress = false;

	}

	/**
	 * Asks the game-info endpoint about this package and stores game_tag and dev_id only for the
	 * keys the response carries. Any exception is logged and swallowed, so request() goes on with
	 * whatever is already stored.
	 */
	private void setGameInfoFromServer() {
		String url = AdConfig.GAME_INFO_URL + Utility.getCurrentPkgName(context)
		+ "&user_id=" + AdConfig.getUserId()
		+ "&user_shard=" + AdConfig.USER_SHARD
		;
		
		try { 
			String gameInfoJson =  DownloadHelper.readFromUrl(url);
			GameResponse gameResponse = (GameResponse) JsonReader.toJava(
					gameInfoJson, AdConfig.DEBUG);
			if(gameResponse != null){
				if(gameResponse.getParameters().containsKey("game_tag")){
					String game_tag = (String) gameResponse.getParameters().get("game_tag");
					AdPreferences.setString("game_tag", game_tag);
				}
				if(gameResponse.getParameters().containsKey("dev_id")){
					String devId = (String) gameResponse.getParameters().get("dev_id");
					AdPreferences.setString("dev_id_key", devId);
				}
				
			}
		} catch (Exception e) { 
			if(AdConfig.DEBUG) e.printStackTrace();
			
			 EventManager.logExceptionEvent(e, false,0); 
		}

	}

	/**
	 * Registers the GAID with the server, sending the game tag, package and stored UTM values,
	 * plus the previous user id and creation time only when they are stored. Exceptions are logged
	 * and swallowed, leaving the stored identity as it was.
	 */
	public void setUserInfo(String advId) {
		try {
			String url = AdConfig.NEW_USER_URL;

			String utmSource = AdPreferences.getString("utm_source");
			String utmMedium = AdPreferences.getString("utm_medium");
			String utmCampaign = AdPreferences.getString("utm_campaign");
			String utmContent = AdPreferences.getString("utm_content");
			String utmOther = AdPreferences.getString("utm_other");
			String oldUserId = AdPreferences.getString("user_id");
			String oldUserIdParam="";							
			if (!isNullOrEmpty(oldUserId)) {
				oldUserIdParam="&user_id=" + oldUserId; // User ID Present
			}

			String originalCreationTime = AdPreferences.getString("creation_time_key");
			
			String creationTimeParam= "";
			if (!isNullOrEmpty(originalCreationTime)) {
				creationTimeParam = "&creation_time=" + originalCreationTime;
			}
			
			// A stored UTM source marks the UTM details as sent before the call, so the check
			// after the response skips resending them.
			if (!isNullOrEmpty(utmSource)){
				AdPreferences.setUpdateServerWithUtmDetails(true);
				if(AdConfig.DEBUG) Log.d("UpdateUtmSource", "utm source is updated before contacting server");
			}
			
			
			url += "gaid=" + advId 
					+"&app_id=" + AdPreferences
							.getString("game_tag") + "&package_name="
					+ Utility.getCurrentPkgName(context) + "&utm_source="
					+ utmSource + "&utm_campaign=" + utmCampaign + "&utm_medium="
					+ utmMedium + "&utm_content=" + utmContent + "&utm_other="
					+ utmOther
					+ creationTimeParam 
					+ oldUserIdParam;
			String json = DownloadHelper.readFromUrl(url, AdPreferences.getString("game_tag"));
			GameResponse gameResponse = (GameResponse) JsonReader.toJava(json,
					AdConfig.DEBUG);
			// A response without an itemId changes nothing. Creation time, kiwi user id and shard
			// are each written to both AdPreferences and AdConfig only when present.
			if (gameResponse != null && gameResponse.itemId != null) {

				if (gameResponse.getParameters().containsKey("creation_time")) {
					String creation_time = (String) gameResponse.getParameters()
							.get("creation_time");
					AdPreferences.setString("creation_time_key",
							creation_time);
					AdConfig.setCreationTime(creation_time);
				}

				if (gameResponse.getParameters().containsKey("kiwi_user_id")) {
					String kiwi_user_id = (String) gameResponse.getParameters()
							.get("kiwi_user_id");
					AdPreferences.setString("kiwi_user_id", kiwi_user_id);
					AdConfig.setKiwiUserId(kiwi_user_id);
				}

				if (gameResponse.getParameters().containsKey("user_shard")) {
					String user_shard = (String) gameResponse.getParameters()
							.get("user_shard");
					AdPreferences.setString("user_shard", user_shard);
					AdConfig.setShardId(user_shard);
				}
				if (AdConfig.DEBUG)
					Log.d("BackendAsyncUpdate",
							"user_id obtained from google ad id is "
									+ gameResponse.itemId);
				AdPreferences.setString("user_id", gameResponse.itemId);
				AdConfig.setUserId(gameResponse.itemId);
				
				// Runs only when the flag is still false, such as when no UTM source was stored
				// before the call, and a source is stored now.
				if(!(AdPreferences.getUpdateServerWithUtmDetails()) && AdPreferences.getString("utm_source") != null){
					InstallReferrerReceiver.updateServerWithUtmDetails(context);
				}
			}

		} catch (Exception e) {
			if (AdConfig.DEBUG)
				e.printStackTrace();
			 EventManager.logExceptionEvent(e, false,0);
		}
	}

	public void setGlobalUserId(String global_user_id, String username) {
	}

	/**
	 * Starts a sync unless one is running, or unless check is true and the last update is recent.
	 * With tstamp 1000, interval 600 and now 1500, appInitOnly is true: check=true skips the sync,
	 * check=false syncs in app-init-only mode. A missing timestamp counts as 0 and always gives a
	 * full sync.
	 */
	public void update(boolean check) {
		if (updateInProgress) {
			if (AdConfig.DEBUG)
				Log.d("BackendAsyncUpdate",
						"Update already in Progress, hence not updating Backend");
			return;
		}
		// Nothing happens until an AdPreferences instance exists.
		if ((AdPreferences.getInstance()) != null) {
			String tstampStr = (AdPreferences
					.getString("last_update_time_key"));
			long updateTimeIntervalInSec = AdPreferences
					.getUpdateTimeIntervalInSecs();

			long tstamp = 0;
			if (tstampStr != null)
				tstamp = Long.parseLong(tstampStr);

			appInitOnly = (tstamp != 0)
					&& ((tstamp + updateTimeIntervalInSec) >= (System
							.currentTimeMillis() / 1000));

			// Same as !(appInitOnly && check).
			if ((appInitOnly && check) == false) {
				// sync backend
				AdPreferences.setLong("last_app_init_time",
						System.currentTimeMillis());
				syncData();
			}
		}

	}

	private void sendInstalledApps() {
		if (!sentInstalledApps) {
			String level_init = AdPreferences
					.getString(AdConfig.SEND_INSTALLED_APPS_INTERVAL);
			// parseInt throws on a missing or non-numeric preference, which ends the call before
			// anything is sent.
			int init = Integer.parseInt(level_init);
			KiwiPromotion.sendInstalledApps(context, AdConfig.SERVER_BASE_URL,
					AdConfig.getUserId());

			// Set only after the send call returns, so an exception leaves it false for a later
			// attempt.
			sentInstalledApps = true; // Sent installed app on one run or one
										// launch of the game.
		}
	}

	/**
	 * True only for null or exactly ""; a string of spaces counts as non-empty.
	 */
	public static boolean isNullOrEmpty(String str) {
		if ((str == null) || ("").equals(str)) {
			return true;
		}
		return false;
	}
}
