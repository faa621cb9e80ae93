package com.draviria.ads;

import android.util.Log;

import com.draviria.ads.suppliers.BaseAdSupplier;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This selector chooses, for each auction, one of these states by the configured percentages -
 * 1. KiwiDD with Polling or Optimization
 * 2. Kiwi Internal Polling
 * 3. Exchange with Optimization
 * 
 * Then, it orders the suppliers by the priority orders (stored in the preferences) for that state.
 * 
 * The state is saved on the AdWrapper as soon as it is generated, so that it is carried forward
 * for the same impression.
 *
 */
public class PriorityAlgoBasedSelector extends BaseSelector {

	/**
	 * These percentages are used to decide the state for a particular auction.
	 * NOTE - Their SUM should always be 100.
	 */
	private int optimizatioPercentage = 0;
	private int pollingPercentage = 0;
	private int kddPercentage = 0;

	/**
	 * Ordered Ad Networks for each "location#state" combination.
	 */
	private Map<String, List<AdNetworkType>> orderedSuppliers;

	/**
	 * This map contains the timestamps against each location and state, to determine whether the order needs to be rebuilt or not.
	 */
	private Map<String, Long> lastUpdatetimePerLocationStateComboMap;

	/**
	 * Constructor
	 * @param adSupplierList
	 * @param networkSupplier
	 */
	public PriorityAlgoBasedSelector(Map<AdNetworkType, BaseAdSupplier> adSupplierList, AdNetworkSupplier networkSupplier)
	{
		super(adSupplierList, networkSupplier);
		orderedSuppliers = new HashMap<String, List<AdNetworkType>>();
		lastUpdatetimePerLocationStateComboMap = new HashMap<String, Long>();
	}

	@Override
	public BaseAdSupplier getAdSupplier(AdWrapper adWrapper)
	{

		if (AdConfig.DEBUG)
		{
			Log.i(tag, "Deciding AdSupplier to serve the ad request, the priorities for respective Ad Networks for location: "+adWrapper.getLocationCategory()+" are - ");

			for(AdNetworkType at: AdNetworkType.getAdNetworks())
			{
				String adSupplierId = AppAdSupplier.getSupplierId(at.getSupplierName(), adWrapper.getLocationCategory());
				int orderValue = Integer.parseInt(AdPreferences.getString(AdConfig.getAdOrderKey(adSupplierId)));
				boolean enabled = !AdPreferences.getBoolean(AdConfig.getAdDisableKey(adSupplierId));
				Log.i(tag, at.getSupplierName().toUpperCase() + ": Raw Order = " + orderValue + " Enabled = " + enabled);
			}
		}

		// Percentages are loaded from the preferences only while the cached three do not sum to
		// 100, which includes the very first call when all are zero.
		if ((optimizatioPercentage + pollingPercentage + kddPercentage) != 100)
		{
			optimizatioPercentage = AdPreferences.getOptimizationPercentage();
			pollingPercentage = AdPreferences.getPollingPercentage();
			kddPercentage = AdPreferences.getKDDPercentage();
			if ((optimizatioPercentage + pollingPercentage + kddPercentage) != 100)
			{
				// If the SUM still doesn't come out to 100, rescale them.
				redistributePercentages(optimizatioPercentage, pollingPercentage, kddPercentage);
			}
		}

		PriorityAlgoPurpose state = PriorityAlgoPurpose.STATUS_QUO;

		if (adWrapper.getPriorityAlgoState() == null)
		{
			/**
			 * This is the case when the auction is being held for the first time. So decide the state and pin it with adWrapper. so that it gets carried forward.
			 */
			int pollPercent = pollingPercentage;
			int kddPercent = kddPercentage;

			// If KDD is disabled or may not compete in mediation, no KDD state is chosen.
			String adSupplierId = AppAdSupplier.getSupplierId("kiwi", adWrapper.getLocationCategory());
			if (AdPreferences.getBoolean(AdConfig.getAdDisableKey(adSupplierId)) || !AdPreferences.getBoolean("kdd_compete_in_mediation_switch", true))
			{
				kddPercent = 0;
			}

			// A draw in [0, 100) falls in the KDD band below kddPercent, then the polling band,
			// and optimization takes the rest, e.g. kdd 10, polling 30 give 0-9 KDD, 10-39
			// polling, 40-99 optimization.
			int randomNum = random.nextInt(100);
			if (randomNum < kddPercent)
			{
				// Within a KDD auction a second draw splits polling from optimization by the same
				// polling percentage.
				int randomNum2 = random.nextInt(100);
				if (randomNum2 < pollPercent)
				{
					state = PriorityAlgoPurpose.KDD_POLLING;
				}
				else
				{
					state = PriorityAlgoPurpose.KDD_OPTIMIZATION;
				}
			}
			else if (randomNum < kddPercent + pollPercent)
			{
				state = PriorityAlgoPurpose.POLLING;
			}
			else
			{
				state = PriorityAlgoPurpose.OPTIMIZATION;
			}

			if (state.equals(PriorityAlgoPurpose.OPTIMIZATION))
			{
				adWrapper.setImpressionPurpose("optimization");
			}
			else if (state.equals(PriorityAlgoPurpose.POLLING))
			{
				adWrapper.setImpressionPurpose("polling");
			}
			else
			{
				adWrapper.setImpressionPurpose("kdd");
			}

			// Pin the state
			adWrapper.setPriorityAlgoState(state);
		}

		// On a repeat auction state stays STATUS_QUO while the pinned wrapper state still selects
		// the cached list key.
		List<AdNetworkType> list = getOrderedSuppliers(adWrapper.getLocationCategory(), state, adWrapper.getPriorityAlgoState());

		if (AdConfig.DEBUG)
		{
			Log.d(tag, "State = " + state + ", and the list of Ordered Suppliers is given below");
			int count = 1;
			for (AdNetworkType at : list)
			{
				Log.d(tag, "Ad Network no. " + count + " : " + at.getSupplierName());
				count++;
			}
		}

		for (AdNetworkType nType : list)
		{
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
	 * This method generates the key "location#priority state".
	 * When the ad wrapper carries no state, OPTIMIZATION is used.
	 * @param location
	 * @param stateInAdWrapper
	 * @return
	 */
	private String getLocationStateCombo(String location, PriorityAlgoPurpose stateInAdWrapper)
	{
		// Yields keys like "location#POLLING", so each location and state has its own cached order
		// and timestamp.
		return (stateInAdWrapper != null ? location+"#"+stateInAdWrapper.toString() : location+"#"+PriorityAlgoPurpose.OPTIMIZATION);
	}

	/**
	 * This method orders the enabled Suppliers as per the preference stored, and puts Kiwi Direct Deal on top in the KDD states.
	 * @param location
	 * @param state
	 * @param stateInAdWrapper
	 * @return
	 */
	List<AdNetworkType> getOrderedSuppliers(String location, final PriorityAlgoPurpose state, PriorityAlgoPurpose stateInAdWrapper)
	{
		if (orderedSuppliers.get(getLocationStateCombo(location, stateInAdWrapper)) == null)
		{
			orderedSuppliers.put(getLocationStateCombo(location, stateInAdWrapper), new ArrayList<AdNetworkType>());
		}

		List<AdNetworkType> orderedSuppliersForLocationStateCombo = orderedSuppliers.get(getLocationStateCombo(location, stateInAdWrapper));

		// A repeat auction reuses the cached order without checking its age, so it stays stable
		// for the same impression.
		if (state.equals(PriorityAlgoPurpose.STATUS_QUO) && !orderedSuppliersForLocationStateCombo.isEmpty())
		{
			return orderedSuppliersForLocationStateCombo;
		}

		// sorting of the list will take place only once every priority update interval, after the first usage.
		boolean forceUpdateForThisLocation = false;

		// Check whether the priority builds for the location have been in effect for more than PRIORITY_UPDATE_INTERVAL or not.
		if (lastUpdatetimePerLocationStateComboMap.get(getLocationStateCombo(location, stateInAdWrapper)) == null || lastUpdatetimePerLocationStateComboMap.get(getLocationStateCombo(location, stateInAdWrapper)) == 0)
		{
			forceUpdateForThisLocation = true;
		}
		else if ((lastUpdatetimePerLocationStateComboMap.get(getLocationStateCombo(location, stateInAdWrapper)) + AdConfig.PRIORITY_UPDATE_INTERVAL) < ((System.currentTimeMillis()/1000)))
		{
			forceUpdateForThisLocation = true;
		}

		if (AdConfig.DEBUG)
		{
			Log.d(tag, "Listing the Ordered Ad networks for location " + location + " state is "+state + " and forceUpdateForThisLocation is " + forceUpdateForThisLocation );
			for(AdNetworkType adnet : networkSupplier.getAdSupplierListForLocation(location).keySet())
			{
				Log.d(tag, "Ad Network : " + adnet.getSupplierName() + " Order : " + getOrder(adnet, location, state));
			}
		}

		if (orderedSuppliersForLocationStateCombo.isEmpty() || forceUpdateForThisLocation)
		{
			orderedSuppliersForLocationStateCombo.clear();
			Comparator<AdNetworkType> comparator = new Comparator<AdNetworkType>() {
				public int compare(AdNetworkType c1, AdNetworkType c2) {
					// Order values are read from the preferences on every comparison; a
					// missing or non-numeric one sorts last.
					return Integer.compare(getOrder(c1, location, state), getOrder(c2, location, state));
				}
			};

			for(AdNetworkType adnet : networkSupplier.getAdSupplierListForLocation(location).keySet())
			{
				// Remove the disabled suppliers
				String adSupplierId = AppAdSupplier.getSupplierId(adnet.getSupplierName(), location);
				// KDD is always left out here and is placed separately below, only in the KDD
				// states.
				if (!AdPreferences.getBoolean(AdConfig.getAdDisableKey(adSupplierId)) && !AdNetworkType.isKiwiDirectDealAd(adnet.getSupplierName()))
				{
					orderedSuppliersForLocationStateCombo.add(adnet);
				}
			}

			Collections.sort(orderedSuppliersForLocationStateCombo, comparator);
			// Remember when the order was built
			lastUpdatetimePerLocationStateComboMap.put(getLocationStateCombo(location, stateInAdWrapper), ((System.currentTimeMillis()/1000)));
		}

		try {
			for (AdNetworkType at : networkSupplier.getAdSupplierListForLocation(location).keySet())
			{
				if (AdNetworkType.isKiwiDirectDealAd(at.getSupplierName()))
				{
					// Remove the KDD from the ordered supplier list.
					orderedSuppliersForLocationStateCombo.remove(at);

					// Kiwi Direct Deal must be added on top of all the adapters, if it is in 'kdd_optimization' or 'kdd_polling' state.
					if (state.equals(PriorityAlgoPurpose.KDD_POLLING) || state.equals(PriorityAlgoPurpose.KDD_OPTIMIZATION))
					{
						// Index 0 puts KDD ahead of every sorted network in the KDD states.
						orderedSuppliersForLocationStateCombo.add(0, at);
					}
				}
			}
		}	catch (Exception e)
		{
			if (AdConfig.DEBUG)
			{
				Log.d(tag, "Some exception while generating the ordered suppliers list for placement: "+location);
			}
			e.printStackTrace();
		}

		return orderedSuppliersForLocationStateCombo;
	}

	/**
	 * Get the order of Ad Supplier from the preference.
	 * In the polling states, an order of 1000 or more is reduced modulo 1000. A missing or
	 * non-numeric order sorts after every ordered supplier.
	 * @param nType
	 * @param location
	 * @param state
	 * @return
	 */
	protected int getOrder(AdNetworkType nType, String location, PriorityAlgoPurpose state) {
		String adSupplierId = AppAdSupplier.getSupplierId(nType.getSupplierName(), location);
		int mixedOrderValue;
		try {
			mixedOrderValue = Integer.parseInt(AdPreferences.getString(AdConfig.getAdOrderKey(adSupplierId)));
		} catch (NumberFormatException e) {
			return Integer.MAX_VALUE;
		}
		int actualOrder = mixedOrderValue;
		// A value like 1005 sorts as 1005 outside polling but as 5 in the polling states, so one
		// stored value carries two orders.
		if (mixedOrderValue >= 1000 && !state.equals(PriorityAlgoPurpose.STATUS_QUO) && (state.equals(PriorityAlgoPurpose.POLLING) || state.equals(PriorityAlgoPurpose.KDD_POLLING))) {
			actualOrder = mixedOrderValue % 1000;
		}
		return actualOrder;
	}

	/**
	 * This method executes when the stored percentages don't add up to 100.
	 * It clamps a negative percentage to zero, rescales them, gives the remainder to optimization and stores them.
	 * @param optPercent
	 * @param pollPercent
	 * @param kddPercent
	 */
	private void redistributePercentages(int optPercent, int pollPercent, int kddPercent)
	{
		int optimizationPerc = optPercent;
		int pollingPerc = pollPercent;
		int kddPerc = kddPercent;

		// Only the first negative percentage in this chain is clamped; the others keep their
		// value.
		if (optimizationPerc < 0)
		{
			optimizationPerc = 0;
		}
		else if (pollingPerc < 0)
		{
			pollingPerc = 0;
		}
		else if (kddPerc < 0)
		{
			kddPerc = 0;
		}

		int sum = optimizationPerc + pollingPerc + kddPerc;
		if (sum != 0)
		{
			float ratio = 100.0F / sum;
			// Each product is truncated to an int after multiplying, e.g. 20, 20, 20 give ratio 1.66,
			// leaving 33 each and optimization taking 34.
			optimizationPerc = (int) (optimizationPerc * ratio);
			pollingPerc = (int) (pollingPerc * ratio);
			kddPerc = (int) (kddPerc * ratio);
		}

		int diff = 100 - (optimizationPerc + pollingPerc + kddPerc);
		// Optimization absorbs whatever remains so the stored three always sum to 100.
		optimizationPerc += diff;

		AdPreferences.setOptimzationPercentage(optimizationPerc);
		optimizatioPercentage = optimizationPerc;
		AdPreferences.setPollingPercentage(pollingPerc);
		pollingPercentage = pollingPerc;
		AdPreferences.setKDDPercentage(kddPerc);
		kddPercentage = kddPerc;
	}

}
