/*
 * Sets what a store client must do: send purchase requests, check billing support and follow the
 * activity lifecycle. setBillingManager links the client to the manager that receives the
 * outcomes.
 */
package com.draviria.billing;

/**
 * A store client: it sends purchase requests to the store and reports the answers to the billing
 * manager held in appBillingManager.
 */
public abstract class BaseInAppPurchaseClient {
	/** The manager that receives purchase outcomes; the store answers after the request returns. */
	public static BaseAppBillingManager appBillingManager;

	public void setBillingManager(BaseAppBillingManager billingManager) {
		// The field is static, so all clients share one manager and the last one set wins.
		appBillingManager = billingManager;
		registerBillingManagerToPurchaseObserver(billingManager);
	}

	public abstract boolean requestPurchase(String productId, String developerPayload);

	protected abstract void registerBillingManagerToPurchaseObserver(BaseAppBillingManager billingManager);

	public abstract boolean checkBillingSupported();

	public abstract void onActivityStart();

	public abstract void onActivityStop();

	public abstract void onActivityDestroy();
}
