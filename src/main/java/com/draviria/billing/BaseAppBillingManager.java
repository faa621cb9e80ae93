package com.draviria.billing;

import android.util.Log;

/**
 * The game's side of in-app purchases. Purchase requests go to the store client set with
 * setInAppPurchaseClient; the client's observer reports each outcome back through
 * onPurchaseSuccessful or onPurchaseFailed.
 */
public abstract class BaseAppBillingManager {
	private static final String TAG = "BILLING";

	protected BaseInAppPurchaseClient inAppPurchaseClient;

	/** Connects the store client, which then reports its purchases to this manager. */
	public void setInAppPurchaseClient(BaseInAppPurchaseClient client) {
		this.inAppPurchaseClient = client;
		client.setBillingManager(this);
	}

	public BaseInAppPurchaseClient getInAppPurchaseClient() {
		return inAppPurchaseClient;
	}

	/**
	 * Sends the request to the store client. Without a client this throws NullPointerException,
	 * which callers report as the store being unavailable.
	 */
	public boolean requestPurchase(String productId, String developerPayload) {
		return inAppPurchaseClient.requestPurchase(productId, developerPayload);
	}

	/** The store reports the item paid; subclasses credit it. */
	public void onPurchaseSuccessful(String itemId, String marketId, String devPayload, String packageName,
			String purchaseToken, String notificationId, long purchaseTime, long referenceId) {
		Log.i(TAG, "Purchase successful: " + itemId + ", order " + marketId + ", at " + purchaseTime);
	}

	public abstract void onPurchaseFailed(String marketItemId, String orderId, String failureReason);
}
