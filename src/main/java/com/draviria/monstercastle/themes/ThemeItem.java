/*
 * Wraps a theme as a market item priced in either gold or silver. On purchase it either charges
 * the user or opens the not-enough-resource popup for the shortfall. The constructor picks the
 * currency from the theme's costs. onPurchase then reads the quantity, type and salePrice fields
 * inherited from MarketItem.
 */
package com.draviria.monstercastle.themes;

import com.draviria.monstercastle.Game;
import com.draviria.monstercastle.db.market.MarketItem;
import com.draviria.monstercastle.db.user.ResourceType;
import com.draviria.monstercastle.db.user.UserResource;
import com.draviria.monstercastle.stage.UiStage;
import com.draviria.monstercastle.ui.NotEnoughResourcePopup;

public class ThemeItem extends MarketItem  {
	public String id;
	public String name;
	public long index;
	public static final String SILVER = "silver";
	public static final String GOLD = "gold";
	public static final String CRYSTAL = "crystal";
	public ResourceType rType = ResourceType.GOLD;
	
public ThemeItem(Theme theme) {
	super(null);
	this.id = theme.themeid;
	this.index = theme.themeIndex;
	// Gold wins whenever goldCost is positive; otherwise silverCost is used even when it is zero,
	// so a theme with both costs at zero is priced at zero silver.
	if (theme.goldCost > 0) {
		quantity = theme.goldCost;
	} else {
		quantity = theme.silverCost;
		rType = ResourceType.SILVER;
	}
	// type is the inherited field that onPurchase reads, so it must mirror the currency chosen
	// above.
	type = rType;
	name = theme.themeName;
	this.id = theme.themeid;
}

@Override
public String getMarketImagePath() {
	// For id "Abc" this gives storagePath + "themes/Abc/shopabc.png": the folder keeps the id's
	// case and only the file name is lower-cased.
	return Game.storagePath + "themes/" + id + "/shop" + id.toLowerCase() + ".png";
}

/**
 * Matching is case-insensitive, and any unrecognised resource string yields an empty name.
 */
private String getNameToDisplayResource(String resType){
	
	if(resType.equalsIgnoreCase(GOLD))
		return "Gold";
	else
		if(resType.equalsIgnoreCase(SILVER))
			return "Silver";
		else if(resType.equalsIgnoreCase("lp")) {
			return "Love Potions";
		} else if(resType.equalsIgnoreCase(CRYSTAL)){
			return "Crystals";
		} else{
			return "";
		}
	
}

@Override
public boolean onPurchase() {
	boolean ret = false;
	// The shortfall is the price minus what the user holds, and a positive salePrice replaces the
	// list price; e.g. quantity 500, salePrice 300 and 200 held gives 100 still needed.
	long quantityToBuy = quantity - UserResource.get(type);
	if(salePrice > 0)
		quantityToBuy = salePrice - UserResource.get(type);
	
	// A free item skips the shortfall check and goes to the consume branch, which still charges
	// the price.
	if(quantityToBuy > 0 && !this.free){
		NotEnoughResourcePopup.getInstance(UiStage.uiStage, type, quantityToBuy, 
				NotEnoughResourcePopup.NotEnoughResourcePopupSource.MARKET,this.id, "", "" );
	}
	else{
		// Charges the same price that the shortfall was computed from.
		UserResource.consume(type, (salePrice>0)?salePrice : quantity);
		ret = true;	
	}
	
	// True only when resources were consumed; false means the shortfall popup was shown instead.
	return ret;
}	

}
