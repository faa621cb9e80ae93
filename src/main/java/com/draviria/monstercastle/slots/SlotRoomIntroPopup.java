/*
 * Promotional popup that offers the slot room for purchase. getInstance builds it and returns
 * whether it was filled in, which happens only when no slot room is owned yet and the player's
 * level is at least the room asset's minLevel. The shop button then buys the room's LabItem
 * directly.
 */
package com.draviria.monstercastle.slots;

import com.draviria.general.Config;
import com.draviria.monstercastle.assets.FixedGameAsset;
import com.draviria.monstercastle.db.Asset;
import com.draviria.monstercastle.db.AssetHelper;
import com.draviria.monstercastle.db.market.LabItem;
import com.draviria.monstercastle.db.user.ResourceType;
import com.draviria.monstercastle.db.user.UserResource;
import com.draviria.monstercastle.ui.CommonLEPopup;
import com.draviria.monstercastle.ui.UiHelper;

public class SlotRoomIntroPopup extends CommonLEPopup
{
	public static boolean getInstance(){
		SlotRoomIntroPopup slotRoomIntroPopup = new SlotRoomIntroPopup();
		return slotRoomIntroPopup.update();
	}

	private final static String SHOP = "shop";
	private final static String QUANTITY = "quantity";
	
	private static final String  SLOTROOMPOPUP = "slotintropopup";
	private static final String DEFAULT_TITLE = "GOLD RUSH!";
	private static final String DEFAULT_DESCRIPTION = "Get the all new Gold Rush Room! \nSpin to win Gold, Love Potions and more.";
	private static final String DEFAULT_IMAGE = "newassetgoldrushroom.png";
	private static final String TITLE = "title";
	LabItem labItem;

	
	private SlotRoomIntroPopup()
	{
		super("slotroom",DEFAULT_TITLE,"layouts/popups/gameRoomIntro",DEFAULT_DESCRIPTION,DEFAULT_IMAGE);
	}

	public boolean update()
	{
		boolean updated = false;
		// slotroomcount below 1 means no slot room exists yet; with one or more, update returns
		// false and nothing is shown.
		if(LabItem.slotroomcount < 1){
			Asset slotRoomAsset = AssetHelper.getAsset("slotroom");
			if(slotRoomAsset.minLevel<=UserResource.get(ResourceType.LEVEL))
			{
				// The base class decides whether the popup has content. Title, price and currency
				// icon are filled in only when it reports success.
				updated = super.update();
				if(updated) {
					replaceLabel(TITLE, DEFAULT_TITLE);

					// labItem is set only here. It supplies the price quantity and the currency
					// type used for the icon.
					labItem = LabItem.getInstance(LabItem.getLabsAssets().get("slotroom"));

					replaceLabelTextResizing(QUANTITY, labItem.quantity, "bold_32", FixedGameAsset.NEW_SKIN);

					UiHelper.updateSmallCurrencyIcon(this, labItem.type, FixedGameAsset.NEW_SKIN);
				}
			}
		}
		return updated;
	}

	protected void setDimensions() 
	{
		this.pad(0);
		this.width = Config.CONGRATS_POPUP_WIDTH;
		// Fixed 520-pixel height, while the width comes from Config.
		this.height = 520;
		resetCoordinates();
	}
	
	@Override
	public void click(String buttonName) 
	{
		if(SHOP.equals(buttonName))
		{
			// Tags the purchase with this popup as its source and marks it as not made through the
			// market before buying.
			labItem.setSource(SLOTROOMPOPUP);
			labItem.isPurchasedFromMarket = false;
			labItem.onPurchase();
		}
		// Every button, shop included, closes the popup.
		hide();
	}
}
