/*
 * Plain data holder whose private fields json-io fills by reflection; it exposes only getters.
 */
package com.draviria.ads;

/**
 * The ad server's answer when it has no ad to give, read as json-io typed JSON in place of an
 * {@link AdWrapper}.
 */
public class AdError {

	private String error;
	private int failureReason;

	public String getError() {
		return error;
	}

	public int getFailureReason() {
		return failureReason;
	}
}
