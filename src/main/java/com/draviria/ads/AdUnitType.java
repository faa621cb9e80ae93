/*
 * Maps each ad unit to the lowercase text used on the wire, and looks a unit up from that text by
 * a linear scan.
 */
package com.draviria.ads;

/**
 * The ad unit a placement shows. The name is the text the server sends as a trigger's ad unit
 * type and the one stored under {@link AdConfig#getTriggerAdTypeKey(String)}.
 */
public enum AdUnitType {
	BANNER("banner"),
	INTERSTITIAL("interstitial"),
	SQUARE("square");

	private final String name;

	private AdUnitType(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/**
	 * Returns null for null or a name that is no unit type.
	 */
	public static AdUnitType getAdUnitTypeByName(String name) {
		// The comparison is case-sensitive, so "Banner" returns null; type.name reads the field,
		// not Enum.name().
		for (AdUnitType type : values()) {
			if (type.name.equals(name)) {
				return type;
			}
		}
		return null;
	}
}
