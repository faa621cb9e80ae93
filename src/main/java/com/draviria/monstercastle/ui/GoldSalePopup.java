/*
 * Configures the shared resource-sale popup to sell gold, using the plan packs passed to
 * getInstance. getInstance opens it only when GL20 is available and the guided first-run flow is
 * not active. The full-size sale background texture is created the first time the popup opens.
 */
package com.draviria.monstercastle.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.draviria.monstercastle.GuidedTaskGroup;
import com.draviria.monstercastle.assets.FixedGameAsset;
import com.draviria.monstercastle.assets.GameAssetManager;
import com.draviria.monstercastle.db.Plan;
import com.draviria.monstercastle.stage.UiStage;

import java.util.ArrayList;

public class GoldSalePopup extends ResourceSalePopup
{

	private GoldSalePopup(ArrayList<Plan> planBuyPack)
	{
		super(planBuyPack);
	}

	@Override
	public void initData()
	{
		// These names must be set before super.initData, which builds the popup from them.
		itemName = "GOLD";
		itemNameHeading = "Gold";
		itemNameDesc = "Gold";
		saleItemName = "gold";
		smallAmountTemplate = true;
		super.initData();
	}

	public static void getInstance(UiStage uiStage, ArrayList<Plan> goldBuyPack)
	{
		if (Gdx.graphics.isGL20Available() && !GuidedTaskGroup.isFueActive())
		{
			// The background texture is static and shared, so it is created once and reused by
			// later popups.
			if (null == FixedGameAsset.RESOURCESELLPOPUP)
			{
				FixedGameAsset.RESOURCESELLPOPUP = new GameAssetManager.TextureAsset("ui/NewFixedAsset/bgfullsizesale.png");
				FixedGameAsset.RESOURCESELLPOPUP.setRegion(480, 800);
			}
			GoldSalePopup popup = new GoldSalePopup(goldBuyPack);
			popup.show();
		}
	}

	@Override
	public void click(Actor actor, float x, float y)
	{
		super.click(actor, x, y);
	}
}
