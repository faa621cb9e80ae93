/*
 * Reads and writes single digits of packed integers, counting positions from the units digit.
 */
package com.draviria.ads.backend;

/**
 * Digit access on the numbers that pack one field per decimal digit (a network's eligible value).
 * Digit 1 is the units digit.
 */
public class Utilities {

	/**
	 * The nth digit of number written in the given base; 0 past its last digit, null for null.
	 */
	public static Integer getNthDigit(Integer number, int base, int n) {
		if (number == null) {
			return null;
		}
		// Taking the absolute value as a long keeps Integer.MIN_VALUE from overflowing; the sign
		// is ignored. Example: for 1503 in base 10, n=2 gives 0, n=4 gives 1 and n=5 gives 0.
		long value = Math.abs((long) number);
		for (int i = 1; i < n; i++) {
			value /= base;
		}
		return (int) (value % base);
	}

	/**
	 * number with its nth decimal digit set to digit; null counts as 0.
	 */
	public static Integer replaceNthDigit(Integer number, int n, int digit) {
		int value = (number == null) ? 0 : number;
		int place = 1;
		for (int i = 1; i < n; i++) {
			place *= 10;
		}
		int oldDigit = (Math.abs(value) / place) % 10;
		// Example: replaceNthDigit(1503, 2, 4) has place 10 and old digit 0, so it returns 1503 +
		// 4*10 = 1543.
		return value + (digit - oldDigit) * place;
	}
}
