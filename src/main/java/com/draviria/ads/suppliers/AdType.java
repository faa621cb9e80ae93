/*
 * Each constant holds the digit position of its key-change indicator. Example: in 1053, digit 4,
 * the interstitial indicator, is 1.
 */
package com.draviria.ads.suppliers;

/**
 * The ad types whose eligibility is tracked. The value is the decimal digit (1 = units) of a
 * network's eligible number that holds this type's key-change indicator; the status digits are
 * those of {@link EligibleField}, which keeps the same constant names.
 */
public enum AdType {
	INTERSTITIAL(4),
	BANNER(5),
	SQUARE(6);

	private final int value;

	private AdType(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
