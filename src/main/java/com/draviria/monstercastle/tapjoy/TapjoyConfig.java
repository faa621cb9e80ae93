/*
 * Holds the static offer-wall settings that the game reads after startup. initalizeConfig must run
 * first: it fills the app id, secret and level action id from build properties, then calls
 * initializeMap. initializeMap looks up one currency id per resource type from environment
 * properties and files them under the current server base URL in currencyMap. Until then the id
 * fields stay null and currencyMap stays empty.
 */
package com.draviria.monstercastle.tapjoy;

import com.draviria.monstercastle.backend.ServerConfig;
import com.draviria.monstercastle.db.user.ResourceType;
import com.draviria.util.BuildEnvHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Tapjoy Constants.
 */
public class TapjoyConfig
{
    private static final String TAPJOY_PREFIX = "tapjoy_";
    private static final String ID_SUFFIX = "_id";
    private static final String APP_ID_KEY = TAPJOY_PREFIX + "app_id";
    private static final String APP_SECRET_KEY_ID = TAPJOY_PREFIX + "secret_key";
    public static final int FEATURED_APP_DISPLAY_COUNT = 10;

    public static String TJC_REACH_LEVEL_ACTION_ID;
    public static ResourceType TJC_REACH_LEVEL_RESOURCE = ResourceType.LEVEL;
    public static String TAPJOY_LEVEL_UPDATE_EVENT = "reach_level_n";
    public static String APP_SECRET_KEY;
    public static String APP_ID;
    private static final String PPA_ACTION_ID = TAPJOY_PREFIX + "action_key";

    /**
     * Outer key is the server base URL and inner key is the resource type. initializeMap leaves
     * exactly one outer entry.
     */
    public static Map<String, Map<ResourceType, String>> currencyMap = new HashMap<String, Map<ResourceType, String>>();

    public static void initializeMap(BuildEnvHelper buildEnvHelper)
    {
        // Clearing first drops ids stored under a previous server URL, so a second call never
        // leaves stale entries.
        currencyMap.clear();
        Map<ResourceType, String> envMap = new HashMap<ResourceType, String>();

        // The key is the prefix, then the enum's toString, then the id suffix. With the default
        // enum toString, GOLD becomes the prefix plus "GOLD_id".
        String resourceGold = TAPJOY_PREFIX + ResourceType.GOLD.toString() + ID_SUFFIX;
        envMap.put(ResourceType.GOLD, buildEnvHelper.getEnvProperty(resourceGold));

        String resourceSilver = TAPJOY_PREFIX + ResourceType.SILVER.toString() + ID_SUFFIX;
        envMap.put(ResourceType.SILVER, buildEnvHelper.getEnvProperty(resourceSilver));

        String resourceCrystal = TAPJOY_PREFIX + ResourceType.CRYSTAL.toString() + ID_SUFFIX;
        envMap.put(ResourceType.CRYSTAL, buildEnvHelper.getEnvProperty(resourceCrystal));

        String resourceLp = TAPJOY_PREFIX + ResourceType.LP.toString() + ID_SUFFIX;
        envMap.put(ResourceType.LP, buildEnvHelper.getEnvProperty(resourceLp));

        currencyMap.put(ServerConfig.SERVER_BASE_URL, envMap);
    }

    public static void initalizeConfig(BuildEnvHelper buildEnvHelper)
    {
        APP_ID = buildEnvHelper.getProperty(APP_ID_KEY);
        APP_SECRET_KEY = buildEnvHelper.getProperty(APP_SECRET_KEY_ID);
        TJC_REACH_LEVEL_ACTION_ID = buildEnvHelper.getProperty(PPA_ACTION_ID);

        // Runs last, so the map is rebuilt whenever the config is reloaded.
        initializeMap(buildEnvHelper);
    }
}
