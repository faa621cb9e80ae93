// Stand-in for the MoPub SDK: ad failure codes.
package com.mopub.mobileads;

public enum MoPubErrorCode {
	/**
	 * Only three codes exist here, while MoPub's own enum has many more failure reasons.
	 */
	NO_FILL, NETWORK_INVALID_STATE, CANCELLED;
}
