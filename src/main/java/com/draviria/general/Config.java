/*
 * Holds process-wide mutable statics that the rest of the game reads and writes directly. The
 * server-derived addresses are computed by applyServerSetting, once when the class loads and again
 * from initialize(). initialize() also derives RATIO_Y from the real screen height, so it belongs
 * after the graphics backend exists. The make16bit and disableSound checks only ever switch their
 * flag off, so calling them in any order gives the same result. getPayerStatus caches the payer
 * flag from the user's preferences the first time the user is available.
 */
package com.draviria.general;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.draviria.games.common.AndroidConfig;
import com.draviria.monstercastle.actors.MonsterType;
import com.draviria.monstercastle.user.User;

/**
 * The game's settings: screen and popup sizes, colours, zoom limits, default timings, debug and
 * state flags, and the web addresses the game opens. Every server address is built from one
 * setting, the system property {@link #SERVER_PROPERTY}, so runs and tests point at this machine.
 */
public class Config {

	/** System property naming the game server (and the asset, event and web links under it). */
	public static final String SERVER_PROPERTY = "monsterpark.server";
	/**
	 * Used when SERVER_PROPERTY is unset, so with no setting every address points at port 8080 of
	 * this machine.
	 */
	public static final String DEFAULT_SERVER_URL = "http://127.0.0.1:8080";
	/** System property that turns on the debug paths (DEBUG). */
	public static final String DEBUG_PROPERTY = "monsterpark.debug";

	/** The server's base address, read from SERVER_PROPERTY on every call, without a trailing slash. */
	public static String getServerUrl() {
		String url = System.getProperty(SERVER_PROPERTY, DEFAULT_SERVER_URL).trim();
		while (url.endsWith("/")) {
			url = url.substring(0, url.length() - 1);
		}
		return url;
	}

	public enum ActivityName {
		BABYNATEADULTTEEN, BABYNATEBABYTEEN, BABYNATEDADULT, BABYNATEDBABY, BABYNATEDTEEN,
		BABYNATETEENADULT, BABYNATETEENBABY, CLICK, CONSTRUCTION, CRYSTALGENERATION, FEED,
		FIRSTPRIZE, HARVEST, INCUBATION, MOVE, PLAYSLOT, SECONDPRIZE, SELL, SPINSLOT, THIRDPRIZE,
		WINCRYSTALCUM, WINCRYSTALSINGLE, WINGOLDCUM, WINGOLDSINGLE, WINLPCUM, WINLPSINGLE,
		WINSILVERCUM, WINSILVERSINGLE
	}

	/** Camera settings for screens that show the UI scaled up; null keeps DEFAULT_ZOOM. */
	public static class ScaleupUI {
		public float defaultZoom;

		public ScaleupUI(float defaultZoom) {
			this.defaultZoom = defaultZoom;
		}
	}

	/**
	 * Boolean.getBoolean is true only when the property equals "true", ignoring case. It is read
	 * once when the class loads, so setting the property later changes nothing unless DEBUG is
	 * assigned again.
	 */
	public static boolean DEBUG = Boolean.getBoolean(DEBUG_PROPERTY);
	public static boolean MARKET_ENABLED = true;
	public static boolean ENABLE_FUE = true;

	// Screen: the game is laid out for a 480 x 800 portrait screen.
	public static float VIEWPORT_WIDTH = 480;
	/**
	 * The divisor for RATIO_Y: a 1600 px high screen gives 1600 / 800 = 2.
	 */
	public static int VIEWPORT_HEIGHT = 800;
	public static int UI_WIDTH = 480;
	public static int UI_HEIGHT = 800;
	/**
	 * Stays 1 until initialize() sees a graphics backend with a positive height.
	 */
	public static float RATIO_Y = 1f;
	public static ScaleupUI scaleupUI = null;

	// Camera zoom: a smaller value shows less of the map, so MAX_ZOOM is the smallest value allowed.
	public static float DEFAULT_ZOOM = 1f;
	public static float MAX_ZOOM = 0.5f;
	public static float MIN_ZOOM = 2f;

	// Popup sizes.
	public static int SMALL_POPUP_WIDTH = 400;
	public static int SMALL_POPUP_HEIGHT = 300;
	public static int NOTENOUGHSMALL_POPUP_WIDTH = 400;
	public static int NOTENOUGHSMALL_POPUP_HEIGHT = 340;
	public static int CONGRATS_POPUP_WIDTH = 440;
	public static int CONGRATS_POPUP_HEIGHT = 500;
	public static int XP_POPUP_WIDTH = 440;
	public static int XP_POPUP_HEIGHT = 500;
	public static int BABYNATOR_POPUP_WIDTH = 460;
	public static int BABYNATOR_POPUP_HEIGHT = 620;
	public static int ROMROOM_POPUP_WIDTH = 460;
	public static int ROMROOM_POPUP_HEIGHT = 620;
	public static int ROOMMENU_POPUP_WIDTH = 460;
	public static int ROOMMENU_POPUP_HEIGHT = 560;
	public static int NURSERY_JAM_POPUP_HEIGHT = 520;
	public static int SALE_POPUP_WIDTH = 440;
	public static int SALE_POPUP_HEIGHT = 560;
	public static int SETTINGS_POPUP_WIDTH = 440;
	public static int SETTINGS_POPUP_HEIGHT = 560;
	public static int QUESTCOMPLETE_POPUP_WIDTH = 440;
	public static int QUESTCOMPLETE_POPUP_HEIGHT = 560;
	public static int POPULARITY_POPUP_WIDTH = 440;
	public static int POPULARITY_POPUP_HEIGHT = 560;
	public static int MOREGAMES_POPUP_WIDTH = 440;
	public static int MOREGAMES_POPUP_HEIGHT = 600;

	// HUD: hidden after this many idle seconds, sliding for HUD_HIDE_DURATION seconds.
	public static float HUD_HIDE_DURATION = 0.3f;
	public static long HUD_HIDE_TIME_INTERVAL = 5;
	public static int QUEST_ICON_SCROLL_DISTANCE_PER_CLICK = 80;

	// Colours.
	public static Color ACTIVATED_COLOR = new Color(1f, 1f, 1f, 1f);
	public static Color DEACTIVATED_COLOR = new Color(0.5f, 0.5f, 0.5f, 1f);
	public static Color DEFAULT_BG_COLOR = new Color(0.42f, 0.65f, 0.3f, 1f);
	public static Color BACKGROUND_COLOR = DEFAULT_BG_COLOR;
	public static String SKIN_FLOATING_TEXT_LABEL = "floating_";

	// Market defaults, replaced by the market data.
	public static MonsterType DEFAULT_MONSTER_TYPE = MonsterType.BASE;
	public static Integer DEFAULT_INCUBATION_TIME = 60000;
	public static Long DEFAULT_ROMANCING_TIME = 60000L;
	public static Long DEFAULT_BABYNATING_TIME = 60000L;
	public static String specialMonsterSuffix = "_special";
	/** Assets up to ASSET_VISIBILITY_LEVEL-1 levels above the player's are fetched ahead. */
	public static int ASSET_VISIBILITY_LEVEL = 3;
	public static String MIN_LEVEL_COLUMN = "min_level";

	// Files and packages.
	public static String APP_PACKAGE_NAME = "com.draviria.monsterpark";
	public static String PREFERENCE_FILE_NAME = AndroidConfig.APP_SHARED_PREF_FILE;
	public static String APP_ROOT_DIR = "";
	public static String APP_DOWNLOAD_DIR = "";
	/**
	 * Built once from APP_PACKAGE_NAME when the class loads; changing the package name later does
	 * not update this link, while isAmazonBuild reads the name on every call.
	 */
	public static String APP_MARKET_PAGE = "market://details?id=" + APP_PACKAGE_NAME;

	// Addresses under the server setting; initialize() reads the setting again.
	public static String ASSET_SERVER_URL;
	/** The server downloads turn to after repeated failures on ASSET_SERVER_URL. */
	public static String ASSET_BACKUP_SERVER_URL;
	public static String KIWI_SUPPORT;
	public static String KIWI_PRIVACY_POLICY;
	public static String KIWI_TERMS_SERVICE;
	public static String KIWI_HOME_URL;
	public static String KIWI_ANIMAL_TOWN_URL;
	public static String KIWI_SW_URL;
	public static String KIWI_INFO = "support@example.com";

	static {
		// Placed after the address fields, which have no initializers. A declaration with an
		// initializer placed below this block would overwrite the computed value.
		applyServerSetting();
	}

	// State of the running game.
	public static boolean VISITING_NEIGHBOR = false;
	public static boolean VISITING_PARK = false;
	public static boolean USE_NEIGHBOR_URL = false;
	public static boolean PREVIEW_MODE = false;
	public static boolean FIRST_TIME_APP_START = false;
	public static boolean START_RECORDING_VISITS = false;
	public static boolean MONSTER_32_BIT = true;
	public static boolean SOUND_VIA_SOUNDPOOL = true;
	/** -1 until read from the user's "mocPayerFlag" preference; 1 after a purchase. */
	public static int payerStatus = -1;

	// Set by the activity when it was opened from a notification.
	public static boolean fromNotification = false;
	public static String notificationTitle;
	public static String notificationMessage;
	public static String notificationId;

	/**
	 * The address fields are rebuilt first so a server property set after class loading takes
	 * effect. RATIO_Y is only changed when the screen height is known and positive; otherwise it
	 * keeps its previous value.
	 */
	public static void initialize() {
		applyServerSetting();
		if (Gdx.graphics != null && Gdx.graphics.getHeight() > 0) {
			RATIO_Y = Gdx.graphics.getHeight() / (float) VIEWPORT_HEIGHT;
		}
	}

	private static void applyServerSetting() {
		String server = getServerUrl();
		ASSET_SERVER_URL = server + "/assets/";
		ASSET_BACKUP_SERVER_URL = server + "/backup/assets/";
		KIWI_SUPPORT = server + "/support";
		KIWI_PRIVACY_POLICY = server + "/privacy";
		KIWI_TERMS_SERVICE = server + "/terms";
		KIWI_HOME_URL = server + "/";
		KIWI_ANIMAL_TOWN_URL = server + "/games/1";
		KIWI_SW_URL = server + "/games/2";
	}

	public static int getPayerStatus() {
		// The flag is read only once a user with preferences exists, and a missing key caches 0.
		// Before the user loads, the call answers 0 but payerStatus stays -1, so a later call
		// still reads the real flag.
		if (payerStatus == -1 && User.getUser() != null && User.getUser().prefs != null) {
			payerStatus = User.getUser().prefs.getInteger("mocPayerFlag", 0);
		}
		return payerStatus == -1 ? 0 : payerStatus;
	}

	public static boolean isNonPayerOrTapjoy() {
		// A status of 0, including the not-yet-read case, counts as non-payer.
		return getPayerStatus() == 0 || User.isTapjoyReferred();
	}

	public static boolean isAmazonBuild() {
		return APP_PACKAGE_NAME.endsWith("amazon");
	}

	/** Devices with a small heap keep monsters in 16-bit textures. */
	public static void make16bitForShittyDevices() {
		// The limit is 24 MiB, or 25,165,824 bytes, of heap. A device whose maxMemory is 16 MiB
		// switches monsters to 16-bit; one with 32 MiB keeps the current setting.
		if (Runtime.getRuntime().maxMemory() <= 24L * 1024 * 1024) {
			MONSTER_32_BIT = false;
		}
	}

	/** Screens larger than the layout need more texture memory, so monsters go 16-bit there. */
	public static void make16bitForLargeVideoMemory() {
		// The limit is 2 × 480 × 800 = 768,000 pixels. A 720 × 1280 screen has 921,600 and so
		// switches to 16-bit; a 480 × 800 screen does not.
		if (Gdx.graphics != null
				&& Gdx.graphics.getWidth() * Gdx.graphics.getHeight() > 2 * UI_WIDTH * UI_HEIGHT) {
			MONSTER_32_BIT = false;
		}
	}

	/** SoundPool is unreliable before Android 2.2 (API 8); such devices play effects through MediaPlayer. */
	public static void disableSoundForUnsupportedDevices() {
		if (android.os.Build.VERSION.SDK_INT < 8) {
			SOUND_VIA_SOUNDPOOL = false;
		}
	}
}
