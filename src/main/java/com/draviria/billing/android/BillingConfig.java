/*
 * Maps the market's integer codes to enums by their position.
 */
package com.draviria.billing.android;

/**
 * Constants of the in-app billing (version 2) protocol: response codes and purchase states, in the
 * market's numbering.
 */
public class BillingConfig {

	public enum ResponseCode {
		RESULT_OK, RESULT_USER_CANCELED, RESULT_SERVICE_UNAVAILABLE, RESULT_BILLING_UNAVAILABLE,
		RESULT_ITEM_UNAVAILABLE, RESULT_DEVELOPER_ERROR, RESULT_ERROR;

		/** The code for the market's number; unknown numbers are RESULT_ERROR. */
		public static ResponseCode valueOf(int index) {
			ResponseCode[] values = values();
			// Decodes by declaration order, so the constants must stay in the market's order: 1
			// gives RESULT_USER_CANCELED, while -1 or 7 give RESULT_ERROR.
			return index < 0 || index >= values.length ? RESULT_ERROR : values[index];
		}
	}

	public enum PurchaseState {
		PURCHASED, CANCELED, REFUNDED;

		/** The state for the market's number; unknown numbers are CANCELED. */
		public static PurchaseState valueOf(int index) {
			PurchaseState[] values = values();
			// Uses the same positional rule: 2 gives REFUNDED, and any number past the last
			// constant gives CANCELED, so an unknown state is never treated as paid.
			return index < 0 || index >= values.length ? CANCELED : values[index];
		}
	}
}
