/*
 * Serves ads for one network through the server-ad base class and tracks in preferences which
 * campaigns were shown and how often. Each display adds to a lifetime impression count, records
 * the campaign id in a comma-joined list and adds to that campaign's count. Those counts go back
 * to the server as "id#count" pairs with each data request. Caching runs on a background thread
 * that waits, checks the wrapper and then asks the server for an ad, and failures are reported as
 * ad-network-call events.
 */
package com.draviria.ads.suppliers;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.draviria.ads.AdConfig;
import com.draviria.ads.AdNetworkType;
import com.draviria.ads.AdPreferences;
import com.draviria.ads.AdWrapper;
import com.draviria.ads.Eligibility;
import com.draviria.ads.IAdSupplierListener;
import com.draviria.ads.ShowAdErrorType;
import com.draviria.ads.Utility;
import com.draviria.ads.events.EventManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

public class AdlooperAdSupplier extends ServerAds{

    private AdWrapper cacheNativeAdWrapper;
    public AdlooperAdSupplier(Activity activity, IAdSupplierListener iAdSupplierListener, AdNetworkType adNetworkType) {
        super(activity, iAdSupplierListener, adNetworkType);
    }

    @Override
    public String getExtraParams() {
        // Builds one "id#count" pair per stored campaign. For example, a stored "12,40" with
        // counts 3 and 0 gives "12#3,40#0". When no campaign list has been stored, the result is
        // an empty string.
        List<String> pairlist = new ArrayList<String>();
        String campaigns = AdPreferences.getString(getCampaignsKey());
        if (campaigns != null) {
            List<String> campaignList = Arrays.asList(campaigns.split(","));
            for (String campaignId : campaignList) {
                int nextCount = AdPreferences.getInt(getAdCountKey(campaignId));
                pairlist.add(campaignId + "#" + nextCount);
            }
            return TextUtils.join(",", pairlist);
        }
        else {
            return "";
        }
    }

    @Override
    public void beforeDataRequest() {
        // A missing list is treated as empty so that split can run.
        String campaigns = AdPreferences.getString(getCampaignsKey());
        if(null == campaigns) {
            campaigns = "";
        }
        List<String> campaignList = Arrays.asList(campaigns.split(","));
        long refreshPeriod = getRefreshPeriod();
        // For each campaign, passes its refresh-time key, its count key and the period from
        // getRefreshPeriod to AdPreferences.updateLastRefreshTime before the request goes out.
        for (String campaignId : campaignList) {
            String refreshTimeKey = getRefreshTimeKey(campaignId);
            String countKey = getAdCountKey(campaignId);
            AdPreferences.updateLastRefreshTime(refreshTimeKey, refreshPeriod, countKey);
        }
    }

    /**
     * Appends the wrapper's id to the stored campaign list only if it is absent, so an id is never
     * stored twice.
     */
    public void addToCampaigns(AdWrapper wrapper) {
        String key = getCampaignsKey();
        String campaigns = AdPreferences.getString(key);
        if(null == campaigns) {
            campaigns = "";
        }
        String[] campaignList = campaigns.split(",");
        List<String> listCampaigns = Utility.getListOf(campaignList);
        String newCampaign = Integer.toString(wrapper.getId());
        if (!listCampaigns.contains(newCampaign)) {
            listCampaigns.add(newCampaign);
            AdPreferences.setString(key, TextUtils.join(",", listCampaigns));
        }
    }

    @Override
    public void onAdDisplay(AdWrapper wrapper) {
        // Steps run in this order: the impression timestamp, then the lifetime cap count, then
        // campaign registration, then the per-campaign count, and finally the eligibility update
        // with code 5.
        AdPreferences.addImpressionTimestamp(getAdNetworkType());
        String adCapKey = AdConfig.getLifetimeLimitCountKey(getAdNetworkType().getSupplierName());
        int impressionsCount = AdPreferences.getInt(adCapKey);
        AdPreferences.setInt(adCapKey, impressionsCount + 1);
        addToCampaigns(wrapper);
        incrementAdCount(wrapper);
        adSupplierListener.updateEligibility(getAdNetworkType(),
                5, adSupplierListener.getAdType(wrapper));
    }

    /**
     * The per-campaign count read here is what getExtraParams later reports for this id.
     */
    public void incrementAdCount(AdWrapper wrapper) {
        String key = getAdCountKey(Integer.toString(wrapper.getId()));
        int val = AdPreferences.getInt(key);
        AdPreferences.setInt(key, val + 1);
    }

    @Override
    protected void onAdLoadSuccess(AdWrapper adWrapper, Bitmap bitmap, BaseSupplierDelegate.CachingMode cachingModeForNewAd) {
        super.onAdLoadSuccess(adWrapper, bitmap, cachingModeForNewAd);
    }

    /**
     * Returning false here means the direct-deal check in DelayCacheRequestThread never stops
     * caching for this class. Subclasses can override it to turn that check on.
     */
    protected boolean isKiwiDirectDeal() {
        return false;
    }

    @Override
    public void cacheNativeAdFromAdWrapper(AdWrapper adWrapper) {
        // A null wrapper is ignored. Every other call starts a new thread.
        if(adWrapper != null) {
            Thread nativeAdCacheRequestThread = new DelayCacheRequestThread(adWrapper);
            nativeAdCacheRequestThread.start();
        }
    }

    @Override
    public void cacheNativeAd(String location) {
        int displayCount = AdPreferences.getLocationDisplayCount(location);
        int limit = AdPreferences.getLocationLimit(location);
        // A negative limit disables the check. Otherwise caching is refused only when the display
        // count is above the limit: with a limit of 2, a count of 3 is refused and a count of 2
        // goes ahead. The failure event is sent only in debug builds.
        if(limit >= 0 && displayCount > limit) {
            if(AdConfig.DEBUG) {
                AdWrapper adWrapper = new AdWrapper(location, "0", 0);
                String adUnitType = AdPreferences.getString(AdConfig.getTriggerAdTypeKey(location));
                adWrapper.setAdUnitType(adUnitType);
                onAdNetworkCall("preloadAdFailed: Limit exceeded for location: "+location+" while caching ad for native Ad Network"+ getAdNetworkType().getSupplierName(),adWrapper);
            }
            return;
        }
        if(!isAdCached(location)) {
            // The retry count starts at -1, so the first cache request raises it to 0.
            cacheNativeAdWrapper = new AdWrapper(location);
            cacheNativeAdWrapper.setNativeCacheRetryCount(-1);
            cacheNativeAdWrapper.setAdSupplier(this);
            cacheNativeAdFromAdWrapper(cacheNativeAdWrapper);
        }
        else {
            if(AdConfig.DEBUG) {
                Log.d(getTag(), "Cached already present for " + getAdNetworkType().getSupplierName() + " with placement " + location + ", hence discarding the caching request");
            }
            // When an ad is already cached, the failure event carries a new wrapper that holds
            // only the location.
            onAdNetworkCall("preloadAdFailed: Cached ad already exists",new AdWrapper(location));
        }
    }

    @Override
    public void cacheNativeAd() {
        // The location comes from getCacheLocation only after toCacheOrNot approves caching.
        if(toCacheOrNot()) {
            cacheNativeAd(getCacheLocation());
        }
        else {
            if(AdConfig.DEBUG) {
                Log.d(getTag(), getAdNetworkType().getSupplierName() + " doesn't qualifies for caching, hence discarding the caching request");
            }
            onAdNetworkCall("preloadAdFailed: "+getAdNetworkType().getSupplierName() + " doesn't qualifies for caching");
        }
    }

    @Override
    public void onAdNetworkCall(String methodName){
        try {
            // The event is sent only when the preference allows it. Any exception is logged
            // instead of thrown, so reporting never breaks the ad flow.
            if(AdPreferences.sendAdNetworkCallEvent()) {
                AdWrapper adWrapper = new AdWrapper("NONE");
                adWrapper.setAdSupplier(this);
                adSupplierListener.onAdNetworkCall(adWrapper, methodName);
            }
        }catch (Exception e){
            if(AdConfig.DEBUG){
                e.printStackTrace();
            }
            EventManager.logExceptionEvent(e, false, 0);
        }

    }

    @Override
    public void onAdNetworkCall(String methodName, AdWrapper adWrapper){
        try {
            if(AdPreferences.sendAdNetworkCallEvent()) {
                // The event wrapper copies location, request id, level, unit type and retry count
                // from the given wrapper. With a null wrapper it keeps the "default" location.
                AdWrapper cacheWrapper = new AdWrapper("default");
                cacheWrapper.setAdSupplier(this);
                if(adWrapper != null){
                    cacheWrapper.setLocation(adWrapper.getLocationCategory());
                    cacheWrapper.setAdRequestId(adWrapper.getAdRequestId());
                    cacheWrapper.setLocationLevel(adWrapper.getLocationLevel());
                    cacheWrapper.setAdUnitType(adWrapper.getAdUnitType());
                    cacheWrapper.setNativeCacheRetryCount(adWrapper.getNativeCacheRetryCount());
                }
                adSupplierListener.onAdNetworkCall(cacheWrapper, methodName);
            }
        }
        catch (Exception e) {
            if(AdConfig.DEBUG) {
                e.printStackTrace();
            }
            EventManager.logExceptionEvent(e, false, 0);
        }
    }

    @Override
    public void onStart() {

    }

    @Override
    public boolean onBackPressed() {
        // Always reports the back press as handled.
        return true;
    }

    @Override
    public void requestIntegrationStatus() {
        // If any ad type for this supplier still needs an eligibility check, reports status code
        // 4.
        Set<AdType> eligibilityCheckNeededSet = Eligibility.checkForEligibility(adNetworkType.getSupplierName());
        if(eligibilityCheckNeededSet.size() > 0) {
            adSupplierListener.updateEligibility(getAdNetworkType(), 4);
        }
    }

    @Override
    protected boolean toCacheOrNot(){
        // Once the flag turns true it stays cached. While it is false, setToCacheOrNot is run
        // again on every call.
        if(!toCacheOrNot) {
            setToCacheOrNot();
        }
        return toCacheOrNot;
    }

    @Override
    protected String getCacheLocation() {
        return cacheLocation;
    }

    @Override
    public void displayAd(String triggerPoint, BaseSupplierDelegate.CachingMode adsMode) {

    }

    @Override
    public void onAdClosed(AdWrapper adWrapper) {
        // On close, clears the cached metadata and starts caching a new ad for the same location,
        // if caching is enabled there.
        if(isCachingEnabled(adWrapper.getLocationCategory())) {
            cachedAdMetaData = null;
            cacheNativeAd(adWrapper.getLocationCategory());
        }
    }

    @Override
    public void closeBannerAd() {

    }

    @Override
    public boolean handleBannerClick() {
        return false;
    }

    @Override
    public void refreshAd(AdWrapper wrapper) {
        // Calls getAndShowAd only when an active ad wrapper exists.
        if(activeAdWrapper != null) {
            getAndShowAd();
        }
    }

    @Override
    public boolean isSaveClickEnabled() {
        return false;
    }

    @Override
    public void saveClickOnServer(AdWrapper adWrapper) {

    }

    @Override
    public boolean hasCustomView() {
        return false;
    }

    @Override
    public void closeSquareAd() {

    }

    // Waits briefly, validates the wrapper and then requests an ad to cache from the server
    protected class DelayCacheRequestThread extends Thread {
        private AdWrapper cacheAdWrapper;
        public DelayCacheRequestThread(AdWrapper wrapper) {
            cacheAdWrapper = wrapper;
        }
        public void run() {
            try {
                // Waits three seconds before validating. An interruption here lands in the catch
                // below and is logged.
                Thread.sleep(3000);
                // checkAdValidity returns the wrapper used from here on, and its failure reason
                // decides the branch.
                cacheAdWrapper = checkAdValidity(getAdNetworkType(), cacheAdWrapper);
                if(cacheAdWrapper.getFailureReason().equals(ShowAdErrorType.NO_ERROR.toString())) {
                    // Refuses the cache request when this is a direct deal, its mediation switch
                    // is off and the tax is not above zero.
                    if(isKiwiDirectDeal() && !AdPreferences.getBoolean("kdd_compete_in_mediation_switch", false) && AdPreferences.getKDDTax() <= 0){
                        onAdNetworkCall("preloadAdFailed: User not eligible for KDD campaigns",cacheAdWrapper);
                    }
                    else if(cacheAdWrapper.getNativeCacheRetryCount() < 3) {
                        cacheAdWrapper.incrementNativeCacheRetryCount();
                        // The request time is set just before the "sendCacheRequest" event, so the
                        // event carries it.
                        cacheAdWrapper.setCacheRequestedTime();
                        onAdNetworkCall("sendCacheRequest", cacheAdWrapper);
                        getDataFromServer(cacheAdWrapper, true);
                    }
                }
                else {
                    // Reports the failure reason text that checkAdValidity set on the wrapper.
                    onAdNetworkCall("preloadAdFailed: Validation failed: "+ cacheAdWrapper.getFailureReason(),cacheAdWrapper);
                }
            }
            catch(Exception e) {
                if(AdConfig.DEBUG) {
                    e.printStackTrace();
                }
                EventManager.logExceptionEvent(e, false, 0);
            }
        }
    }

    /**
     * The key helpers are protected so that a subclass can keep its campaigns, counts and refresh
     * times under its own keys.
     */
    protected String getCampaignsKey() {
        return AdConfig.adlooperAdCampaignsKey();
    }

    protected String getRefreshTimeKey(String campaignId) {
        return AdConfig.adlooperRefreshTimeKey(campaignId);
    }

    protected String getAdCountKey(String campaignId) {
        return AdConfig.adlooperAdCountKey(campaignId);
    }

    protected long getRefreshPeriod() {
        // Period handed to updateLastRefreshTime for every campaign in beforeDataRequest.
        return 1400L;
    }
}
