/*
 * A fixed-capacity FIFO buffer built on an ArrayBlockingQueue that, once full, drops its oldest
 * element to make room for each new one. add reports which element it dropped, and toList copies
 * the current contents from oldest to newest.
 */
package com.draviria.crashreport;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;

public class CircularBuffer<T> {

	private ArrayBlockingQueue<T> blockingQueue;
	private int capacity;

	/**
	 * The capacity must be at least 1, or the ArrayBlockingQueue constructor throws
	 * IllegalArgumentException.
	 */
	public CircularBuffer(int capacity) {
		blockingQueue = new ArrayBlockingQueue<T>(capacity);
		this.capacity = capacity;
	}

	/**
	 * Synchronized so that the size check, the eviction and the put act as one step between add
	 * calls, and the queue has a free slot when put runs. Returns the evicted element, or null if
	 * the buffer was not full.
	 */
	public synchronized T add(T element) {
		T removedElement = null;
		if (blockingQueue.size() >= capacity) {
			removedElement = blockingQueue.remove();
		}

		try {
			blockingQueue.put(element);
		} catch (InterruptedException iex) {
			// An interrupt during put surfaces as an unchecked NullPointerException that carries
			// the interrupt's message.
			throw new NullPointerException(iex.getMessage()
					+ " while putting element in the blocking queue");
		}

		return removedElement;
	}

	public T remove() {
		return blockingQueue.size() > 0 ? blockingQueue.remove() : null;
	}

	public int size() {
		return blockingQueue.size();
	}

	public int capacity() {
		return capacity;
	}

	public List<T> toList() {
		// The returned list is a fixed-size snapshot and does not change with later adds.
		return Arrays.asList((T[]) blockingQueue.toArray());
	}

	public static void main(String[] args) {
		CircularBuffer<String> circularBuffer = new CircularBuffer<String>(40);
		for (int i = 0; i < 25; i++) {
			circularBuffer.add("Hello " + i + ", ");
		}
		System.out.println(circularBuffer.toList().toString());

		// The first 15 adds fill the buffer to 40, and each of the last 10 drops the oldest entry,
		// so the output runs from "Hello 10" of the first loop to "Hello 24" of the second.
		for (int i = 0; i < 25; i++) {
			circularBuffer.add("Hello " + i + ", ");
		}

		System.out.println(circularBuffer.toList().toString());
	}
}
