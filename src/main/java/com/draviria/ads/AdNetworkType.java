/*
 * Describes one ad network by name, with its supplier id and class name read from preferences when
 * it is created. A static list of these is built from the '#'-separated "ad_supplier_list"
 * preference. getAdNetworks keeps the list while the preference gives the same names in the same
 * order, and otherwise clears it and fills it again. The static name tests recognise the adlooper,
 * kiwi and global_ads names.
 */
package com.draviria.ads;

import java.util.ArrayList;
import java.util.List;

public class AdNetworkType {

    private static List<AdNetworkType> adNetworkList;
    public static final String ADLOOPER_ADS_SUPPLIER_NAME = "adlooper";
    public static final String KIWI_ADS_SUPPLIER_NAME = "kiwi";
    public static final String PLAYHAVEN_SUPPLIER_NAME = "playhaven";
    /**
     * Created with the no-argument constructor, so id and className stay null and nothing is read
     * from preferences.
     */
    public static final AdNetworkType globalAds = new AdNetworkType();
    public String id;
    public String className;
    public String name;
    private static final String GLOBAL_ADS_SUPPLIER_NAME = "global_ads";

    /**
     * Id and class name are read once here, so a later preference change shows up only when the
     * list is rebuilt with new objects.
     */
    public AdNetworkType(String name) {
        this.name = name;
        id = AdPreferences.getString(AdConfig.getSupplierIdKey(this.name));
        className = AdPreferences.getString(AdConfig.getAppClassNameKey(this.name));
    }

    public AdNetworkType() {
        this.name = GLOBAL_ADS_SUPPLIER_NAME;
    }

    public String getSupplierName() {
        return name;
    }

    public static boolean isGlobalAd(String adSupplierName) {
        return GLOBAL_ADS_SUPPLIER_NAME.equals(adSupplierName);
    }

    public static boolean isAdLooperAd(String adSupplierName) {
        return ADLOOPER_ADS_SUPPLIER_NAME.equals(adSupplierName);
    }
    /**
     * Only adlooper counts as separately handled.
     */
    public static boolean isSeparatelyHandled(String adSupplierName) {
        return isAdLooperAd(adSupplierName);
    }

    public static boolean isKiwiDirectDealAd(String adSupplierName) {
        return KIWI_ADS_SUPPLIER_NAME.equals(adSupplierName);
    }

    public static List<AdNetworkType> getAdNetworks() {
        boolean isAdNetworkListUpdated = false;
        if (adNetworkList != null) {
            String adNetworksStr = AdPreferences.getString("ad_supplier_list");
            // The cached list is reused while the preference still splits into the same
            // '#'-separated names, in the same order.
            if (adNetworksStr != null && hasSameNames(adNetworksStr.split("#"))) {
                isAdNetworkListUpdated = true;
            }
        }

        // Rebuilds when no list exists yet, the preference is missing, or the names differ. A
        // missing preference leaves an existing list emptied.
        if (!isAdNetworkListUpdated) {
            populateAdNetworkList();
        }
        return adNetworkList;
    }

    /**
     * Expects adNetworkList to be non-null. Names are compared by position, so "a#b" against a
     * list holding b then a is false.
     */
    private static boolean hasSameNames(String[] names) {
        if (names.length != adNetworkList.size()) {
            return false;
        }
        for (int i = 0; i < names.length; i++) {
            if (!names[i].equals(adNetworkList.get(i).name)) {
                return false;
            }
        }
        return true;
    }
    private static void populateAdNetworkList() {
        if (adNetworkList == null) {
            adNetworkList = new ArrayList<AdNetworkType>();
        } else {
            // The list is cleared in place, so a caller that kept an earlier returned list sees
            // the refilled contents.
            adNetworkList.clear();
        }

        String adNetworksStr = AdPreferences.getString("ad_supplier_list");
        if (adNetworksStr != null) {
            for (String name : adNetworksStr.split("#")) {
                adNetworkList.add(new AdNetworkType(name));
            }
        }
    }

    /**
     * Returns the first adlooper entry, or null.
     */
    public static AdNetworkType getAdlooperNetwork(List<AdNetworkType> adNetworks) {
        for (AdNetworkType at : adNetworks) {
            if (isAdLooperAd(at.getSupplierName())) {
                return at;
            }
        }
        return null;
    }

    /**
     * Returns the first kiwi entry, or null.
     */
    public static AdNetworkType getKDDNetwork(List<AdNetworkType> adNetworks) {
        for (AdNetworkType at : adNetworks) {
            if (isKiwiDirectDealAd(at.getSupplierName())) {
                return at;
            }
        }
        return null;
    }

    public static AdNetworkType getAdNetworkTypeByName(String networkName) {
        // Does not build or refresh the list, so it returns null before getAdNetworks has run.
        if (adNetworkList != null) {
            for (AdNetworkType at : adNetworkList) {
                if (networkName.equals(at.getSupplierName())) {
                    return at;
                }
            }
        }
        return null;
    }

    /**
     * @return the clazz
     */
    public String getClazz() {
        // Null for globalAds, and whatever the preference holds for other networks.
        return className;
    }
}
