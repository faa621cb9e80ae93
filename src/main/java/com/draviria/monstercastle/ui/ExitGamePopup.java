/*
 * Asks the player to confirm leaving the game through one static popup. A click records which
 * button was pressed and starts hiding. The choice is acted on only in onHidingAnimationComplete,
 * once the animation ends. The okay button marks the game as exiting and calls exitGame; in debug
 * builds any other button copies the database to the SD card. In all cases the stored button and
 * the back-button flag are reset afterwards.
 */
package com.draviria.monstercastle.ui;

import com.draviria.general.Config;
import com.draviria.general.GameSound;
import com.draviria.monstercastle.Game;
import com.draviria.monstercastle.assets.FixedGameAsset;
import com.draviria.monstercastle.backend.Utility;
import com.draviria.monstercastle.stage.UiStage;

public class ExitGamePopup extends Popup implements IClickListener {
	private static final String BACKTOGAME_BUTTON = "togame";
	private static final String OKAY_BUTTON = "okay";
	private static final String CLOSE_BUTTON = "close";
	private static final String DESC_TEXT = "Are you sure you want to exit Monsterama Park?";
	
	private static ExitGamePopup popup = null;
	private UiStage uiStage = null;
	private String buttonName = null;
	
	private ExitGamePopup(UiStage uiStage) {
		super(FixedGameAsset.NEW_SKIN, "layouts/popups/exitGamePopup", FixedGameAsset.BIG_POPUP);
		setListener(this);
		replaceLabelAlignCenter("desc", DESC_TEXT);
		this.uiStage = uiStage;
	}

	public static void dispose() {
		popup = null;
	}

	public static ExitGamePopup getInstance(UiStage uistage) {
		if (popup == null)
			popup = new ExitGamePopup(uistage);

		// Shows the popup on every call, even when it already exists.
		popup.show();
		return popup;
	}

	public static void reInitialize() {
		if (popup != null) {
			popup.setSkin(UiHelper.getSkin("skin/newskin2"));					
		}
	}

	@Override
	public void deactivateButtons() {

	}

	@Override
	public void show() {
		GameSound.getSound("MENU_OPEN").playSound();
		super.show();
	}

	@Override
	protected void setDimensions() {
		pad(0);
		width = Config.SMALL_POPUP_WIDTH;
		height = Config.SMALL_POPUP_HEIGHT;
		resetCoordinates();
	}

	public static void hideExitGamePopup() {
		if (popup != null) {
			if (popup.isShown) {
				// Recording close first makes the completion handler take the non-exit branch.
				popup.buttonName = CLOSE_BUTTON;
				popup.hide();
				// Clearing the instance makes the next getInstance build a new popup, whereas a
				// hide started by a click keeps the instance.
				popup= null;
			}
		}
	}

	@Override
	public void hide() {
		GameSound.getSound("MENU_CLOSE").playSound();
		super.hide();
	}

	@Override
	public void click(String buttonName) {
		if(isShown) {
			GameSound.getSound("TAP").playSound();
			this.buttonName = buttonName;
			hide();
		}
	}
	
	@Override
	public void onHidingAnimationComplete() {
		if(buttonName != null) {
			if(OKAY_BUTTON.equals(buttonName)) {
				buttonName = null;
				Game.gameExiting = true;
				Game.app.exitGame();
			} else if (Config.DEBUG) {
				try {
					Utility.copyDataBaseDBToSDCard();
				} catch (Exception e) {}
			}
		}
		buttonName = null;
		// Resetting this flag after every hide lets a later back press open the popup again.
		Game.backButtonPressed = false;
	}

	
}
