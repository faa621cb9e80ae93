/*
 * Shows a single shared "rate us" popup and decides at which player levels it should be offered.
 * getInstance(UiStage) creates the instance on demand and lays it out once, then queues one entry
 * on every call. A click on either button hides the popup. Rating marks the user as having rated,
 * opens the market page and logs "yes", while closing logs "no".
 */
package com.draviria.monstercastle.ui;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.ClickListener;
import com.esotericsoftware.tablelayout.Cell;
import com.draviria.events.EventManager;
import com.draviria.general.Config;
import com.draviria.general.GameSound;
import com.draviria.monstercastle.Game;
import com.draviria.monstercastle.assets.FixedGameAsset;
import com.draviria.monstercastle.db.GameParameter;
import com.draviria.monstercastle.db.user.ResourceType;
import com.draviria.monstercastle.db.user.UserResource;
import com.draviria.monstercastle.stage.UiStage;
import com.draviria.monstercastle.user.User;

import java.util.List;

public class RateApplicationPopup extends QueuedPopup<Integer> implements ClickListener{
	
	private static final String RATE_BUTTON = "rate";
	private static final String CLOSE_BUTTON = "close";
	private UiStage uistage = null;
	private static RateApplicationPopup popup = null;

	/**
	 * Dropping the instance means the next getInstance builds a fresh popup, and its null stage
	 * makes it run load again.
	 */
	public static void dispose() {
		
		popup = null;
		
	}

	public static RateApplicationPopup getInstance(UiStage uiStage) {
		RateApplicationPopup popupInstance = getInstance();
		// A null stage marks an instance that has not been laid out yet, so the layout loads only
		// once per instance.
		if (popupInstance.uistage == null) {
			popupInstance.load(uiStage);
		}
		popupInstance.addItem(0);
		return popupInstance;
	}

	public static RateApplicationPopup getInstance() {
		if (popup == null) {
			popup = new RateApplicationPopup();
		}
		return popup;
	}

	public void load(UiStage stage) {
		clear();
		loadTable(FixedGameAsset.NEW_SKIN,"layouts/popups/rateApp",FixedGameAsset.BIG_POPUP);
		setClickListener(this);
		uistage = stage;
		
		popup.replaceLabel("heading", "RATE US!!");
		if(Config.isAmazonBuild()) {
			popup.replaceLabel("label", "Show Monsterama Park some love by leaving us a review!");
		}else {
			popup.replaceLabel("label", "Show Monsterama Park some love by leaving us a review!");
		}
		popup.replaceLabel("buttonlabel", "RATE");

	}

	@Override
	public void show() {
		GameSound.getSound("MENU_OPEN").playSound();
		super.show();
	}

	@Override
	public void hide() {
		GameSound.getSound("MENU_CLOSE").playSound();
		super.hide();
	}

	@Override
	protected void setDimensions() {
		
		pad(0);
		width 	= Config.SMALL_POPUP_WIDTH;
		height 	= Config.SMALL_POPUP_HEIGHT;
		resetCoordinates();

	}

	@Override
	public void click(Actor actor, float x, float y) {
		if (isShown) {
			Cell cell = getCell(actor);
			if (cell != null) {
				final String buttonName = cell.getName();
				// Cells with other names are ignored, and clicks while hidden do nothing.
				if (buttonName.equals("close") || buttonName.equals("rate")) {
					
					GameSound.getSound("TAP").playSound();
					hide();
					if (buttonName.equals("rate")) {
						User.getUser().setAppRated("true");
						
						Game.app.openURLinBrowser(Config.APP_MARKET_PAGE);

						EventManager.logRateAppEvent(UserResource.getInt(ResourceType.LEVEL),"yes");

					} else {
						EventManager.logRateAppEvent(UserResource.getInt(ResourceType.LEVEL),"no");
					}
				} 
			}
		}
	}
	
	public static boolean toShowRateAppPopup() {

		// Returns false while an entry for this popup is still queued, so it is not offered twice.
		List<?> ratePopupList = queuedPopups.get(popup);
		if (ratePopupList != null && !ratePopupList.isEmpty()) {
			return false;
		}
		
		try {
			int firstPopupLevel 		= Integer.parseInt(GameParameter.getParameterValue("rate_application_popup_initial_level"));
			int intervalPopupLevel 		= Integer.parseInt(GameParameter.getParameterValue("rate_application_popup_increment_level"));
			int currentLvl = UserResource.getInt(ResourceType.LEVEL);
			
			// show only on the initial level and every interval after it
			while (firstPopupLevel !=  currentLvl) {
				if (firstPopupLevel <= currentLvl && firstPopupLevel >=0 && intervalPopupLevel != 0) {
					 firstPopupLevel += intervalPopupLevel;
				} else {
					return false;
				}
			} 
			return true;
			
		} catch (NumberFormatException nfe) {
			return false;
		}
	} 
	
	
}
