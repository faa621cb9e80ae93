/*
 * Declares the three analytics events the game reports; each implementation decides where they go.
 */
package com.draviria.adnetwork;

/**
 * Analytics the game reports: level-ups, the first purchase that makes the player a payer, and
 * in-app purchases.
 */
public interface IAnalyticsTracker {

	void trackLevelUpgrade(int level);

	void trackPayerFlag();

	void trackInappPurchase(String orderId, String name, double cost);
}
