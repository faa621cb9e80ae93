/*
 * Keeps two maps for each ad location, both keyed by ad network: one holds 1 or 0 for whether the
 * network may still serve, and the other holds the fetch retries it has left. Both are filled
 * lazily from AdPreferences, first for the "adlooper" network and then for each supplier set up
 * for the location. updateAdLimitExceed, updateAdFetchRetry and shouldGetNextAdSupplier read them
 * back to decide whether to move to another supplier. In both maps, a missing entry or a value of
 * zero or below counts as exhausted.
 */
package com.draviria.ads;

import android.util.Log;

import com.draviria.ads.suppliers.BaseAdSupplier;

import java.util.HashMap;
import java.util.Map;

public class AdNetworkValidator {

	private static final String TAG = AdNetworkValidator.class.getName();
	/**
	 * The outer key is the location string. The inner value is 1 when the network may serve and 0
	 * when it is disabled or has hit a limit.
	 */
	protected Map<String, Map<AdNetworkType, Integer>> adLimitExceedMap;
	/**
	 * The outer key is the location string. The inner value is the number of fetch retries the
	 * network still has, or 0 when it is disabled.
	 */
	protected Map<String, Map<AdNetworkType, Integer>> adFetchRetryMap;
	protected AdNetworkSupplier networkSupplier;

	public AdNetworkValidator(
			Map<AdNetworkType, BaseAdSupplier> adSupplierList, AdNetworkSupplier networkSupplier) {
		this.networkSupplier = networkSupplier;
		adLimitExceedMap = new HashMap<String, java.util.Map<AdNetworkType, Integer>>();
		adFetchRetryMap = new HashMap<String, java.util.Map<AdNetworkType, Integer>>();
	}

	/**
	 * Rebuilds the location's entries when the map is empty or shouldUpdate is set, and otherwise
	 * returns it unchanged. The puts go through a second getMapForLocation lookup, so the returned
	 * map shows them only if both lookups return the same stored per-location map.
	 */
	public Map<AdNetworkType, Integer> getAdLimitExceedMap(boolean shouldUpdate,String location) {
		Map <AdNetworkType, Integer> adLimitExceedMapForLocation = networkSupplier.getMapForLocation(location, adLimitExceedMap);
		if (adLimitExceedMapForLocation.isEmpty() || shouldUpdate) {
			if (AdConfig.DEBUG) {
				Log.d(TAG, "GETADSUPPLIERLIST: calling in getAdLimitExceedMap of Aggregator");
			}
			// "adlooper" is added first, whether or not it is among the location's set-up
			// suppliers.
			AdNetworkType adNetworkType = this.networkSupplier.getNetworkByName("adlooper");
			addNetworkToLimitExceedmap(adNetworkType,location);
			for (AdNetworkType adnet : this.networkSupplier.getAdSupplierListForLocation(location).keySet()) {
				addNetworkToLimitExceedmap(adnet,location);
			}

			return adLimitExceedMapForLocation;
		} else {
			return adLimitExceedMapForLocation;
		}
	}

	/**
	 * Any exception leaves this network without an entry. Later get() calls then return null, and
	 * readers treat that as a network over its limit.
	 */
	private void addNetworkToLimitExceedmap (AdNetworkType adnet, String location) {
		try {
			String adSupplierId = AppAdSupplier.getSupplierId(adnet.getSupplierName(), location);
			Map <AdNetworkType, Integer> adLimitExceedMapForLocation = networkSupplier.getMapForLocation(location, adLimitExceedMap);
			// The disable flag is looked up by the supplier id built from the network name and
			// location. A set flag writes 0; anything else writes 1.
			adLimitExceedMapForLocation.put(adnet, AdPreferences.getBoolean(AdConfig.getAdDisableKey(adSupplierId)) ? 0 : 1);
		} catch (Exception  e) {
			Log.e(TAG, "crash for adnetwork "+adnet);
		}
	}

	public Map<AdNetworkType, Integer> getAdFetchRetryMap(boolean shouldUpdate, String location) {
		Map <AdNetworkType, Integer> adFetchRetryMapForLocation = networkSupplier.getMapForLocation(location, adFetchRetryMap);
		if (adFetchRetryMapForLocation.isEmpty() || shouldUpdate) {
			if (AdConfig.DEBUG) {
				Log.d(TAG, "GETADSUPPLIERLIST: calling in getAdFetchRetryMap of Aggregator");
			}

			AdNetworkType adNetworkType = this.networkSupplier.getNetworkByName("adlooper");
			addNetworkToRetrymap(adNetworkType,location);

			for (AdNetworkType adnet : this.networkSupplier.getAdSupplierListForLocation(location).keySet()) {
				addNetworkToRetrymap(adnet, location);
			}

			return adFetchRetryMapForLocation;
		} else {
			return adFetchRetryMapForLocation;
		}
	}

	/**
	 * Stores 0 for a disabled supplier, and otherwise the retry count parsed from the string
	 * preference, so "3" gives 3. A missing or non-numeric value throws inside the try, so no
	 * entry is written and isExhausted later treats the network as out of retries.
	 */
	private void addNetworkToRetrymap(AdNetworkType adnet,String location) {
		try {
			String adSupplierId = AppAdSupplier.getSupplierId(adnet.getSupplierName(), location);
			Map <AdNetworkType, Integer> adFetchRetryMapForLocation = networkSupplier.getMapForLocation(location, adFetchRetryMap);
			adFetchRetryMapForLocation.put(adnet,
					AdPreferences.getBoolean(AdConfig.getAdDisableKey(adSupplierId)) ? 0 : Integer.parseInt(AdPreferences
							.getString(AdConfig.getFetchRetryKey(adnet.getSupplierName()))));
		}catch (Exception  e) {
			if (AdConfig.DEBUG) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns true when the wrapper's network must be treated as over its limit. A failure reason
	 * equal to the network's limit, lifetime-limit or all-installed error writes 0 to the limit
	 * map, so the check below returns true. Any other reason leaves the stored value in place, and
	 * a stored 1 gives false.
	 */
	public boolean updateAdLimitExceed(AdWrapper adWrapper) {
		boolean res = false;
		String error;

		if (adWrapper.getFailureReason() == null) {
			error = ShowAdErrorType.AD_SUPPLIER_FETCH_FAILED.toString();
		} else {
			error = adWrapper.getFailureReason();
		}
		AdNetworkType adnet = null;
		// A wrapper with no supplier throws here. The exception is swallowed and adnet stays null,
		// which the final check turns into true.
		try {
			adnet = adWrapper.getAdSupplier().getAdNetworkType();
		} catch (Exception e) {
		}

		if (adnet != null) {
			if (AdValidator.getLimitExceedError(adnet).equals(error) || AdValidator.getLifetimeLimitExceedError(adnet).equals(error) || AdValidator.getAllAdInstalledErrorType(adnet).equals(error)) {
				getAdLimitExceedMap(false, adWrapper.getLocationCategory()).put(adnet, 0);
			}
		}
		// A missing network type or a missing map entry counts as a reached limit.
		if (adnet == null || isExhausted(getAdLimitExceedMap(false, adWrapper.getLocationCategory()), adnet)) {
			res = true;
		}
		return res;
	}

	/**
	 * Builds a new wrapper that carries only the location and asks each set-up supplier, in
	 * getAdNetworkList order, whether it could serve. The first NO_ERROR answer returns true.
	 * Networks with no supplier for the location are skipped, and a supplier that throws,
	 * including through a null failure reason, is passed over.
	 */
	public boolean checkValidSupplier(AdWrapper tAdWrapper) {
		AdWrapper adWrapper = new AdWrapper(tAdWrapper.getLocationCategory());
		Map<AdNetworkType, BaseAdSupplier> adSupplierListForLocation = networkSupplier.getAdSupplierListForLocation(adWrapper.getLocationCategory());
		for (AdNetworkType nType : networkSupplier.getAdNetworkList()) {
			BaseAdSupplier adSupplier = adSupplierListForLocation.get(nType);
			if (adSupplier == null) {
				continue;
			}
			try {

				// The wrapper returned by one supplier is passed to the next, so later checks see
				// the state left by earlier ones.
				adWrapper = adSupplier.checkAdValidity(adSupplier.getAdNetworkType(), adWrapper);
				if (adWrapper.getFailureReason().equals(ShowAdErrorType.NO_ERROR.toString())) {
					return true;
				}
			} catch (Exception e) {
				if (AdConfig.DEBUG) {
					e.printStackTrace();
				}
			}
		}
		return false;
	}

	/**
	 * Clears both maps for every location, then refills only the retry map for this wrapper's
	 * location. The limit map is rebuilt on its next read, because it is then empty.
	 */
	public void resetMaps(AdWrapper adWrapper) {
		adFetchRetryMap.clear();
		adLimitExceedMap.clear();
		getAdFetchRetryMap(true, adWrapper.getLocationCategory());
	}

	/**
	 * Uses up one retry for the wrapper's network and records how many have been used. Example:
	 * with configured retries "3" and 3 remaining, count becomes 2 and setFetchretry(1) is called.
	 * A network with no entry is left untouched.
	 */
	public void updateAdFetchRetry(final AdWrapper adWrapper) {
		Integer remaining = getAdFetchRetryMap(false, adWrapper.getLocationCategory()).get(adWrapper.getAdSupplier().getAdNetworkType());
		if (remaining == null) {
			return;
		}
		int count = remaining;
		count--;
		getAdFetchRetryMap(false, adWrapper.getLocationCategory()).put(adWrapper.getAdSupplier().getAdNetworkType(), count);
		adWrapper.setFetchretry(Integer.parseInt(AdPreferences.getString(AdConfig.getFetchRetryKey(adWrapper.getAdSupplier().getAdNetworkType().getSupplierName()))) - count);
	}

	/**
	 * Returns true, meaning move to another supplier, when there is no current supplier, its
	 * retries are used up, it is already in the failed list, or it is over its limit. The null
	 * check comes first, so the later calls never see a null supplier.
	 */
	public boolean shouldGetNextAdSupplier(final AdWrapper adWrapper) {
		BaseAdSupplier currentSupplier = adWrapper.getAdSupplier();
		return currentSupplier == null
				|| isExhausted(getAdFetchRetryMap(false, adWrapper.getLocationCategory()), currentSupplier.getAdNetworkType())
				|| adWrapper.getFailedNetworkList().contains(adWrapper.getAdSupplier())
				|| isExhausted(getAdLimitExceedMap(false, adWrapper.getLocationCategory()), adWrapper.getAdSupplier().getAdNetworkType());
	}

	/**
	 * Shared by both maps, so a null entry and a value of 0 or below are treated the same.
	 */
	private static boolean isExhausted(Map<AdNetworkType, Integer> map, AdNetworkType adnet) {
		Integer value = map.get(adnet);
		return value == null || value <= 0;
	}
}
