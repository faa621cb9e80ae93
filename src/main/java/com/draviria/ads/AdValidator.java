/*
 * Decides whether an ad may be shown for a trigger category, and builds failure codes for ad
 * networks. checkForLocation stores the trigger IDs on the AdWrapper. It then checks the global
 * limit, the category's minimum level, and a per-category display limit that resets once a day.
 * All counts, limits and refresh times are read from AdPreferences, and the daily reset also
 * writes them back. The remaining methods gate ads, cross-promo and five-star prompts on the count
 * stored under app_init_count_key, and the static helpers compose network-prefixed error strings.
 */
package com.draviria.ads;

import android.util.Log;

import com.draviria.ads.events.EventManager;

public class AdValidator {

    public static final String SUPP_FETCH_FAILED = "ADS_FETCH_FAILED";

    /**
     * Returns null when the ad may be shown, otherwise the first failed check. Only a non-null
     * location also sets the default location. A null location is turned into "default", so the
     * wrapper's location becomes the category's default trigger ID.
     */
    public ShowAdErrorType checkForLocation(String category, AdWrapper adWrapper, String location, Integer level) {
        if (location != null) {
          adWrapper.setDefaultLocation(TriggerParameter.getTriggerId(category, "default"));
        }
        else {
          location = "default";
        }

        adWrapper.setLocation(TriggerParameter.getTriggerId(category, location));
        ShowAdErrorType failureType = null;

        // The global limit is checked first; when it is reached, neither the level check nor the
        // daily reset below runs.
        if (!AdPreferences.showAdValid(AdNetworkType.globalAds)) {
          failureType = ShowAdErrorType.GLOBAL_AD_LIMIT_REACHED;
        }

        else {
          boolean isMinLevelCrossed = isMinLevelCrossed(category, level);
          failureType = checkForTrigger(category, isMinLevelCrossed);
        }

        return failureType;
    }

    /**
     * Returns false when either value is null, and the minimum is null when its stored string
     * fails to parse. With a minimum of 10, level 10 passes and level 9 fails.
     */
    private boolean isMinLevelCrossed(String category, Integer level) {
      boolean retVal = false;
      Integer minTriggerLevel = getMinTriggerLevel(category);
      if (AdConfig.DEBUG) Log.d("AdValidator", "Min level obtained for category: " + category + ", is - " + minTriggerLevel + " and level given is - " + level);
      if (minTriggerLevel != null && level != null) {
        if (level >= minTriggerLevel) {
          retVal = true;
        }
      }
      return retVal;
    }

    /**
     * This method checks for various conditions for a particular category.
     * @param category E.g. App, launch, start, exit etc
     * @return Returns the Ad failure reason type, if any. Returns null otherwise
     */
    private ShowAdErrorType checkForTrigger(String category, boolean isMinLevelCrossed)
    {
        ShowAdErrorType failureType = null;
        // Read before any reset; it is overwritten with 0 when the refresh time has passed.
        int currTriggerCount = AdPreferences.getLocationDisplayCount(category);
        if (isMinLevelCrossed) {
            int triggerLimit = AdPreferences.getLocationLimit(category);
            long refreshTime = AdPreferences.getLocationCountRefreshTime(category);

            // A limit of -1 skips the per-category limit entirely, so only the level check can
            // fail.
            if (triggerLimit != -1) {
                // Times are in seconds. Once now reaches the stored refresh time, the next refresh
                // is set one day (86400 s) ahead and the count is zeroed both locally and in
                // preferences. For example, a refresh time of 1000 and a now of 1500 store 87900.
                if (System.currentTimeMillis()/1000 >= refreshTime) {
                    AdPreferences.setString("location_count_refresh_time_" + category,
                    Long.toString(System.currentTimeMillis()/1000 + 86400L));
                    currTriggerCount = 0;
                    AdPreferences.setInt("ad_location_display_count" + category, 0);
                }
                // With a limit of 3, a count of 3 gives AD_LIMIT_PER_LOCATION_EXHAUSTED, while a
                // count of 2 leaves the result null.
                if (currTriggerCount >= triggerLimit) {
                    failureType = ShowAdErrorType.AD_LIMIT_PER_LOCATION_EXHAUSTED;
                }
            }
        }
        else {
            failureType = ShowAdErrorType.MIN_TRIGGER_THRESHOLD_NOT_REACHED;
        }
        return failureType;
    }

    /**
     * Returns the stored minimum level for the category; a stored value that is not an integer
     * yields null, which makes the level check fail.
     */
    public Integer getMinTriggerLevel(String category) {
        String str = AdPreferences.getString(TriggerParameter.getMinTriggerIdKey(category));
        Integer result = null;

        // No stored minimum level: fall back to the default of 10
        if (str == null || str.equals(""))
            return Integer.valueOf(10);
        try
        {
            // Any parse exception is swallowed, leaving result null.
            result = Integer.valueOf(Integer.parseInt(str));
          }
          catch (Exception ex) {
            if (AdConfig.DEBUG) {
              Log.d("getMinTriggerLevel", "Unable to parse string: " + str + "into Integer"); 
            } 
          }

        return result;
        
    }


    public boolean isGlobalAdsDisabled() {
        return AdPreferences.isGlobalAdDisabled();
    }

    /**
     * Each code starts with the network's name in upper case; a network named "foo" gives
     * "FOO_ADS_LIMIT_EXCEED".
     */
    public static final String getLimitExceedError(AdNetworkType adNetwork) {
        return adNetwork.name.toUpperCase() + "_ADS_LIMIT_EXCEED";
    }

    public static final String getLifetimeLimitExceedError(AdNetworkType adNetwork) {
        return adNetwork.name.toUpperCase() + "_LIFETIME_ADS_LIMIT_EXCEED";
    }

    public static final ShowAdErrorType getAllAdInstalledErrorType(AdNetworkType adNetwork) {
        return ShowAdErrorType.LOCAL_ALL_ADS_INSTALLED;
    }

    public static final String getFetchFailed(AdNetworkType adNetwork) {
        return adNetwork.name.toUpperCase() + "_" + SUPP_FETCH_FAILED;
    }

    /**
     * Fetch-failure codes join prefix, SUPP_FETCH_FAILED and the error constant's toString() with
     * underscores, such as "FOO_ADS_FETCH_FAILED_" followed by that string.
     */
    public static final String getCampaignsUnavailableError(AdNetworkType adNetwork) {
        return adNetwork.name.toUpperCase() + "_" + SUPP_FETCH_FAILED + "_" +
                ShowAdErrorType.NO_CAMPAIGNS_FOUND.toString();
    }

    public static final String getAllAdsInstalledError(AdNetworkType adNetwork) {
        return adNetwork.name.toUpperCase() + "_" + SUPP_FETCH_FAILED + "_" +
                ShowAdErrorType.LOCAL_ALL_ADS_INSTALLED.toString();
    }

    public static final String getPackageAlreadyInstalledError(AdNetworkType adNetwork) {
        return adNetwork.name.toUpperCase() + "_" + SUPP_FETCH_FAILED + "_" +
                ShowAdErrorType.PACKAGE_ALREADY_INSTALLED.toString();
    }

    public static final String getNetworkFailureError(AdNetworkType adNetwork) {
        return adNetwork.name.toUpperCase() + "_" + SUPP_FETCH_FAILED + "_" +
                ShowAdErrorType.NETWORK_FAILURE.toString();
    }

    public static final String getBitmapFailedError(AdNetworkType adNetwork) {
        return adNetwork.name.toUpperCase() + "_" + SUPP_FETCH_FAILED + "_" +
                ShowAdErrorType.BITMAP_ERROR.toString();
    }

    public static final String getInvalidAdResponseError(AdNetworkType adNetwork) {
        return adNetwork.name.toUpperCase() + "_" + SUPP_FETCH_FAILED + "_" +
                ShowAdErrorType.INVALID_RESPONSE.toString();
    }

    /**
     * Unlike the fetch-failure helpers, the four unsupported or insufficient-content codes omit
     * the ADS_FETCH_FAILED segment.
     */
    public static final String getBannerNotSupportedError(AdNetworkType adNetwork) {
        return adNetwork.name.toUpperCase() + "_" +
                ShowAdErrorType.BANNER_AD_NOT_SUPPORTED.toString();
    }

    public static final String getInterstitialNotSupportedError(AdNetworkType adNetwork) {
        return adNetwork.name.toUpperCase() + "_" +
                ShowAdErrorType.INTERSTITIAL_AD_NOT_SUPPORTED.toString();
    }

    public static final String getInsufficientAdContentError(AdNetworkType adNetwork) {
        return adNetwork.name.toUpperCase() + "_" +
                ShowAdErrorType.INSUFFICIENT_AD_CONTENT.toString();
    }

    public static final String getSquareNotSupportedError(AdNetworkType adNetwork) {
        return adNetwork.name.toUpperCase() + "_" +
                ShowAdErrorType.SQUARE_AD_NOT_SUPPORTED.toString();
    }

    /**
     * With a wrapper, the request ID and a "#" are placed in front of the APP_ALREADY_CLOSED
     * string.
     */
    public String getAppClosedError(AdWrapper adWrapper) {
        if (adWrapper == null) {
            return ShowAdErrorType.APP_ALREADY_CLOSED.toString();
        } else {
            return adWrapper.getAdRequestId()+ "#" + ShowAdErrorType.APP_ALREADY_CLOSED.toString();
        }
    }

    /**
     * Passes once the stored init count reaches the minimum; equal values pass, so a count of 3
     * against a minimum of 3 returns true.
     */
    public boolean checkAppInitForAds() {
        int currentInitCount = AdPreferences.getInt("app_init_count_key");
        int minAppInitForAds = AdPreferences.getMinAppInitForAds();
        if(currentInitCount < minAppInitForAds){
            return false;
        }

        return true;
    }

    public boolean checkAppInitForXpromo() {
        int currentInitCount = AdPreferences.getInt("app_init_count_key");
        int minAppInitForXPromo = AdPreferences.getMinAppInitForXPromo();
        if(currentInitCount < minAppInitForXPromo){
            return false;
        }

        return true;
    }

    /**
     * Applies three checks in order: accepted flag, minimum level, init count. Each failure is
     * logged through EventManager with its own reason before returning false.
     */
    public boolean checkAppInitForFiveStar(int level) {
        if (AdConfig.DEBUG) {
          Log.d("CheckAppInitForFiveStar", "Accepted: " + AdPreferences.getBoolean("fivestar_accepted") +
                " currentInitCount: " + AdPreferences.getInt("app_init_count_key") +
                " minAppInitForFiveStar: " + AdPreferences.getMinAppInitForFiveStar() +
                " reccurenceCountForFiveStar: " + AdPreferences.getReccurenceCountForFiveStar());
        }

        if (AdPreferences.getBoolean("fivestar_accepted")) {
            EventManager.logFiveStarFailed(level, "fivestar_accepted");
            return false;
        }

        int minLevelForFiveStar = AdPreferences.getMinLevelForFiveStar();
        // The level passes when it is equal to or above the minimum.
        if (minLevelForFiveStar > level) {
            EventManager.logFiveStarFailed(level, "level_limit");
            return false;
        }

        int currentInitCount = AdPreferences.getInt("app_init_count_key");
        int minAppInitForFiveStar = AdPreferences.getMinAppInitForFiveStar();
        int reccurenceCountForFiveStar = AdPreferences.getReccurenceCountForFiveStar();
        // Past the minimum, the prompt recurs every reccurenceCountForFiveStar inits. With a
        // minimum of 5 and a recurrence of 3, counts 5, 8 and 11 pass and 6 fails.
        if (currentInitCount >= minAppInitForFiveStar) {
            // A recurrence below 1 passes every count at or above the minimum and keeps the modulo
            // below from dividing by zero.
            if (reccurenceCountForFiveStar < 1)
                return true;
            if ((currentInitCount - minAppInitForFiveStar) % reccurenceCountForFiveStar == 0) {
                return true;
            }
        }

        EventManager.logFiveStarFailed(level, "app_init_limit");
        return false;
    }
}
