/*
 * Sets the silver names and the small-amount template on the shared sale popup before the parent's
 * initData runs. getInstance builds and shows a new popup only when GL20 is available and the
 * first-user flow is not running. On first use it also creates the shared full-size background.
 */
package com.draviria.monstercastle.ui;

import com.badlogic.gdx.Gdx;
import com.draviria.monstercastle.GuidedTaskGroup;
import com.draviria.monstercastle.assets.FixedGameAsset;
import com.draviria.monstercastle.assets.GameAssetManager;
import com.draviria.monstercastle.db.Plan;
import com.draviria.monstercastle.stage.UiStage;

import java.util.ArrayList;

/**
 * Silver variant of the resource sale popup; it sets only the silver labels and template.
 */
public class SilverSalePopup extends ResourceSalePopup
{

	private SilverSalePopup(ArrayList<Plan> planBuyPack)
	{
		super(planBuyPack);
	}

	@Override
	public void initData()
	{
		itemName = "SILVER";
		itemNameHeading = "Silver";
		itemNameDesc = "Silver";
		saleItemName = "silver";
		smallAmountTemplate = true;
		// The fields are set before super.initData, so the parent's setup sees the silver values.
		super.initData();
	}

	public static void getInstance(UiStage uiStage, ArrayList<Plan> silverBuyPack)
	{
		// Without GL20, or during the first-user flow, no popup is built and nothing is shown.
		if (Gdx.graphics.isGL20Available() && !GuidedTaskGroup.isFueActive())
		{
			if (null == FixedGameAsset.RESOURCESELLPOPUP)
			{
				FixedGameAsset.RESOURCESELLPOPUP = new GameAssetManager.TextureAsset("ui/NewFixedAsset/bgfullsizesale.png");
				// The region is set only when the asset is created. Later calls reuse the same
				// asset.
				FixedGameAsset.RESOURCESELLPOPUP.setRegion(480, 800);
			}
			SilverSalePopup popup = new SilverSalePopup(silverBuyPack);
			popup.show();
		}
	}
}
