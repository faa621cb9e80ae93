/*
 * Popup offering the Gold Nursery item for purchase. getInstance builds one and reports whether
 * update showed it. update shows it only while LabItem.goldnurserycount is below 2 and the
 * player's level reaches the asset's minLevel, then fills the title, the quantity in a shrinking
 * bold font and the currency icon. The shop button buys the item, and any button closes the popup.
 */
package com.draviria.monstercastle.ui;

import com.draviria.general.Config;
import com.draviria.monstercastle.assets.FixedGameAsset;
import com.draviria.monstercastle.db.Asset;
import com.draviria.monstercastle.db.AssetHelper;
import com.draviria.monstercastle.db.market.LabItem;
import com.draviria.monstercastle.db.user.ResourceType;
import com.draviria.monstercastle.db.user.UserResource;

public class GoldNurseryIntroPopup extends CommonLEPopup {
	private static final String DEFAULT_DESCRIPTION = "Get the all new Gold Nursery! \nEnter your Monster into gold nursery and hatch it faster!";
	private static final String DEFAULT_IMAGE = "goldnurseryintro.png";
	private static final String DEFAULT_TITLE = "Gold Nursery!";
	private static final String GOLDNURSERYPOPUP = "goldnursery";
	private static final String QUANTITY = "quantity";
	private static final String SHOP = "shop";
	private static final String TITLE = "title";
	LabItem labItem;

	public static boolean getInstance() {
		GoldNurseryIntroPopup popup = new GoldNurseryIntroPopup();
		return popup.update();
	}

	private GoldNurseryIntroPopup() {
		super(GOLDNURSERYPOPUP, DEFAULT_TITLE, "layouts/popups/gameRoomIntro", DEFAULT_DESCRIPTION, DEFAULT_IMAGE);
	}

	@Override
	public boolean update() {
		boolean shown = false;
		// These checks run before super.update, so when they fail nothing is shown or filled.
		if (LabItem.goldnurserycount < 2) {
			Asset asset = AssetHelper.getAsset(GOLDNURSERYPOPUP);
			if (asset.minLevel <= UserResource.get(ResourceType.LEVEL)) {
				shown = super.update();
				if (shown) {
					replaceLabel(TITLE, DEFAULT_TITLE);
					// labItem is set only here, so click on shop relies on update having shown the
					// popup.
					labItem = LabItem.getInstance(LabItem.getLabsAssets().get(GOLDNURSERYPOPUP));
					replaceLabelTextResizing(QUANTITY, Integer.valueOf(labItem.quantity), "bold_32", FixedGameAsset.NEW_SKIN);
					UiHelper.updateSmallCurrencyIcon(this, labItem.type, FixedGameAsset.NEW_SKIN);
				}
			}
		}
		return shown;
	}

	@Override
	protected void setDimensions() {
		// Uses a fixed size instead of the background asset's size, then repositions.
		pad(0);
		width = Config.CONGRATS_POPUP_WIDTH;
		height = 520;
		resetCoordinates();
	}

	@Override
	public void click(String buttonName) {
		if (SHOP.equals(buttonName)) {
			// Marks the purchase as coming from this popup rather than from the market.
			labItem.setSource(GOLDNURSERYPOPUP);
			labItem.isPurchasedFromMarket = false;
			labItem.onPurchase();
		}
		hide();
	}

}
