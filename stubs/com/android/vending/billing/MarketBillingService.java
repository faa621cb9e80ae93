// Stand-in for the market's in-app billing service (version 2) that BillingService talks to. No
// store is reached. Billing is reported supported; each purchase request is answered later on the
// main looper as cancelled by the user (unpaid). Only a test's own markPaid(itemId) makes the next
// request for that item answer RESULT_OK followed by a PURCHASED state change, sent twice: the
// market repeats a purchase notification until the app confirms it, and this stand-in takes no
// confirmations.
package com.android.vending.billing;

import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

public final class MarketBillingService {
	/** Response codes, as the market numbers them. */
	public static final int RESULT_OK = 0, RESULT_USER_CANCELED = 1;
	/** Purchase states, as the market numbers them. */
	public static final int PURCHASED = 0;

	/** Receives the market's answers to one request. */
	public interface Listener {
		void onResponseCode(int responseCode);

		void onPurchaseStateChanged(int purchaseState, String orderId, long purchaseTime, String notificationId,
				long nonce);
	}

	private static final Set<String> paidItems = new HashSet<String>();
	private static long orders;

	private MarketBillingService() {
	}

	/** For tests only: the next purchase request for this item is paid. */
	public static synchronized void markPaid(String itemId) {
		paidItems.add(itemId);
	}

	public static boolean checkBillingSupported(String packageName) {
		return true;
	}

	/** Returns whether the request was taken; the answer follows on the main looper. */
	public static boolean requestPurchase(String packageName, String itemId, String developerPayload,
			final Listener listener) {
		final boolean paid;
		final long order;
		synchronized (MarketBillingService.class) {
			paid = paidItems.remove(itemId);
			order = ++orders;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (!paid) {
					listener.onResponseCode(RESULT_USER_CANCELED);
					return;
				}
				listener.onResponseCode(RESULT_OK);
				long purchaseTime = System.currentTimeMillis();
				for (int i = 0; i < 2; i++) {
					listener.onPurchaseStateChanged(PURCHASED, "order-" + order, purchaseTime, "notification-" + order, order);
				}
			}
		});
		return true;
	}
}
