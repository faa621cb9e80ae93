/*
 * Connects the game to a store client for real-money purchases. After setInAppPurchaseClient the
 * manager and the client point at each other. Requests go out through the client, and a paid order
 * comes back to onPurchaseSuccessful, which writes a row keyed by the order id.
 */
package com.draviria.billing;

import com.draviria.Log.Log;
import com.draviria.db.PlanPurchaseTransaction;
import com.draviria.monstercastle.db.AssetHelper;
import com.j256.ormlite.dao.Dao;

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
		// Set first so requestPurchase works as soon as the client is connected; the client then
		// registers this manager with its purchase observer.
		this.inAppPurchaseClient = client;
		client.setBillingManager(this);
	}

	/**
	 * Sends the request to the store client. Without a client this throws NullPointerException,
	 * which callers report as the store being unavailable.
	 */
	public boolean requestPurchase(String productId, String developerPayload) {
		return inAppPurchaseClient.requestPurchase(productId, developerPayload);
	}

	/**
	 * The store reports the item paid: the order is recorded as a PlanPurchaseTransaction, not yet
	 * processed (once per order id); subclasses credit it.
	 */
	public void onPurchaseSuccessful(String itemId, String marketId, String devPayload, String packageName,
			String purchaseToken, String notificationId, long purchaseTime, long referenceId) {
		Log.i(TAG, "Purchase successful: " + itemId + ", order " + marketId + ", at " + purchaseTime);
		try {
			Dao<PlanPurchaseTransaction, String> dao = AssetHelper.getPlanPurchaseTransacionDao();
			// Nothing is stored without the DAO, or when the order id is missing or empty; the
			// purchase is then only logged.
			if (dao != null && marketId != null && marketId.length() > 0) {
				PlanPurchaseTransaction transaction = new PlanPurchaseTransaction();
				transaction.transactionId = marketId;
				// createIfNotExists keys on transactionId, so a repeated report of the same order
				// keeps the existing row and its isProcessed and isConsumed flags. A new row
				// starts with both false.
				dao.createIfNotExists(transaction);
			}
		} catch (Exception e) {
			// Any failure is caught and logged, so the store callback never sees it.
			Log.e(TAG, "Purchase " + marketId + " not recorded", e);
		}
	}

	public abstract void onPurchaseFailed(String marketItemId, String orderId, String failureReason);
}
