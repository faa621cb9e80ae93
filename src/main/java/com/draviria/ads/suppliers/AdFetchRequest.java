/*
 * Runs one ad fetch for a location on a supplier thread. It waits for the supplier's fetch lock,
 * sets the delegate's caching status, and registers the wrapper as the cache target when caching.
 * It then shows or keeps an already cached ad, or asks the supplier to preload or load a new one.
 */
package com.draviria.ads.suppliers;

import android.util.Log;

import com.draviria.ads.AdConfig;
import com.draviria.ads.AdWrapper;
import com.draviria.ads.events.EventManager;

public class AdFetchRequest implements Runnable {
    private AdWrapper adWrapper;
    /**
     * True makes this a preload into the supplier's cache; false makes it a display request, which
     * shows or loads the ad.
     */
    boolean toCache = true;
    String location = "default";
    BaseAdSupplier adSupplier = null;

    public AdFetchRequest(BaseAdSupplier supplier, String adLocation, boolean cache, AdWrapper adWrap) {
        toCache = cache;
        location = adLocation;
        adSupplier = supplier;
        adWrapper = adWrap;
    }

    @Override
    public void run() {
        // Lets the catch block release the lock only when this run actually took it.
        boolean lockTaken = false;
        try {
            if (AdConfig.DEBUG) {
                Log.i(adSupplier.getTag(), "waiting for  LOCK Ad fetch request send for location " + location);
            }

            // If the lock is not obtained in time, run ends without touching status, cache or
            // lock.
            if (adSupplier.takeLockInTime(toCache)) {
                lockTaken = true;
                if (AdConfig.DEBUG) {
                    Log.i(adSupplier.getTag(), " LOCK TAKEN Ad fetch request send for location " + location);
                }

                // Status is set before the cache check so that the display and preload paths read
                // the updated mode.
                setCachingStatus();

                if (toCache)
                    adSupplier.setCacheWrapper(adWrapper);

                if (adSupplier.isAdCached(location)) {
                    onAdPreCached();
                } else {
                    requestAd();
                }

            }
        } catch (Exception e) {
            if (AdConfig.DEBUG)
                e.printStackTrace();
            EventManager.logExceptionEvent(e,true,0);
            if (toCache)
                adSupplier.preloadAdFailed();
            // The false flag separates a failed fetch from the true passed on normal release.
            if (lockTaken)
                adSupplier.releaseAdFetchLock(false);
        }
    }

    private void onAdPreCached() {
        if (AdConfig.DEBUG) {
            Log.i(adSupplier.getTag(), " Ad already cache for location " + location);
        }
        final BaseSupplierDelegate supplierDelegate = adSupplier.getDelegate();
        if (!toCache) {
            adSupplier.getDelegate().setCachingStatus(BaseSupplierDelegate.CachingMode.CACHE_PASSED);
            adSupplier.displayAd(location, supplierDelegate.getCachingStatus());
        }
        adSupplier.releaseAdFetchLock(true);
    }

    /**
     * Lock release here happens only for a cache request the supplier cannot preload; the preload
     * and loadAd branches return still holding it.
     */
    private void requestAd() {
        if (adSupplier.canPreload(toCache)) {
            adSupplier.cacheAdForLocation(location, toCache);
        } else {
            if (!toCache) {
                adSupplier.loadAd(adWrapper);
            } else {
                adSupplier.releaseAdFetchLock(true);
            }
        }
    }

    /**
     * A display request for a non-interstitial ad leaves the delegate's status unchanged.
     */
    private void setCachingStatus() {
        final BaseSupplierDelegate supplierDelegate = adSupplier.getDelegate();
        if (toCache) {
            supplierDelegate.setCachingStatus(BaseSupplierDelegate.CachingMode.BEING_CACHED);
        } else if (adWrapper.isInterstitialAd()) {
            if (adSupplier.isCachingEnabled(location)) {
                supplierDelegate.setCachingStatus(BaseSupplierDelegate.CachingMode.CACHE_FAILED);
            } else {
                supplierDelegate.setCachingStatus(BaseSupplierDelegate.CachingMode.CACHE_DISABLED);
            }
        }
    }
}
