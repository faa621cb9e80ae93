/*
 * Shows a single shared thank-you popup after a cross promotion, with its texts and images taken
 * from a CrossPromoGame. getInstance creates the popup if needed, fills it through setItem and
 * shows it unless it is already the current popup. The okay and close buttons both play a tap and
 * hide it. hide nulls the static instance, so each later getInstance call constructs a fresh popup
 * from the layout.
 */
package com.draviria.monstercastle.ui;

import com.esotericsoftware.tablelayout.Cell;
import com.draviria.general.Config;
import com.draviria.general.GameSound;
import com.draviria.monstercastle.Game;
import com.draviria.monstercastle.assets.FixedGameAsset;
import com.draviria.monstercastle.assets.GameAssetManager;
import com.draviria.monstercastle.stage.UiStage;
import com.draviria.util.CrossPromoGame;
import com.kiwiup.promotion.XpromoUtil;

public class XPromoThankYouPopup extends Popup implements IClickListener {
	private static final String CLOSE_BUTTON = "close";
	private static final String OKAY_BUTTON = "okay";

	private static XPromoThankYouPopup popup = null;
	private static UiStage uiStage = null;
		
	public static void dispose() {
		popup = null;
	}
	public static XPromoThankYouPopup getInstance(CrossPromoGame promoGame , int promoValue,final UiStage uiStage) {
		if(popup == null) {
			popup = new XPromoThankYouPopup(uiStage);
		}
		popup.setItem(promoGame , promoValue);
		// When this popup is already current, a repeated call only refreshes its labels and does
		// not replay the open sound.
		if (getCurrentPopup() != popup)
			popup.show();
		
		return popup;
	}
	
	public static void reInitialize(){
		if(popup != null)
			popup.setSkin(UiHelper.getSkin("skin/newskin2"));
	}
	
	/******************* INSTANCE *************************/
	private XPromoThankYouPopup(final UiStage uiStage) {
		super(FixedGameAsset.NEW_SKIN, "layouts/popups/xPromoThankYou", FixedGameAsset.BIG_POPUP);
		this.setListener(this);
		XPromoThankYouPopup.uiStage = uiStage;
	}
	
	@Override
	protected void setDimensions() {
		pad(0);
		width = Config.MOREGAMES_POPUP_WIDTH;
		height = Config.MOREGAMES_POPUP_HEIGHT;
		resetCoordinates();
	}

	
	
	/**
	 * Picks one of two layouts. With no rewards, the count and currency icon are hidden and a
	 * plain thank-you is shown. Otherwise thanksText goes into the count and the resource image
	 * into the icon. Rewards are not trimmed here, so a whitespace-only string takes the reward
	 * branch.
	 */
	public void setItem(CrossPromoGame promoGame, int promoValue) {
		this.replaceLabel("heading", promoGame.thanksTitle);
		

		
		
		if(promoGame.encodedRewards == null || "".equalsIgnoreCase(promoGame.encodedRewards))
		{
			replaceLabel("goldcount", ""+promoGame.thanksText);
			getWidget("goldcount").visible = false;
			replaceLabelAlignCenter("desc1", "Thank you");
			replaceLabelAlignCenter("desc2", "for playing");
			replaceLabelAlignCenter("desc3", ((promoGame!=null)?promoGame.gameName:"Brightwood Adventures")+"!");

			getWidget("currencyicon").visible = false;
			Cell cell = getCell("gamenarrator");
			UiHelper.setTextureAssetImageInCell(cell, UiHelper.getTextureAsset(Game.storagePath+"/"+XpromoUtil.getXpromoSubFolder()+"/"+promoGame.announcerImage,354,371));

		}
		else{
			this.replaceLabel("goldcount", ""+promoGame.thanksText);
			replaceLabelAlignCenter("desc1", "You've received");
			replaceLabelAlignCenter("desc2", "for playing");
			replaceLabelAlignCenter("desc3", ((promoGame!=null)?promoGame.gameName:"Brightwood Adventures")+"!");

			Cell cell = getCell("currencyicon");
			// The icon texture is loaded through GameAssetManager directly, without the fixed 354
			// by 371 size used for the narrator image.
			UiHelper.setTextureAssetImageInCell(cell, GameAssetManager.TextureAsset.getTextureAsset(Game.storagePath+"/"+XpromoUtil.getXpromoSubFolder()+"/"+promoGame.resourceImage,false));

			cell = getCell("gamenarrator");
			UiHelper.setTextureAssetImageInCell(cell, UiHelper.getTextureAsset(Game.storagePath+"/"+XpromoUtil.getXpromoSubFolder()+"/"+promoGame.announcerImage,354,371));
		}
		
	}

	@Override
	public void click(final String buttonName) {
		// Ignores clicks while the popup is hidden.
		if (isShown == false)
			return ;
		
		// Both buttons act the same; any other button name does nothing.
		if (OKAY_BUTTON.equals(buttonName)) {
			GameSound.getSound("TAP").playSound();
			hide();
		} else if (CLOSE_BUTTON.equals(buttonName)) {
			GameSound.getSound("TAP").playSound();
			hide();
		}
		
	}
	

	@Override
	public void  hide() {
		// After the instance has already been nulled, a further hide plays no sound and skips
		// super.hide.
		if (popup != null) {
			GameSound.getSound("MENU_CLOSE").playSound();
			super.hide();
		}
		
		// Nulling forces getInstance to construct and lay out a new popup next time.
		popup = null;
	}
	
	@Override
	public void show() {
		GameSound.getSound("MENU_OPEN").playSound();
		super.show();
	}
}
