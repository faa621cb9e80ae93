/*
 * Sets the love-potion names on the shared resource sale popup and shows it from getInstance. It
 * is shown only when GL20 is available and the guided task group's fue is not active.
 */
package com.draviria.monstercastle.ui;

import com.badlogic.gdx.Gdx;
import com.draviria.monstercastle.GuidedTaskGroup;
import com.draviria.monstercastle.assets.FixedGameAsset;
import com.draviria.monstercastle.assets.GameAssetManager;
import com.draviria.monstercastle.db.Plan;
import com.draviria.monstercastle.stage.UiStage;

import java.util.ArrayList;

public class LovePotionSalePopup extends ResourceSalePopup {

	private LovePotionSalePopup(ArrayList<Plan> pack) {
		super(pack);
	}

	@Override
	public void initData(){
		itemName = "LOVEPOTION";
		itemNameHeading = "Love Potion";
		itemNameDesc = "Love Potions";
		saleItemName = "lp";
		smallAmountTemplate = true;
		// The names are set before super.initData runs, so they are in place for the base class
		// initialization.
		super.initData();
	}
	
	public static void getInstance(UiStage uiStage, ArrayList<Plan> pack) {
		if(Gdx.graphics.isGL20Available() && GuidedTaskGroup.isFueActive() == false) {
			// The full-size sale background is created once and kept in FixedGameAsset, where
			// later sale popups reuse it.
			if(FixedGameAsset.RESOURCESELLPOPUP == null) {
				FixedGameAsset.RESOURCESELLPOPUP = new GameAssetManager.TextureAsset("ui/NewFixedAsset/bgfullsizesale.png");
				FixedGameAsset.RESOURCESELLPOPUP.setRegion(480, 800);
			}	
			new LovePotionSalePopup(pack).show();
		}
	}
	
}
