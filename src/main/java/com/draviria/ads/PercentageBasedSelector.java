package com.draviria.ads;

import android.util.Log;

import com.draviria.ads.suppliers.BaseAdSupplier;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Picks an ad network at random, weighted by the allocation stored in the preferences
 * for each location. The weight of excluded or failed networks is spread over the rest.
 */
public class PercentageBasedSelector extends BaseSelector {

	/**
	 * Per location, maps each {@link AdNetworkType} to its weightage.
	 */
	private Map<String, Map<AdNetworkType, Integer>> adShownAllocationMap;

	public PercentageBasedSelector(Map<AdNetworkType, BaseAdSupplier> adSupplierList, AdNetworkSupplier networkSupplier)
	{
		super(adSupplierList, networkSupplier);
		this.adShownAllocationMap = new HashMap<String, Map<AdNetworkType, Integer>>();

	}

	/**
	 * Based on location, fetch the adsAllocation Map in which adnetwork are stored with their respecetive 
	 * weightage.
	 * @param location
	 * @return
	 */
	private Map<AdNetworkType, Integer> getAdAllocationMap(String location)
	{   
		Map<AdNetworkType, Integer> adAllocationMapForLocation = networkSupplier.getMapForLocation(location, adShownAllocationMap);

		// Build the allocation only when none is cached for this location
		if (adAllocationMapForLocation.isEmpty())
		{
			if (AdConfig.DEBUG)
			{
				Log.d(tag, "GETADSUPPLIERLIST: calling in getAdAllocaionMap of Aggregator");
			}
			for (AdNetworkType adnet : networkSupplier.getAdSupplierListForLocation(location).keySet())
			{
				try {
					String adSupplierId = AppAdSupplier.getSupplierId(adnet.getSupplierName(), location);
					// A missing or non-numeric allocation preference throws and is caught, so that
					// network gets no entry and never takes a share of the weight.
					adAllocationMapForLocation.put(adnet, Integer.parseInt(AdPreferences.getString(AdConfig.getAdAllocationKey(adSupplierId))));
				} catch (Exception e)
				{
					if (AdConfig.DEBUG)
					{
						Log.e(tag, "crash for adnetwork " + adnet.getSupplierName());
					}
				}
			}
			/*
			 * 	After getting the list of adnetworks and their weight, exclude the adnets that are disabled
			 *  in preferences, and the direct deal ones when they may not compete in mediation.
			 */  

			List<BaseAdSupplier> exclusionList = new ArrayList<BaseAdSupplier>();
			Map<AdNetworkType, BaseAdSupplier> allSuppliers = networkSupplier.getAdSupplierListForLocation(location);
			for(AdNetworkType adnet : networkSupplier.getAdSupplierListForLocation(location).keySet())
			{
				try {
					String adSupplierId = AppAdSupplier.getSupplierId(adnet.getSupplierName(), location);
					if (AdPreferences.getBoolean(AdConfig.getAdDisableKey(adSupplierId)) || (AdNetworkType.isKiwiDirectDealAd(adnet.getSupplierName()) && !AdPreferences.getBoolean("kdd_compete_in_mediation_switch", true))){
						exclusionList.add(allSuppliers.get(adnet));
					}
				} catch (Exception e) { Log.e(tag, "crash for adnetwork " + adnet);}	
			}
			// Runs only when the cache was empty, so exclusions from preferences are applied once
			// per location until resetMaps clears the cache.
			redistributeSupplierWeight(allSuppliers, adAllocationMapForLocation, exclusionList);
		}

		return adAllocationMapForLocation;
	}

	/**
	 * Spreads the weight of the networks that already failed for this request over the others,
	 * then picks a network at random in proportion to its weightage. A timer request is not
	 * served by a network whose cached ad is not available.
	 */
	@Override
	public BaseAdSupplier getAdSupplier(AdWrapper adWrapper)
	{
		int cumulativeWeight;
		// Works on a copy, because the failed-network redistribution and the cumulative rewrite
		// below must not touch the cached per-location weights.
		Map<AdNetworkType, Integer> adShownAllocationMapForThisRequest = new HashMap<AdNetworkType, Integer>(getAdAllocationMap(adWrapper.getLocationCategory()));

		// Drop the weight of networks that already failed for this request.
		redistributeSupplierWeight(networkSupplier.getAdSupplierListForLocation(adWrapper.getLocationCategory()), adShownAllocationMapForThisRequest, adWrapper.getFailedNetworkList());
		// After this call each entry holds a running total, e.g. weights 50, 30, 20 become 50, 80,
		// 100 in the map's iteration order.
		cumulativeWeight =  assignCumulativeWeight(adWrapper, adShownAllocationMapForThisRequest);

		BaseAdSupplier adSupplier = null;
		if (cumulativeWeight > 0)
		{
			// randWeight lies in [0, total); the first entry whose running total exceeds it wins,
			// so each network is hit in proportion to its own weight.
			int randWeight = random.nextInt(cumulativeWeight);

			for (AdNetworkType cAdNetwork : adShownAllocationMapForThisRequest.keySet())
			{
				if (randWeight < adShownAllocationMapForThisRequest.get(cAdNetwork).intValue())
				{
					adSupplier = networkSupplier.getAdSupplierListForLocation(adWrapper.getLocationCategory()).get(cAdNetwork);
					// Skip a timer request whose cached ad is not available.
					if (adSupplier != null && adSupplier.isRequestFromTimerButCachedAdNotAvailable(adWrapper)) {                    	
						// Skipping moves on to the next running total, so the next network in
						// iteration order serves the request instead.
						continue; 
					}				
					return adSupplier;
				}
			}
		}

		// Reached when every weight is zero or every candidate was skipped.
		return null;
	}

	private int assignCumulativeWeight(AdWrapper adWrapper, Map<AdNetworkType, Integer> adShownAllocationMapForThisRequest)
	{
		int cumulativeWeight = 0;

		for (AdNetworkType cAdNetwork : adShownAllocationMapForThisRequest.keySet())
		{
			// Assumes every key has a non-null weight; the map is filled only through
			// redistributeSupplierWeight, which writes an int for every supplier with a weight.
			cumulativeWeight += adShownAllocationMapForThisRequest.get(cAdNetwork).intValue();
			adShownAllocationMapForThisRequest.put(cAdNetwork, cumulativeWeight);
		}
		return cumulativeWeight;
	}

	/**
	 * This method redistributes the weightage of the adnetwork among alternate active supplier.
	 * @param allSuppliers
	 * @param allSupplierMap
	 * @param exclusionList
	 */
	private void redistributeSupplierWeight(Map<AdNetworkType, BaseAdSupplier> allSuppliers, Map<AdNetworkType, Integer> allSupplierMap, List<BaseAdSupplier> exclusionList)
	{
		float cumulativeWeight = 0;
		float failedSupplierWeight = 0;
		float redistributedWeight = 0;

		for (AdNetworkType cAdNetwork : allSupplierMap.keySet())
		{
			cumulativeWeight += (float) allSupplierMap.get(cAdNetwork);
			if (exclusionList.contains(allSuppliers.get(cAdNetwork)))
			{
				failedSupplierWeight += (float) allSupplierMap.get(cAdNetwork);
			}
		}

		if (cumulativeWeight > failedSupplierWeight)
		{
			// Scale factor for the remaining networks, e.g. weights 50, 30, 20 with the 20
			// excluded give 20 / 80 = 0.25, so 50 becomes 62 and 30 becomes 37.
			redistributedWeight = failedSupplierWeight / (cumulativeWeight - failedSupplierWeight);
		}
		else
		{
			// No weight is left to take the excluded share, so every weight drops to zero.
			redistributedWeight = -1;
		}

		for (AdNetworkType iadNetwork : allSuppliers.keySet())
		{
			float weightFactor = 0;
			if (!exclusionList.contains(allSuppliers.get(iadNetwork)))
			{
				// With redistributedWeight at -1 the factor is 0, so every network ends up with
				// weight zero.
				weightFactor = 1 + redistributedWeight;
			}
			// Iterates over all suppliers rather than the weight map, so a supplier without a
			// weight entry is skipped and gets no weight.
			Integer weight = allSupplierMap.get(iadNetwork);
			if (weight == null)
			{
				continue;
			}
			allSupplierMap.put(iadNetwork, (int) (weight * weightFactor));
		}
	}

	/**
	 * Clears the cached allocations so the next request rebuilds them from the preferences.
	 */
	public void resetMaps()
	{
		adShownAllocationMap.clear();
	}
}
