/*
 * Fills a shared buffer from a 62-symbol table and copies it into a new String on each call.
 */
package com.draviria.test.utility;

import java.util.Random;

/**
 * Makes random strings of letters and digits of a fixed length, such as the e-mail names of the
 * users the load generator creates.
 */
public class RandomString {

	private static final char[] SYMBOLS = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();

	private final Random random = new Random();
	private final char[] buffer;

	public RandomString(int length) {
		if (length < 1)
			throw new IllegalArgumentException("length < 1: " + length);
		buffer = new char[length];
	}

	/**
	 * Synchronized because every call reuses the one buffer; the new String is a copy, so a
	 * returned string does not change afterwards.
	 */
	public synchronized String nextString() {
		for (int i = 0; i < buffer.length; i++)
			buffer[i] = SYMBOLS[random.nextInt(SYMBOLS.length)];
		return new String(buffer);
	}
}
