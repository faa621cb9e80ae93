/*
 * Receives billing callbacks for in-app purchases and forwards their outcomes to the shared
 * appBillingManager held by BaseInAppPurchaseClient. A purchase state change is handled once per
 * order id: repeats are logged and dropped, null text fields become empty strings, and the state
 * picks the success or the failure callback. A non-OK response to a purchase request is reported
 * as a failure with an empty order id.
 */
package com.draviria.billing.android;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.draviria.Log.Log;
import com.draviria.billing.BaseInAppPurchaseClient;
import com.draviria.billing.android.BillingConfig.PurchaseState;
import com.draviria.billing.android.BillingConfig.ResponseCode;
import com.draviria.billing.android.BillingService.RequestPurchase;
import com.draviria.billing.android.BillingService.RestoreTransactions;
import com.draviria.util.Utilities;

import java.util.ArrayList;

public class AndroidPurchaseObserver extends PurchaseObserver {
	private static final String TAG = AndroidPurchaseObserver.class.toString();
	/**
	 * Order ids this observer instance has already handled; it is never cleared, so each id is
	 * accepted once for the observer's lifetime.
	 */
	private ArrayList<String> orderIdList = new ArrayList<String>(); 

	public AndroidPurchaseObserver(Context context, Handler handler) {
		// The context must be an Activity, or the cast throws ClassCastException.
		super((Activity) context, handler);
	}

	@Override
	public void onBillingSupported(boolean supported) {
	}

	@Override
	public void onPurchaseStateChange(Context context,
			PurchaseState purchaseState, String itemId, String orderId,
			int quantity, long purchaseTime, String developerPayload,
			String packageName, String purchaseToken, String notificationId, long nonce) {

		Log.d(TAG, "onPurchaseStateChange() orderId: " + orderId + ", itemId: " + itemId + " " + purchaseState);
		
		// The duplicate check runs before nulls are replaced, so a null order id is stored as null
		// and a later call with a null order id is also dropped.
		if(orderIdList.contains(orderId)) {
			Log.w(TAG, "onPurchaseStateChange() fired again for orderId: " + orderId + ", itemId: " + itemId + ". Ignoring, doing nothing");
			return;
		}
		else {
			orderIdList.add(orderId);
		}
		
		if (developerPayload == null) {
			developerPayload = "";
		}

		if (orderId == null) {
			orderId = "";
		}

		if (packageName == null) {
			/*
			 * we don't have a packageName associated
			 */
			packageName = "";
		}

		// Any state other than PURCHASED goes to onPurchaseFailed, with the state's name passed
		// through Utilities.toLowerCase as the reason.
		if (purchaseState == PurchaseState.PURCHASED) {
			BaseInAppPurchaseClient.appBillingManager.onPurchaseSuccessful(itemId, orderId,
					developerPayload, packageName, purchaseToken, notificationId, purchaseTime, nonce);
		} else {
			/*
			 * mark this transaction as having been failed, to notify the user
			 * that the purchased failed
			 */
			BaseInAppPurchaseClient.appBillingManager.onPurchaseFailed(itemId, orderId, Utilities.toLowerCase(purchaseState.toString()));
		}
	}

	@Override
	public void onRequestPurchaseResponse(
			RequestPurchase request, ResponseCode responseCode) {
		Log.d(TAG, request.mProductId + ": " + responseCode);
		if (responseCode == ResponseCode.RESULT_OK) {
			Log.d(TAG, "purchase was successfully sent to server");
		} else if (responseCode == ResponseCode.RESULT_USER_CANCELED) {
			Log.d(TAG, "user canceled purchase");
		} else {
			Log.d(TAG, "purchase failed");
		}
		// The request carries no order id, so the failure is reported with an empty one; a user
		// cancel is reported this way too.
		if (responseCode != ResponseCode.RESULT_OK){
			/*
			 * mark this transaction as having been failed, to notify the user
			 * that the purchased failed
			 */
			BaseInAppPurchaseClient.appBillingManager.onPurchaseFailed(request.mProductId, "", Utilities.toLowerCase(responseCode.toString()));
		}
	}

	@Override
	public void onRestoreTransactionsResponse(
			RestoreTransactions request,  ResponseCode responseCode) {
	}

}
