/*
 * Wraps MarketBillingService calls for the game. checkBillingSupported gives its answer both to
 * its caller and through ResponseHandler. requestPurchase passes a listener that forwards each
 * market answer, tagged with the original request, to ResponseHandler unless unbind has been
 * called since. setContext must come first, since both calls read the package name from the
 * context.
 */
package com.draviria.billing.android;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.android.vending.billing.MarketBillingService;
import com.draviria.Log.Log;
import com.draviria.billing.android.BillingConfig.PurchaseState;
import com.draviria.billing.android.BillingConfig.ResponseCode;

/**
 * Talks to the market's in-app billing service (version 2): checks that billing is supported and
 * sends purchase requests. The market answers each request later with a response code and, for a
 * purchase that went through, a purchase state change; both go to ResponseHandler.
 */
public class BillingService extends Service {
	private static final String TAG = "BillingService";

	/**
	 * Set through setContext and used in place of the service's own context; a null context makes
	 * both market calls fail with NullPointerException.
	 */
	private Context context;
	/** False after unbind: answers still on their way are dropped. */
	private volatile boolean bound = true;

	/** A purchase request for one item. */
	public static class RequestPurchase {
		public final String mProductId;
		public final String mDeveloperPayload;

		public RequestPurchase(String productId, String developerPayload) {
			mProductId = productId;
			mDeveloperPayload = developerPayload;
		}
	}

	/** A request to restore the user's earlier purchases; the game sends none. */
	public static class RestoreTransactions {
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public boolean checkBillingSupported() {
		boolean supported = MarketBillingService.checkBillingSupported(context.getPackageName());
		ResponseHandler.checkBillingSupportedResponse(supported);
		return supported;
	}

	public boolean requestPurchase(String productId, String developerPayload) {
		final RequestPurchase request = new RequestPurchase(productId, developerPayload);
		// Each new request clears an earlier unbind, so unbind only silences answers until the
		// next purchase is requested.
		bound = true;
		Log.d(TAG, "requestPurchase " + productId);
		// The anonymous listener holds the request, so the product id and developer payload travel
		// back with the answer without being stored anywhere else.
		return MarketBillingService.requestPurchase(context.getPackageName(), productId, developerPayload,
				new MarketBillingService.Listener() {
					// bound is volatile, so callbacks that arrive later see an unbind made on
					// another thread.
					public void onResponseCode(int responseCode) {
						if (bound) {
							ResponseHandler.responseCodeReceived(context, request, ResponseCode.valueOf(responseCode));
						}
					}

					public void onPurchaseStateChanged(int purchaseState, String orderId, long purchaseTime,
							String notificationId, long nonce) {
						if (bound) {
							ResponseHandler.purchaseResponse(context, PurchaseState.valueOf(purchaseState),
									request.mProductId, orderId, purchaseTime, request.mDeveloperPayload,
									notificationId, nonce);
						}
					}
				});
	}

	/** Lets go of the market; later answers are dropped. */
	public void unbind() {
		bound = false;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means no client can bind to this service; the class is used through its
		// public methods.
		return null;
	}
}
