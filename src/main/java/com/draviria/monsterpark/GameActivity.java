/*
 * onCreate wires everything in a fixed order. Crash reporting and the exception handler come
 * first, then Gdx.app and the preference store, the assets folder, the user built from device and
 * referrer data, then analytics, social, billing and the ad library, and last the Game, which
 * initialize starts. The lifecycle callbacks forward to the ad library, the purchase client, the
 * social handler and the analytics tracker, and onDestroy stops the single worker thread. The
 * remaining methods serve the game: ads, scores, downloads through a service, network checks,
 * browser and email intents, error toasts and push registration.
 */
package com.draviria.monsterpark;

import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.crittercism.app.Crittercism;
import com.draviria.ads.Adlooper;
import com.draviria.backend.ServerSyncManager;
import com.draviria.billing.android.AndroidInAppPurchaseClient;
import com.draviria.crashreport.AndroidCustomLogger;
import com.draviria.crashreport.ICustomLogger;
import com.draviria.games.common.AndroidUserPreference;
import com.draviria.games.common.Util;
import com.draviria.general.ApplicationInterface;
import com.draviria.general.Config;
import com.draviria.general.GamePreference;
import com.draviria.monstercastle.Game;
import com.draviria.ads.backend.KiwiPromotion;
import com.draviria.monstercastle.backend.ServerConfig;
import com.draviria.monstercastle.db.GameParameter;
import com.draviria.monstercastle.tapjoy.TapjoyConfig;
import com.draviria.monstercastle.stage.UiStage;
import com.draviria.monstercastle.ui.OOMErrorPopup;
import com.draviria.monstercastle.ui.RateApplicationPopup;
import com.draviria.monstercastle.user.User;
import com.draviria.monsterpark.adnetwork.MPAndroidAnalyticsTracker;
import com.draviria.monsterpark.billing.ApplicationBillingManager;
import com.draviria.monsterpark.db.DynamicAssetsDbHelper;
import com.draviria.monsterpark.downloads.MCStorageManager;
import com.draviria.monsterpark.notifications.MCAndroidNotificationManager;
import com.draviria.monsterpark.tapjoy.AndroidTapjoyTasks;
import com.draviria.services.DownloadTask;
import com.draviria.social.INativeSocialHandler;
import com.draviria.social.android.AndroidSocialHandler;
import com.draviria.stub.games.GamesService;
import com.draviria.util.BuildEnvHelper;
import com.draviria.util.UserPreference;
import com.tapjoy.TapjoyConnect;

import org.acra.ACRA;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The start of the game: a libGDX Android activity that opens the database, builds the user and
 * the platform services, hands them to {@link Game} and runs it. It is the game's
 * {@link ApplicationInterface} and the host of the ad library.
 */
public class GameActivity extends AndroidApplication implements ApplicationInterface {

	/**
	 * Intent extra keys that a notification launch carries. readNotificationExtras copies them
	 * into Config.
	 */
	public static final String FROM_NOTIFICATION = "from_notification";
	public static final String NOTIFICATION_TITLE = "notificationTitle";
	public static final String NOTIFICATION_MESSAGE = "notificationMessage";
	public static final String NOTIFICATION_ID = "notificationId";
	/**
	 * Install-referrer keys. Only those with a stored value are copied into the user.
	 */
	private static final String[] REFERRER_KEYS = {"utm_source", "utm_campaign", "utm_medium", "utm_content", "utm_term"};
	private static final String ASSETS_FOLDER = "assets/";
	private static final String DOWNLOADS_FOLDER = "downloads/";
	private static final int PROFESSOR_ID = 1;
	private static final String INSTALLED_APPS_SENT = "installed_apps_sent_time";
	private static final String GCM_SENDER_KEY = "gcm_sender_id";

	/**
	 * Static so that isUserDataInitialized can be called without an activity. It holds the Game
	 * built by the latest onCreate.
	 */
	private static Game game;

	/**
	 * A single worker thread, so executeTask runs jobs one at a time in the order they were
	 * submitted, off the UI thread.
	 */
	private final ExecutorService executor = Executors.newSingleThreadExecutor();
	/**
	 * The origin for getElapsedTime. elapsedRealtime keeps counting through sleep and ignores
	 * wall-clock changes.
	 */
	private final long startTime = SystemClock.elapsedRealtime();
	/**
	 * Created in onCreate on the main thread and shared with analytics, billing and the purchase
	 * client.
	 */
	private Handler handler;
	private AndroidUserPreference preference;
	private BuildEnvHelper buildEnvHelper;
	private AndroidSocialHandler socialHandler;
	private MPAndroidAnalyticsTracker analyticsTracker;
	private Adlooper adlooper;
	private AndroidInAppPurchaseClient purchaseClient;
	/**
	 * Set by the game. showAd falls back to it when no y is given.
	 */
	private int userLevel;
	private int levelLimit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handler = new Handler();
		buildEnvHelper = new BuildEnvHelper(this);
		// The custom logger and ACRA both send crash reports to the same server endpoint.
		String loggerUrl = Config.getServerUrl() + "/mc/logger/log";
		AndroidCustomLogger.init(getApplication(), loggerUrl);
		ACRA.getConfig().setFormUri(loggerUrl);
		// Installed after the loggers are set up, with flags taken from the build environment.
		Thread.setDefaultUncaughtExceptionHandler(new MCExceptionHandler(true, buildEnvHelper.isEnvProduction()));
		// Reads the launch intent here. Later intents arrive through onNewIntent.
		readNotificationExtras(getIntent());

		// The user reads its stored id through the engine's preferences, which this activity serves.
		Gdx.app = this;
		preference = AndroidUserPreference.getInstance(true, this);
		AndroidUserPreference.initializeAdidData(this);
		User.userPreferences = preference;
		// The skins load before the park is built, and their theme paths need the assets folder.
		if (GamePreference.getPreferences().getString("download_path", "").equals(""))
			initializeAssetsFolder();
		// An empty map is passed when no referrer value is stored.
		HashMap<String, String> referrerDetails = new HashMap<String, String>();
		for (String key : REFERRER_KEYS) {
			String value = preference.getReferrerDetails(key);
			if (value != null)
				referrerDetails.put(key, value);
		}
		// The preference reads these back from the user, so the device's own values build it.
		User user = User.getUser(Util.getMailId(this), Util.getDeviceId(this), appVersion(), Build.VERSION.SDK_INT,
				getPackageName(), connectionDetails(), referrerDetails, Build.MANUFACTURER, Build.MODEL,
				((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperatorName(),
				Build.VERSION.RELEASE, Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));

		// The tracker is built first so its ad networks start early. The lifecycle callbacks below
		// drive it.
		analyticsTracker = new MPAndroidAnalyticsTracker(this, buildEnvHelper, handler);
		analyticsTracker.initializeAdNetworks();
		socialHandler = new AndroidSocialHandler(this);
		ApplicationBillingManager billingManager = ApplicationBillingManager.getInstance(this, handler);
		purchaseClient = new AndroidInAppPurchaseClient(this, handler);
		// The purchase client is attached before the billing manager reaches the Game.
		billingManager.setInAppPurchaseClient(purchaseClient);
		// The ad library takes Config.DEBUG as its debug flag, and its listener receives ad
		// events.
		adlooper = Adlooper.init(this, Config.DEBUG);
		adlooper.setAdLooperListener(new AdLooperEventListener());

		// The Game is built last, once Gdx.app, the user and every service exist. initialize then
		// starts the libGDX loop with the GL2.0 flag set.
		game = new Game(DynamicAssetsDbHelper.getHelper(this).getConnectionSource(), user, this,
				billingManager, new MCAndroidNotificationManager(this),
				new ServerSyncManager(), new AndroidTapjoyTasks(), analyticsTracker);
		initialize(game, true);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A notification tapped while the activity is running delivers its extras here instead of
		// through onCreate.
		readNotificationExtras(intent);
	}

	private String appVersion() {
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// The version is an empty string when the package info can't be read.
			return "";
		}
	}

	/** The kind of the active network ("WIFI", "MOBILE"), or "none". */
	private String connectionDetails() {
		NetworkInfo info = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return info == null ? "none" : info.getTypeName();
	}

	/** Copies the extras of a launch from a status-bar notification into Config. */
	private void readNotificationExtras(Intent intent) {
		if (intent != null && intent.getBooleanExtra(FROM_NOTIFICATION, false)) {
			Config.fromNotification = true;
			Config.notificationTitle = intent.getStringExtra(NOTIFICATION_TITLE);
			Config.notificationMessage = intent.getStringExtra(NOTIFICATION_MESSAGE);
			// If the id extra is missing, String.valueOf gives the text "null" instead of failing.
			Config.notificationId = String.valueOf(intent.getExtras().get(NOTIFICATION_ID));
		}
	}

	/** True once the game has built the user's park, so purchases can be credited. */
	public static boolean isUserDataInitialized() {
		return game != null && game.gameInitialized;
	}

	public static int getLauncherIcon() {
		return R.drawable.ic_launcher;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// onStart and onStop go to the ad library and the purchase client. onResume and onPause go
		// to the ad library and analytics, and onResume also goes to the social handler.
		adlooper.onStart();
		purchaseClient.onActivityStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		adlooper.onResume();
		socialHandler.onResume();
		analyticsTracker.onResumeEvents();
	}

	@Override
	protected void onPause() {
		super.onPause();
		adlooper.onPause();
		analyticsTracker.onPauseEvents();
	}

	@Override
	protected void onStop() {
		super.onStop();
		adlooper.onStop();
		purchaseClient.onActivityStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		adlooper.onDestroy();
		purchaseClient.onActivityDestroy();
		analyticsTracker.onDestroyEvents();
		// shutdown lets queued jobs finish but takes no new ones. Calling executeTask after this
		// throws RejectedExecutionException.
		executor.shutdown();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every activity result is passed to both the social handler and the ad library.
		socialHandler.onActivityResult(requestCode, resultCode, data);
		adlooper.onAdActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		adlooper.onOrientationChange();
	}

	public int getUserLevel() {
		return userLevel;
	}

	public void setUserLevel(int playerLevel) {
		userLevel = playerLevel;
	}

	public void closeAd() {
		adlooper.closeAd();
	}

	public void showAd(String adNetwork, String adUnitId, Integer y) {
		// A null y falls back to the stored user level, so at level 12 the ad library receives 12.
		adlooper.showAd(adNetwork, y == null ? userLevel : y);
	}

	public INativeSocialHandler getSocialHandler() {
		return socialHandler;
	}

	public void executeTask(Runnable runnable) {
		// Jobs run on the single worker thread in submission order.
		executor.execute(runnable);
	}

	public Object getContextObject() {
		return this;
	}

	/** The ad library may take BACK to close an ad; then the game leaves it alone. */
	public boolean onKeyDown() {
		return adlooper.onBackPressed();
	}

	public void updateLeaderBoard(String boardId, long score, Object troop) {
		GamesService.submitScore(boardId, score);
	}

	public void updateAchievement(String achievementId, float progress, Object troop) {
		GamesService.updateProgress(achievementId, progress);
	}

	public void showAchievementsOverlay() {
		GamesService.showAchievementsOverlay();
	}

	/** The game's out-of-memory popup, whose exit kills the game; before the UI exists, a message and exit. */
	public void showOOMError() {
		// Without a UI stage there is nowhere to show the popup, so a toast is shown and the game
		// closes.
		if (UiStage.uiStage == null) {
			showError("Out of memory", "The game ran out of memory and has to close.", true);
			return;
		}
		// The popup is created through postRunnable, so it is built on the render thread that owns
		// the UI actors.
		postRunnable(new Runnable() {
			public void run() {
				OOMErrorPopup.getInstance(UiStage.uiStage);
			}
		});
	}

	public void killGame() {
		finish();
		// finish alone can leave the process alive, and killProcess ends it at once.
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/** Queues the download of an art file with the download service; the storage service stores it. */
	public void downloadAssets(int downloadId, String subFolderName, String finalFileName, String urlTail, int priority) {
		// The file downloads to a .tmp name inside the target folder. The service also gets the
		// final name, a backup URL with the same tail and the storage manager class that handles
		// the result.
		String downloadPath = Config.APP_DOWNLOAD_DIR + subFolderName;
		startService(new DownloadTask(this, downloadId, Config.ASSET_SERVER_URL + urlTail,
				Config.ASSET_BACKUP_SERVER_URL + urlTail, urlTail, downloadPath + File.separator + finalFileName + ".tmp",
				downloadPath, finalFileName, false, priority, MCStorageManager.class));
	}

	public boolean isNetworkConnected() {
		ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// A network that exists but is not connected counts as offline.
		return info != null && info.isConnected();
	}

	public boolean retryNetworkConnection() {
		boolean connected = isNetworkConnected();
		// Server sync resumes only when the device is connected and a sync manager exists.
		if (connected && Game.serverSyncManager != null)
			Game.serverSyncManager.resume(true);
		return connected;
	}

	/** Sends the installed packages at most once per the market's interval, when the market enables it. */
	public void sendInstalledApps() {
		long now = System.currentTimeMillis();
		// The time is stored as text, and a missing value reads as 0, so the first call sends if
		// the flag is enabled.
		long lastSent = Long.parseLong(preference.getString(INSTALLED_APPS_SENT, "0"));
		// The interval is in seconds. With 86400 and a last send 3600 seconds ago, the call
		// returns without sending.
		if (!GameParameter.getInstalledAppsEnabledFlag() || now - lastSent < GameParameter.getInstalledAppsInterval() * 1000L)
			return;
		// The time is saved before the send starts, so a failed send still waits a full interval.
		preference.put(INSTALLED_APPS_SENT, String.valueOf(now));
		// The send runs on the worker thread, away from the UI thread.
		executeTask(new Runnable() {
			public void run() {
				KiwiPromotion.sendInstalledApps(GameActivity.this, ServerConfig.SERVER_BASE_URL, User.getUserId());
			}
		});
	}

	public void showFiveStarPopup(int level) {
		// The rate popup opens only when RateApplicationPopup says it should.
		if (RateApplicationPopup.toShowRateAppPopup())
			RateApplicationPopup.getInstance(UiStage.getInstance());
	}

	public String getBuildID() {
		return preference.getAppVersion();
	}

	/** The installed build is the one the market data is served for. */
	public boolean checkApplicationVersion() {
		return true;
	}

	public long getElapsedTime() {
		// Milliseconds since this activity was constructed.
		return SystemClock.elapsedRealtime() - startTime;
	}

	public String getExternalStorage() {
		return getExternalFilesDir(null).getAbsolutePath() + File.separator;
	}

	public void initTapjoy() {
		// The config and map are set from the build environment before connecting with their app
		// id and key.
		TapjoyConfig.initalizeConfig(buildEnvHelper);
		TapjoyConfig.initializeMap(buildEnvHelper);
		TapjoyConnect.requestTapjoyConnect(this, TapjoyConfig.APP_ID, TapjoyConfig.APP_SECRET_KEY);
	}

	public String getRelativePath() {
		return Config.APP_ROOT_DIR;
	}

	public long getNativeSize() {
		return Debug.getNativeHeapAllocatedSize();
	}

	public boolean shouldPlayMusic() {
		// Game music plays only when no other app is already playing music.
		return !((android.media.AudioManager) getSystemService(Context.AUDIO_SERVICE)).isMusicActive();
	}

	public UserPreference getPreference() {
		return preference;
	}

	public void exitGame() {
		finish();
	}

	public String getGoogleAdId() {
		return preference.getADID();
	}

	public void registerToC2DM() {
		registerToGCM();
	}

	/** The game runs: the ad library, built in onCreate in the game's debug mode, already follows the activity's lifecycle. */
	public void initializeGame(Game game) {
	}

	public void displayMessage(final String msg) {
		runOnUiThread(new Runnable() {
			public void run() {
				// Toasts must be made on the UI thread, so the toast is posted there.
				Toast.makeText(GameActivity.this, msg, Toast.LENGTH_LONG).show();
			}
		});
	}

	public void downloadFbPics(int featuredItemId, String requestUri, String userId, int creditsPack2BuyId) {
	}

	public void showError() {
		showError("Connection error", "The game could not reach its server.", true);
	}

	public void setLevelLimit(int levelLimit) {
		this.levelLimit = levelLimit;
	}

	public int getLevelLimit() {
		return levelLimit;
	}

	public void showXpromoAd(int index) {
		adlooper.showXpromoAd(index);
	}

	public void hideXpromoAd() {
		adlooper.closeAd();
	}

	/** Records where the game keeps its files and its downloaded art. */
	public void initializeAssetsFolder() {
		// For example, <external>/ gives a root of <external>/assets/ and a download folder of
		// <external>/assets/downloads/.
		String root = getExternalStorage() + ASSETS_FOLDER;
		// mkdirs also creates the root folder.
		new File(root + DOWNLOADS_FOLDER).mkdirs();
		Config.APP_ROOT_DIR = root;
		Config.APP_DOWNLOAD_DIR = root + DOWNLOADS_FOLDER;
		Preferences prefs = GamePreference.getPreferences();
		prefs.putString("app_root_path", Config.APP_ROOT_DIR);
		prefs.putString("download_path", Config.APP_DOWNLOAD_DIR);
		// The paths are flushed to storage, so later onCreate runs find download_path set and skip
		// this setup.
		prefs.flush();
	}

	public int getProfessorId() {
		return PROFESSOR_ID;
	}

	public void afterInitialize() {
		registerToGCM();
	}

	public void initDb() {
		DynamicAssetsDbHelper.getHelper(this);
	}

	public void setCrittercismMetadata(String key, String value, String refreser) {
		Crittercism.leaveBreadcrumb(key + "=" + value);
	}

	public void launchPackage(String packageName) {
		Intent intent = getPackageManager().getLaunchIntentForPackage(packageName);
		// If the package is not installed, the intent opens its store page instead.
		if (intent == null)
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
		startActivitySafely(intent);
	}

	public boolean openDefaultEmailinBrowser(String[] to, String[] cc, String[] bcc, String subject, String body) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		// The message/rfc822 type limits the chooser to apps that handle email.
		intent.setType("message/rfc822");
		intent.putExtra(Intent.EXTRA_EMAIL, to);
		intent.putExtra(Intent.EXTRA_CC, cc);
		intent.putExtra(Intent.EXTRA_BCC, bcc);
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, body);
		// Returns false when no app can handle the chooser.
		return startActivitySafely(Intent.createChooser(intent, subject));
	}

	public void openURLinBrowser(String urlLink) {
		startActivitySafely(new Intent(Intent.ACTION_VIEW, Uri.parse(urlLink)));
	}

	private boolean startActivitySafely(Intent intent) {
		try {
			startActivity(intent);
			return true;
		} catch (ActivityNotFoundException e) {
			// When no app handles the intent, this returns false instead of crashing.
			return false;
		}
	}

	public void showError(final String error, final String message, final boolean kill) {
		runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(GameActivity.this, error + ": " + message, Toast.LENGTH_LONG).show();
				// With kill set, the activity finishes right after the toast is posted.
				if (kill)
					exitGame();
			}
		});
	}

	public ICustomLogger getCustomLogger() {
		return AndroidCustomLogger.getInstance();
	}

	public void registerToGCM() {
		// Sends the C2DM/GCM registration intent to the Google services package.
		Intent intent = new Intent("com.google.android.c2dm.intent.REGISTER");
		intent.setPackage("com.google.android.gsf");
		// The app extra is a PendingIntent that tells the registration service which package is
		// asking. FLAG_IMMUTABLE is required for PendingIntents on newer Android versions.
		intent.putExtra("app", PendingIntent.getBroadcast(this, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
		// The sender id comes from the build environment's properties.
		intent.putExtra("sender", buildEnvHelper.getProperty(GCM_SENDER_KEY));
		startService(intent);
	}
}
