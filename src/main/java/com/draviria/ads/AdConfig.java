/*
 * Holds the ad SDK's shared configuration as static state: preference key names, builders for
 * supplier-scoped keys, server endpoint URLs, ad sizes and user identity values. Most supplier
 * keys are a supplier name, the "#" DELIMITER and a fixed suffix, while trigger and campaign-count
 * keys are joined with "_" instead. A few per-period keys collapse to one shared global key when
 * AdNetworkType.isGlobalAd reports the supplier as global. The endpoint URLs are built from a base
 * read from a system property when the class initializes, and updateUrls must be called with the
 * host package name to switch that base and rebuild every derived endpoint. The identity getters
 * prefer values set through the static setters and fall back to AdPreferences when those are null
 * or empty.
 */
package com.draviria.ads;

import android.util.Log;

import com.draviria.ads.suppliers.KeyDistributionType;

import java.util.HashMap;
import java.util.Map;

public class AdConfig {

	public static final String ACTUAL_IMG_EXTENSION = ".png";
	/**
	 * Both operands are literals, so the compiler folds this into one constant:
	 * ACTUAL_IMG_EXTENSION followed by the same suffix as ADLOOPER_FILE_EXTENSION. An asset named
	 * banner gets the file name banner.png.al, and removing the trailing ADLOOPER_FILE_EXTENSION
	 * from that name leaves one ending in ACTUAL_IMG_EXTENSION.
	 */
	public static final String IMG_EXTENSION = ".png" + ".al";
	/**
	 * Mutable static flag that starts true; nothing in this class writes it, so any change comes
	 * from callers elsewhere.
	 */
	public static boolean IS_ADLOOPER_READY = true;

	public static final String INSTALL_REFERRER_RECEIVER_POSITION_KEY = "install _referrer_receiver_position_key";
	public static final String ALL_ASSETS_DOWNLOADED_KEY = "all_assets_downloaded";
	public static final String AD_INSTALL_RECEIVER_POSITION_KEY = "ad_install_receiver_position_key";
	/**
	 * In this class, each suffix from here through AD_HEIGHT_REGEX_KEY is used by a
	 * supplier-scoped getter below, which joins the supplier name, DELIMITER and the suffix. For
	 * example, getSessionUrlKey("s1") yields "s1#session_url". Changing a value here changes every
	 * key built from it.
	 */
	public static final String SESSION_URL_KEY = "session_url";
	public static final String SESSION_ID_REGEX_KEY = "session_id_regex";
	public static final String HTTP_HEADER_KEY = "http_header";
	public static final String HTTP_REQUEST_TYPE_KEY = "http_request_type";
	public static final String AD_FETCH_URL_KEY = "ad_fetch_url";
	public static final String CREATE_SESSION_CONTENT_KEY = "create_session_content";
	public static final String AD_FETCH_CONTENT_KEY = "ad_fetch_content";
	public static final String IMAGE_REGEX_KEY = "img_regex";
	public static final String MESSAGE_REGEX_KEY = "message_regex";
	public static final String CLICK_REGEX_KEY = "click_regex";
	public static final String LARGE_IMAGE_REGEX_KEY = "large_img_regex";
	public static final String SMALL_IMAGE_REGEX_KEY = "small_img_regex";
	public static final String OFFER_ID_REGEX_KEY = "offer_id_regex";
	public static final String TITLE_REGEX_KEY = "title_regex";
	public static final String HTTP_RESPONSE_DATA_TYPE_KEY = "http_response_data_type";
	public static final String REDIRECT_REGEX_KEY = "redirect_regex";
	public static final String AD_FETCH_URL_SUFFIX_KEY = "ad_fetch_url_suffix";
	public static final String SAVE_CLICK_CONTENT_KEY = "save_click_content";
	public static final String SAVE_CLICK_URL_SUFFIX_KEY = "save_click_url_suffix";
	public static final String SAVE_CLICK_ENABLED_KEY = "save_click_enabled";
	public static final String AD_UNIT_TYPE_KEY = "ad_unit_type";
	public static final String AD_WIDTH_REGEX_KEY = "ad_width_regex";
	public static final String AD_HEIGHT_REGEX_KEY = "ad_height_regex";

	/**
	 * Suffixes for getAdSizeMappingKey and getAdTypeMappingKey, joined in the same supplier#suffix
	 * shape as the keys above.
	 */
	public static final String AD_SIZE_MAPPING_KEY = "ad_size_mapping";
	public static final String AD_TYPE_MAPPING_KEY = "ad_type_mapping";

	public static final String HTML_DATA_TYPE = "html";
	public static final String JSON_DATA_TYPE = "json";
	public static final String XML_DATA_TYPE = "xml";
	public static final String AXML_DATA_TYPE = "axml";

	/**
	 * AD_DISABLED_KEY, CONTENT_VIEW_SUPPORTED, IS_KIWI_AD_NETWORK, AD_CACHING_KEY, AD_ELIGIBLE and
	 * AD_RETRY_LIMIT serve as suffixes for the matching getters below, each prefixed by a supplier
	 * name and DELIMITER.
	 */
	public static final String AD_DISABLED_KEY = "ad_disabled";
	public static final String GAME_TAG_KEY = "game_tag";
	public static final String DEV_ID_KEY = "dev_id_key";
	public static final String USER_ELIGIBILITY_KEY = "user_eligibility";
	public static final String CONTENT_VIEW_SUPPORTED = "content_view_supported";
	public static final String IS_KIWI_AD_NETWORK = "is_kiwi_ad_network";
	public static final String AD_CACHING_KEY = "ad_caching";
	public static final String AD_ELIGIBLE = "ad_eligible";
	public static final String AD_RETRY_LIMIT = "ad_retry_limit";
	public static final String IS_DISMISS = "is_dismissed";
	public static final String IS_CLICKED = "is_clicked";
	public static final String CATEGORY = "category_num";

	public static final String NUMBER_OF_CATEGORIES = "number_of_categories";

	public static final String APP_IDS_PRESENT = "app_ids_present";

	public static final String BANNER_REFRESH_INTERVAL_KEY = "banner_refresh_interval";

	public static final String SUPPLIER_LIST_KEY = "ad_supplier_list";
	/**
	 * AD_ORDER through AD_LIMIT_PER_PERIOD are per-supplier suffixes. For suppliers that
	 * AdNetworkType.isGlobalAd reports as global, AD_PERIOD, AD_LIMIT_PER_PERIOD and AD_TIMESTAMPS
	 * are replaced wholesale by the GLOBAL_ADS_* keys, so all such suppliers share one period, one
	 * limit and one timestamp list.
	 */
	public static final String AD_ORDER = "ad_order";
	public static final String AD_ALLOCATION = "ad_allocation";
	public static final String AD_PERIOD = "ad_period";
	public static final String APP_IDENTIFIER = "app_identifier";
	public static final String APP_SIGNATURE = "app_signature";
	public static final String APP_NETWORK_KEY_AUX = "app_network_key_aux";
	public static final String AD_LIMIT_PER_PERIOD = "ad_limit_per_period";
	public static final String GLOBAL_ADS_PERIOD = "global_ads_period";
	public static final String GLOBAL_ADS_LIMIT_PER_PERIOD = "global_ads_limit_per_period";
	public static final String GLOBAL_ADS_TIMESTAMPS = "global_ads_timestamps";
	public static final String AD_TIMESTAMPS = "ad_timestamps";

	/**
	 * Appended to the lowercased supplier name by getGlobalValidityForAppAdSupplier, so a supplier
	 * named Foo is checked under foo_global_check.
	 */
	public static final String GLOBAL_CHECK_STRING = "_global_check";
	public static final String CAMPAIGN_KDD = "direct_deals";
	public static final String CAMPAIGN_ADLOOPER = "adlooper";
	public static final String CAMPAIGN_XPROMO = "xpromo";

	public static final int NETWORK_KEYS_ABSENT = 0;
	public static final int NETWORK_KEYS_NOT_CHANGED_AT_SERVER_FLAG = 1;
	public static final int NETWORK_KEYS_CHANGED_AT_SERVER_FLAG = 2;
	public static final int NETWORK_SDK_ABSENT = 2;
	public static final int NETWORK_INTEGRATION_INCOMPLETE = 3;

	public static final String LOCATION_LAUNCH_COUNT_KEY_PREFIX = "ad_location_launch_count";
	public static final String LOCATION_DISPLAY_COUNT_KEY_PREFIX = "ad_location_display_count";

	public static final String LOCATION_KEY = "locations";
	public static final String LOCATION_LIST_KEY = "location_list";
	public static final String DEFAULT_LOCATION = "default";
	public static final String DEFAULT_LOCATION_NAME = "default";
	public static final String LOCATION_COUNT_REFRESH_TIME_PREFIX = "location_count_refresh_time_";
	/**
	 * LIFETIME_LIMIT and LIFETIME_LIMIT_COUNT, like LAST_CACHE_REFRESH_TIME_FOR_LIFETIME and
	 * LIFETIME_PERIOD further down, are suffixes for the getLifetime* builders, which put a
	 * provider name and DELIMITER in front.
	 */
	public static final String LIFETIME_LIMIT = "lifetime_limit";
	public static final String LIFETIME_LIMIT_COUNT = "lifetime_limit_count";
	public static final String FIVE_STAR_POPUP_INITIALIZED_KEY = "five_star_popup_initialized";

	// // Adlooper Product specific key ///////////////
	public static final String ADLOOPER_FILE_EXTENSION = ".al";
	/**
	 * The three refresh periods hold the same value; the trailing l makes each one a long literal.
	 */
	public static final long KIWI_DIRECT_ADS_REFRESH_PERIOD = 1400l;
	public static final String ADS_APP_INIT_THRESHOLD_KEY = "ads_app_init_threshold";
	public static final long ADLOOPER_ADS_REFRESH_PERIOD = 1400l;
	public static final long EXTERNAL_ADS_REFRESH_PERIOD = 1400l;
	/**
	 * Ends with an underscore so a suffix can be appended directly; no builder in this class uses
	 * it.
	 */
	public static final String LAST_CACHE_REFRESH_TIME_PREFIX = "local_ads_last_cache_refresh_time_";
	public static final String LAST_CACHE_REFRESH_TIME_FOR_LIFETIME = "last_cache_refresh_time_for_lifetime";
	public static final String LAST_CACHE_REFRESH_TIME_PERIOD = "local_ads_cache_refresh_period";
	public static final String LIFETIME_PERIOD = "lifetime_period";
	public static final String SEND_AD_NETWORK_CALL_FLAG = "send_ad_network_call";
	public static final String BACKEND_UPDATE_INTERVAL_KEY = "backend_update_interval_key";
	/**
	 * Both defaults are held as strings, unlike the neighbouring long constants, so whoever reads
	 * them has to parse them before using them as numbers.
	 */
	public static final String DEFAULT_BACKEND_UPDATE_INTERVAL = "3600";
	public static final String DEFAULT_CACHE_REFRESH_PERIOD = "1440";
	public static final String CACHING_INTERVAL_KEY = "caching_interval";
	public static final String LAST_APP_INIT_TIME = "last_app_init_time";
	public static final String APP_INIT_LIMIT = "app_init_limit";
	/**
	 * Boxed Long, unlike the primitive long constants above; comparing it with == against another
	 * Long compares references, so use equals or unbox it.
	 */
	public static final Long APP_INIT_REFRESH_INTERVAL = 21600L;
	public static final String APP_INIT_COUNT_KEY = "app_init_count_key";
	public static final String ENABLE_CACHING = "enable_caching";
	public static final String FIVESTAR_TITLE = "fivestar_title";
	public static final String FIVESTAR_MESSAGE = "fivestar_message";
	public static final String FIVESTAR_OK = "fivestar_ok";
	public static final String FIVESTAR_ACCEPTED = "fivestar_accepted";
	public static final String FIVESTAR_BITMAP_UNAVAILABLE = "fivestar_bitmap_unavailable";
	public static final String FIVESTAR_COUNT_KEY = "fivestar_count_key";
	public static final String FIVESTAR_APP_INIT_THRESHOLD_KEY = "fivestar_app_init_threshold";
	public static final String FIVESTAR_APP_INIT_RECURRENCE_KEY = "fivestar_app_init_recurrence";
	public static final String FIVESTAR_MIN_LEVEL = "fivestar_min_level";
	public static final String CURRENT_ALGO = "current_algo";
	/**
	 * A relative path that is not final, so callers can point it elsewhere before it is read.
	 */
	public static String AGGREGATOR_CONFIG_PROPERTY_FILES = "data/aggregatorconfig.properties";

	public static final String XPROMO_APP_INIT_THRESHOLD_KEY = "xpromo_app_init_threshold";
	public static final String XPROMO_ASSETS_COPIED_KEY = "xpromo_assets_copied_key";
	public static final String XPROMO_ASSETS_PATH = "adlooperXpromoAssets";
	public static final String XPROMO_UNIT_PLACEMENT = "xpromoadunit";
	public static final int DEFAULT_XPROMO_UNIT_DISPLAY_INTERVAL = 10;
	public static final int DEFAULT_XPROMO_UNIT_ANIMATION_TIME = 1500;
	public static final int XPROMO_PROGRESSBAR_UPDATE_UNIT = 50;
	public static final String XPROMO_UNIT_DISPLAY_INTERVAL = "xpromo_unit_display_interval";
	public static final String XPROMO_UNIT_INTERVAL_FINISHED = "xpromo_unit_interval_finished";
	public static final String XPROMO_UNIT_FORCE_CLOSED = "xpromo_unit_force_closed";
	public static final String USER_ID_KEY = "user_id";
	public static final String KIWI_USER_ID_KEY = "kiwi_user_id";
	public static final String GLOBAL_USER_ID_KEY = "global_user_id";
	public static final String CREATION_TIME_KEY = "creation_time_key";
	public static final String GAID_KEY = "gaid";
	public static final String CLIENT_IP_KEY = "client_ip_key";
	public static final String USER_SHARD_KEY = "user_shard";
	public static final String USER_LEVELS_KEY = "user_levels";
	public static final String TARGETING_KEY = "targeting_key";
	public static final String IS_NEW_CTR_ALGO = "is_new_ctr_algo";
	public static final String KDD_PERCENTAGE = "kdd_percentage";
	public static final String KDD_COMPETE_IN_MEDIATION_SWITCH = "kdd_compete_in_mediation_switch";
	public static final String POLLING_PERCENTAGE = "polling_percentage";
	public static final String OPTIMIZATION_PERCENTAGE = "optimization_percentage";
	/**
	 * The stored value is kdd_tax_v2, not the kdd_tax held by PURPOSE_KDD_TAX, so the two cannot
	 * stand in for each other.
	 */
	public static final String KDD_TAX = "kdd_tax_v2";
	public static final String POST_TAX_ORDERED = "adlooper_post_tax_ordered";
	/**
	 * Same string as CAMPAIGN_ADLOOPER and KIWI; getTaxPurpose returns this for the name adlooper.
	 */
	public static final String PURPOSE_ADLOOPER = "adlooper";
	public static final String PURPOSE_KDD = "kdd";
	public static final String PURPOSE_DEVELOPER_PERCENTAGE = "dev_percentage";
	public static final String PURPOSE_POLLING = "polling";
	public static final String PURPOSE_KDD_TAX = "kdd_tax";
	public static final String PURPOSE_OPTIMIZATION = "optimization";
	public static final String PURPOSE_DEVELOPER_PRIORITY = "dev_priority";
	public static final String DEFAULT_AD_TRIGGER_ID = "default";
	public static final String COMMON_PARAM = "COMMON_PARAM";
	public static final String ASSETS_IMAGE_BASE_URL = "http://assets.adserver.example/client_assets/";
	public static final String LOCAL_ADS_IMAGE_BASE_URL = "http://cdn.adserver.example/g24/assets/";
	public static final String LOCAL_SERVER_BASE_URL = "http://qa.adserver.example/g24";
	public static final String DELIMITED_AD_REQUEST_ID = "DLMTREIIEADREQUESTIDDLMTREIIE";
	public static final String DLMTREIIE = "DLMTREIIE";
	public static final String CURRENT_LEVEL = "current_level";
	public static final String COMMA_SEPARATED_MIN_LEVELS = "comma_separated_min_levels";
	public static final String LEVEL_OF_LAST_AD_REQUESTED = "level_of_last_ad_requested";
	public static final String ADREQUESTED_TIMER_OFFSET = "adrequested_timer_offset";
	public static final String ADREQUESTED_EXPIRE_INTERVAL_KEY = "adrequested_expire_interval";

	/**
	 * Private suffixes; outside this class, SUPPLIER_ID and TRIGGER_ID are reachable only through
	 * getSupplierIdKey and getTriggerIdKey.
	 */
	private static final String SUPPLIER_ID = "supplier_id";
	private static final String TRIGGER_ID = "trigger_id";
	private static final String ELIGIBILITY_STATUS = "eligibility_status";
	/**
	 * Separator between a supplier name and a key suffix in most builders below;
	 * CLICK_PKG_DELIMITER holds the same character.
	 */
	public static final String DELIMITER = "#";

	public static final String HTML_RESPONSE_REGEX_KEY = "html_response_regex";

	public static final String APP_START_TIME = "start_time";
	public static final String PACKAGE_NAME = "package_name";
	public static final String APP_VERSION = "app_version";
	public static final String SDK_VERSION = "2.3";
	public static final String MARKET_VERSION_KEY = "market_version";
	public static final String APP_NAME = "app_name";
	public static final String IS_VERY_FIRST_TIME = "is_very_first_time";
	public static final String IS_APP_PAUSED = "is_app_paused";
	public static final String IS_APP_STOPPED = "is_app_stopped";
	public static final String LAST_UPDATE_TIME_KEY = "last_update_time_key";
	public static final String LAST_CLOSE_TIME_KEY = "last_close_time_key";
	public static final String LAST_CLICK_TIME_KEY = "last_click_time_key";
	public static final String USER_CLOSED_ACTION = "user_closed";
	public static final String USER_CLICKED_ACTION = "user_clicked";
	public static final String FORCE_CLOSED_ACTION = "force_closed";

	public static final String PLAYHAVEN_AD_WRAPPER_INFO = "playhaven_adwrapper_info";
	public static final String PLAYHAVEN_AD_SELF_DISMISSED_FLAG = "playhaven_ad_self_dismiss_flag";

	/**
	 * Android broadcast action names, one for an install referrer and one for a newly added
	 * package.
	 */
	public static final String INTENT_INSTALL_REFERRER = "com.android.vending.INSTALL_REFERRER";
	public static final String INTENT_PACKAGE_ADDED = "android.intent.action.PACKAGE_ADDED";
	public static final String UPDATE_SERVER_WITH_UTM_DETAILS_KEY = "update_server_with_utm_details";
	/**
	 * Not final, unlike the other keys nearby, so a caller can replace the referrer key at run
	 * time.
	 */
	public static String REFERRER_KEY = "referrer";
	public static final String INSTALLED_APP_DATA_ON_CLIENT = "installed_app_data_on_client";

	public static final int DEFAULT_REFRESH_INTERVAL = 30;
	public static final int DEFAULT_MIN_TRIGGER_LEVEL = 10;

	// / Click related info
	public static final String CLICK_TIME = "click_time";
	public static final String CLICK_LOCATION = "click_location";
	public static final String CLICK_PKG_ID = "click_pkg_id";
	public static final String CLICK_REQ_ID = "click_req_id";
	public static final String CLICK_CAMPAIGN_ID = "click_campaign_id";
	public static final String CLICK_CAMPAIGN_NAME = "click_campaign_name";
	public static final String CLICK_CREATIVE_ID = "click_creative_id";
	/**
	 * Ends with an underscore, as does CLICK_AD_UNIT_TYPE below, so a suffix can be appended
	 * directly.
	 */
	public static final String CLICK_AD_NETWORK_TYPE = "click_ad_net_type_";
	public static final String AD_CLICK_INSTALL_PERIOD = "ad_click_install_period";
	public static final String AD_CLICK_INSTALL_MIN_ELAPSED_TIME = "ad_click_install_min_elapsed_time";

	// ////////
	// START: UTM RELATED KEYS
	public static final String REFERRER_PREFIX = "utm_";
	public static final String ORGANIC_REFERRER_ID = "organic";
	/**
	 * SOURCE_KEY through OTHER_KEY each begin with REFERRER_PREFIX and follow the utm_ naming used
	 * for campaign tracking parameters; ORGANIC_REFERRER_ID is the only one here without the
	 * prefix.
	 */
	public static final String SOURCE_KEY = "utm_source";
	public static final String MEDIUM_KEY = "utm_medium";
	public static final String CAMPAIGN_KEY = "utm_campaign";
	public static final String CONTENT_KEY = "utm_content";
	public static final String OTHER_KEY = "utm_other";
	// END: UTM RELATED KEYS
	// //////

	public static final String ALL_NETWORK_FAILED = "ALL NETWORK FAILED";
	// Click related info end

	public static boolean DEBUG = false;

	public static boolean GET_ACCOUNTS_PERMISSION_AVAILABLE = true;

	public static final int PLAYHAVEN_ACTIVITY_RESULT_CODE = 581;

	public static final String RETRY_URLS_KEY = "retry_urls_key";
	/**
	 * Five characters long and distinct from the single-character DELIMITER, so a list of URLs can
	 * be joined and split on it; a URL that itself contains this sequence would be split at it.
	 */
	public static final String RETRY_URLS_DELIMITER = "#!#!#";

	public static final String TEMP_RETRY_URLS_KEY = "temp_retry_urls_key";

	public static final String ORIENTATION_UNDEFINED = "undefined";
	public static final String LANDSCAPE = "landscape";
	public static final String PORTRAIT = "portrait";

	public static final String CLICK_PKG_DELIMITER = "#";

	/**
	 * All three bases are fixed at class initialization from adServerUrl(). The qa and prod bases
	 * share the same path, while the cms base adds a different one.
	 */
	public static final String cms_SERVER_BASE_URL = adServerUrl() + "/g24-cms";
	public static final String qa_SERVER_BASE_URL = adServerUrl() + "/g24";
	public static final String prod_SERVER_BASE_URL = adServerUrl() + "/g24";
	/**
	 * Not final: it starts as the prod base, updateUrls reassigns it, and the URL fields below are
	 * derived from it.
	 */
	public static String SERVER_BASE_URL = prod_SERVER_BASE_URL;

	/** The ad server's address, from the setting monsterpark.adserver; each base adds its own path. */
	public static String adServerUrl() {
		// The property is read on every call, but the base URL fields and IP_SERVICE_URL call this
		// only once, during class initialization. The property must therefore be set before
		// AdConfig is first used for them to see it; with no property set, the loopback default on
		// port 8081 is used.
		return System.getProperty("monsterpark.adserver", "http://127.0.0.1:8081");
	}
	/**
	 * These six URLs are built once from SERVER_BASE_URL, after it is assigned above, because
	 * static fields initialize in textual order. Assigning SERVER_BASE_URL directly later leaves
	 * them stale; only updateUrls rebuilds them.
	 */
	public static String SERVER_NEW_AD_URL = new StringBuilder(String.valueOf(SERVER_BASE_URL)).append("/ads/get_new").toString();
	public static String GAME_INFO_URL = new StringBuilder(String.valueOf(SERVER_BASE_URL)).append("/ads/get_game_info?pkg_name=").toString();
	public static String NEW_USER_URL = new StringBuilder(String.valueOf(SERVER_BASE_URL)).append("/users/new?").toString();
	public static String UPDATE_UTM_DETAILS_URL = new StringBuilder(String.valueOf(SERVER_BASE_URL)).append("/users/update_utm_details?").toString();
	public static String DIFF_BASE_URL = new StringBuilder(String.valueOf(SERVER_BASE_URL)).append("/customdiff?diff_tag=").toString();
	public static String EVENTS_SERVER_URL = new StringBuilder(String.valueOf(SERVER_BASE_URL)).append("/clientevents?").toString();

	public static String KIWI = "adlooper";
	public static String CHARTBOOST = "chartboost";
	public static String PLAYHAVEN = "playhaven";
	public static String ADMOB = "admob";
	public static String GREYSTRIPE = "greystripe";
	public static String MDOTM = "mdotm";
	public static String ALL = "all";
	public static String MOPUB = "mopub";
	public static String DUMMY_NATIVEX_AD_TITLE = "Dummy NativeX Ad";

	/**
	 * Plain public HashMap, mutable, seeded by the static block with two supplier-name entries;
	 * looking up a name with no entry returns null.
	 */
	public static Map<String, KeyDistributionType> ADNETWORK_KEYS_DISTRIBUTION_MAP = new HashMap<String, KeyDistributionType>();
	static {
		// Keys are the current values of the supplier-name fields, so reassigning one of those
		// fields after class initialization does not rekey this map.
		ADNETWORK_KEYS_DISTRIBUTION_MAP.put(MOPUB, KeyDistributionType.KEYS_DIFFERENT_FOR_EACH_ADTYPE);
		ADNETWORK_KEYS_DISTRIBUTION_MAP.put(ADMOB, KeyDistributionType.INTERSTITIAL_KEY_DIFFERENT);
	}

	/**
	 * Chooses the server base for the host package and rebuilds every derived endpoint URL. A null
	 * pkg throws NullPointerException whatever DEBUG holds: with DEBUG off the && short-circuits,
	 * but the trailing pkg.equals checks still run. For example, with DEBUG off and a package from
	 * the first group, isDebug ends false and the prod base is kept; with DEBUG on, the same
	 * package switches to the cms base.
	 */
	public static void updateUrls(String pkg) {
		boolean isDebug;
		// the last three packages select the QA server even when DEBUG is off
		if (DEBUG && (pkg.startsWith("com.draviria") || pkg.equals("com.adlooper.mopubadaptertest")
				|| pkg.startsWith("com.fruityfun") || pkg.equals("com.example.adaggregator")
				|| pkg.equals("com.devone.cache") || pkg.equals("com.publish") || pkg.equals("com.devtwo")
				|| pkg.equals("com.mangopub.fingerarmy") || pkg.equals("com.ready.notready") || pkg.equals("com.notready.ready"))
				|| pkg.equals("com.banner.ready") || pkg.startsWith("com.devonek") || pkg.equals("com.example.unityadaggregator")) {
			isDebug = true;
		} else {
			isDebug = false;
		}
		// The qa base is never chosen here; debug packages get the cms base and all others get the
		// prod base.
		SERVER_BASE_URL = isDebug ? cms_SERVER_BASE_URL : prod_SERVER_BASE_URL;
		// Each derived URL holds a string built from the old base, so every one must be rebuilt
		// after SERVER_BASE_URL changes; a new derived URL field needs its own line here.
		EVENTS_SERVER_URL = new StringBuilder(String.valueOf(SERVER_BASE_URL)).append("/clientevents?").toString();
		DIFF_BASE_URL = new StringBuilder(String.valueOf(SERVER_BASE_URL)).append("/customdiff?diff_tag=").toString();
		SERVER_NEW_AD_URL = new StringBuilder(String.valueOf(SERVER_BASE_URL)).append("/ads/get_new").toString();
		GAME_INFO_URL = new StringBuilder(String.valueOf(SERVER_BASE_URL)).append("/ads/get_game_info?pkg_name=").toString();
		NEW_USER_URL = new StringBuilder(String.valueOf(SERVER_BASE_URL)).append("/users/new?").toString();
		UPDATE_UTM_DETAILS_URL = new StringBuilder(String.valueOf(SERVER_BASE_URL)).append("/users/update_utm_details?").toString();
	}

	/**
	 * Built on each call rather than stored, so it always follows the current SERVER_BASE_URL,
	 * including after updateUrls.
	 */
	public static String getEligibilityUpdateUrl() {
		return new StringBuilder(String.valueOf(SERVER_BASE_URL)).append("/ads/update_eligibility?").toString();
	}

	/**
	 * Each of the following keys is supplier specific.
	 */
	public static String getAdFetchUrlKey(String provider) {
		// String.valueOf turns a null provider into the text null, so getAdFetchUrlKey(null)
		// yields "null#ad_fetch_url" instead of throwing. The sibling builders below behave the
		// same way.
		return new StringBuilder(String.valueOf(provider)).append(DELIMITER).append(AD_FETCH_URL_KEY).toString();
	}

	public static String getSessionUrlKey(String provider) {
		return new StringBuilder(String.valueOf(provider)).append(DELIMITER).append(SESSION_URL_KEY).toString();
	}

	public static String getHttpHeaderKey(String provider) {
		return new StringBuilder(String.valueOf(provider)).append(DELIMITER).append(HTTP_HEADER_KEY).toString();
	}

	public static String getCreateSessionContentKey(String provider) {
		return new StringBuilder(String.valueOf(provider)).append(DELIMITER).append(CREATE_SESSION_CONTENT_KEY).toString();
	}

	public static String getAdFetchContentKey(String provider) {
		return new StringBuilder(String.valueOf(provider)).append(DELIMITER).append(AD_FETCH_CONTENT_KEY).toString();
	}

	public static String getSaveClickContentKey(String provider) {
		return new StringBuilder(String.valueOf(provider)).append(DELIMITER).append(SAVE_CLICK_CONTENT_KEY).toString();
	}

	public static String getClickRegexKey(String provider) {
		return new StringBuilder(String.valueOf(provider)).append(DELIMITER).append(CLICK_REGEX_KEY).toString();
	}

	public static String getImgRegexKey(String provider) {
		return new StringBuilder(String.valueOf(provider)).append(DELIMITER).append(IMAGE_REGEX_KEY).toString();
	}

	public static String getSessionIdRegexKey(String provider) {
		return new StringBuilder(String.valueOf(provider)).append(DELIMITER).append(SESSION_ID_REGEX_KEY).toString();
	}

	public static String getLargeImgRegexKey(String provider) {
		return new StringBuilder(String.valueOf(provider)).append(DELIMITER).append(LARGE_IMAGE_REGEX_KEY).toString();
	}

	public static String getSmallImgRegexKey(String provider) {
		return new StringBuilder(String.valueOf(provider)).append(DELIMITER).append(SMALL_IMAGE_REGEX_KEY).toString();
	}

	public static String getOfferIdRegexKey(String provider) {
		return new StringBuilder(String.valueOf(provider)).append(DELIMITER).append(OFFER_ID_REGEX_KEY).toString();
	}

	public static String getTitleRegexKey(String provider) {
		return new StringBuilder(String.valueOf(provider)).append(DELIMITER).append(TITLE_REGEX_KEY).toString();
	}

	public static String getHttpResponseDataTypeKey(String provider) {
		return new StringBuilder(String.valueOf(provider)).append(DELIMITER).append(HTTP_RESPONSE_DATA_TYPE_KEY).toString();
	}

	public static String getRedirectRegexKey(String provider) {
		return new StringBuilder(String.valueOf(provider)).append(DELIMITER).append(REDIRECT_REGEX_KEY).toString();
	}

	public static String getHttpRequestTypeKey(String provider) {
		return new StringBuilder(String.valueOf(provider)).append(DELIMITER).append(HTTP_REQUEST_TYPE_KEY).toString();
	}

	public static String getAdFetchUrlSuffixKey(String provider) {
		return new StringBuilder(String.valueOf(provider)).append(DELIMITER).append(AD_FETCH_URL_SUFFIX_KEY).toString();
	}

	public static String getSaveClickUrlSuffixKey(String provider) {
		return new StringBuilder(String.valueOf(provider)).append(DELIMITER).append(SAVE_CLICK_URL_SUFFIX_KEY).toString();
	}

	public static String getMessageRegexKey(String provider) {
		return new StringBuilder(String.valueOf(provider)).append(DELIMITER).append(MESSAGE_REGEX_KEY).toString();
	}

	/**
	 * Same supplier#suffix shape as the builders above; on a static method, final only stops a
	 * subclass from hiding it.
	 */
	public static final String getSaveClickEnabledKey(String supplierId) {
		return new StringBuilder(String.valueOf(supplierId)).append(DELIMITER).append(SAVE_CLICK_ENABLED_KEY).toString();
	}

	public static final String getAdUnitTypeKey(String supplierId) {
		return new StringBuilder(String.valueOf(supplierId)).append(DELIMITER).append(AD_UNIT_TYPE_KEY).toString();
	}

	public static final String getAdWidthRegexKey(String supplierId) {
		return new StringBuilder(String.valueOf(supplierId)).append(DELIMITER).append(AD_WIDTH_REGEX_KEY).toString();
	}

	public static final String getAdHeightRegexKey(String supplierId) {
		return new StringBuilder(String.valueOf(supplierId)).append(DELIMITER).append(AD_HEIGHT_REGEX_KEY).toString();
	}

	public static final String getAdSizeMappingKey(String supplierId) {
		return new StringBuilder(String.valueOf(supplierId)).append(DELIMITER).append(AD_SIZE_MAPPING_KEY).toString();
	}

	public static final String getAdTypeMappingKey(String supplierId) {
		return new StringBuilder(String.valueOf(supplierId)).append(DELIMITER).append(AD_TYPE_MAPPING_KEY).toString();
	}

	public static final String getContentViewSupportedKey(String supplierId) {
		return new StringBuilder(String.valueOf(supplierId)).append(DELIMITER).append(CONTENT_VIEW_SUPPORTED).toString();
	}

	public static final String getIsKiwiAdNetworkKey(String supplierId) {
		return new StringBuilder(String.valueOf(supplierId)).append(DELIMITER).append(IS_KIWI_AD_NETWORK).toString();
	}

	public static final String getHtmlResponseRegexKey(String supplierId) {
		return new StringBuilder(String.valueOf(supplierId)).append(DELIMITER).append(HTML_RESPONSE_REGEX_KEY).toString();
	}

	// //////////////////////

	public static final String getAdDisableKey(String supplierId) {
		return new StringBuilder(String.valueOf(supplierId)).append(DELIMITER).append(AD_DISABLED_KEY).toString();
	}

	public static final String getAdCachingKey(String supplierId) {
		return new StringBuilder(String.valueOf(supplierId)).append(DELIMITER).append(AD_CACHING_KEY).toString();
	}

	public static final String getAdEligibleKey(String supplierId) {
		return new StringBuilder(String.valueOf(supplierId)).append(DELIMITER).append(AD_ELIGIBLE).toString();
	}

	/**
	 * The parameter is named supplierName, but the key has the same shape as the supplierId
	 * builders: getFetchRetryKey("s1") gives "s1#ad_retry_limit".
	 */
	public static final String getFetchRetryKey(String supplierName) {
		return new StringBuilder(String.valueOf(supplierName)).append(DELIMITER).append(AD_RETRY_LIMIT).toString();
	}

	public static final String getAdOrderKey(String supplierId) {
		return new StringBuilder(String.valueOf(supplierId)).append(DELIMITER).append(AD_ORDER).toString();
	}

	public static final String getAdAllocationKey(String supplierId) {
		return new StringBuilder(String.valueOf(supplierId)).append(DELIMITER).append(AD_ALLOCATION).toString();
	}

	/**
	 * Suppliers that AdNetworkType.isGlobalAd reports as global all map to the single
	 * GLOBAL_ADS_PERIOD key, so they share one period. Any other supplier gets a scoped key such
	 * as s1#ad_period.
	 */
	public static final String getPeriodKey(String supplierName) {
		String key;
		if (AdNetworkType.isGlobalAd(supplierName)) {
			key = GLOBAL_ADS_PERIOD;
		} else {
			key = new StringBuilder(String.valueOf(supplierName)).append(DELIMITER).append(AD_PERIOD).toString();
		}
		return key;
	}

	public static final String getAppIdentifierKey(String supplierName) {
		return new StringBuilder(String.valueOf(supplierName)).append(DELIMITER).append(APP_IDENTIFIER).toString();
	}

	public static final String getAppSignatureKey(String supplierName) {
		return new StringBuilder(String.valueOf(supplierName)).append(DELIMITER).append(APP_SIGNATURE).toString();
	}

	public static final String getAppNetworkKeyAuxKey(String supplierName) {
		return new StringBuilder(String.valueOf(supplierName)).append(DELIMITER).append(APP_NETWORK_KEY_AUX).toString();
	}

	/**
	 * Same split as getPeriodKey: global suppliers share GLOBAL_ADS_LIMIT_PER_PERIOD, and others
	 * get supplier#ad_limit_per_period.
	 */
	public static final String getLimitPerPeriodKey(String supplierName) {
		String key;
		if (AdNetworkType.isGlobalAd(supplierName)) {
			key = GLOBAL_ADS_LIMIT_PER_PERIOD;
		} else {
			key = new StringBuilder(String.valueOf(supplierName)).append(DELIMITER).append(AD_LIMIT_PER_PERIOD).toString();
		}
		return key;
	}

	/**
	 * Takes an AdNetworkType rather than a name and reads its supplier name, so a null adType
	 * throws NullPointerException. Global suppliers share GLOBAL_ADS_TIMESTAMPS; others get
	 * supplier#ad_timestamps.
	 */
	public static final String getTimeStampKey(AdNetworkType adType) {
		String key;
		if (AdNetworkType.isGlobalAd(adType.getSupplierName())) {
			key = GLOBAL_ADS_TIMESTAMPS;
		} else {
			key = new StringBuilder(String.valueOf(adType.getSupplierName())).append(DELIMITER).append(AD_TIMESTAMPS).toString();
		}
		return key;
	}

	/**
	 * The argument may be any prefix, and the private SUPPLIER_ID suffix follows DELIMITER, so
	 * getSupplierIdKey("k") gives "k#supplier_id". getTriggerIdKey works the same way with
	 * trigger_id.
	 */
	public static String getSupplierIdKey(String key) {
		return new StringBuilder(String.valueOf(key)).append(DELIMITER).append(SUPPLIER_ID).toString();
	}

	public static String getTriggerIdKey(String key) {
		return new StringBuilder(String.valueOf(key)).append(DELIMITER).append(TRIGGER_ID).toString();
	}

	/**
	 * The supplier name is ignored: every supplier gets the same ENABLE_CACHING key, so this is
	 * one shared setting rather than a per-supplier one.
	 */
	public static String getEnableCachingKey(String supplierName) {
		return ENABLE_CACHING;
	}

	public static String getLifetimeCacheRefreshKey(String provider) {
		return new StringBuilder(String.valueOf(provider)).append(DELIMITER).append(LAST_CACHE_REFRESH_TIME_FOR_LIFETIME).toString();
	}

	public static String getLifetimePeriodKey(String provider) {
		return new StringBuilder(String.valueOf(provider)).append(DELIMITER).append(LIFETIME_PERIOD).toString();
	}

	public static String getLifetimeLimitCountKey(String provider) {
		return new StringBuilder(String.valueOf(provider)).append(DELIMITER).append(LIFETIME_LIMIT_COUNT).toString();
	}

	public static String getLifetimeLimitKey(String provider) {
		return new StringBuilder(String.valueOf(provider)).append(DELIMITER).append(LIFETIME_LIMIT).toString();
	}

	/**
	 * Unlike the other builders, the fixed part comes first: getCommonParamKey("x") gives
	 * "COMMON_PARAM#x".
	 */
	public static String getCommonParamKey(String key) {
		return new StringBuilder(COMMON_PARAM).append(DELIMITER).append(key).toString();
	}

	/**
	 * Joins with underscores instead of DELIMITER: adlooperRefreshTimeKey("show") gives
	 * "adlooper_ads_refresh_time_show". adlooperAdCountKey has the same shape with ad_count_.
	 */
	public static String adlooperRefreshTimeKey(String eventType) {
		return new StringBuilder("adlooper").append("_").append("ads_refresh_time_").append(eventType).toString();
	}

	public static String adlooperAdCountKey(String eventType) {
		return new StringBuilder("adlooper").append("_").append("ad_count_").append(eventType).toString();
	}

	/**
	 * Takes no argument, so all event types share one campaign-list key.
	 */
	public static String adlooperAdCampaignsKey() {
		return new StringBuilder("adlooper").append("_").append("known_campaigns").toString();
	}

	/**
	 * Mirrors the adlooper builders above with the kiwi_direct prefix, so the two families never
	 * collide: kiwiDirectAdCountKey("show") gives "kiwi_direct_ad_count_show".
	 */
	public static String kiwiDirectRefreshTimeKey(String eventType) {
		return new StringBuilder("kiwi_direct").append("_").append("ads_refresh_time_").append(eventType).toString();
	}

	public static String kiwiDirectAdCountKey(String eventType) {
		return new StringBuilder("kiwi_direct").append("_").append("ad_count_").append(eventType).toString();
	}

	public static String kiwiDirectAdCampaignsKey() {
		return new StringBuilder("kiwi_direct").append("_").append("known_campaigns").toString();
	}

	/**
	 * These setters write the in-memory static fields declared further down. getUserId and getGAID
	 * prefer those values to stored preferences, so setting them overrides what AdPreferences
	 * holds without writing to it.
	 */
	public static void setUserId(String user_id) {
		USER_ID = user_id;
	}

	public static void setGAID(String gaid) {
		GAID = gaid;
	}

	/**
	 * Writes TARGETABLE, but getTargetable below reads the preference under TARGETING_KEY instead,
	 * so this setter does not change what getTargetable returns.
	 */
	public static void setTARGETING(boolean targeting) {
		TARGETABLE = targeting;
	}

	public static void setCreationTime(String creationTime) {
		CREATION_TIME = creationTime;
	}

	public static void setShardId(String shardId) {
		USER_SHARD = shardId;
	}

	public static void setKiwiUserId(String kiwiUserId) {
		KIWI_USER_ID = kiwiUserId;
	}

	/**
	 * Trigger-scoped keys join a fixed prefix and the id with an underscore:
	 * getTriggerAdTypeKey("default") gives "ad_trigger_type_default". The three builders after it
	 * follow the same shape.
	 */
	public static String getTriggerAdTypeKey(String id) {
		return new StringBuilder("ad_trigger_type").append("_").append(id).toString();
	}

	public static String getTriggerAllocationModeKey(String id) {
		return new StringBuilder("trigger_allocation_mode").append("_").append(id).toString();
	}

	public static String getAdRecurrenceKey(String id) {
		return new StringBuilder("ad_recurrence").append("_").append(id).toString();
	}

	public static String getAppClassNameKey(String name) {
		return new StringBuilder("ad_class_name").append("_").append(name).toString();
	}

	/**
	 * Returns the fully qualified class name as a string; nothing is loaded or checked here.
	 */
	public static String getFiveStarPopupClassName() {
		return "com.draviria.extras.FiveStarView";
	}

	/**
	 * USER_ID, KIWI_USER_ID, GAID and CREATION_TIME start null until their setters run, USER_SHARD
	 * starts as an empty string and TARGETABLE as true. Declaring them after the methods is
	 * harmless, since the methods only read them when called.
	 */
	public static String USER_ID = null;
	public static String KIWI_USER_ID = null;
	public static String GAID = null;
	public static boolean TARGETABLE = true;
	public static String CREATION_TIME = null;
	public static String USER_SHARD = "";
	public static final Long PRIORITY_UPDATE_INTERVAL = 1800L;
	/**
	 * Payer flag kept as a string that starts at "0", not as a boolean.
	 */
	public static String IS_PAYER = "0";

	/**
	 * Only null and the zero-length string count as empty; a string of spaces does not.
	 */
	public static boolean isNullOrEmpty(String value) {
		return value == null || "".equals(value);
	}

	/**
	 * An in-memory USER_ID set through setUserId wins. When it is null or empty, the value stored
	 * under USER_ID_KEY in AdPreferences is returned instead, and that may itself be null. getGAID
	 * below works the same way with GAID_KEY.
	 */
	public static String getUserId() {
		return !isNullOrEmpty(USER_ID) ? USER_ID : AdPreferences.getString(USER_ID_KEY);
	}

	public static String getGAID() {
		return !isNullOrEmpty(GAID) ? GAID : AdPreferences.getString(GAID_KEY);
	}

	public static boolean getTargetable() {
		return AdPreferences.getBoolean(AdConfig.TARGETING_KEY);
	}

	/**
	 * Sets the position of banner ad
	 *
	 * @param position
	 *            0 keeps the banner at the top; any other value moves it to the bottom
	 */
	public static void setBannerAdPosition(int position) {
		// Only ever clears SHOW_BANNER_TOP: once any non-zero position has been passed, a later
		// call with 0 leaves the flag false, because nothing here sets it back to true.
		if (position != 0)
			AdConfig.SHOW_BANNER_TOP = false;
	}

	/**
	 * Looks up the lowercased supplier name plus GLOBAL_CHECK_STRING, and a missing value means
	 * valid. Only a case-insensitive "false" makes the supplier invalid: "FALSE" gives false,
	 * while "no" or "0" give true. A null supplier name throws at toLowerCase.
	 */
	public static boolean getGlobalValidityForAppAdSupplier(String adSupplierName) {
		boolean result = true;
		String value = AdPreferences.getString(adSupplierName.toLowerCase() + GLOBAL_CHECK_STRING);
		if (AdConfig.DEBUG) {
			Log.d("CommonParam", " global check value for: " + adSupplierName + ", is: " + value);
		}
		if (value != null) {
			result = value.equalsIgnoreCase("false") ? false : true;
		} else {
			if (AdConfig.DEBUG) {
				Log.d("CommonParam", " global check key  doesn't exist for " + adSupplierName);
			}
		}
		return result;
	}

	/**
	 * Exact, case-sensitive match: "adlooper" maps to PURPOSE_ADLOOPER and "kiwi" to
	 * PURPOSE_KDD_TAX. Any other name, including "Kiwi" or null, returns null, which callers must
	 * handle.
	 */
	public static String getTaxPurpose(String name) {
		if ("adlooper".equals(name)) {
			return AdConfig.PURPOSE_ADLOOPER;
		} else if ("kiwi".equals(name)) {
			return AdConfig.PURPOSE_KDD_TAX;
		}
		return null;
	}
	/**
	 * Starts true; setBannerAdPosition can only set it to false.
	 */
	public static boolean SHOW_BANNER_TOP = true;
	public static boolean IS_GAID_CHANGED = false;

	public static final String PREFS_NAME = "ad_aggregator_shared_prefs";

	public static final int READY_TO_SERVE_ADS = 4;
	public static final int SERVING_ADS = 5;

	/**
	 * Written as multiples of 1000, these evaluate to 3000 and 5000, and
	 * FIVE_STAR_LOAD_BITMAP_RETRY_INTERVAL below to 10000. That is the same scale as
	 * RETRY_INTERVAL, which is marked as one second.
	 */
	public static final long DELAY_NATIVE_CACHE_AD_CALL_INTERVAL = 3 * 1000;
	public static final long DESTROY_TIMEOUT = 5 * 1000;

	public final static int FIVE_STAR_LOAD_BITMAP_RETRY_COUNT = 3;
	public final static int FIVE_STAR_LOAD_BITMAP_RETRY_INTERVAL = 10 * 1000;

	public final static String ARE_ADS_CACHED_KEY = "are_ads_cached";

	public final static long RETRY_INTERVAL = 1 * 1000l;// 1 sec

	public static final String DELIMITER_PIPE = "|";

	public static final String DELIMITER_COMMA = ",";

	public static final String ADS_IN_ORDER = "ads_in_order";

	/**
	 * These installed-apps keys are not final, unlike most key constants here, so they can be
	 * reassigned at run time.
	 */
	public static String SEND_INSTALLED_APPS_FLAG = "send_installed_apps_flag";

	public static String SEND_INSTALLED_APPS_INTERVAL = "send_installed_apps_interval";

	public static String SEND_INCREMENTAL_INSTALLED_APPS_INTERVAL = "send_incremental_installed_apps_interval";

	public static String LAST_SEND_INSTALLED_APPS_LOG_TIME = "last_send_installed_apps_log_time";

	public static String LAST_SEND_INCREMENTAL_INSTALLED_APPS_LOG_TIME = "last_send_incremental_installed_apps_log_time";

	public static long CLICK_DURATION_THRESHOLD = 6000l;

	public static final int ADD_EVENT_PRIORITY = 1;

	public static final String GLOBAL_CHECK_CONDITION = "false";

	/**
	 * The widths, heights and matching dimension strings are separate mutable fields. Changing
	 * BANNER_WIDTH or BANNER_HEIGHT does not update BANNER_DIMENSION, which stays "320x50" unless
	 * it is set too; the interstitial and square pairs behave the same way.
	 */
	public static int BANNER_WIDTH = 320;
	public static float NATIVEX_INTERSTITIAL_WIDTH_FOR_SCALING = 360.0f;
	public static float NATIVEX_INTERSTITIAL_HEIGHT_FOR_SCALING = 520.0f;

	public static int INTERSTITIAL_WIDTH = 320;
	public static int SQUARE_WIDTH = 300;
	public static int SQUARE_HEIGHT = 250;
	public static int BANNER_HEIGHT = 50;
	public static int INTERSTITIAL_HEIGHT = 480;

	public static String BANNER_DIMENSION = "320x50";
	public static String INTERSTITIAL_DIMENSION = "320x480";
	public static String SQUARE_DIMENSION = "300x250";
	public static final String CLICK_AD_LOCATION_ID = "click_ad_location_id";
	public static final String CLICK_BASE_CAMPAIGN_ID = "click_base_campaign_id";
	public static final String CLICK_AD_NAME = "click_ad_name";
	public static final String CLICK_AD_LOCATION_LEVEL = "click_ad_location_level";
	/**
	 * Ends with an underscore like CLICK_AD_NETWORK_TYPE, so a suffix can be appended directly.
	 */
	public static final String CLICK_AD_UNIT_TYPE = "click_ad_unit_type_";

	public static final int NATIVE_CACHE_MAX_RETRY_COUNT = 3;
	public static final int BITMAP_DOWNLOAD_MAX_RETRY_COUNT = 3;
	public static final int LOCAL_AD_MAX_RETRY_COUNT = 3;

	public static String MDOTM_TEST_MODE = "0";

	/**
	 * Core and maximum sizes are both 1, so a ThreadPoolExecutor built from them runs one task at
	 * a time.
	 */
	public static final int THREAD_POOL_CORE_SIZE = 1;
	public static final int THREAD_POOL_MAXIMUM_SIZE = 1;
	public static final int THREAD_POOL_KEEP_ALIVE_TIME = 20;
	public static final int DEFAULT_LOCATION_LIMIT = 5;
	public static final int BASE = 10;
	public static final String LEVEL_LIMIT = "level_limit";
	public static final String MIN_LEVEL = "min_level";
	/**
	 * Evaluated once at class initialization from adServerUrl(), so a later change to the property
	 * does not affect it.
	 */
	public static final String IP_SERVICE_URL = adServerUrl() + "/ip2c.php?format=JSON";

	public static final String NO_INTERNET_CONNECTION = "no_internet";
	public static final String UNKNOWN_INTERNET_CONNECTION = "unknown_internet_connection";

	public static final String GLOBAL_ADS_DISABLED_KEY = "global_ads_disabled";
	public static final String UNKNOWN_SOURCE_NAME = "unknown";

	public static final String INITIAL_VECTOR = "1234567890abcdef";
}
