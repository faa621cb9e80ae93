/*
 * A friend entry matches another by network user id and network source, so a set of friends keeps
 * one entry per network user.
 */
package com.draviria.social.data;

/**
 * A friend on a social network, who may be invited or added as a neighbor. Two entries for the same
 * network user are equal.
 */
public class SocialFriend extends SocialUser {
	public String picture;
	/** Whether the friend already plays the game. */
	public boolean installed;

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof SocialFriend)) {
			return false;
		}
		SocialFriend other = (SocialFriend) o;
		return networkUserId != null && networkUserId.equals(other.networkUserId)
				&& (networkSource == null ? other.networkSource == null : networkSource.equals(other.networkSource));
	}

	@Override
	public int hashCode() {
		// Uses the id only; entries that equals treats as the same share that id, so the hash
		// stays consistent with equals.
		return networkUserId == null ? 0 : networkUserId.hashCode();
	}
}
