/*
 * Holds a supplier's caching status and picks the ad wrapper a supplier works with: either the
 * preload wrapper stored on the supplier or the subclass's own wrapper.
 */
package com.draviria.ads.suppliers;

import android.util.Log;

import com.draviria.ads.AdConfig;
import com.draviria.ads.AdWrapper;

public abstract class BaseSupplierDelegate {

    public enum CachingMode {
        CACHE_DISABLED, CACHE_FAILED, CACHE_PASSED, BEING_CACHED, EXIST_IN_SD_CARD
    }

    protected BaseAdSupplier mAdSupplier;
    /**
     * Volatile so that a status written on one thread is visible on others.
     */
    protected volatile CachingMode cachingMode;

    public CachingMode getCachingStatus() {
        return cachingMode;
    }

    public void setCachingStatus(CachingMode cs) {
        if (AdConfig.DEBUG && (mAdSupplier != null) && cs != null) {
            Log.d(this.getClass().getName(), "Setting cachingMode in " + mAdSupplier.getAdNetworkType().getSupplierName()
                    + " as " + cs.toString());
        }
        cachingMode = cs;
    }

    protected boolean getCachingStatusForAdWrapper(AdWrapper tAdWrapper) {
        boolean requestCache;
        requestCache = false;
        if (tAdWrapper != null) {
            // Get cache request for banner and square ad units.
            if (getCachingStatus() != CachingMode.BEING_CACHED || tAdWrapper.isBannerAd() || tAdWrapper.isSquareAd()) {
                requestCache = true;
            }
        }
        return requestCache;
    }

    // Override these methods
    public abstract AdWrapper getAdWrapper();

    public abstract void setAdWrapper(AdWrapper adWrapper);

    public AdWrapper getRequestWrapper(boolean bCache) {
        // This picks by the flag, while getAdWrapperForNetworkCall prefers the preload wrapper
        // whenever one is set.
        return bCache ? mAdSupplier.getCacheWrapper() : getAdWrapper();
    }

    public AdWrapper getAdWrapperForNetworkCall() {
        return (mAdSupplier.getCacheWrapper() != null) ? mAdSupplier.getCacheWrapper() : getAdWrapper();
    }

}
