/*
 * An immutable pixel size whose fields are compared one by one to decide whether an ad fits.
 */
package com.draviria.ads;

/**
 * A banner size in pixels.
 */
public class BannerSize {

	private final int width;
	private final int height;

	public BannerSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	/**
	 * True when the ad fits inside the available space in both dimensions.
	 */
	public static boolean doesFit(BannerSize available, BannerSize ad) {
		// Equal sizes fit; a 320x50 ad does not fit a 300x250 space, because 320 > 300.
		return ad.width <= available.width && ad.height <= available.height;
	}
}
