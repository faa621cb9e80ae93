// Stand-in for Google Analytics v1: an item of an e-commerce transaction.
package com.google.android.apps.analytics;

public class Item {
	private final String text;

	private Item(Builder b) {
		// This stub folds the fields into one text line for the tracker's "item" hits, and an
		// unset category or name shows as "null".
		text = b.orderId + "|" + b.sku + "|" + b.price + "|" + b.count + "|" + b.category + "|" + b.name;
	}

	public String toString() {
		return text;
	}

	public static class Builder {
		private final String orderId;
		private final String sku;
		private final double price;
		private final long count;
		private String category;
		private String name;

		/**
		 * The stub never checks orderId or sku, unlike Google Analytics, whose Builder throws for
		 * an empty one.
		 */
		public Builder(String orderId, String sku, double price, long count) {
			this.orderId = orderId;
			this.sku = sku;
			this.price = price;
			this.count = count;
		}

		public Builder setItemCategory(String category) {
			this.category = category;
			return this;
		}

		public Builder setItemName(String name) {
			this.name = name;
			return this;
		}

		public Item build() {
			return new Item(this);
		}
	}
}
