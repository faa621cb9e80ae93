/*
 * Plain profile record; the no-argument constructor leaves every field at its default, 0 or null.
 */
package com.draviria.social.data;

/**
 * A player's profile on one social network. userId is the game's user id, networkUserId the id on
 * the network. Comes from the server in the user data, and from a login.
 */
public class SocialUser {
	/**
	 * LoginHandler sets 0 here, because the login answer has no game user id.
	 */
	public long userId;
	/**
	 * After a login this is SocialNetworkSource.getName(), e.g. "facebook".
	 */
	public String networkSource;
	public String networkUserId;
	private String networkUserName;

	public SocialUser() {
	}

	public SocialUser(long userId, String networkSource, String networkUserId, String networkUserName) {
		this.userId = userId;
		this.networkSource = networkSource;
		this.networkUserId = networkUserId;
		this.networkUserName = networkUserName;
	}

	public String getNetworkUserName() {
		return networkUserName;
	}

	public void setNetworkUserName(String networkUserName) {
		this.networkUserName = networkUserName;
	}
}
