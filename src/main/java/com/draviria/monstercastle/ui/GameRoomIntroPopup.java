/*
 * Decides whether to offer the Sports CLUB intro popup and, when it is offered, fills in the
 * title, the price quantity and the currency icon from the game room's lab item. getInstance
 * builds a popup and returns whether update() let it show. click relies on labItem, which only a
 * successful update() assigns.
 */
package com.draviria.monstercastle.ui;

import com.draviria.general.Config;
import com.draviria.monstercastle.assets.FixedGameAsset;
import com.draviria.monstercastle.db.Asset;
import com.draviria.monstercastle.db.AssetHelper;
import com.draviria.monstercastle.db.market.LabItem;
import com.draviria.monstercastle.db.user.ResourceType;
import com.draviria.monstercastle.db.user.UserResource;

public class GameRoomIntroPopup extends CommonLEPopup {
	
	private static final String TITLE = "title";
	private static final String QUANTITY="quantity";
	private static final String DEFAULT_TITLE = "Sports CLUB!";
	private static final String DEFAULT_DESCRIPTION = "Get the all new Sports CLUB! \n" +
			"Enter your Monster into daily events for a chance to win GOLD!";
	private static final String DEFAULT_IMAGE = "sportsclubintropopup.png";
	private static final String GAMROOMPOPUP = "gameroom";
	private static final String SHOP = "shop";
	LabItem labItem;


	/**
	 * The result is true only when both checks in update() pass and CommonLEPopup.update also
	 * returns true; the created object is not kept here.
	 */
	public static boolean getInstance() {
		GameRoomIntroPopup obj = new GameRoomIntroPopup();
		return obj.update();
	}

	private GameRoomIntroPopup() {
		super(GAMROOMPOPUP , DEFAULT_TITLE, "layouts/popups/gameRoomIntro",
				DEFAULT_DESCRIPTION, DEFAULT_IMAGE);
	}

	@Override
	public boolean update() {
		boolean ret = false;
		// The popup is offered only while the game room count is below 2 and the player has
		// reached the asset's minimum level; otherwise update() returns false and nothing is
		// drawn.
		if(LabItem.gameroomcount < 2){
			Asset gameRoomAsset = AssetHelper.getAsset("gameroom");
			if(gameRoomAsset.minLevel <= UserResource.get(ResourceType.LEVEL)){
				ret = super.update();
				if (ret) {
					replaceLabel(TITLE, DEFAULT_TITLE);
					// labItem is assigned only on this path. click() dereferences it for SHOP, so
					// it is still null whenever update() returned false.
					labItem = LabItem.getInstance(LabItem.getLabsAssets().get("gameroom"));
					replaceLabelTextResizing(QUANTITY, labItem.quantity, "bold_32", FixedGameAsset.NEW_SKIN);
					UiHelper.updateSmallCurrencyIcon(this, labItem.type, FixedGameAsset.NEW_SKIN);
				}
			}
		}

		return ret;
	}
        
	@Override
	protected void setDimensions() {
		pad(0);
        width = Config.CONGRATS_POPUP_WIDTH;
        height = 520;
        resetCoordinates();
    }
	
	@Override
	public void click(String name) {
		if(SHOP.equals(name)){

			// The source and market flag are set before onPurchase runs, so they are already in
			// place when it is called.
			labItem.setSource(GAMROOMPOPUP);
			labItem.isPurchasedFromMarket = false;
			labItem.onPurchase();

		}
		
		// Every click, whether on the shop button or anything else, closes the popup.
		hide();

	}

}
