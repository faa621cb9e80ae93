/*
 * Callbacks a market purchase flow reports to: buying, confirming or cancelling an item.
 */
package com.draviria.monstercastle;

import com.draviria.monstercastle.db.market.MarketItem;

public interface MarketPurchase {
	
	public abstract void onPurchase(MarketItem item);
	
	public abstract void confirmPurchase(MarketItem item);

	public abstract void cancelPurchase(MarketItem item);

}
