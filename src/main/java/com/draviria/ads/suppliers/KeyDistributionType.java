/*
 * Defines how an ad network's keys are shared across the banner, square and interstitial ad unit
 * types, with a numeric value per arrangement.
 */
package com.draviria.ads.suppliers;

public enum KeyDistributionType {

	/**
	 * Three constants share the value 1, so getValue alone cannot tell them apart; only the
	 * constant itself does.
	 */
	KEYS_DIFFERENT_FOR_EACH_ADTYPE(7, "Each ad unit type has a separate key for the ad network"),
	KEYS_SAME_FOR_ALL_ADTYPE(0, "All ad unit types have the same key for the ad nework"),
	INTERSTITIAL_KEY_DIFFERENT(1, "banner and square use same key where as interstial use a different key"),
	BANNER_KEY_DIFFERENT(1, "interstitial and square use same key where as banner use a different key"),
	SQUARE_KEY_DIFFERENT(1, "interstitial and banner use same key where as square use a different key");
	
	private int id;
	private String desc;
	
	KeyDistributionType(int id, String desc) {
		this.id = id;
		this.desc = desc;
	}

	public int getValue() {
		return this.id;
	}
}
