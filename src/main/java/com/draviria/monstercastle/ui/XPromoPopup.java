/*
 * Shows a single shared cross-promotion popup for one CrossPromoGame, built from downloaded images
 * and that game's texts, and reports whether the player chose install or close through
 * XpromoServerApi. Callers set the game through getInstance(game, stage) or setPromoGame.
 * getInstance runs load only while the static uiStage is null, and load fills the layout and
 * passes the value 0 to the queued base with addItem. An install or close click reports the
 * choice, then hide clears the layout and nulls promoGame and uiStage, so the next getInstance
 * call runs load again.
 */
package com.draviria.monstercastle.ui;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.ClickListener;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.esotericsoftware.tablelayout.Cell;
import com.draviria.general.Config;
import com.draviria.general.GameSound;
import com.draviria.monstercastle.Game;
import com.draviria.monstercastle.assets.FixedGameAsset;
import com.draviria.monstercastle.backend.ServerConfig;
import com.draviria.monstercastle.db.user.ResourceType;
import com.draviria.monstercastle.db.user.UserResource;
import com.draviria.monstercastle.stage.UiStage;
import com.draviria.monstercastle.user.User;
import com.draviria.util.CrossPromoGame;
import com.kiwiup.promotion.XpromoAssetManager;
import com.kiwiup.promotion.XpromoServerApi;
import com.kiwiup.promotion.XpromoUtil;

public class XPromoPopup extends QueuedPopup<Integer> implements ClickListener {
	private static final String CLOSE_BUTTON = "close";
	private static final String INSTALL_BUTTON = "install";
	private static final String RESPONSE = "response";

	/**
	 * Shared instance; dispose nulls it so the next getInstance constructs a new popup.
	 */
	private static XPromoPopup popup = null;
	/**
	 * Set only after load has resolved the images and built the layout; getInstance treats a
	 * non-null value as "already loaded".
	 */
	private static UiStage uiStage = null;
	private static CrossPromoGame promoGame = null;
	
	private static final String levelString = "ADVANCE_LEVELS_TO_";
		
	public static void dispose() {
		popup = null;
	}
	/**
	 * The check is on the static field, not the parameter, so a call made while a layout is loaded
	 * keeps the earlier game and ignores the game passed in.
	 */
	public static XPromoPopup getInstance(CrossPromoGame game, UiStage uiStage) {
		XPromoPopup popup = getInstance(); 
		if(XPromoPopup.uiStage == null) {
			promoGame = game;
			popup.load(uiStage);
		}
		return popup;
	}

	public static XPromoPopup getInstance() {
		if(popup == null) {
			popup = new XPromoPopup();
		}
		return popup;
	}
	
	/******************* INSTANCE *************************/
	private XPromoPopup() {
	}

	public void load(final UiStage uiStage) {
		this.clear();
		
		String imagePath = 	Game.storagePath+"/"+XpromoUtil.getXpromoSubFolder()+"/"+promoGame.gameNameImage;
		// If the images cannot be resolved, the campaign time is stamped and load returns before
		// any layout is built or uiStage is set, so a later getInstance call tries again.
		if(!XpromoAssetManager.resolveImages(Game.storagePath, promoGame, Game.app, ServerConfig.isQa()))
		{
			CrossPromoGame.setLastXPromoCampaignTime();
			return;
		}

		this.loadTable(FixedGameAsset.NEW_SKIN, "layouts/popups/xPromo", FixedGameAsset.BIG_POPUP);
		this.setClickListener(this);
		XPromoPopup.uiStage = uiStage;
		replaceLabel("heading", promoGame.popupTitle);
		replaceLabelAlignCenter("desc", promoGame.offerText);
		
		Cell cell = getCell("gamelogo");
		UiHelper.setTextureAssetImageInCell(cell, UiHelper.getTextureAsset(imagePath, 270, 185));
		cell = getCell("gamenarrator");
		UiHelper.setTextureAssetImageInCell(cell, UiHelper.getTextureAsset(Game.storagePath+"/"+XpromoUtil.getXpromoSubFolder()+"/"+promoGame.announcerImage,354,371));

		
		// Null, empty or whitespace-only rewards hide the reward image.
		if(promoGame.encodedRewards == null || "".equalsIgnoreCase(promoGame.encodedRewards.trim()))
		{
			getWidget("resourceimage").visible = false;
		}

		// The label text is the only record of the installed state that click sees; it compares
		// this text to choose between opening the link and launching the package.
		String response = "INSTALL";
		if(promoGame.gameState == CrossPromoGame.XpromoGameState.INSTALLED){
			response = "GO";
		}
		replaceLabel("response", response);
		
		popup.addItem(0);
	}

	public static void setPromoGame(CrossPromoGame game) {
		promoGame = game;
	}
	
	public static void reInitialize(){
		if(popup != null)
			popup.setSkin(UiHelper.getSkin("skin/newskin2"));
	}
	
	@Override
	protected void setDimensions() {
		pad(0);
		width = Config.MOREGAMES_POPUP_WIDTH;
		height = Config.MOREGAMES_POPUP_HEIGHT;
		resetCoordinates();
	}

	@Override
	public void click(final Actor actor, float x, float y) {
		// Clicks that arrive while the popup is hidden are ignored.
		if (isShown == false)
			return ;
		final Cell cell = getCell(actor) ;
		if (cell != null) {
			if (cell.getName().equals(INSTALL_BUTTON)) {
				GameSound.getSound("TAP").playSound();
				
				// The boolean is true for install and false for close; the other arguments are the
				// same in both branches.
				XpromoServerApi.xpromoAfterPopupShown("4", promoGame, User.getUserId(), User.getUser().email, User.getUser().deviceId, UserResource.get(ResourceType.LEVEL),	Config.getPayerStatus(),null, true, ServerConfig.isQa());

				Label l = (Label) getCell(RESPONSE).getWidget();
				// Link and package name are copied before hide, because hide's reset sets
				// promoGame to null.
				String installink = promoGame.installLink;
				String packageName = promoGame.packageName;
				this.hide();
				if(l.getText().equals("INSTALL"))
					Game.app.openURLinBrowser(installink);
				else
					Game.app.launchPackage(packageName);
				
			} else if (cell.getName().equals(CLOSE_BUTTON)) {
				GameSound.getSound("TAP").playSound();
				
				XpromoServerApi.xpromoAfterPopupShown("4", promoGame, User.getUserId(), User.getUser().email, User.getUser().deviceId, UserResource.get(ResourceType.LEVEL),	Config.getPayerStatus(),null, false, ServerConfig.isQa());

				this.hide();
			}
		}
	}
	
	@Override
	public void  hide() {
		GameSound.getSound("MENU_CLOSE").playSound();
		super.hide();
				
		// Clearing after super.hide means getInstance has to rebuild the layout before the popup
		// can appear again.
		resetPopup();
	}
	
	private void resetPopup() {
		this.clear();
		promoGame = null;
		uiStage = null;
	}
	
	@Override
	public void show() {
		GameSound.getSound("MENU_OPEN").playSound();
		super.show();
	}
}
