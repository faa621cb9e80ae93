/*
 * Keeps pending neighbor requests in a static list; answering one removes it and, on acceptance,
 * adds a matching entry to the neighbor list.
 */
package com.draviria.social.data;

import java.util.ArrayList;
import java.util.List;

/**
 * A player asking to become a neighbor. Accepting makes them a neighbor.
 */
public class PendingSocialNeighbor extends SocialNeighbor implements PendingSocialRequest {
	public static List<PendingSocialNeighbor> all = new ArrayList<PendingSocialNeighbor>();

	public static void init(PendingSocialNeighbor[] pendingNeighbors) {
		all.clear();
		if (pendingNeighbors != null) {
			for (PendingSocialNeighbor pending : pendingNeighbors) {
				all.add(pending);
			}
		}
	}

	@Override
	public void complete(boolean accepted) {
		all.remove(this);
		// A new plain SocialNeighbor is added rather than this object, and only when no neighbor
		// has that user id, so accepting twice adds one entry.
		if (accepted && SocialNeighbor.get(userId) == null) {
			SocialNeighbor.getAllNeighbors().add(
					new SocialNeighbor(userId, networkSource, networkUserId, getNetworkUserName()));
		}
	}
}
