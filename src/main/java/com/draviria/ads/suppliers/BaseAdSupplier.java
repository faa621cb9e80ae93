/*
 * Provides the shared request flow for ad network suppliers. A request is checked against
 * impression limits and supported unit types, attached to the delegate, queued, and then either
 * shown from cache or handed to a background fetch thread. A one-permit semaphore lets one fetch
 * run at a time. takeLockInTime waits for that permit, and for non-caching requests it treats a
 * wait that outlasts the configured lock expiry as a timeout that fails the queued request and
 * frees the lock. Subclasses supply the network-specific load, cache and display steps, and
 * initKeys must set isReady for the constructor to finish its setup.
 */
package com.draviria.ads.suppliers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.draviria.ads.AdConfig;
import com.draviria.ads.AdNetworkType;
import com.draviria.ads.AdPreferences;
import com.draviria.ads.AdRequestQueue;
import com.draviria.ads.AdUnitType;
import com.draviria.ads.AdValidator;
import com.draviria.ads.AdWrapper;
import com.draviria.ads.IAdSupplierListener;
import com.draviria.ads.ShowAdErrorType;
import com.draviria.ads.TriggerParameter;
import com.draviria.ads.Utility;
import com.draviria.ads.events.EventManager;

import java.util.Set;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public abstract class BaseAdSupplier {

    protected AdNetworkType adNetworkType;
    protected Activity activity = null;
    protected Context applicationContext = null, context = null;
    /**
     * Created lazily by getAdRequestQueue; onStop marks it closed if it exists.
     */
    protected AdRequestQueue adReqeuestQueue;
    protected BaseSupplierDelegate supplierDelegate;
    protected IAdSupplierListener adSupplierListener;
    /**
     * Holds one permit, so at most one ad fetch runs at a time; releaseAdFetchLock never raises it
     * above one.
     */
    protected volatile Semaphore adBeingFetchedSemaphore;
    protected boolean cacheEnabledForAnyLocation;
    protected long lastOnlaunchCachingTime = 0;
    /**
     * Wrapper for the preload in progress; releaseAdFetchLock clears it, and preloadAdFailed and
     * the delegate read it.
     */
    private volatile AdWrapper cacheWrapper;
    public boolean isReady = false;

    public Handler handler;

    public boolean areNetworkKeysPresent() {
        return false;
    }

    public BaseAdSupplier(Activity activity, IAdSupplierListener adSupplierListener, AdNetworkType type) {
        // Get Ad Network Type
        adNetworkType = type;
        // Init keys if requested for given ad network partner.
        initKeys();

        // Initialize this variable only if ready.
        if (!isReady) {
            // When initKeys leaves isReady false, everything below is skipped: the handler,
            // contexts, listener and semaphore stay null, and onCreate never runs.
            return;
        }
        // The handler binds to the looper of the constructing thread, and cacheAdForLocation posts
        // its work there.
        handler = new Handler();
        this.context = activity;
        this.activity = activity;
        this.applicationContext = activity.getApplicationContext();
        this.adSupplierListener = adSupplierListener;
        adBeingFetchedSemaphore = new Semaphore(1);
        // Subclass setup in onCreate runs before the caching scan and the integration status
        // request.
        onCreate();
        setCacheEnabledForAnyLocation();
        requestIntegrationStatus();
    }

    public abstract void requestIntegrationStatus();

    public void onStop() {
        if (adReqeuestQueue != null) {
            adReqeuestQueue.setClosed(true);
        }
    }

    protected abstract void onCreate();

    protected abstract void initKeys();

    // This method will be called only when there is new ad & ad enque is acquired
    protected abstract void loadAd(AdWrapper adWrapper);

    public abstract void onStart();

    protected abstract boolean canPreload(boolean isCaching);

    public void getAdForLocation(Context context, AdWrapper adWrapper) {
        // Set Title of adWrapper as per the ad network.
        adWrapper.setTitle(getAdNetworkType().getSupplierName());
        // Each request replaces the stored contexts with the caller's, so later work uses the most
        // recent requesting context.
        this.context = context;
        this.applicationContext = context.getApplicationContext();

        // checkAdValidity writes its verdict into the same wrapper it returns.
        AdWrapper validatedAdWrapper = checkAdValidity(getAdNetworkType(), adWrapper);
        String adRequestFailError = validatedAdWrapper.getFailureReason();
        // Any reason other than NO_ERROR stops the request here: the listener is told the load
        // failed, and nothing is attached or queued.
        if (!adRequestFailError.equals(ShowAdErrorType.NO_ERROR.toString())) {
            adSupplierListener.onAdLoadFailed(validatedAdWrapper);
            return;
        }

        // Attach the wrapper to delegate
        supplierDelegate.setAdWrapper(validatedAdWrapper);

        // Add the request to the queue managed by base class
        addToAdRequestQueue(validatedAdWrapper);

        adSupplierListener.logNetworkRequested(validatedAdWrapper);

        // Show the Ad
        showAd(validatedAdWrapper);
    }

    protected void showAd(AdWrapper adWrapper) {
        if (AdConfig.DEBUG) {
            Log.d(getTag(),
                    "showAd called for - " + adWrapper.getAdSupplier().adNetworkType.name + " with location as - "
                    + adWrapper.getLocationCategory());
        }
        String location = adWrapper.getLocationCategory();
        // Load the stored cached ad
        if (isAdCached(location)) {
            // poll removes the queue head, because this request is served from cache and no fetch
            // will take it off the queue.
            getAdRequestQueue().poll();
            if (AdConfig.DEBUG) {
                String toastStr = getTag().toUpperCase() + ": Loading from Cache";
                Utility.toastMsg(activity, toastStr);
            }
            // The delegate is set to CACHE_PASSED before displayAd, which receives that same mode.
            supplierDelegate.setCachingStatus(BaseSupplierDelegate.CachingMode.CACHE_PASSED);
            displayAd(location, supplierDelegate.getCachingStatus());
        } else {
            // With no cached ad, the request goes to enqueueAd, which runs the fetch on a new
            // thread.
            enqueueAd(adWrapper.getLocationCategory(), false, adWrapper);
        }
    }

    private void setExpiryBasedOnRequest(final AdWrapper adWrapper) {
        if (adWrapper.isForcedAd()) {
            if (AdConfig.DEBUG) {
                Log.d(getTag(), "showing cached ad from Timer's request. Marking the main ad as expired.");
            }
            adSupplierListener.onAdRequestExpired(ShowAdErrorType.SUPPLIER_RESPONSE_EXPIRED.toString(), adWrapper,
                    false);
        }
    }

    protected abstract void displayAd(String location, BaseSupplierDelegate.CachingMode cachingMode);

    public abstract boolean isAdCached(String location);

    public AdNetworkType getAdNetworkType() {
        return adNetworkType;
    }

    public void onAdDisplay(AdWrapper adWrapper) {
        // Record the impression timestamp
        AdPreferences.addImpressionTimestamp(getAdNetworkType());
        // Update the lifetime count
        String lifetimeCountKey = AdConfig.getLifetimeLimitCountKey(getAdNetworkType().getSupplierName());
        // Adds one to the stored lifetime count, so 4 becomes 5. The impression timestamp is
        // recorded before the count is updated.
        int count = AdPreferences.getInt(lifetimeCountKey) + 1;
        AdPreferences.setInt(lifetimeCountKey, count);
    }

    public abstract void onResume();

    public abstract void onPause();

    public abstract void onAdClosed(AdWrapper adWrapper);

    public abstract void refreshAd(AdWrapper adWrapper);

    public abstract boolean onBackPressed();

    public boolean handleBannerClick() {
        return true;
    }

    /**
     * Caching requests block until the permit is free; other requests wait at most waitTime
     * milliseconds. The method returns false in every case, so takeLockInTime judges a timeout
     * from elapsed time instead.
     */
    public boolean acquireAdFetchLock(long waitTime, boolean isCache) {
        try {
            if (isCache) {
                adBeingFetchedSemaphore.acquire();
            } else {
                adBeingFetchedSemaphore.tryAcquire(waitTime, TimeUnit.MILLISECONDS);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return false;
    }

    public abstract boolean isNativeAdNetwork();

    public void cacheNativeAd(String location) {
        // Do Nothing by default
    }

    public void cacheNativeAd() {
        // Do Nothing by default
    }

    public void cacheNativeAdFromAdWrapper(AdWrapper adWrapper) {
        // Do Nothing by Default
    }

    public boolean releaseAdFetchLock(boolean success) {
        if (AdConfig.DEBUG) {
            Log.i(getAdNetworkType().getSupplierName(), "LOCK RELEASED Ad fetch request served on success+" + success);
        }

        // Clear cacheWrapper
        cacheWrapper = null;

        // Preload state, both the wrapper and the caching flag, is reset before the permit is
        // returned.
        setIsCaching(false);

        // A timed-out request releases for a holder that never answered (the lock expiry), so
        // that holder's own late release must not add a second permit.
        synchronized (adBeingFetchedSemaphore) {
            // Example: with 0 permits the release brings the count to 1; a second release then
            // sees 1 and does nothing, so the count stays at one.
            if (adBeingFetchedSemaphore.availablePermits() == 0) {
                adBeingFetchedSemaphore.release();
            }
        }

        // Returns false in every case.
        return false;
    }

    public abstract void setIsCaching(boolean isCaching);

    /**
     * A null location checks the global caching window and, when that check passes, stamps a new
     * last caching time. A named location checks the app, supplier-disabled and supplier-caching
     * flags and leaves the time untouched.
     */
    public boolean isCachingEnabled(String appLocationCategory) {
        boolean cachingEnabled = true;
        // Check for app caching
        if (appLocationCategory == null) {
            // We are caching for case when location is null, so update cache
            // time
            long currentTimeInMinutes = System.currentTimeMillis() / 60000;
            // Times are whole minutes. Example: last time 100 and interval 30 give false at minute
            // 125. At minute 130 the check passes if caching is enabled and stores 130, so the
            // next null check waits until minute 160.
            if (currentTimeInMinutes >= getLastCachingTime() + AdPreferences.getCachingInterval()
                    && AdPreferences.isCachingEnabled(appLocationCategory)) {
                setLastCachingTime(System.currentTimeMillis() / 60000);
                cachingEnabled = true;
            } else {
                cachingEnabled = false;
            }
        } else if (!AdPreferences.isCachingEnabled(appLocationCategory)
                || AdPreferences.isSupplierDisabledForLocation(appLocationCategory, getAdNetworkType())
                || !AdPreferences.isSupplierCachingEnabledForLocation(appLocationCategory, getAdNetworkType())) {
            cachingEnabled = false;
        }

        return cachingEnabled;
    }

    public long getLastCachingTime() {
        Long lastCachingTime = AdPreferences.getLong(getAdNetworkType().getSupplierName() + "_" + "lastcachingtime");
        // A missing value counts as 0, so the first null-location check passes the time test.
        if (lastCachingTime == null) {
            lastCachingTime = 0l;
        }
        return lastCachingTime;
    }

    public boolean setLastCachingTime(long lastCachingTime) {
        AdPreferences.setLong(getAdNetworkType().getSupplierName() + "_" + "lastcachingtime", lastCachingTime);
        return true;
    }

    protected abstract <T extends BaseSupplierDelegate> T getDelegate();

    // To check if saving click on server
    public boolean isSaveClickEnabled() {
        return false;
    }

    public boolean isContentViewSupported() {
        return false;
    }

    public void saveClickOnServer(AdWrapper adWrapper) {

    }

    public boolean hasCustomView() {
        boolean hasCustomView = true;
        return hasCustomView;
    }

    public abstract void closeBannerAd();

    public abstract void closeSquareAd();

    /**
     * Synchronised so that threads racing on first use share the one queue created with the
     * listener.
     */
    public synchronized AdRequestQueue getAdRequestQueue() {
        if (adReqeuestQueue == null) {
            adReqeuestQueue = new AdRequestQueue(adSupplierListener);
        }
        return adReqeuestQueue;
    }

    public boolean addToAdRequestQueue(AdWrapper adWrapper) {
        boolean isThereFlag = false;

        // A wrapper the queue's contains check already finds is not added again; the result is
        // false in every case.
        if (!getAdRequestQueue().contains(adWrapper)) {
            getAdRequestQueue().add(adWrapper);
        }

        return isThereFlag;
    }

    // Perform ad eligibility check and record any failure reason in the
    // adwrapper
    public AdWrapper checkAdValidity(AdNetworkType adnet, AdWrapper adWrapper) {

        // Resetting to NO_ERROR first clears any reason left over from an earlier check of the
        // same wrapper.
        adWrapper.setFailureReason(ShowAdErrorType.NO_ERROR.toString());

        // The lifetime limit is checked before the period limit, and the first limit that fails
        // returns at once.
        if (!AdPreferences.showLifeTimeAdValid(adnet)) {
            adWrapper.setFailureReason(AdValidator.getLifetimeLimitExceedError(adnet));
            return adWrapper;
        }

        if (!AdPreferences.showAdValid(adnet)) {
            adWrapper.setFailureReason(AdValidator.getLimitExceedError(adnet));
            return adWrapper;
        }

        // The stored unit-support setting defaults to 3 when absent.
        int adUnitSupported = AdPreferences.getInt(AdConfig.getAdUnitTypeKey(adnet.getSupplierName()), 3);

        String requestAdUnitTypeRequest = adWrapper.getAdUnitType();
        String interstitial = AdUnitType.INTERSTITIAL.getName();
        String banner = AdUnitType.BANNER.getName();
        String square = AdUnitType.SQUARE.getName();

        // Each case marks only the requested unit types that the setting leaves out; a supported
        // type, or a setting that matches no case, keeps NO_ERROR. Example: under BANNER_SQUARE an
        // interstitial request gets the interstitial-not-supported reason.
        switch (AdUnitTypeSupported.getEnum(adUnitSupported)) {
            case INTERSTITIAL_ONLY:

                if (requestAdUnitTypeRequest.equals(banner)) {
                    adWrapper.setFailureReason(AdValidator.getBannerNotSupportedError(adnet));
                } else if (requestAdUnitTypeRequest.equals(square)) {
                    adWrapper.setFailureReason(AdValidator.getSquareNotSupportedError(adnet));
                }

                break;

            case BANNER_ONLY:

                if (requestAdUnitTypeRequest.equals(interstitial)) {
                    adWrapper.setFailureReason(AdValidator.getInterstitialNotSupportedError(adnet));
                } else if (requestAdUnitTypeRequest.equals(square)) {
                    adWrapper.setFailureReason(AdValidator.getSquareNotSupportedError(adnet));
                }

                break;

            case INTERSTITIAL_BANNER:

                if (requestAdUnitTypeRequest.equals(square)) {
                    adWrapper.setFailureReason(AdValidator.getSquareNotSupportedError(adnet));
                }

                break;

            case SQUARE_ONLY:

                if (requestAdUnitTypeRequest.equals(banner)) {
                    adWrapper.setFailureReason(AdValidator.getBannerNotSupportedError(adnet));
                } else if (requestAdUnitTypeRequest.equals(interstitial)) {
                    adWrapper.setFailureReason(AdValidator.getInterstitialNotSupportedError(adnet));
                }

                break;

            case INTERSTITIAL_SQUARE:

                if (requestAdUnitTypeRequest.equals(banner)) {
                    adWrapper.setFailureReason(AdValidator.getBannerNotSupportedError(adnet));
                }

                break;

            case BANNER_SQUARE:

                if (requestAdUnitTypeRequest.equals(interstitial)) {
                    adWrapper.setFailureReason(AdValidator.getInterstitialNotSupportedError(adnet));
                }

                break;

        }

        return adWrapper;
    }

    public void updateSuccessEligibility() {
    }

    public void updateFailureEligibility() {
        int status = 0;
        // Status is 3 when areNetworkKeysPresent is true, else 0. The base version returns false,
        // so a supplier that does not override it reports 0.
        if (areNetworkKeysPresent()) {
            status = 3;
        }
        adSupplierListener.updateEligibility(getAdNetworkType(), status);
    }

    public void onAdActivityResult(int requestCode, int resultCode, Intent intent) {
        // Default blank implementation
    }

    protected abstract void sendCacheRequest(String location, boolean isCaching);

    public void enqueueAd(String location, boolean isCaching, AdWrapper adWrapper) {
        // Each call starts a new thread that runs an AdFetchRequest for this supplier.
        new Thread(new AdFetchRequest(this, location, isCaching, adWrapper)).start();
    }

    public boolean takeLockInTime(boolean isCaching) {

        boolean waitForLock = true;
        // The start time is taken before waiting, so the elapsed check below covers the whole
        // wait.
        long waitingForLockTime = System.currentTimeMillis();
        long lockExpireTime = AdPreferences.getInstance().getLockExpireInterval();
        acquireAdFetchLock(lockExpireTime, isCaching);

        // Now this is the case of non-caching ad
        if (!isCaching && (waitingForLockTime + lockExpireTime) <= System.currentTimeMillis()) {
            // if ad is still present in pending request queue then declare it
            // fail and release lock to make sure we still can serve if
            // supplier returns or don't hang if suppliers call don't returns.
            String error = ShowAdErrorType.LOCK_TIMEOUT_EXPIRED.toString();
            // Example: expiry 5000 ms, wait started at 1000 and now is 6000, so the wait counts as
            // timed out. The queue head is logged as failed and is reported expired only if it is
            // not already expired.
            AdWrapper tAdWrapper = getAdRequestQueue().poll();
            if (tAdWrapper != null) {
                adSupplierListener.logAdFetchFailed(error, tAdWrapper);
                if (!tAdWrapper.isExpired()) {
                    adSupplierListener.onAdRequestExpired(error, tAdWrapper);
                }
            }
            waitForLock = false;
            releaseAdFetchLock(waitForLock);
        }

        // Returns false only after a non-caching timeout; a caching request always ends with true.
        return waitForLock;
    }

    public void cacheAdForLocation(final String placement, final boolean isCaching) {
        // The cache request runs on the handler's thread, and any failure there is logged rather
        // than thrown.
        handler.post(new Runnable() {
            public void run() {
                try {
                    sendCacheRequest(placement, isCaching);
                } catch (Exception e) {
                    if (AdConfig.DEBUG) {
                        e.printStackTrace();
                    }
                    EventManager.logExceptionEvent(e, false, 0);
                } catch (NoClassDefFoundError e) {
                    if (AdConfig.DEBUG) {
                        e.printStackTrace();
                    }
                    EventManager.logExceptionEvent(e, false, 0);
                }
            }
        });
    }

    public String getTag() {
        return getAdNetworkType().getSupplierName();
    }

    public void setAdWrapperInDelegate(AdWrapper adWrapper) {
        if (supplierDelegate != null) {
            supplierDelegate.setAdWrapper(adWrapper);
        }

    }

    public void onAdNetworkCall(final String name) {
        try {
            // The delegate returns the preload wrapper when one is set, else its own wrapper.
            AdWrapper adwrapper = getDelegate().getAdWrapperForNetworkCall();
            if (AdPreferences.sendAdNetworkCallEvent()) {
                // A fresh wrapper is sent instead of the delegate's, copying only location,
                // request id, level and unit type. With no source wrapper it carries just its
                // defaults and this supplier.
                AdWrapper newAdWrapper = new AdWrapper("default");
                newAdWrapper.setAdSupplier(this);
                if (adwrapper != null) {
                    newAdWrapper.setLocation(adwrapper.getLocationCategory());
                    newAdWrapper.setAdRequestId(adwrapper.getAdRequestId());
                    newAdWrapper.setLocationLevel(adwrapper.getLocationLevel());
                    newAdWrapper.setAdUnitType(adwrapper.getAdUnitType());
                }

                adSupplierListener.onAdNetworkCall(newAdWrapper, name);
            }
        } catch (Exception e) {
            if (AdConfig.DEBUG) {
                e.printStackTrace();
            }
            EventManager.logExceptionEvent(e, false, 0);
        }
    }

    public void onAdNetworkCall(final String name, AdWrapper adWrapper) {
    }

    public boolean isAppIdentifierAvailable() {
        String appIdentifier = AdPreferences.getString(AdConfig.getAppIdentifierKey(adNetworkType.getSupplierName()));
        // A null identifier and an empty one both count as missing.
        return appIdentifier != null && !appIdentifier.isEmpty();
    }

    public void preloadAdFailed() {
        // Reports only while a preload wrapper is set; once releaseAdFetchLock clears it, this
        // does nothing.
        if (cacheWrapper != null) {
            adSupplierListener.preloadAdFailed(cacheWrapper.getLocationCategory());
        }
    }

    public void setCacheWrapper(AdWrapper adWrapper) {
        this.cacheWrapper = adWrapper;
    }

    public AdWrapper getCacheWrapper() {
        return cacheWrapper;
    }

    public boolean isRequestFromTimerButCachedAdNotAvailable(AdWrapper adWrapper) {
        // True for a forced request when no ad is cached for its location.
        return adWrapper.isForcedAd() && !isAdCached(adWrapper.getLocationCategory());
    }

    private void setCacheEnabledForAnyLocation() {
        // Only ever sets the flag to true, at the first location that passes.
        // isCachingEnabled(null) also stamps the last caching time, so the scan runs only when the
        // global interval has elapsed.
        if (adSupplierListener.isCachingEnabledForApp()) {
            if (isCachingEnabled(null)) {
                Set<String> locationSet = TriggerParameter.getLocationList().keySet();
                for (String location : locationSet) {
                    if (location != null && isCachingEnabled(location)) {
                        cacheEnabledForAnyLocation = true;
                        break;
                    }
                }
            } else if (AdConfig.DEBUG) {
                Log.d(getTag(),
                        "cacheAds:: Global caching not enabled so cacheEnabledForAnyLocation will not be set as true");
            }
        }
    }
}
