/*
 * Announces a new market item through a CommonLEPopup keyed by "new_asset_" plus the item's asset
 * id. getInstance returns false for a null item; otherwise it builds a popup and returns what
 * update reports. When update succeeds for a monster whose asset needs a higher level than the
 * user has, the button text becomes OKAY.
 */
package com.draviria.monstercastle.ui;

import com.draviria.monstercastle.db.market.MarketItem;
import com.draviria.monstercastle.db.market.MonsterItem;
import com.draviria.monstercastle.db.user.ResourceType;
import com.draviria.monstercastle.db.user.UserResource;

public class NewAssetPopup extends CommonLEPopup {
	private static final String BUTTON_TEXT 	= "buttonText";

	private MarketItem mItem;
	/**
	 * A new popup is built per call; its boolean from update is passed back to the caller.
	 */
	public static boolean getInstance(MarketItem item) {
		if(item == null)
			return false;
		NewAssetPopup p = new NewAssetPopup(item);
		
		//Update values. Handle dependent details
		boolean retValue = p.update();
		return retValue;
	}

	private NewAssetPopup(MarketItem item) {
		super("new_asset_" + item.asset.id,
			  item.name, 
			  "layouts/popups/newAssetPopup", 
			  item.asset.textFirstDay, 
			  item.asset.getNewAssetImagePath() );
		this.mItem = item;
	}
	
	@Override
	protected boolean update() {
		boolean retValue = super.update();
		
		if(retValue) {
			// With minLevel 10 and a user at level 7 the button reads OKAY; at level 10 or above
			// it keeps its text.
			if(mItem != null && mItem instanceof MonsterItem
					&& mItem.asset.minLevel > UserResource.get(ResourceType.LEVEL))
				replaceLabel(BUTTON_TEXT, "OKAY");
		}
		
		return retValue;
	}
}
