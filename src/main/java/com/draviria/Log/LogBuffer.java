/*
 * Keeps log lines in a circular array guarded by the object's own lock: putLog writes at head plus
 * count, and getLog reads at head.
 */
package com.draviria.Log;

/**
 * Fixed-size ring of log lines between the producer tasks and the file-writing consumer of
 * {@link Log}. When full, a new line overwrites the oldest one, so a stalled writer never blocks
 * the game; getLog hands lines out oldest first and returns null when nothing is waiting.
 */
public class LogBuffer {

	public static final int DEFAULT_CAPACITY = 500;

	private final String[] lines;
	private int head = 0;
	private int count = 0;

	public LogBuffer() {
		this(DEFAULT_CAPACITY);
	}

	/**
	 * The capacity must be above zero, because putLog and getLog take the index modulo the array
	 * length.
	 */
	public LogBuffer(int capacity) {
		lines = new String[capacity];
	}

	public synchronized void putLog(String log) {
		// Example: with capacity 3, head 1 and count 3, tail is (1+3)%3 = 1, which is the oldest
		// line's slot, and head then moves to 2.
		int tail = (head + count) % lines.length;
		lines[tail] = log;
		if (count < lines.length) {
			count++;
		} else {
			// full: the slot just written held the oldest line
			head = (head + 1) % lines.length;
		}
	}

	public synchronized String getLog() {
		if (count == 0) {
			return null;
		}
		String log = lines[head];
		// Clearing the slot lets the string be garbage-collected once the caller drops it.
		lines[head] = null;
		head = (head + 1) % lines.length;
		count--;
		return log;
	}
}
