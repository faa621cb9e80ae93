/*
 * Shows an intro popup that sells a lab item, used when the player has fewer than two gold romance
 * rooms and is at least the asset's minimum level. getInstance builds a popup and runs update,
 * which checks these gates and then the parent's own check. If visible, update fills the title,
 * quantity label and currency icon from the LabItem. A "shop" click buys that item, and every
 * click closes the popup.
 */
package com.draviria.monstercastle.ui;

import com.draviria.general.Config;
import com.draviria.monstercastle.assets.FixedGameAsset;
import com.draviria.monstercastle.db.Asset;
import com.draviria.monstercastle.db.AssetHelper;
import com.draviria.monstercastle.db.market.LabItem;
import com.draviria.monstercastle.db.user.ResourceType;
import com.draviria.monstercastle.db.user.UserResource;

public class GoldRomanceRoomIntroPopup extends CommonLEPopup
{
	private static final String	GOLDROMANCEROOMPOPUP		= "goldromanceroom";
	private static final String	DEFAULT_TITLE				= "Gold Romance Room!";
	private static final String	DEFAULT_DESCRIPTION			= "Get the all new Gold Romance Room! \n" + "Enter your Monsters into " +
																"gold Romance Room and breed them faster!";
	private static final String	DEFAULT_IMAGE				= "goldromanceroomintro.png";
	private static final String	TITLE						= "title";
	private static final String	QUANTITY					= "quantity";
	private static final String	SHOP						= "shop";
	LabItem						labItem;

	/**
	 * Returns whether the popup became visible. The new popup object is not kept here.
	 */
	public static boolean getInstance()
	{
		GoldRomanceRoomIntroPopup popup = new GoldRomanceRoomIntroPopup();
		return popup.update();
	}

	private GoldRomanceRoomIntroPopup()
	{
		super(GOLDROMANCEROOMPOPUP, DEFAULT_TITLE, "layouts/popups/gameRoomIntro", DEFAULT_DESCRIPTION, DEFAULT_IMAGE);
	}

	@Override
	public boolean update()
	{
		boolean visible = false;
		// Both gates must pass before the parent's update runs. When either fails, the result is
		// false and no labels are filled.
		if (LabItem.goldromanceroomcount < 2)
		{
			Asset roomAsset = AssetHelper.getAsset(GOLDROMANCEROOMPOPUP);
			if (roomAsset.minLevel <= UserResource.get(ResourceType.LEVEL))
			{
				visible = super.update();
				if (visible)
				{
					replaceLabel(TITLE, DEFAULT_TITLE);

					// labItem is set only when the popup is visible, and click depends on it being
					// set.
					labItem = LabItem.getInstance(LabItem.getLabsAssets().get(GOLDROMANCEROOMPOPUP));
					replaceLabelTextResizing(QUANTITY, labItem.quantity, "bold_32", FixedGameAsset.NEW_SKIN);
					UiHelper.updateSmallCurrencyIcon(this, labItem.type, FixedGameAsset.NEW_SKIN);
				}
			}
		}
		return visible;
	}

	@Override
	protected void setDimensions()
	{
		pad(0);
		width = Config.CONGRATS_POPUP_WIDTH;
		height = 520;
		resetCoordinates();
	}

	@Override
	public void click(String action)
	{
		if (SHOP.equals(action))
		{
			labItem.setSource(GOLDROMANCEROOMPOPUP);
			// Marks the purchase as coming from this popup rather than the market before
			// onPurchase runs.
			labItem.isPurchasedFromMarket = false;
			labItem.onPurchase();
		}
		// Runs for every action, so "shop" and any other action both close the popup.
		hide();
	}
}
