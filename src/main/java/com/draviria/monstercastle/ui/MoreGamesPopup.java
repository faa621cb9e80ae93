/*
 * Shared popup with two game entries, each with an icon and an install button that opens a
 * configured URL in the browser. getInstance builds it on first use, then every call fills the
 * name label, loads both icons from the storage path and shows it. Every click while shown closes
 * it, and hide clears the shared instance so the next call builds a fresh popup.
 */
package com.draviria.monstercastle.ui;

import com.draviria.general.Config;
import com.draviria.general.GameSound;
import com.draviria.monstercastle.Game;
import com.draviria.monstercastle.assets.FixedGameAsset;
import com.draviria.monstercastle.stage.UiStage;

public class MoreGamesPopup extends Popup implements IClickListener {

	public static final String  CLOSE_BUTTON 			= "close";
	public static final String 	INSTALL_BUTTON_BA 		= "btn1";
	public static final String 	INSTALL_BUTTON_SW 		= "btn1sw";
	
	private UiStage uistage	=	null;
	private static MoreGamesPopup popup = null;
	
	private MoreGamesPopup(UiStage uistage) {
		super(FixedGameAsset.NEW_SKIN, "layouts/popups/moregamesPopup",
				FixedGameAsset.BIG_POPUP);
		setListener(this);
		this.uistage = uistage;
	}
	
	public static void dispose() {
		MoreGamesPopup.popup = null;
	}
	
	public static MoreGamesPopup getInstance(UiStage uistage) {
		if(MoreGamesPopup.popup==null)
			MoreGamesPopup.popup = new MoreGamesPopup(uistage);
		MoreGamesPopup.popup.setItem();
		MoreGamesPopup.popup.show();
		return MoreGamesPopup.popup;
	}
	
	public static void reInitialize(){
		if(popup != null)
		   popup.setSkin(UiHelper.getSkin("skin/newskin2"));
			
	}
	
	private void setItem() {
		// The label text is resized to fit its two lines in the bold_18 font.
		replaceLabelTextResizing("name", "Brightwood\nAdventures", "bold_18", FixedGameAsset.NEW_SKIN);
		// Icons are read from files under Game.storagePath as 64 by 64 textures.
		UiHelper.setTextureAssetImageInCell(getCell("baicon"), UiHelper.getTextureAsset(Game.storagePath + "ui/atkiwigames.png", 64, 64));
		UiHelper.setTextureAssetImageInCell(getCell("swicon"), UiHelper.getTextureAsset(Game.storagePath + "ui/swkiwigames.png", 64, 64));
	}
	
	@Override
	protected void setDimensions() {
		pad(0);
		width = (Config.SMALL_POPUP_WIDTH);
		height = (Config.SMALL_POPUP_HEIGHT+40);
		resetCoordinates();
	}

	@Override
	public void click(String buttonName) {
		if(!isShown)return;
	 if(INSTALL_BUTTON_BA.equals(buttonName)) {
		 	GameSound.getSound("TAP").playSound();
			Game.app.openURLinBrowser(Config.KIWI_ANIMAL_TOWN_URL);
			hide();
		} else 
		if(INSTALL_BUTTON_SW.equals(buttonName)) {
		 	GameSound.getSound("TAP").playSound();
			Game.app.openURLinBrowser(Config.KIWI_SW_URL);
			hide();
		} else if(CLOSE_BUTTON.equals(buttonName)){
			GameSound.getSound("TAP").playSound();
			hide();
		}
		else {
		   hide();
		}
	}
	
	@Override
	public void show() {
	 	GameSound.getSound("MENU_OPEN").playSound();
		super.show();
	}
	
	@Override
	public void hide() {
	 	GameSound.getSound("MENU_CLOSE").playSound();
		// Dropping the shared instance means the next getInstance constructs a new popup.
		super.hide();
		MoreGamesPopup.popup = null;
	}
}
