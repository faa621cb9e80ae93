/*
 * Loads the game's market and user data from diff text, taken either from a bundled JSON file or
 * from a server response, and applies it to the local ORMLite database. updateMarket drives the
 * whole sequence: set up networking, make sure a user id exists, fetch the diff, apply market
 * chunks, create missing tables, possibly fetch an older diff for them, then apply user chunks and
 * finish download bookkeeping. The loaded flags and mWrapper written along the way feed
 * getProgress. The static marketversion is both the version requested from the server and the
 * version replaced when a newer market chunk arrives.
 */
package com.draviria.monstercastle.db;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.draviria.ads.external.cedarsoftware.util.io.android.JsonReader;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.table.TableUtils;
import com.draviria.backend.ConnectionErrorType;
import com.draviria.crashreport.DiffDataSender;
import com.draviria.db.PlanPurchaseTransaction;
import com.draviria.general.Config;
import com.draviria.general.GamePreference;
import com.draviria.monstercastle.Game;
import com.draviria.monstercastle.backend.ServerConfig;
import com.draviria.monstercastle.backend.Utility;
import com.draviria.monstercastle.db.user.CollectorEdition;
import com.draviria.monstercastle.db.user.ResourceType;
import com.draviria.monstercastle.db.user.UserDownloads;
import com.draviria.monstercastle.db.user.UserResource;
import com.draviria.monstercastle.slots.SlotRoomParameter;
import com.draviria.monstercastle.slots.SpinnerParameter;
import com.draviria.monstercastle.stage.UiStage;
import com.draviria.monstercastle.user.User;
import com.draviria.util.UserPreference;
import com.draviria.util.Utilities;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.UnknownHostException;
import java.sql.SQLException;

public class DatabaseLoader {
	private static final String MARKET_FILE = "data/market_db.json";
	private static final String TAG = DatabaseLoader.class.getSimpleName();
	
	/**
	 * Static, so it is shared by every loader. updateMarket seeds it from MarketVersion, and
	 * updateMarketData overwrites it when a chunk with a different version is applied, so later
	 * steps compare against the newest version.
	 */
	public static long marketversion = 0;
	
	public UserDataWrapper userData = null;
	/**
	 * Assigned only when a market chunk carries a version different from the current one; it stays
	 * null when the received version matches, which getProgress reports as 100.
	 */
	public MarketWrapper mWrapper = null;
	
	/**
	 * Both flags are set only inside updateMarketData and updateUserData. If parsing fails, or
	 * updateMarket returns early, they stay false.
	 */
	private boolean loadedMarketData = false;
	private boolean loadedUserData = false;
	
	/**
	 * Even though we have two database stores, both need to complete in order to be counted as done.
	 * Give what % of the update is complete.
	 */
	public int getProgress() {
		int mProgress = 0;
		
		// No market data yet gives 0, and market data without a new wrapper gives 100. Otherwise
		// the wrapper's own progress is used, halved until user data is loaded: a wrapper at 80
		// reads 40 before user data arrives and 80 after.
		mProgress = !loadedMarketData ? 0 : 
					mWrapper == null ? 100 : !loadedUserData ? mWrapper.getProgress() / 2 : mWrapper.getProgress();
		
		return mProgress;		
	}
				
	public static String readTextFile(InputStream is)
	{
		ByteArrayOutputStream byteCached = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int n = 0;
		
		try {
			// Reads in 1 KB chunks until read returns -1. On an IOException the bytes read so far
			// are returned and the stream is not closed. toString decodes with the platform
			// default charset.
			while (-1 != (n = is.read(buffer))) {
				byteCached.write(buffer, 0, n);
			}
			byteCached.close();
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return byteCached.toString();
	}
	
	public void updateMarket(User user) {
		updateMarket(user, Config.USE_NEIGHBOR_URL);
	}
	
	public void updateMarket(User user, boolean useNeighborURL) {
		FileHandle mFile = Gdx.files.internal(MARKET_FILE);
		marketversion = MarketVersion.getVersion();
		String diffData = null;
		InputStream is = null;
		Utilities.initNetworkConfig(Game.networkMonitor, 30, 2, ServerConfig.BATCHING_ENABLED, ServerConfig.BATCH_REQUESTS_URL);
		// Local-file mode reads the bundled diff and skips the user id check, the server fetch and
		// the library setup.
		if(ServerConfig.UPDATE_FROM_LOCAL_FILE) {
			is = mFile.read();
			diffData = readTextFile(is);
		} else {
			// this id is treated as unset so that a new one is fetched
			if (user.id != null &&  "4221".equals(user.id) ) {
				user.id = null;
			}
			// A missing id is requested from the server. An existing id clears the first-time flag
			// that getDiff sends as is_first_time.
			if(user.id == null) {
				user.getUserIdFromServer();
			}else {
				Config.FIRST_TIME_APP_START = false;
			}
			
			Gdx.app.log(TAG, "got user id from server" + user.id);
			// Without an id nothing is applied, so both loaded flags stay false and progress stays
			// 0.
			if(user.id == null) {
				return;
			}
			
			diffData = getDiff(user, marketversion, useNeighborURL);
			if(diffData == null)  {
				return;
			}
			Game.initializeKiwiLibrary();
		}
		Utilities.initNetworkConfig(Game.networkMonitor, 3000, 10, ServerConfig.BATCHING_ENABLED, ServerConfig.BATCH_REQUESTS_URL);
		// The diff holds several chunks. Each update method checks every chunk and acts only on
		// those containing its wrapper's class name.
		String[] diffDataset = diffData.split(ServerConfig.DIFF_DATA_DELIMITER);
		for(String diff : diffDataset) {
			// In neighbor mode market chunks are never applied, and the migration and download
			// steps below are skipped too, so only user data changes.
			if(useNeighborURL) {
				continue;
			}
			updateMarketData(diff);
		}
		
		// This must run after the market pass: updateMarketData may have raised marketversion, and
		// the migration check compares against that new value.
		if(!useNeighborURL) {
			// run migrations.
			long migratingVersion = 0;
			
			try {
				migratingVersion = runMigrations(marketversion);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// An older diff is fetched only when a table was just created at a version below the
			// current market version. For example, with marketversion 1360000000 and an empty
			// CollectorEdition table, migratingVersion is 1358493615. The diff from that version
			// is then fetched, and only its market chunks are applied, through
			// updateMigratoryData.
			if(migratingVersion > 0 && migratingVersion < marketversion) {
				Gdx.app.log("UserQuest", "migrating from version" + migratingVersion);
				diffData =  getDiff(user, migratingVersion);
				if(diffData == null)  {
					return;
				}
				String[] mdiffDataset = diffData.split(ServerConfig.DIFF_DATA_DELIMITER);
				for(String diff : mdiffDataset) {
					updateMigratoryData(diff);
				}
			}
		}
		
		// User data is applied last, in both modes, from the first diff rather than the migration
		// diff.
		for(String diff : diffDataset) {
			updateUserData(diff);
		}
		
		if(!useNeighborURL) {
			AssetHelper.initializeCrossPromo();
			
			if(ServerConfig.COPY_DATABASE) {
				UserDownloads.populatePendingDownloadsDB();
				//Copy database is required only for android build
				if(Gdx.app.getType().equals(Application.ApplicationType.Android))
					Utility.copyDataBaseDBToSDCard();
			}
			GamePreference.getPreferences().putLong("PendingDownloadsCorrectionStatus", 0);
			if(GamePreference.getPreferences().getLong("PendingDownloadsCorrectionStatus", 0) == 0) {
				UserDownloads.correctPendingDownloads();
				GamePreference.getPreferences().putLong("PendingDownloadsCorrectionStatus", 1);
			}
		}		
	}
	
	private String getDiff(User user, long marketversion) {
		// Used for the migration fetch, so it always goes to the main server URL.
		return getDiff(user, marketversion, false);
	}
	
	private String getDiff(User user, long marketversion, boolean useNeighborURL) {
		String diffData;
		String url = null;
		
		if(useNeighborURL) {
			// The neighbor request sends the viewed user as user_id and the local player's id from
			// User.getUserId as friend_id.
			url = ServerConfig.NEIGHBOR_DIFF_URL + "user_id=" + user.id
					+ "&version=" + marketversion + "&friend_id=" + User.getUserId();
		} else {
			GamePreference gamePref = GamePreference.getPreferences();
			UserPreference pref = Game.app.getPreference();
			String creationTime = User.getStringFromPreferences("mocCreationTime");
			int payerFlag = Config.getPayerStatus();
			String utmSource = pref.getReferrerDetails("utm_source");
			String utmCampaign = pref.getReferrerDetails("utm_campaign");
			String utmMedium = pref.getReferrerDetails("utm_medium");
			String utmContent = pref.getReferrerDetails("utm_content");
			String connDetails=gamePref.getConnectionDetails();
			String manufacturer=gamePref.getDeviceManufacturer();
			String deviceModel=gamePref.getDeviceModel();
			String carrierName=gamePref.getCarrierName();
			String countryName=User.getUser().getUserLocation();
			String potHacker = gamePref.getString(com.draviria.util.Config.POTENTIAL_HACKER);
			Game.app.setCrittercismMetadata(user.id, deviceModel,user.email);
			Game.app.registerToGCM();
			// Free-text values are passed through encodeForURL; ids, flags and numbers are
			// appended as they are.
			url =ServerConfig.SERVER_BASE_URL + "/diff?user_id=" + user.id
					+ "&version=" + marketversion + "&is_first_time=" + Config.FIRST_TIME_APP_START + "&creation_time=" + creationTime
					+ "&utm_source=" + Utilities.encodeForURL(utmSource)
					+ "&utm_campaign=" + Utilities.encodeForURL(utmCampaign)
				
					+ "&utm_medium=" + Utilities.encodeForURL(utmMedium)
					+ "&utm_content=" + Utilities.encodeForURL(utmContent)
					
					+ "&app_version=" + user.appVersion
					+ "&device_id=" + user.deviceId
					+ "&os_id=" + user.sdkVersion+"&conn_details="+Utilities.encodeForURL(connDetails)+"&manufacturer="+Utilities.encodeForURL(manufacturer)+"&device_model="+Utilities.encodeForURL(deviceModel)
					+"&carrier_name="+Utilities.encodeForURL(carrierName)+"&payer_flag=" + payerFlag+"&level_xp="+UserResource.get(ResourceType.LEVEL)+ "&country="+Utilities.encodeForURL(countryName)
					+"&android_id="+ user.androidID
					+ "&version_code=" + user.appVersion
					+"&potential_hacker=" + potHacker + "&google_ad_id=" +Game.app.getGoogleAdId()+ "&adid=" +Game.app.getPreference().getADID()+
					"&is_limit_track_enabled="+Game.app.getPreference().getIsLimitTrackingEnabled() + "&play_services_version="+Game.app.getPreference().getGooglePlayServicesVersion();
			
			System.out.println("robin:: diff url: "+url);
		}
			
		try {
			diffData =com.draviria.backend.Utility.readFromUrl(url, null);
			// A null response is turned into FileNotFoundException so that it reaches the same
			// handler as other read failures.
			if(diffData==null)
				throw new FileNotFoundException();
			
			Gdx.app.log(TAG, "got data" + diffData);
			// Only a successful main-server fetch resumes the server sync manager, and it may also
			// write the diff into the bundled market file.
			if(!useNeighborURL) {
				if(ServerConfig.UPDATE_LOCAL_DB_FILE_FROM_SERVER) {
					FileWriter filewriter = new FileWriter("../moc-android/assets/" + MARKET_FILE);
					filewriter.write(diffData);
					filewriter.close();
				}
				
				Game.serverSyncManager.resume(true);
			}
		} catch (OutOfMemoryError  e) {
			Runtime runtime = Runtime.getRuntime();
			long totalMemory = runtime.totalMemory();
			e.printStackTrace();
			Gdx.app.log("OOM", "OOM : total runtime memory in bytes: " + totalMemory);
			UiStage.showOOMErrorPopup();
			diffData = null;
		} 
		catch (FileNotFoundException e) {
			e.printStackTrace();
			// Whether a popup appears depends on the static Config flag, not on the useNeighborURL
			// argument; every read failure returns null.
			if(Config.USE_NEIGHBOR_URL) {
				UiStage.showConnectionErrorPopup(ConnectionErrorType.SERVER_IMPROPER_RESPONSE);
			}
			return null;
		} 
		catch (UnknownHostException e) {
			if(Config.USE_NEIGHBOR_URL) {
				UiStage.showConnectionErrorPopup(ConnectionErrorType.SERVER_IMPROPER_RESPONSE);
			}
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			if(Config.USE_NEIGHBOR_URL) {
				UiStage.showConnectionErrorPopup(ConnectionErrorType.SERVER_IMPROPER_RESPONSE);
			}
			return null;
		}
		return diffData;
	}
	
	private long runMigrations(long marketVersion) {
		// Starts at the current version so the smallest version among newly created tables wins.
		// Tables that already hold rows contribute 0 and are ignored. For example, creating
		// SlotRoomParameter (1353488042) and LeActive (1355206109) gives 1353488042.
		long newVersion = marketVersion;
		long tmpVersion = 0;
		tmpVersion = createTableForClass(SlotRoomParameter.class, 1, 1353488042);
		if(tmpVersion != 0) {
			newVersion = Math.min(newVersion, tmpVersion);
		}
		
		tmpVersion = createTableForClass(SpinnerParameter.class, 1, 1353488042);
		if(tmpVersion != 0) {
			newVersion = Math.min(newVersion, tmpVersion);
		}
		
		tmpVersion = createTableForClass(LeActive.class, 1, 1355206109);
		if(tmpVersion != 0) {
			newVersion = Math.min(newVersion, tmpVersion);
		}
		
		tmpVersion = createTableForClass(CollectorEdition.class, 1, 1358493615);
		if(tmpVersion != 0) {
			newVersion = Math.min(newVersion, tmpVersion);
		}
		
		// recreates the purchase transaction table when the column is missing
		if(!columnExists(PlanPurchaseTransaction.class, false, "is_consumed")) {
		}
		
		Gdx.app.log("UserQuest", "market version is " + newVersion + "===" + marketVersion);
		if(newVersion == 0) {
			newVersion = marketVersion;
		}
		return newVersion;
	}
	
	private void migrateLovePotionPlans() {
		Plan plan = DbObjectCache.getInstance(Plan.class, 24);
		if(plan == null) {
			MarketWrapper mw = null;
			mw = (MarketWrapper)JsonReader.toJava(readTextFile(Gdx.files.internal("data/plan.json").read()), false);
			mw.updatePlans();
		}
	}
	
	/**
	 * Probes the column by querying rows where it equals val. Any SQLException is taken to mean
	 * the column is missing: the table is then dropped and recreated empty, losing its rows, and
	 * false is returned even if recreation fails.
	 */
	private <T,R> boolean columnExists(Class<T> clazz, R val, String columnName) {
		boolean exists = true;
		Dao<T, R> dao = DbObjectCache.getDao(clazz, val);
		try {
			QueryBuilder<T, R> qb = dao.queryBuilder();
			Where<T, R> w = qb.where();
			w.eq(columnName, val);
			qb.query();
		} catch (SQLException e) {
			// query failed. worst case lets re-create the table.
			exists = false;
			try {
				TableUtils.dropTable(AssetHelper.getConnectionSource(), clazz, true);
				TableUtils.createTable(AssetHelper.getConnectionSource(), clazz);
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
		}
			
		return exists;
	}
	
	/**
	 * Returns versionNumber when the table was empty or could not be counted and creation then
	 * succeeded. Returns 0 when the table already has rows or creation fails. An existing but
	 * empty table is also reported as new, which can trigger a migration fetch.
	 */
	private <T, R> long createTableForClass(Class<T> clazz, R val, int versionNumber) {
		long result = 0;
		Dao<T, R> dao = DbObjectCache.getDao(clazz, val);
		try {
			Gdx.app.log("DB", "count of" + clazz +  "---" + dao.countOf());
			if(dao.countOf() == 0) {
				// we should create this table.
				try {
					TableUtils.createTableIfNotExists(AssetHelper.getConnectionSource(), clazz);
					result = versionNumber;
				} catch (SQLException e) {
					e.printStackTrace();
				} 
			}
		} catch (SQLException e) {
			e.printStackTrace();
			
			try {
				TableUtils.createTableIfNotExists(AssetHelper.getConnectionSource(), clazz);
				result = versionNumber;
			} catch (SQLException e2) {
			} 
		}
		
		return result;
	}
	
	private void updateUserData(String diff) {
		// JsonReader builds the object from the type named in the JSON, so the class-name check
		// also picks which chunk is parsed as a user wrapper. The raw chunk is kept on User before
		// parsing.
		if(diff.contains(UserDataWrapper.class.getName())) {
			User.jsonDiffData = diff;
			userData = (UserDataWrapper)JsonReader.toJava(diff, Config.DEBUG);
			//send diffdata to server if flag is true
			try {
				if(userData.userRequestLog.sendDiffDataToServer()) {
					DiffDataSender.sendDiffDataToServer(ServerConfig.DIFF_LOGGER_URL);
				}
				} catch (Exception e) {
			}
			// The flag is set before update runs, so progress counts user data as loaded even if
			// update throws.
			loadedUserData = true;
			System.out.println("robin:: diff===> "+diff);
			System.out.println("robin:: userData===> "+userData);
			userData.update();
		}
	}
	
	private void updateMarketData(String diff) {
		 if(diff.contains(MarketWrapper.class.getName())) {
			try {
				// This local variable hides the field; the field is assigned only when the version
				// differs.
				MarketWrapper mWrapper = (MarketWrapper)JsonReader.toJava(diff, Config.DEBUG);
				if(mWrapper != null) {
					
					// A chunk at the current version is only marked loaded. A new version is
					// applied first, then stored both through MarketVersion and in the static
					// field.
					if(mWrapper.version != marketversion) {
						this.mWrapper = mWrapper;
						loadedMarketData = true;
						 mWrapper.update();
						 MarketVersion.updateVersion(mWrapper.version);
						 marketversion = mWrapper.version;
					} else {
						loadedMarketData = true;
					}
				}
			} 
			catch (OutOfMemoryError  e) {
				Runtime runtime = Runtime.getRuntime();
				long totalMemory = runtime.totalMemory();
				e.printStackTrace();
				Gdx.app.log("OOM", "OOM : total runtime memory in bytes: " + totalMemory);
				UiStage.showOOMErrorPopup();
				return;
			} 
			catch (Exception e) {
				return;
			}
		}
	}
	
	private void updateMigratoryData(String diff) {
		if(diff.contains(MarketWrapper.class.getName())) {
			// Migration chunks skip the version comparison and call updateMigratingData instead of
			// update.
			MarketWrapper mWrapper = (MarketWrapper)JsonReader.toJava(diff, Config.DEBUG);
			if(mWrapper != null) {
				 mWrapper.updateMigratingData();
			}
		}
	}
	
	private static void showAlertDialog()
	{
		Game game = (Game)Gdx.input.getInputProcessor();

		Game.app.showError();
	}
}
