/*
 * Sends game analytics to Google Analytics and purchase and registration events to the Fiksu
 * tracking manager. initializeAdNetworks must run first, because it obtains the shared
 * GoogleAnalyticsTracker and starts its session, and every tracking method uses that field. Most
 * methods act only when the build helper reports a production environment. Each recorded event is
 * followed by dispatch() so that it is sent at once rather than left queued.
 */
package com.draviria.monsterpark.adnetwork;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.fiksu.asotracking.FiksuTrackingManager;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.google.android.apps.analytics.Item;
import com.google.android.apps.analytics.Transaction;
import com.draviria.adnetwork.IAnalyticsTracker;
import com.draviria.general.AdNetworkConfig;
import com.draviria.util.BuildEnvHelper;

public class MPAndroidAnalyticsTracker implements IAnalyticsTracker{

	private Context ctx;
	/**
	 * Stays null until initializeAdNetworks runs, so any tracking call made before that throws a
	 * NullPointerException.
	 */
	private GoogleAnalyticsTracker googleTracker;
	private BuildEnvHelper buildHelper;
	private static final String APPSTORE_GOOGLE = "google";
	private final Handler handler;

	public MPAndroidAnalyticsTracker(Context ctx, BuildEnvHelper buildHelper, Handler handler){
		this.ctx = ctx;
		this.buildHelper = buildHelper;
		this.handler = handler;
	}
	
	public void destroyTracker() {
	    if(buildHelper.isEnvProduction()){
			googleTracker.stopSession();
		}
	}

	/**
	 * This method has no production check, so page views are reported from every build
	 * environment.
	 */
	public void trackPageView(String pageName) {
		googleTracker.trackPageView(pageName);
        googleTracker.dispatch();        
        Log.d("GOOGLE_ANALYTICS", "Logged page-open event to google analytics");
	}

	public void trackPayerFlag() {
		if(buildHelper.isEnvProduction()){
			trackGoogleAnalyticsEvent(AdNetworkConfig.ANALYTICS_MONETIZATION_CATEGORY, AdNetworkConfig.ANALYTICS_PAYER_FLAG_EVENT, "", 0);
			Log.d("GOOGLE_ANALYTICS", "Logged payer flag event to google analytics");
		}
	}

	public void trackLevelUpgrade(int level) {
		if(buildHelper.isEnvProduction()){
			trackGoogleAnalyticsEvent(AdNetworkConfig.ANALYTICS_GAME_PLAY_CATEGORY, AdNetworkConfig.ANALYTICS_LEVEL_EVENT,"Level "+level,0);
			Log.d("GOOGLE_ANALYTICS", "Logged levelup event to google analytics");
			// The Fiksu registration upload happens only when the new level equals
			// AdNetworkConfig.FIKSU_REGISTRATION_LEVEL, and only in production. All other
			// level-ups produce just the analytics event.
			if(level == AdNetworkConfig.FIKSU_REGISTRATION_LEVEL){
				FiksuTrackingManager.uploadRegistrationEvent(ctx, "");
				Log.d("FIKSU", "Logged registration event to Fiksu");
			}
		}
	}

	/**
	 * Passes the item name as the category too, so the purchase is grouped under its own name. The
	 * four-argument overload repeats the production check.
	 */
	public void trackInappPurchase(String orderId, String name, double cost) {
	    if(buildHelper.isEnvProduction()){
	        trackInappPurchase(orderId, name, name, cost);
	    }
	}

	public void trackInappPurchase(String orderId, String category,  String name, double cost) {
		if(buildHelper.isEnvProduction()){
            System.out.println("google:: in app purchase: "+orderId+ " category: "+category+" name: "+name+" cost: "+cost);
            // The order id serves as both the transaction id and the item id. That links the
            // single item (quantity 1, price cost) to this transaction before trackTransactions
            // reports them together.
            googleTracker.addTransaction(new Transaction.Builder(orderId, cost).setStoreName("inapp").build());
            googleTracker.addItem(new Item.Builder(orderId, name, cost, 1L).setItemCategory(category).setItemName(name).build());
            googleTracker.trackTransactions();
			googleTracker.dispatch();            
			Log.d("GOOGLE_ANALYTICS", "Logged inapp purchase event to google analytics");
			// Fiksu receives the cost divided by 100, so a cost of 499 is uploaded as 4.99 USD.
			// Google Analytics receives the undivided value.
			FiksuTrackingManager.uploadPurchaseEvent(ctx, "", cost/100, "USD");
			Log.d("FIKSU", "Logged inapp purchase event to Fiksu");
		}
	}

	public void trackTapjoyTransaction(String category, double cost) {
		if(buildHelper.isEnvProduction()){
	        // Every transaction here shares the fixed id "tapjoy". Only the item name and category
	        // vary, with the category prefixed, so "gems" becomes "tapjoy_gems".
	        googleTracker.addTransaction(new Transaction.Builder("tapjoy", cost).setStoreName("tapjoy").build());
	        googleTracker.addItem(new Item.Builder("tapjoy", "tapjoy_"+category, cost, 1L).setItemCategory("tapjoy_"+category).setItemName("tapjoy_"+category).build());
	        googleTracker.trackTransactions();
	        googleTracker.dispatch();	       
	        Log.d("GOOGLE_ANALYTICS", "Logged tapjoy purchase event to google analytics");
	        FiksuTrackingManager.uploadPurchaseEvent(ctx, "", cost/100, "USD");
			Log.d("FIKSU", "Logged tapjoy purchase event to fiksu");
	        
		}
		
	}
	
	/**
	 * Shared by the event-tracking methods. Callers do the production check, and dispatching right
	 * away sends the event without waiting for a batch.
	 */
	private void trackGoogleAnalyticsEvent(String category, String action, String label, int value) {
        googleTracker.trackEvent(category, action, label, value);        
        googleTracker.dispatch();
    }

	
	public void onResumeEvents() {
	    if(!buildHelper.isEnvProduction()){
	        
        }
    }

	public void onPauseEvents() {
        if(!buildHelper.isEnvProduction()){
            
        }
	}
	
	/**
	 * Must be called before any tracking method. It starts a session using the analytics code from
	 * the build helper and the stored context.
	 */
	public void initializeAdNetworks() {    
        googleTracker = GoogleAnalyticsTracker.getInstance();
        googleTracker.startNewSession(buildHelper.getGoogleAnalyticsCode(), ctx);             
    }
    
	public void onDestroyEvents() {

	    if(!buildHelper.isEnvProduction()){
        }
	}
}
