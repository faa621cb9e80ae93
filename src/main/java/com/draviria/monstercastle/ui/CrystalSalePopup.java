/*
 * Crystal version of the resource sale popup: initData sets the crystal wording and then runs the
 * shared setup. getInstance builds and shows a new popup on every call, and only when GL20 is
 * available and the guided task flow is not active. The shared sale background texture is created
 * once with a 480 by 800 region and then reused.
 */
package com.draviria.monstercastle.ui;

import com.badlogic.gdx.Gdx;
import com.draviria.monstercastle.GuidedTaskGroup;
import com.draviria.monstercastle.assets.FixedGameAsset;
import com.draviria.monstercastle.assets.GameAssetManager;
import com.draviria.monstercastle.db.Plan;
import com.draviria.monstercastle.stage.UiStage;

import java.util.ArrayList;

public class CrystalSalePopup extends ResourceSalePopup 
{
	private CrystalSalePopup(ArrayList<Plan> pack)
	{
		super(pack);
	}
	
	@Override
	public void initData()
	{
		itemName 			= "CRYSTAL";
		itemNameHeading 	= "Crystal";
		itemNameDesc 		= "Crystals";
		saleItemName 		= "crystal";
		smallAmountTemplate = false;
		super.initData();
	}
	
	public static void getInstance(final UiStage uiStage, ArrayList<Plan> pack) 
	{
    	if(Gdx.graphics.isGL20Available() && !GuidedTaskGroup.isFueActive())
    	{
    		if (FixedGameAsset.RESOURCESELLPOPUP == null)
    		{
    			FixedGameAsset.RESOURCESELLPOPUP = new GameAssetManager.TextureAsset("ui/NewFixedAsset/bgfullsizesale.png");
    			FixedGameAsset.RESOURCESELLPOPUP.setRegion(480, 800);
    		}
    		CrystalSalePopup popup = new CrystalSalePopup(pack);
    		popup.show();
    	}
	}
}
