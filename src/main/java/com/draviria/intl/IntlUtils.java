/*
 * Multiplies a size by FACTOR and rounds with Math.round, so 12.5 becomes 13 and an int comes back
 * unchanged while the factor is 1.
 */
package com.draviria.intl;

/**
 * Sizes for the current language. The layouts are drawn for the shipped language (English), so
 * its factor is 1; a sized value comes back rounded to whole pixels.
 */
public class IntlUtils {

	private static final double FACTOR = 1.0;

	public static int scale(int size) {
		return scale((double) size);
	}

	public static int scale(double size) {
		return (int) Math.round(size * FACTOR);
	}
}
