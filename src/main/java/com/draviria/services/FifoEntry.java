/*
 * Orders queued messages for the priority queue first by priority, then by a global creation
 * counter.
 */
package com.draviria.services;

import android.os.Message;

/**
 * A queued message (obj: the intent, arg1: start id, arg2: priority) in a priority queue. Higher
 * priority comes first; equal priorities keep their arrival order.
 */
public class FifoEntry implements Comparable<FifoEntry> {
	private static long sequence = 0;

	private final Message entry;
	private final long seqNum;

	public FifoEntry(Message entry) {
		this.entry = entry;
		synchronized (FifoEntry.class) {
			// The class lock keeps the counter unique across threads, so equal priorities get a
			// strict arrival order.
			seqNum = sequence++;
		}
	}

	public Message getEntry() {
		return entry;
	}

	@Override
	public int compareTo(FifoEntry other) {
		if (entry.arg2 != other.entry.arg2) {
			// The order is reversed so the larger arg2 sorts first; for example, priority 5 comes
			// before priority 1.
			return entry.arg2 > other.entry.arg2 ? -1 : 1;
		}
		return seqNum < other.seqNum ? -1 : (seqNum == other.seqNum ? 0 : 1);
	}
}
