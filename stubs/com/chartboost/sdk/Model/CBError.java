// Stand-in for the Chartboost SDK: error kinds reported to the delegate.
package com.chartboost.sdk.Model;

public final class CBError {
	public enum CBImpressionError {
		/**
		 * Only three of the SDK's impression errors; the Chartboost SDK's enum also has network
		 * ones such as INTERNET_UNAVAILABLE.
		 */
		INTERNAL, NO_AD_FOUND, SESSION_NOT_STARTED
	}

	public enum CBClickError {
		URI_INVALID, URI_UNRECOGNIZED
	}
}
