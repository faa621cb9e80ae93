package com.draviria.social;

/**
 * Errors a social request reports to its listener.
 */
public enum SocialErrors {
	/** The network answered with something that could not be read. */
	IMPROPER_RESPONSE
}
