/*
 * Each constant's lower-case name is the network's stored key.
 */
package com.draviria.social;

import java.util.Locale;

/**
 * The social networks a request can go to.
 */
public enum SocialNetworkSource {
	FACEBOOK, KIWI;

	/** Lower-case name, as stored in the social data (e.g. "facebook"). */
	public String getName() {
		// The fixed English locale gives "kiwi" even on a device set to a Turkish locale.
		return name().toLowerCase(Locale.ENGLISH);
	}
}
