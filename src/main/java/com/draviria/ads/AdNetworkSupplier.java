/*
 * Picks which ad network supplier serves an ad request for a location, and builds the supplier set
 * from the network descriptors that AdNetworkType reads from preferences. initAdSupplierList
 * passes initializeSuppliers to Utility.safeExecute with a main-looper handler, and that method
 * creates each supplier by reflection. Later lookups filter suppliers per location into lazily
 * filled maps that are kept afterwards. A request first goes through getAdSupplier, which may hand
 * it to one of two separately held inventories after a random percentage draw, and otherwise to
 * one of three selectors chosen by the location's allocation mode. Preloading keeps one wrapper
 * per location and, on each failure, marks the current supplier as failed and selects again.
 */
package com.draviria.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.draviria.ads.suppliers.BaseAdSupplier;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class AdNetworkSupplier {

    private static final String TAG = null;
    private AdNetworkValidator adNetworkValidator;
    private IAdSupplierListener adSupplierListener;
    /**
     * Location category to that location's active suppliers, filled by
     * getAdSupplierListForLocation; a location's map is kept once it is built.
     */
    private Map<String, Map<AdNetworkType, BaseAdSupplier>> activeAdSupplierMap;
    private List<AdNetworkType> adNetworks;
    /**
     * Handler on the main looper, given to Utility.safeExecute when supplier initialization
     * starts.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private static Random random;
    private Map<String, AdWrapper> cacheWrappers;

    /**
     * The adlooper supplier is held only here and is never put into adSupplierList, so loops over
     * that map skip it.
     */
    private BaseAdSupplier alInventory;
    /**
     * The kiwi supplier is held here and is also stored in adSupplierList.
     */
    private BaseAdSupplier kiwiInventory;
    private Activity activity;
    private PercentageBasedSelector percentageSelector;
    private PriorityBasedSelector prioritySelector;
    private PriorityAlgoBasedSelector algoSelector;
    /**
     * Stays null until initializeSuppliers runs with app ids present and a non-empty network list.
     */
    private Map<AdNetworkType, BaseAdSupplier> adSupplierList;
    private Map<AdNetworkType, BaseAdSupplier> nativeAdSupplierList;
    /**
     * Blocks a second start of initialization; it is cleared only after a non-empty network list
     * has been processed.
     */
    protected boolean initializingSupplierMap;

    static {
        random = new Random();
    }

    /**
     * parameterised constructur
     */
    public AdNetworkSupplier(Activity activity, IAdSupplierListener adSupplierListener) {
        this.activity = activity;
        this.adSupplierListener = adSupplierListener;
        adNetworks = AdNetworkType.getAdNetworks();
        activeAdSupplierMap = new HashMap<String, Map<AdNetworkType, BaseAdSupplier>>();
        percentageSelector = new PercentageBasedSelector(adSupplierList, this);
        prioritySelector = new PriorityBasedSelector(adSupplierList, this);
        algoSelector = new PriorityAlgoBasedSelector(adSupplierList, this);
        adNetworkValidator = new AdNetworkValidator(adSupplierList, this);
    }

    /**
     * Checks if there is a valid AdSupplier for this particular location and if there is a cached ad for this particular location.
     */
    public boolean isCachedAdExistForLocation(AdWrapper adWrapper) {
        // Returns true at the first supplier that has not already failed for this wrapper and
        // reports a cached ad for the location. A supplier that throws is logged and skipped, so
        // the remaining suppliers are still checked.
        Map<AdNetworkType, BaseAdSupplier> availableAdSupplierList = getAdSupplierListForLocation(adWrapper.getLocationCategory());
        if (availableAdSupplierList != null) {

            Iterator<BaseAdSupplier> iterator = availableAdSupplierList.values().iterator();

            while (iterator.hasNext()) {
                BaseAdSupplier adSupplier = iterator.next();
                // The per-location map can hold null values for networks whose supplier was not
                // created, so null entries are skipped.
                if (adSupplier != null) {
                    try {
                        if (!adWrapper.getFailedNetworkList().contains(adSupplier)) {
                            adSupplier.setAdWrapperInDelegate(adWrapper);
                            if (adSupplier.isAdCached(adWrapper.getLocationCategory())) {
                                return true;
                            }
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "Exception while checking for a cached ad. Ad supplier: " + adSupplier);
                        e.printStackTrace();
                    }
                }
            }
        }
        return false;
    }

    /**
     * Returns the adSupplierList
     * 
     * @return map containing the ad networks as key and their respective adsuppliers as values.
     */
    public Map<AdNetworkType, BaseAdSupplier> getAdSupplierList() {
        // Only starts initialization, and returns whatever the field holds afterwards; this is
        // null when app ids are absent or initialization has not filled the map yet.
        if (adSupplierList == null) {
            if (AdPreferences.getBoolean("app_ids_present")) {
                initAdSupplierList();
            }
        }
        return adSupplierList;
    }

    public BaseAdSupplier getAdSupplierByName(String name) {
        Map<AdNetworkType, BaseAdSupplier> suppliers = getAdSupplierList();
        // An unknown name maps to a null key, and HashMap.get(null) returns null, so unknown names
        // give null.
        return suppliers == null ? null : suppliers.get(AdNetworkType.getAdNetworkTypeByName(name));
    }

    public Map<AdNetworkType, BaseAdSupplier> getNativeAdSupplierList() {
        // Built once, from the suppliers whose isNativeAdNetwork is true, and then reused as is.
        if (nativeAdSupplierList == null) {
            if (AdPreferences.getBoolean("app_ids_present") && getAdSupplierList() != null) {
                nativeAdSupplierList = new HashMap<AdNetworkType, BaseAdSupplier>();
                for (BaseAdSupplier adSupplier : getAdSupplierList().values()) {
                    if (adSupplier.isNativeAdNetwork()) {
                        nativeAdSupplierList.put(adSupplier.getAdNetworkType(), adSupplier);
                    }
                }
            }
        }
        return nativeAdSupplierList;
    }

    public boolean doesAdNetworkExists(String name) {
        if (AdPreferences.getBoolean("app_ids_present")) {
            AdNetworkType adNet = getNetworkByName(name);
            if (adNet != null && getAdSupplierList() != null) {
                return getAdSupplierList().containsKey(adNet);
            }
        }
        return false;
    }

    public boolean adSuppliersPresent() {
        // Unlike getAdSupplierList, this check never starts initialization.
        return adSupplierList != null && adSupplierList.size() > 0;
    }

    BaseAdSupplier getAdSupplier(AdWrapper adWrapper) {

        if (AdConfig.DEBUG) {
            Log.d(TAG, "The utm_source for this user is: "+ AdPreferences.getString("utm_source"));
        }
        BaseAdSupplier adSupplier = null;
        // Only the first request for a wrapper gets the taxed draw. The wrapper is marked taxed
        // before the draw, so a later call with the same wrapper goes straight to algorithm-based
        // selection.
        if (!adWrapper.isTaxed()) {
            adWrapper.setTaxed(true);
            adSupplier = getTaxedAdSupplier(adWrapper);
        } else {
            if (AdConfig.DEBUG) {
                Log.d(TAG, "AdWrapper already Taxed hence not assigning adlooper to this ad wrapper");
            }
        }
        if (adSupplier == null) {
            adSupplier = getAdSupplierByAlgo(adWrapper);
        }
        return adSupplier;
    }

    private BaseAdSupplier getTaxedAdSupplier(AdWrapper adWrapper) {
        // Adlooper is tried before kiwi, so a hit on the adlooper draw means kiwi is never drawn
        // for that request.
        String[] suppliers = { AdNetworkType.ADLOOPER_ADS_SUPPLIER_NAME, AdNetworkType.KIWI_ADS_SUPPLIER_NAME };
        for (String supplierName : suppliers) {
            String supplierId = AppAdSupplier.getSupplierId(supplierName, adWrapper.getLocationCategory());
            boolean supplierIsDisabled = AdPreferences.isAdSupplierDisabled(getNetworkByName(supplierName), adWrapper.getLocationCategory());
            // The network descriptor is looked up by name, but the supplier used is the matching
            // separately held inventory field.
            BaseAdSupplier taxedSupplier = AdNetworkType.isAdLooperAd(supplierName) ? alInventory : kiwiInventory;
            if (!supplierIsDisabled && taxedSupplier != null) {
                int taxedAllocation = AdPreferences.getTaxedAllocation(supplierName, supplierId);
                // A negative allocation skips the draw. An allocation of 0 passes this check but
                // can never win, because nextInt(100) never returns a negative number.
                if (taxedAllocation >= 0) {
                    // nextInt(100) returns 0 to 99. With an allocation of 30, the values 0 to 29
                    // win, which is a 30 percent chance.
                    int randomNum = random.nextInt(100);
                    if (randomNum < taxedAllocation) {
                        adWrapper.setImpressionPurpose(AdConfig.getTaxPurpose(supplierName));
                        return taxedSupplier;
                    } else if (AdNetworkType.isKiwiDirectDealAd(supplierName)) {
                        // When the kiwi draw misses, that supplier is told that it was bypassed
                        // for this request.
                        taxedSupplier.onAdNetworkCall("KDD bypassed for this ad request", adWrapper);
                    }
                }
            }
        }
        return null;
    }

    public void initAdSupplierList() {
        if (!initializingSupplierMap) {
            initializingSupplierMap = true;
            Utility.safeExecute("initializeSuppliers", this, handler, true);
        }
    }

    private void initializeSuppliers() {
        // Does nothing once the map exists, so extra calls after initialization have no effect.
        if (adSupplierList == null && AdPreferences.getBoolean("app_ids_present")) {
            List<AdNetworkType> adNetList = getAdNetworkList();
            if (adNetList != null && adNetList.size() > 0) {
                adSupplierList = new HashMap<AdNetworkType, BaseAdSupplier>();
                for (AdNetworkType adnet : adNetList) {

                    // Networks that are not enabled for any location are never instantiated.
                    if (AdPreferences.isAdSupplierEnabledForAtLeastOneLocation(adnet.getSupplierName())) {
                        initSupplier(adnet, adSupplierList);
                    }
                }
                initializingSupplierMap = false;
                // The listener is notified only when at least one supplier was created and stored.
                if (adSuppliersPresent()) {
                    adSupplierListener.onSuppliersInitialized();
                }
            }
        }
    }

    private void initSupplier(AdNetworkType adnet, Map<AdNetworkType, BaseAdSupplier> adSupplierList) {
        // The class named in preferences must have a public constructor taking (Activity,
        // IAdSupplierListener, AdNetworkType). Suppliers whose isReady is false are dropped
        // without being started.
        String clazzName = adnet.getClazz();
        try {
            Class<?> c = Class.forName(clazzName);
            Constructor<?> constructor = c.getConstructor(Activity.class, IAdSupplierListener.class, AdNetworkType.class);
            BaseAdSupplier supplier = (BaseAdSupplier) constructor.newInstance(activity, adSupplierListener, adnet);
            if (supplier.isReady) {
                Log.i("Adlooper", "Initialized Ad Network : " + adnet.getSupplierName().toUpperCase());
                supplier.onStart();

                if (AdNetworkType.isAdLooperAd(adnet.getSupplierName())) {
                    alInventory = supplier;
                } else if (AdNetworkType.isKiwiDirectDealAd(adnet.getSupplierName())) {
                    kiwiInventory = supplier;
                    adSupplierList.put(adnet, supplier);
                } else {
                    adSupplierList.put(adnet, supplier);
                }
            }
        } catch (Exception e) {
            if (AdConfig.DEBUG) {
                Log.d(TAG, "Cannot create instance of AdSupplier: " + adnet.getSupplierName());
                e.printStackTrace();
            }
            // Only a missing class reports eligibility 2 to the listener; any other creation
            // failure is just logged in debug builds.
            if (e instanceof ClassNotFoundException) {
                adSupplierListener.updateEligibility(adnet, 2);
            }
        }
    }

    /**
     * Stores an empty map on first access, then returns the stored instance, so callers change the
     * map that is kept in locationMap.
     */
    public <T1, T2> Map<T1, T2> getMapForLocation(String location, Map<String, Map<T1, T2>> locationMap) {
        if (null == locationMap.get(location)) {
            locationMap.put(location, new HashMap<T1, T2>());
        }
        return locationMap.get(location);
    }

    public Map<AdNetworkType, BaseAdSupplier> getAdSupplierListForLocation(String location) {
        Map<AdNetworkType, BaseAdSupplier> activeAdSupplierList = getMapForLocation(location, activeAdSupplierMap);

        // Fills the map only while it is empty, leaving out adlooper as separately handled. If
        // every network is disabled for the location, the map stays empty and filling is tried
        // again on the next call.
        if (activeAdSupplierList.isEmpty() && AdPreferences.getBoolean("app_ids_present")) {
            List<AdNetworkType> adNetList = getAdNetworkList();
            for (AdNetworkType adnet : adNetList) {
                if (!AdNetworkType.isSeparatelyHandled(adnet.getSupplierName())) {
                    putActiveAdSupplier(location, adnet, activeAdSupplierList);
                }
            }
            return activeAdSupplierList;
        }
        return activeAdSupplierList;
    }

    private void putActiveAdSupplier(String location, AdNetworkType networkType, Map<AdNetworkType, BaseAdSupplier> activeAdSupplierList) {
        if (getAdSupplierList() != null) {
            if (!AdPreferences.isAdSupplierDisabled(networkType, location)) {
                if (AdConfig.DEBUG) {
                    Log.d(TAG, "ActiveAdSupplierList::Adding AdSupplier - " + networkType.getSupplierName() + " to activeAdSupplier list for location - "
                            + location);
                }
                // Puts whatever adSupplierList holds for the network, which is null if that
                // supplier was not created.
                activeAdSupplierList.put(networkType, getAdSupplierList().get(networkType));
            }
        }
    }

    /**
     * A null name runs the full selection, taxed draw included. For the name AdConfig.KIWI this
     * method returns the adlooper inventory, provided adlooper is enabled for the location and has
     * not failed for this wrapper. Any other name is looked up in the location's active map. Any
     * exception gives null.
     */
    public BaseAdSupplier getGivenSupplier(String supplier, AdWrapper adWrapper) {
        // This local variable hides the field of the same name, so the field is reached as
        // this.alInventory.
        BaseAdSupplier alInventory = null;
        if (supplier == null) {
            alInventory = getAdSupplier(adWrapper);
        } else {
            AdNetworkType adnet = getNetworkByName(supplier);
            try {
                if (supplier.equals(AdConfig.KIWI)) {
                    boolean adlooperIsDisabled = AdPreferences.isAdSupplierDisabled(getNetworkByName(AdNetworkType.ADLOOPER_ADS_SUPPLIER_NAME),
                            adWrapper.getLocationCategory());
                    if (!adlooperIsDisabled && !adWrapper.getFailedNetworkList().contains(this.alInventory)) {
                        alInventory = this.alInventory;
                    }
                } else {
                    alInventory = getAdSupplierListForLocation(adWrapper.getLocationCategory()).get(adnet);
                    if (adWrapper.getFailedNetworkList().contains(alInventory)) {
                        alInventory = null;
                    }
                }
            } catch (Exception e) {
                alInventory = null;
            }
        }
        return alInventory;
    }

    public AdNetworkType getNetworkByName(String name) {
        AdNetworkType adnet = null;
        // Linear search by supplier name that returns the first match, or null. The list is
        // refetched first if it is empty.
        Iterator<AdNetworkType> iterator = getAdNetworkList().iterator();
        while (iterator.hasNext()) {
            AdNetworkType temp = iterator.next();
            if (temp.getSupplierName().equals(name)) {
                adnet = temp;
                break;
            }
        }
        return adnet;
    }

    public List<AdNetworkType> getAdNetworkList() {
        // The list is refetched whenever it is null or empty, so a list that was empty at
        // construction can fill in later.
        if (adNetworks == null || adNetworks.size() == 0) {
            adNetworks = AdNetworkType.getAdNetworks();
        }
        return adNetworks;
    }

    public void clearAllAdSupplierLocks() {
        // Call only after initialization has built adSupplierList. Each non-null supplier's fetch
        // lock is released with false.
        for (AdNetworkType cAdNetwork : adSupplierList.keySet()) {
            BaseAdSupplier tAdSupplier = adSupplierList.get(cAdNetwork);
            if (tAdSupplier != null) {
                tAdSupplier.releaseAdFetchLock(false);
            }
        }
    }

    public void notifyAdSupplierOnAdExpire(long requestId) {
        // Every supplier in adSupplierList that has a request queue is told to expire the request
        // id; adlooper is not reached because it is not in that map.
        for (AdNetworkType cAdNetwork : adSupplierList.keySet()) {
            BaseAdSupplier tAdSupplier = adSupplierList.get(cAdNetwork);
            if (tAdSupplier.getAdRequestQueue() != null) {
                tAdSupplier.getAdRequestQueue().expireRequest(requestId);
            }
        }
    }

    public Map<String, AdWrapper> getCacheWrapperList() {
        if (cacheWrappers == null) {
            cacheWrappers = new HashMap<String, AdWrapper>();
        }
        return cacheWrappers;
    }

    public void preloadAd(String location) {
        if (AdConfig.DEBUG) {
            Log.d(TAG, "cacheAds:: Caching ad for location: " + location);
        }
        AdWrapper adWrapper = new AdWrapper(location, "0", 0);
        adWrapper.setLocation(location);
        // A wrapper that does not support caching is dropped before it is stored, so
        // preloadAdFailed cannot retry it.
        if (!adWrapper.isCacheSupported()) {
            if (AdConfig.DEBUG) {
                adSupplierListener.onAdNetworkCall(adWrapper, "preloadAdDisabled: Not Interstital");
            }
            return;
        }
        // Replaces any earlier wrapper for this location; preloadAdFailed later finds the wrapper
        // here.
        getCacheWrapperList().put(location, adWrapper);
        preloadAdFromAdWrapper(adWrapper);
    }

    public void preloadNativeAds() {
        // Only the two separately held inventories cache native ads here.
        if (alInventory != null) {
            alInventory.cacheNativeAd();
        }
        if (kiwiInventory != null) {
            kiwiInventory.cacheNativeAd();
        }
}

    public void preloadNativeAdsForLocation(String location) {
        // Caches only when caching is enabled for the location and no ad is already cached.
        if (alInventory != null && alInventory.isCachingEnabled(location) && !alInventory.isAdCached(location)) {
            alInventory.cacheNativeAd(location);
        }
        if (kiwiInventory != null && kiwiInventory.isCachingEnabled(location) && !kiwiInventory.isAdCached(location)) {
            kiwiInventory.cacheNativeAd(location);
        }
    }

    /**
     * Selects a supplier and records it on the wrapper. Native suppliers get no further action. An
     * ad already cached ends the call quietly. A validation failure or disabled caching goes to
     * preloadAdFailed, which calls this method again with one more failed supplier.
     */
    private void preloadAdFromAdWrapper(AdWrapper adWrapper) {
        BaseAdSupplier adSupplier = getAdSupplierByAlgo(adWrapper);
        String location = adWrapper.getLocationCategory();
        if (adSupplier == null) {
            if (AdConfig.DEBUG) {
                adSupplierListener.onAdNetworkCall(adWrapper, "preloadAdFailed: No Ad Supplier available for location: " + location);
            }
        } else {
            adWrapper.setAdSupplier(adSupplier);
            if (!adSupplier.isNativeAdNetwork()) {
                if (adSupplier.isAdCached(adWrapper.getLocationCategory())) {
                    if (AdConfig.DEBUG) {
                        adSupplierListener.onAdNetworkCall(adWrapper, "adAlreadyCached: For location: " + location);
                    }
                } else if (adSupplier.isCachingEnabled(location)) {
                    AdWrapper wrapper = adSupplier.checkAdValidity(adSupplier.getAdNetworkType(), adWrapper);
                    // Success is recognised only by the failure reason matching
                    // ShowAdErrorType.NO_ERROR's string form.
                    if (!wrapper.getFailureReason().equals(ShowAdErrorType.NO_ERROR.toString())) {
                        if (AdConfig.DEBUG) {
                            adSupplierListener.onAdNetworkCall(wrapper, "preloadAdFailed: Validation failed: " + wrapper.getFailureReason());
                        }
                        preloadAdFailed(location);
                        return;
                    }
                    adSupplier.enqueueAd(location, true, wrapper);
                } else {
                    if (AdConfig.DEBUG) {
                        adSupplierListener.onAdNetworkCall(adWrapper,
                                "preloadAdFailed: Caching not enabled for : " + adSupplier.getAdNetworkType().getSupplierName() + " with location as " + location);
                    }
                    preloadAdFailed(location);
                }
            }
        }
    }

    public void preloadAdFailed(String location) {
        // Also callable from outside. With no stored wrapper for the location, nothing is retried.
        AdWrapper adWrapper = getCacheWrapperList().get(location);
        if (adWrapper != null) {
            // The supplier recorded by the last selection is marked failed before a new selection
            // runs.
            adWrapper.addToFailedSuppliers(adWrapper.getAdSupplier());
            preloadAdFromAdWrapper(adWrapper);
        } else {
            if (AdConfig.DEBUG) {
                Log.e(TAG, "cacheAds:: Unable to cache as some error occured on preloadfailure for location: " + location);
            }
        }
    }

    public BaseAdSupplier getAdSupplierByAlgo(AdWrapper adWrapper) {
        if (AdConfig.DEBUG) {
            Log.d(TAG, "algoBasedSelector:: Getting ad supplier for location " + adWrapper.getLocationCategory() + " allocationMode is " + AdPreferences.getAllocationMode((adWrapper.getLocationCategory())));
        }
        int allocationMode = AdPreferences.getAllocationMode(adWrapper.getLocationCategory());
        BaseSelector selector;
        // In-order ads use the algorithm selector when the mode is 3 and the priority selector
        // otherwise. Other ads use the percentage selector, tagged as optimization when the mode
        // is 0. For example, not in order with mode 2 gives percentage selection with purpose
        // dev_percentage; the algorithm path sets no purpose here.
        if (AdPreferences.adsInOrder(adWrapper)) {
            if (allocationMode == 3) {
                selector = algoSelector;
            } else {
                selector = prioritySelector;
                adWrapper.setImpressionPurpose("dev_priority");
            }
        } else {
            selector = percentageSelector;
            if (allocationMode == 0) {
                adWrapper.setImpressionPurpose("optimization");
            } else {
                adWrapper.setImpressionPurpose("dev_percentage");
            }
        }
        BaseAdSupplier adSupplier = selector.getAdSupplier(adWrapper);
        return adSupplier;
    }

    public void resetMaps(AdWrapper adWrapper) {
        // Clears the validator's state for this wrapper and the percentage selector's state.
        adNetworkValidator.resetMaps(adWrapper);
        percentageSelector.resetMaps();
    }

    public boolean checkValidSupplier(AdWrapper adWrapper) {
        return adNetworkValidator.checkValidSupplier(adWrapper);
    }

    public boolean canRetry(AdWrapper adWrapper, AdNetworkType failedAdNetwork) {
        Integer adRetryCount = adNetworkValidator.getAdFetchRetryMap(false, adWrapper.getLocationCategory()).get(failedAdNetwork);
        // A missing entry or a stored count of zero or less means retries remain.
        if (adRetryCount == null || adRetryCount <= 0) {
            return true;
        } else {
            return false;
        }

    }

    public void updateAdLimitExceed(AdWrapper adWrapper) {
        adNetworkValidator.updateAdLimitExceed(adWrapper);        
    }

    public void updateAdFetchRetry(AdWrapper adWrapper) {
        adNetworkValidator.updateAdFetchRetry(adWrapper);
    }

    public void updateFetchRetryForAdWrapper(AdWrapper adWrapper) {
        try {
            // Sets the retries left: the configured count for the supplier minus the validator's
            // count for its network. For example, a configured "3" and a stored 1 give 2. A
            // missing or non-numeric preference, or a missing map entry, throws, and the wrapper
            // is left unchanged.
            adWrapper.setFetchretry(Integer.parseInt(AdPreferences.getString(AdConfig.getFetchRetryKey(adWrapper.getAdSupplier().getAdNetworkType().getSupplierName())))
                    - adNetworkValidator.getAdFetchRetryMap(false, adWrapper.getLocationCategory()).get(adWrapper.getAdSupplier().getAdNetworkType()));
        } catch (Exception e) {
            Log.d(TAG, "onadLoadSuccessful fetchretry key/map not found");
        }
    }

    public boolean shouldGetNextAdSupplier(AdWrapper adWrapper) {
        return adNetworkValidator.shouldGetNextAdSupplier(adWrapper);
    }


    public void cacheKdd(String location) {
        // Unlike preloadNativeAdsForLocation, this does not check whether caching is enabled or an
        // ad is already cached.
        if(kiwiInventory != null) {
            kiwiInventory.cacheNativeAd(location);
        } else {
            if(AdConfig.DEBUG) {
                Log.d(TAG, "KDD isn't initialized for this user");
            }
        }
    }

    public boolean isKddReady(String placement) {
        // False while the kiwi supplier has not been created.
        return (kiwiInventory != null && kiwiInventory.isAdCached(placement));
    }

}
