/*
 * Digit positions 1 to 3 of the eligible number, read one by one. Example: in 1053, the
 * interstitial status is 3, the banner status 5 and the square status 0.
 */
package com.draviria.ads.suppliers;

/**
 * The decimal digit (1 = units) of a network's eligible number that holds the eligibility status
 * of each ad type. Interstitial sits at the units digit, so an old one-digit value (5 serving, 3
 * integration incomplete) still reads as the interstitial status. Constant names match
 * {@link AdType}, which looks them up by name.
 */
public enum EligibleField {
	INTERSTITIAL(1),
	BANNER(2),
	SQUARE(3);

	private final int value;

	private EligibleField(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
