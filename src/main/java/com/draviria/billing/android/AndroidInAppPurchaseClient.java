/*
 * Connects the shared purchase client to Android billing. The constructor builds a purchase
 * observer and registers it with ResponseHandler so purchase responses reach it, then gives a new
 * BillingService the context. Purchase requests and support checks go straight to that service,
 * and its boolean is returned. The activity hooks register the observer again on start, and on
 * destroy they unregister it and unbind the service, so destroy should be the last call.
 */
package com.draviria.billing.android;

import android.content.Context;
import android.os.Handler;

import com.draviria.billing.BaseAppBillingManager;
import com.draviria.billing.BaseInAppPurchaseClient;

public class AndroidInAppPurchaseClient extends BaseInAppPurchaseClient{
	private AndroidPurchaseObserver androidPurchaseObserver;
	private BillingService billingService;
	/**
	 * Static, so every instance shares it, and each construction overwrites it with the newest
	 * context.
	 */
	public static Context context=null ;
	
	public AndroidInAppPurchaseClient(Context _context,Handler handler)
	{
		context=_context;
		androidPurchaseObserver = new AndroidPurchaseObserver(_context,handler);
		ResponseHandler.register(androidPurchaseObserver);
		billingService = new BillingService();
		billingService.setContext(_context);
	}

	@Override
	public boolean requestPurchase(String productId,String developerPayLoad) {

		return billingService.requestPurchase(productId,developerPayLoad);
	}

	@Override
	protected void registerBillingManagerToPurchaseObserver(BaseAppBillingManager billingManager) {
		// Registers the manager held by the base class
		androidPurchaseObserver.registerBillingListener(appBillingManager);
	}


	@Override
	public boolean checkBillingSupported() {
		return billingService.checkBillingSupported();
	}

	@Override
	public void onActivityStart() {
		//We will register AndroidObserver to ResponseHander
		  if (androidPurchaseObserver != null) {
	            ResponseHandler.register(androidPurchaseObserver);
	        }
	}
	@Override
	public void onActivityStop() {
	}

	@Override
	public void onActivityDestroy() {
		//Un-register the purchase observer and unbind the billing service
		ResponseHandler.unregister(androidPurchaseObserver);     
		if( billingService != null)
		{
			billingService.unbind();
		}
	}

}
