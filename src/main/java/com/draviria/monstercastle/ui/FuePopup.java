/*
 * Shows first-user-experience popups, using the layout and texture asset given by the caller. A
 * click while shown plays a tap and hides the popup. After the third task-complete popup, a new
 * outro popup is shown in the fueQuestIntro layout. show plays the open sound except for the intro
 * popup. hidePopup disposes the texture asset after the base hide.
 */
package com.draviria.monstercastle.ui;

import com.draviria.general.Alignment;
import com.draviria.general.GameSound;
import com.draviria.monstercastle.assets.FixedGameAsset;
import com.draviria.monstercastle.assets.GameAssetManager;
import com.draviria.monstercastle.stage.UiStage;

public class FuePopup extends Popup implements IClickListener
{
	private UiStage uistage = null;
		
	public FuePopup(UiStage uistage, String layoutFileName, GameAssetManager.TextureAsset asset, Alignment alignment)
	{
		super(FixedGameAsset.NEW_SKIN, layoutFileName, asset, alignment);
		setListener(this);
		this.uistage = uistage;
	}
	
	public FuePopup(UiStage uistage, String layoutFileName, GameAssetManager.TextureAsset asset)
	{	
		this(uistage, layoutFileName, asset, Alignment.CENTER);
	}
	
	/**
	 * Left empty, so the base deactivation of buttons does not run for these popups.
	 */
	@Override
	public void deactivateButtons()
	{
	}

	@Override
	public void click(String buttonName)
	{
		if(isShown)
		{
			GameSound.getSound("TAP").playSound();
			hide();
			
			// The popups are told apart by their asset file name, so chaining depends on that name
			// matching FUE_TASKCOMPLETE3_POPUP's.
			if(asset.fileName.equals(FixedGameAsset.FUE_TASKCOMPLETE3_POPUP.fileName))
			{
				FuePopup fuePopup = new FuePopup(uistage, "layouts/popups/fueQuestIntro", FixedGameAsset.FUE_OUTRO_POPUP);
				fuePopup.show();
			}
		}
	}
	
	@Override
	public void show()
	{
		super.show();
		if(!asset.fileName.equals(FixedGameAsset.FUE_INTRO_POPUP.fileName))
		{
			GameSound.getSound("MENU_OPEN").playSound();
		}
	}

	@Override
	public void hide()
	{
		GameSound.getSound("MENU_CLOSE").playSound();
		super.hide();
	}

	@Override
	public void hidePopup()
	{
		super.hidePopup();
		// The texture is disposed as the popup is removed.
		asset.dispose();
	}

	@Override
	public float getMarginX()
	{
		return 0;
	}
}
