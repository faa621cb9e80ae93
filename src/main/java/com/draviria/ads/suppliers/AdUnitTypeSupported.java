/*
 * Ad-unit support codes: interstitial 1, banner 2, square 4, with each combination equal to the
 * sum of its parts, so ALL is 7.
 */
package com.draviria.ads.suppliers;

public enum AdUnitTypeSupported {
    INTERSTITIAL_ONLY(1),
    BANNER_ONLY(2),
    INTERSTITIAL_BANNER(3),
    SQUARE_ONLY(4),
    INTERSTITIAL_SQUARE(5),
    BANNER_SQUARE(6),
    ALL(7)
    ;

    private final int code;

    private AdUnitTypeSupported(int i) {
        code = i;
    }

    public int getCode() {
        return code;
    }

    /**
     * Linear search by code; returns null for any code outside 1 to 7.
     */
    public static AdUnitTypeSupported getEnum(int code) {
        for(AdUnitTypeSupported val : values()) {
            if(code == val.getCode())
                return val;
        }
        return null;
    }
}
