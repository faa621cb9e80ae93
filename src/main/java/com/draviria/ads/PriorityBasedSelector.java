package com.draviria.ads;

import com.draviria.ads.suppliers.BaseAdSupplier;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *	The algorithm serves the request from the enabled ad networks in order of 
 *  priority (lesser the better), skipping the ones that already failed.
 *
 */
public class PriorityBasedSelector extends BaseSelector {

	/**
	 * Ordered Ad Networks for each location.
	 */
	private Map<String, List<AdNetworkType>> orderedSuppliers;

	public PriorityBasedSelector(Map<AdNetworkType, BaseAdSupplier> adSupplierList, AdNetworkSupplier networkSupplier)
	{
		super(adSupplierList, networkSupplier);
		orderedSuppliers = new HashMap<String, List<AdNetworkType>>();
	}

	/**
	 * retrieve the active suppliers, in the defined order, and then checks for the eligibilty 
	 * The first eligible supplier is returned.
	 */
	@Override
	public BaseAdSupplier getAdSupplier(AdWrapper adWrapper)
	{
		for (AdNetworkType nType : getOrderedSuppliers(adWrapper.getLocationCategory()))
		{
			// check failedNetworkList().
			BaseAdSupplier adSupplier = networkSupplier.getAdSupplierListForLocation(adWrapper.getLocationCategory()).get(nType);
			if (adSupplier == null)
			{
				continue;
			}
			try {
				if (adWrapper.getFailedNetworkList().contains(adSupplier))
				{
					continue;
				}
				if (adSupplier.isRequestFromTimerButCachedAdNotAvailable(adWrapper))
				{
					continue;
				}
			}
			catch (Exception e) {
				if (AdConfig.DEBUG)
				{
					e.printStackTrace();
				}
				continue;
			}
			return adSupplier;
		}
		return null;
	}

	/**
	 *  Returns the list of suppliers with disabled status false for the location,
	 *  sorted by their order. The list is built once and kept.
	 *  
	 * @param location
	 * @return
	 */
	List<AdNetworkType> getOrderedSuppliers(String location)
	{
		// The list is created once per location and then mutated in place, so callers share the
		// same instance.
		if (orderedSuppliers.get(location) == null)
		{
			orderedSuppliers.put(location, new ArrayList<AdNetworkType>());
		}

		List<AdNetworkType> orderedSuppliersForLocation = orderedSuppliers.get(location);

		// Built only when empty, so changes to disable flags or orders after the first build never
		// take effect here.
		if (orderedSuppliersForLocation.isEmpty())
		{
			// Sort the list based on the priority.

			Comparator<AdNetworkType> comparator = new Comparator<AdNetworkType>() {
				public int compare(AdNetworkType c1, AdNetworkType c2) {
					return Integer.compare(getOrder(c1, location), getOrder(c2, location));
				}
			};

			for(AdNetworkType adnet : networkSupplier.getAdSupplierListForLocation(location).keySet())
			{
				// KDD is left out only when it may not compete in mediation; otherwise it is
				// sorted among the rest by its own order.
				if (AdNetworkType.isKiwiDirectDealAd(adnet.getSupplierName()) && !AdPreferences.getBoolean("kdd_compete_in_mediation_switch", true))
				{
					continue;
				} 
				String adSupplierId = AppAdSupplier.getSupplierId(adnet.getSupplierName(), location);
				if (!AdPreferences.getBoolean(AdConfig.getAdDisableKey(adSupplierId)))
				{
					orderedSuppliersForLocation.add(adnet);
				}
			}
			Collections.sort(orderedSuppliersForLocation, comparator);
		}
		return orderedSuppliersForLocation;
	}

	/**
	 * get the order of Ad Supplier from the preference
	 */
	protected int getOrder(AdNetworkType nType, String location) {
		String adSupplierId = AppAdSupplier.getSupplierId(nType.getSupplierName(), location);
		// A missing or non-numeric order preference sorts after every ordered supplier.
		try {
			return Integer.parseInt(AdPreferences.getString(AdConfig.getAdOrderKey(adSupplierId)));
		} catch (NumberFormatException e) {
			return Integer.MAX_VALUE;
		}
	}
}
