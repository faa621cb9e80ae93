/*
 * Routes market answers to one registered PurchaseObserver. Registration and lookup share the
 * class lock. Each forwarding method reads the observer once and posts a Runnable to it, so the
 * callback reaches the observer seen when the answer arrived, even if that observer unregisters
 * before the Runnable runs.
 */
package com.draviria.billing.android;

import android.content.Context;

import com.draviria.billing.android.BillingConfig.PurchaseState;
import com.draviria.billing.android.BillingConfig.ResponseCode;
import com.draviria.billing.android.BillingService.RequestPurchase;

/**
 * Hands the store's answers from BillingService to the registered purchase observer, on the
 * observer's thread. Answers that arrive while no observer is registered are dropped.
 */
public class ResponseHandler {
	private static PurchaseObserver purchaseObserver;

	/**
	 * Replaces any observer already registered; only one observer receives answers at a time.
	 */
	public static synchronized void register(PurchaseObserver observer) {
		purchaseObserver = observer;
	}

	public static synchronized void unregister(PurchaseObserver observer) {
		// Clears only when the caller is the current observer, so an old observer that unregisters
		// late cannot remove one registered after it.
		if (purchaseObserver == observer) {
			purchaseObserver = null;
		}
	}

	private static synchronized PurchaseObserver observer() {
		return purchaseObserver;
	}

	public static void checkBillingSupportedResponse(final boolean supported) {
		final PurchaseObserver observer = observer();
		if (observer != null) {
			observer.post(new Runnable() {
				public void run() {
					observer.onBillingSupported(supported);
				}
			});
		}
	}

	public static void responseCodeReceived(Context context, final RequestPurchase request,
			final ResponseCode responseCode) {
		final PurchaseObserver observer = observer();
		if (observer != null) {
			observer.post(new Runnable() {
				public void run() {
					observer.onRequestPurchaseResponse(request, responseCode);
				}
			});
		}
	}

	public static void purchaseResponse(final Context context, final PurchaseState purchaseState,
			final String productId, final String orderId, final long purchaseTime, final String developerPayload,
			final String notificationId, final long nonce) {
		final PurchaseObserver observer = observer();
		if (observer != null) {
			observer.post(new Runnable() {
				public void run() {
					// The market passes no quantity or purchase token here, so the observer always
					// gets quantity 1 and a null token. The package name comes from the context
					// when there is one.
					observer.onPurchaseStateChange(context, purchaseState, productId, orderId, 1, purchaseTime,
							developerPayload, context == null ? null : context.getPackageName(), null,
							notificationId, nonce);
				}
			});
		}
	}
}
