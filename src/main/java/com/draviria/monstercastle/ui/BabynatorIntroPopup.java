/*
 * Intro popup offering the babynator lab item. Each getInstance builds a new instance whose update
 * decides whether it appears. That happens only while LabItem.babynatorcount is below 2, the
 * user's level reaches the asset's minLevel, and the base update succeeds. The shop button starts
 * the lab item purchase, and every click hides the popup.
 */
package com.draviria.monstercastle.ui;

import com.draviria.general.Config;
import com.draviria.monstercastle.assets.FixedGameAsset;
import com.draviria.monstercastle.db.Asset;
import com.draviria.monstercastle.db.AssetHelper;
import com.draviria.monstercastle.db.market.LabItem;
import com.draviria.monstercastle.db.user.ResourceType;
import com.draviria.monstercastle.db.user.UserResource;

public class BabynatorIntroPopup extends CommonLEPopup {
	private static final String BABYNATORPOPUP = "babynator";
	private static final String DEFAULT_DESCRIPTION = "Get the all new Babynator! \nEnter your Monster into babynator and make them look young!";
	private static final String DEFAULT_IMAGE = "babynatorintropopup.png";
	private static final String DEFAULT_TITLE = "Babynator!";
	private static final String QUANTITY = "quantity";
	private static final String TITLE = "title";
	private static final String SHOP = "shop";
	
	
	/**
	 * Set only when update shows the popup; the shop branch of click relies on it.
	 */
	LabItem labItem;
	/**
	 * Returns whether the popup was shown; the instance itself is not kept.
	 */
	public static boolean getInstance() {
		BabynatorIntroPopup popup = new BabynatorIntroPopup();
		return popup.update();
	}

	private BabynatorIntroPopup() {
		super(BABYNATORPOPUP, DEFAULT_TITLE, "layouts/popups/gameRoomIntro",
				DEFAULT_DESCRIPTION, DEFAULT_IMAGE);
	}
	
	@Override
	public boolean update() {
		boolean shown = false;
		// For example, with a count of 1, a minLevel of 5 and the user at level 7, the base update
		// runs.
		if(LabItem.babynatorcount < 2){
		Asset asset=AssetHelper.getAsset(BABYNATORPOPUP);
		if(asset.minLevel <= UserResource.get(ResourceType.LEVEL)){
		shown = super.update();
		if(shown){
		replaceLabel(TITLE, DEFAULT_TITLE);
		// The lab item is looked up under the "babynator" key, and its quantity and currency icon
		// fill the price area.
		labItem = LabItem.getInstance(LabItem.getLabsAssets().get(BABYNATORPOPUP));
		replaceLabelTextResizing(QUANTITY, labItem.quantity, "bold_32", FixedGameAsset.NEW_SKIN);
		UiHelper.updateSmallCurrencyIcon(this,  labItem.type, FixedGameAsset.NEW_SKIN);
		}
		}
		}
		return shown;
	}

	@Override
	protected void setDimensions() {
		pad(0);
		width = Config.CONGRATS_POPUP_WIDTH;
		// Congrats width with a fixed height of 520.
		height = 520;
		resetCoordinates();
	}
	
	@Override
	public void click(String buttonName) {
		if (SHOP.equals(buttonName)) {
			// The purchase is tagged as coming from this popup rather than the market before it
			// starts.
			labItem.setSource(BABYNATORPOPUP);
			labItem.isPurchasedFromMarket = false;
			labItem.onPurchase();
		}
		hide();
	}
}
