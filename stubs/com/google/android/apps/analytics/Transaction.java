// Stand-in for Google Analytics v1: an e-commerce transaction.
package com.google.android.apps.analytics;

public class Transaction {
	private final String orderId;
	private final double total;
	private final String storeName;

	private Transaction(Builder b) {
		orderId = b.orderId;
		total = b.total;
		storeName = b.storeName;
	}

	public String toString() {
		return orderId + "|" + total + "|" + storeName;
	}

	public static class Builder {
		private final String orderId;
		private final double total;
		private String storeName;

		/**
		 * The stub never checks orderId, unlike Google Analytics, whose Builder throws when it is
		 * empty or null.
		 */
		public Builder(String orderId, double total) {
			this.orderId = orderId;
			this.total = total;
		}

		public Builder setStoreName(String storeName) {
			this.storeName = storeName;
			return this;
		}

		public Transaction build() {
			return new Transaction(this);
		}
	}
}
