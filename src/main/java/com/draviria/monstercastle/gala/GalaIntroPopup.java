/*
 * Shows the gala room offer popup, but only to a player who has no gala room yet and whose level
 * has reached the room asset's minimum level. getInstance builds the popup and runs update, and
 * the caller learns from the result whether it appeared. The offer's item is created only when the
 * popup is shown, and click relies on it when the shop button buys the room.
 */
package com.draviria.monstercastle.gala;

import com.draviria.general.Config;
import com.draviria.monstercastle.assets.FixedGameAsset;
import com.draviria.monstercastle.db.Asset;
import com.draviria.monstercastle.db.AssetHelper;
import com.draviria.monstercastle.db.market.LabItem;
import com.draviria.monstercastle.db.user.ResourceType;
import com.draviria.monstercastle.db.user.UserResource;
import com.draviria.monstercastle.ui.CommonLEPopup;
import com.draviria.monstercastle.ui.UiHelper;

public class GalaIntroPopup extends CommonLEPopup {

	private static final String QUANTITY = "quantity";
	private static final String TITLE = "title";
	private static final String SHOP = "shop";

	private static final String DEFAULT_TITLE = "GALA ROOM!";

	private static final String DEFAULT_DESCRIPTION = "Get the all new Gala Room! \nSpin to win Monsters, Gold and more.";
	private static final String DEFAULT_IMAGE = "newassetgoldrushroom.png";
	
	private static final String GALAROOMPOPUP = "galaintropopup";
	
	LabItem labItem;
	
	public static boolean getInstance() {
		GalaIntroPopup popup = new GalaIntroPopup();
		return popup.update();
	}
	
	private GalaIntroPopup() {
		super("galaroom", DEFAULT_TITLE, "layouts/popups/gameRoomIntro", DEFAULT_DESCRIPTION, DEFAULT_IMAGE);
	}
	
	/**
	 * If either gate fails, this returns false without calling the parent update, so no labels are
	 * filled in. Otherwise the parent's result decides whether the title, quantity and currency
	 * icon are set.
	 */
	public boolean update() {
		
		boolean shown = false;
		
		//If player has already got the Gala Room don't show this pop up.
		if(LabItem.galaroomcount < 1){
			Asset asset = AssetHelper.getAsset("galaroom");
			int level = UserResource.get(ResourceType.LEVEL).intValue();
			if(asset.minLevel <= level){
				shown = super.update();
				
				if(shown) {
					replaceLabel(TITLE, DEFAULT_TITLE);
					labItem = LabItem.getInstance(asset);
					replaceLabelTextResizing(QUANTITY, labItem.quantity, "bold_32",FixedGameAsset.NEW_SKIN);
					UiHelper.updateSmallCurrencyIcon(this, labItem.type, FixedGameAsset.NEW_SKIN);
				}
			}
		}
		
		return shown;
	}
	
	protected void setDimensions() {
		pad(0);
		width = Config.CONGRATS_POPUP_WIDTH;
		height = 520;
		resetCoordinates();
	}

	@Override
	public void click(String buttonName) {
		// The source is tagged and the market flag cleared before onPurchase, so the purchase is
		// recorded as coming from this popup. Every button, shop included, closes the popup
		// afterwards.
		if(SHOP.equals(buttonName)){
			labItem.setSource(GALAROOMPOPUP);
			labItem.isPurchasedFromMarket = false;
			labItem.onPurchase();
		}
		hide();
	}
}
