/*
 * A single shared popup tells the player the game is out of memory and offers an exit. getInstance
 * builds it on first use, resets the retry button and labels on every call, and shows it only when
 * it is not already the top popup and UiStage.uiStage exists. The exit button plays a tap sound,
 * hides the popup and calls Game.app.killGame(), while the retry button does nothing. dispose
 * drops the shared instance, so the next getInstance call builds a new one.
 */
package com.draviria.monstercastle.ui;

import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.esotericsoftware.tablelayout.Cell;
import com.draviria.backend.ConnectionErrorType;
import com.draviria.general.Config;
import com.draviria.general.GameSound;
import com.draviria.monstercastle.Game;
import com.draviria.monstercastle.assets.FixedGameAsset;
import com.draviria.monstercastle.stage.UiStage;

public class OOMErrorPopup extends Popup implements IClickListener {
	public static OOMErrorPopup popup = null;
	private static UiStage uiStage = null;
	private static ConnectionErrorType errorType = ConnectionErrorType.NO_ERROR;
	private static final String RETRY_BUTTON = "retry";
	private static final String EXIT_BUTTON = "exit";
	public static void dispose(){
		popup = null;
	}
	
	public static OOMErrorPopup getInstance(UiStage uistage) {
		if(popup == null)
			popup = new OOMErrorPopup(uistage);
		// Runs on every call, so a retry button left disabled by disableRetryButton becomes
		// touchable and unchecked again; its visibility is set to false in the constructor and is
		// not changed here.
		popup.enableRetryButton();
		popup.setText();
		// Comparing with the top of Popup.openedPopups stops repeated calls from showing the same
		// popup a second time on top of itself.
		if (getCurrentPopup() != popup) {
			if (UiStage.uiStage != null)
				popup.show();
		}
		return popup;
	}

	public static void reInitialize() {
		if(popup!=null)
			popup.setSkin(UiHelper.getSkin("skin/newskin2"));
	}

	private OOMErrorPopup(UiStage uiStage) {
		super(FixedGameAsset.NEW_SKIN, "layouts/popups/oomErrorPopup", FixedGameAsset.QUEST_INTRO_POPUP);
		// The retry button is hidden once, at construction; enableRetryButton and
		// disableRetryButton change only its touch and checked state, never its visibility.
		hideRetryButton();
		setListener(this);
		this.uiStage = uiStage;
	}

	@Override
	protected void setDimensions() {
		pad(0);
		width = Config.XP_POPUP_WIDTH;
		height = Config.XP_POPUP_HEIGHT;
		resetCoordinates();
	}

	public void setText() {
		replaceLabel("heading", "Out of Memory");
		replaceLabel("desc", "Device or Game running out of memory. Restart the game");
	}
	
	public void hideRetryButton(){
		Cell cell = getCell(RETRY_BUTTON);
		((Button)cell.getWidget()).visible = false;
	}
	
	public void enableRetryButton(){
		Cell cell = getCell(RETRY_BUTTON);
		Button b = ((Button)cell.getWidget());
		b.touchable = true;
		b.setChecked(false);
	}
	
	public void disableRetryButton(){
		Cell cell = getCell(RETRY_BUTTON);
		Button b = ((Button)cell.getWidget());
		b.touchable = false;
		b.setChecked(true);
	}

	@Override
	public void deactivateButtons() {
	}

	@Override
	public void click(String buttonName) {
		// Clicks are ignored until the show animation has completed and set isShown.
		if (isShown) {
			if (RETRY_BUTTON.equals(buttonName)) {
				// Retry has no action here.
			} else if (EXIT_BUTTON.equals(buttonName)) {
				GameSound.getSound("TAP").playSound();
				hide();
				Game.app.killGame();
			}
		}
	}

	@Override
	public void hidePopup() {
		// Plays the close sound and removes the popup only while both a shared instance and the UI
		// stage exist.
		if(popup!=null && UiStage.uiStage!=null) {
			GameSound.getSound("MENU_CLOSE").playSound();
			super.hidePopup();
		}
	}
	
	@Override
	public void hide() {
		if (popup != null) {
			GameSound.getSound("MENU_CLOSE").playSound();
			super.hide();
		}
	}
	
	@Override
	public void show() {
		GameSound.getSound("MENU_OPEN").playSound();
		super.show();
	}
}
