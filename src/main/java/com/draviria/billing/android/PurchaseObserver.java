/*
 * Base for the callbacks that receive store answers. ResponseHandler calls post so each callback
 * runs on the handler's thread. registerBillingListener gives subclasses the billing manager to
 * pass outcomes on to.
 */
package com.draviria.billing.android;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.draviria.billing.BaseAppBillingManager;
import com.draviria.billing.android.BillingConfig.PurchaseState;
import com.draviria.billing.android.BillingConfig.ResponseCode;
import com.draviria.billing.android.BillingService.RequestPurchase;
import com.draviria.billing.android.BillingService.RestoreTransactions;

/**
 * Receives the store's answers, registered with ResponseHandler. The post methods run each
 * callback on the observer's handler (the activity's thread).
 */
public abstract class PurchaseObserver {
	private final Handler handler;
	/**
	 * Null until registerBillingListener is called; subclasses that read it must allow for that.
	 */
	protected BaseAppBillingManager billingListener;

	public PurchaseObserver(Activity activity, Handler handler) {
		this.handler = handler;
	}

	public void registerBillingListener(BaseAppBillingManager billingManager) {
		this.billingListener = billingManager;
	}

	public abstract void onBillingSupported(boolean supported);

	public abstract void onPurchaseStateChange(Context context, PurchaseState purchaseState, String itemId,
			String orderId, int quantity, long purchaseTime, String developerPayload, String packageName,
			String purchaseToken, String notificationId, long nonce);

	public abstract void onRequestPurchaseResponse(RequestPurchase request, ResponseCode responseCode);

	public abstract void onRestoreTransactionsResponse(RestoreTransactions request, ResponseCode responseCode);

	/**
	 * Package-private, so only classes in this package, such as ResponseHandler, can schedule
	 * callbacks.
	 */
	void post(Runnable runnable) {
		if (handler != null) {
			handler.post(runnable);
		} else {
			// Without a handler the callback runs at once on the calling thread, not on the
			// activity's thread.
			runnable.run();
		}
	}
}
