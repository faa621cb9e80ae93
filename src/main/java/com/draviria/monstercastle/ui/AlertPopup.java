/*
 * Reusable alert popup that shows a heading and a message, where both the close and okay buttons
 * dismiss it. getInstance stores the text, and setItem writes it into the labels before showing.
 * hide does not clear the static instance, so the same popup is reused with new text until dispose
 * is called.
 */
package com.draviria.monstercastle.ui;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.ClickListener;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.esotericsoftware.tablelayout.Cell;
import com.draviria.general.Alignment;
import com.draviria.general.Config;
import com.draviria.general.GameSound;
import com.draviria.monstercastle.assets.FixedGameAsset;
import com.draviria.monstercastle.stage.UiStage;

public class AlertPopup extends Popup implements ClickListener {
	private final String CLOSE_BUTTON = "close";
	private final String OKAY_BUTTON = "okay";
	private final String HEADING = "heading";
	private final String MESSAGE = "message";
	private String heading;
	private String message;
	private UiStage uistage;
	private static AlertPopup popup = null;

	/**
	 * This popup takes raw actor clicks and resolves the button through the layout cell's name.
	 */
	private AlertPopup(Skin skin, String layoutFile) {
		super(skin, layoutFile, FixedGameAsset.BIG_POPUP);
		setClickListener(this);
		align(Alignment.CENTER);
	}

	public static AlertPopup getInstance(UiStage uistage, String heading,
			String message) {
		if (popup == null) {
			// The stage is taken only when the popup is first created; stages passed in later
			// calls are ignored.
			popup = new AlertPopup(uistage);
		}
		popup.heading = heading;
		popup.message = message;
		popup.setItem();
		return popup;
	}

	public AlertPopup(UiStage uistage) {
		this(FixedGameAsset.NEW_SKIN, "layouts/popups/alert");
		this.uistage = uistage;
	}

	@Override
	protected void setDimensions() {
		pad(0);
		// Fixed small-popup size, and resetCoordinates repositions the popup for it.
		width = Config.SMALL_POPUP_WIDTH;
		height = Config.SMALL_POPUP_HEIGHT;
		resetCoordinates();
	}

	private void setItem() {
		replaceLabel(HEADING, heading);
		replaceLabel(MESSAGE, message);
		// The labels are replaced before show, so the popup opens with the new text.
		show();
	}

	@Override
	public void click(Actor actor, float x, float y) {
		if (isShown) {
			Cell cell = getCell(actor);
			// Actors outside a named cell are ignored, as are cell names other than close and
			// okay.
			if (cell != null) {
				if (cell.getName().equals(CLOSE_BUTTON)
						|| cell.getName().equals(OKAY_BUTTON)) {
					GameSound.getSound("TAP").playSound();
					hide();
				}
			}
		}
	}

	public static void dispose() {
		popup = null;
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
}
