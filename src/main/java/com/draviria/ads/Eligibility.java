package com.draviria.ads;

import com.draviria.ads.backend.Utilities;
import com.draviria.ads.suppliers.AdType;
import com.draviria.ads.suppliers.EligibleField;
import com.draviria.ads.suppliers.KeyDistributionType;

import java.util.HashSet;
import java.util.Set;

/**
 * Reads a per-network eligibility integer in which each decimal digit is a separate field:
 * EligibleField positions hold the status for each ad type, and AdType positions hold a key-change
 * indicator (0 none, 2 changed at server, 1 after rewrite).
 */
public class Eligibility {


	/**
	 * checkForEligibility determines if eligibilityCheck is needed for interstitial,
	 * banner and square based on the stored value for eligibility. Eligibity Check
	 * is not needed if
	 *         (1) Existing eligibility status is serving ads (2) Ad Network keys
	 *         were not changed at server
	 * 
	 * @param networkname
	 *            : network for which eligibilty check is to be done
	 * @return : Returns set of {@link AdType} for eligibility check is needed.
	 */
	public static Set<AdType> checkForEligibility (String networkname) {
		// The stored value can be null; getNthDigit then decides whether any ad type is checked,
		// since isCheckRequired drops null digits.
		Integer eligible = AdPreferences.getIntWithExceptionHandling(AdConfig.getAdEligibleKey(networkname));

		Set<AdType> eligibilityCheckNeededSet = new HashSet<AdType>();

		// Networks missing from the distribution map only get INTERSTITIAL checked.
		KeyDistributionType kdt = AdConfig.ADNETWORK_KEYS_DISTRIBUTION_MAP.get(networkname);
		if (kdt != null) {
			switch (kdt) {
			case KEYS_DIFFERENT_FOR_EACH_ADTYPE: {
				// Each ad type has its own keys, so all three digits are tested one by one.
				updateEligibilityCheckNeededSet(eligibilityCheckNeededSet, new AdType[] {
						AdType.INTERSTITIAL, AdType.BANNER, AdType.SQUARE }, eligible);
				break;
			}
			case INTERSTITIAL_KEY_DIFFERENT: {
				updateEligibilityCheckNeededSet(eligibilityCheckNeededSet, new AdType[] {
						AdType.INTERSTITIAL, AdType.BANNER }, eligible);
				break;
			}
			case BANNER_KEY_DIFFERENT: {
				updateEligibilityCheckNeededSet(eligibilityCheckNeededSet, new AdType[] {
						AdType.INTERSTITIAL, AdType.BANNER }, eligible);
				break;
			}
			// Here only SQUARE and INTERSTITIAL are tested; BANNER is never added in this branch.
			case SQUARE_KEY_DIFFERENT: {
				updateEligibilityCheckNeededSet(eligibilityCheckNeededSet, new AdType[] {
						AdType.SQUARE, AdType.INTERSTITIAL }, eligible);
				break;
			}
			}
		} else {
			updateEligibilityCheckNeededSet(eligibilityCheckNeededSet, new AdType[] {
					AdType.INTERSTITIAL }, eligible);
		}
		return eligibilityCheckNeededSet;

	}


	/**
	 * Adds to the caller's set those types whose digits say a check is needed; types already
	 * present stay, as it is a set.
	 */
	private static void updateEligibilityCheckNeededSet (Set<AdType> eligibilityCheckNeededSet, AdType[] adTypes, Integer eligible){
		for (AdType adType : adTypes) {
			if (isCheckRequired(eligible, adType)) {
				eligibilityCheckNeededSet.add(adType);
			}
		}
	}

	/**
	 * True if the BANNER or SQUARE indicator digit is non-zero.
	 */
	private static boolean doesAdSourceHaveMutipleEligibleFields (Integer eligible) {
		return isEligibleKeyIndicatorPresent(AdType.BANNER, eligible) || isEligibleKeyIndicatorPresent(AdType.SQUARE, eligible);
	}

	private static boolean isEligibleKeyIndicatorPresent (AdType adType, Integer eligible) {
		return (getEligibleKeyIndicatorValue(adType, eligible) != 0);
	}

	private static int getEligibleKeyIndicatorValue (AdType adType, Integer eligible) {
		// The digit position comes from AdType.getValue(), not EligibleField, so the indicator and
		// the status for one type sit at different digits.
		return Utilities.getNthDigit(eligible, 10, adType.getValue());
	}

	private static boolean areNetworkKeysChangedAtServer (Integer eligible, AdType adType) {
		// Only the value 2 counts as changed; 1, which getNewEligible writes, does not.
		return getEligibleKeyIndicatorValue(adType, eligible) == 2;
	}


	/**
	 * isCheckRequired : check for eligibility for a specific suppplier. Eligibility
	 * is not needed if
	 * <ul>
	 * <li>(1) Existing status of eligibility is serving ads
	 * <li>(2) Network Keys were not changed at server
	 * </ul>
	 * 
	 * @param eligible stored eligible value of the network
	 * @param adType ad type to check
	 * @return true if the eligibility check is needed
	 */
	private static boolean isCheckRequired (Integer eligible, AdType adType) {
		// EligibleField is looked up by the AdType name, so both enums must keep matching constant
		// names or valueOf throws IllegalArgumentException.
		int eligibleField = EligibleField.valueOf(adType.name()).getValue();
		Integer eligibleStatus = Utilities.getNthDigit(eligible, 10, eligibleField);

		// 5 = serving ads
		return (eligibleStatus != null) && ((eligibleStatus != 5) || (areNetworkKeysChangedAtServer(eligible, adType)));
	}


	/**
	 * checkForEligibilityBeforeUpdate: validate if it's worth to update
	 * eligibility, update if
	 * <ul>
	 * <li> existing status is not ready or serving ads and the status differs from the new one
	 * <li> status goes from Ready for Ads to Serving ads
	 * <li> the network keys have changed at the server
	 * </ul>
	 * 
	 * @param networkname
	 * @param eligibleStatus
	 * @param adType
	 * @return true if the eligibility should be updated
	 */
	public static boolean checkForEligibilityBeforeUpdate (String networkname, int eligibleStatus, AdType adType) {
		Integer oldEligible = AdPreferences.getIntWithExceptionHandling(AdConfig.getAdEligibleKey(networkname));
		int eligibleField = EligibleField.valueOf(adType.name()).getValue();
		// The old status can be null; the comparison with the int eligibleStatus below then
		// unboxes it.
		Integer oldEligibleStatus = Utilities.getNthDigit(oldEligible, 10, eligibleField);

		// Any change is accepted except from ready or serving; from those only 4 to 5 or a key
		// change at the server passes.
		return ((!isExistingStatusReadyOrServingAds(oldEligibleStatus)) && (eligibleStatus != oldEligibleStatus)) || 
				(isMovingFromReadyToServingAds(oldEligibleStatus, eligibleStatus)) ||
				(areNetworkKeysChangedAtServer(oldEligible, adType));
	}

	private static boolean isExistingStatusReadyOrServingAds (Integer oldEligible) {
		// 5 = serving ads, 4 = ready for ads
		return (oldEligible != null) && ((oldEligible == 5) || (oldEligible == 4));
	}

	/**
	 * Takes ints, so a null status passed from the caller unboxes here.
	 */
	private static boolean isMovingFromReadyToServingAds (int oldEligible, int eligible) {
		return ((oldEligible == 4) && (eligible == 5));
	}

	/**
	 * constructFinalEligible: builds the new eligible value by writing the status
	 * into the digits of the ad types sharing the network keys
	 * 
	 * @param netType
	 * @param eligibleStatusAtDigit
	 * @param adType
	 * @return the new eligible value
	 */
	public static int constructFinalEligible (AdNetworkType netType, int eligibleStatusAtDigit, AdType adType) {
		// The stored value is read again on every call; the caller owns writing the result back.
		Integer oldEligible = AdPreferences.getIntWithExceptionHandling(AdConfig.getAdEligibleKey(netType.getSupplierName()));
		AdType[] adTypes = new AdType[] { adType };
		Integer newEligible = oldEligible;

		// Status 5 is written only into the requested ad type's digit; any other status spreads to
		// every ad type sharing that network's keys.
		if (eligibleStatusAtDigit != 5) {
			KeyDistributionType kdt = AdConfig.ADNETWORK_KEYS_DISTRIBUTION_MAP.get(netType.getSupplierName());
			if (kdt != null) {
				switch (kdt) {
				case KEYS_DIFFERENT_FOR_EACH_ADTYPE: {
					newEligible = getNewEligible(oldEligible, adTypes, eligibleStatusAtDigit);
					break;
				}
				case INTERSTITIAL_KEY_DIFFERENT: {
					// The two types that share keys get the same status together, e.g. a BANNER
					// result also writes SQUARE.
					if (adType != AdType.INTERSTITIAL) {
						adTypes = new AdType[] { AdType.BANNER, AdType.SQUARE };
					}
					newEligible = getNewEligible(oldEligible, adTypes, eligibleStatusAtDigit);
					break;
				}
				case BANNER_KEY_DIFFERENT: {
					if (adType != AdType.BANNER) {
						adTypes = new AdType[] { AdType.INTERSTITIAL, AdType.SQUARE };
					}
					newEligible = getNewEligible(oldEligible, adTypes, eligibleStatusAtDigit);
					break;
				}
				case SQUARE_KEY_DIFFERENT: {
					if (adType != AdType.SQUARE) {
						adTypes = new AdType[] { AdType.BANNER, AdType.INTERSTITIAL };
					}
					newEligible = getNewEligible(oldEligible, adTypes, eligibleStatusAtDigit);
					break;
				}
				}
			} else {
				// Without a map entry all three types are treated as sharing one key set.
				adTypes = new AdType[] { AdType.INTERSTITIAL, AdType.BANNER, AdType.SQUARE };
				newEligible = getNewEligible(oldEligible, adTypes, eligibleStatusAtDigit);
			}
		} else {
			newEligible = getNewEligible(oldEligible, adTypes, eligibleStatusAtDigit);

		}
		return newEligible;
	}

	/**
	 * Writes the status into each type's field digit in order, threading the value through each
	 * step.
	 */
	private static Integer getNewEligible (Integer oldEligible, AdType[] adTypes, int eligibleStatusAtDigit) {
		Integer newEligible = oldEligible;
		for (AdType adType : adTypes) {
			int eligibleField = EligibleField.valueOf(adType.name()).getValue();
			newEligible = Utilities.replaceNthDigit(newEligible, eligibleField, eligibleStatusAtDigit);

			// A change flag of 2 is reset to 1 once a status has been written, so a later
			// isCheckRequired no longer forces a check for that type.
			if (areNetworkKeysChangedAtServer(newEligible, adType)) {
				newEligible = Utilities.replaceNthDigit(newEligible, adType.getValue(), 1);
			}
		}
		return newEligible;
	}
}
