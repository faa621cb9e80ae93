/*
 * Keeps every neighbor in one static list. init replaces the list from the server's array,
 * getAllNeighbors hands out the list itself so that callers add to it in place, and get scans it
 * by user id.
 */
package com.draviria.social.data;

import java.util.ArrayList;
import java.util.List;

/**
 * A neighbor: another player linked to this one, found by the game's user id. The list of all
 * neighbors comes from the server in the user data (init) and grows as neighbors are added.
 */
public class SocialNeighbor {
	private static List<SocialNeighbor> neighbors = new ArrayList<SocialNeighbor>();

	public int userId;
	public String networkSource;
	public String networkUserId;
	/** Server time (seconds) of the last gift sent to this neighbor. */
	public long lastGiftTime;
	private String networkUserName;

	public SocialNeighbor() {
	}

	public SocialNeighbor(long userId, String networkSource, String networkUserId, String networkUserName) {
		// The long id is narrowed to int, so only ids within int range keep their value.
		this.userId = (int) userId;
		this.networkSource = networkSource;
		this.networkUserId = networkUserId;
		this.networkUserName = networkUserName;
	}

	public String getNetworkUserName() {
		return networkUserName;
	}

	public static void init(SocialNeighbor[] userNeighbors) {
		neighbors.clear();
		if (userNeighbors != null) {
			for (SocialNeighbor neighbor : userNeighbors) {
				neighbors.add(neighbor);
			}
		}
	}

	public static List<SocialNeighbor> getAllNeighbors() {
		return neighbors;
	}

	/** The neighbor with this user id, or null. */
	public static SocialNeighbor get(long userId) {
		// Linear scan; when ids repeat, the first one in list order wins.
		for (SocialNeighbor neighbor : neighbors) {
			if (neighbor.userId == userId) {
				return neighbor;
			}
		}
		return null;
	}
}
