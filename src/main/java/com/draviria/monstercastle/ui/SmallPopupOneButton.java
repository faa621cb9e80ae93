/*
 * Builds all of its content once in the constructor from the ISmallPopupOneButton, and getInstance
 * shows a fresh popup each time. A click is routed by the layout name of the cell that holds the
 * clicked actor: okay hides the popup and then runs the content's action, close only hides it. The
 * size comes from Config's small-popup width and height, with no padding.
 */
package com.draviria.monstercastle.ui;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.ClickListener;
import com.esotericsoftware.tablelayout.Cell;
import com.draviria.general.Config;
import com.draviria.general.GameSound;
import com.draviria.monstercastle.assets.FixedGameAsset;
import com.draviria.monstercastle.assets.GameAssetManager;

/**
 * A small popup with an image, a heading, a description and one button; what it shows and what
 * the button does come from an ISmallPopupOneButton.
 */
public class SmallPopupOneButton extends Popup implements ClickListener {
	private static final String LAYOUT = "layouts/popups/smallPopupOneButton";
	private static final String IMAGE = "image";
	private static final String HEADING = "heading";
	private static final String DESCRIPTION = "description";
	private static final String OKAY_BUTTON = "okay";
	private static final String OKAY_LABEL = "okaylabel";
	private static final String CLOSE_BUTTON = "close";
	private static final int IMAGE_SIZE = 128;

	/**
	 * Content supplier. Its getters are called once at construction, updateOkayButtonCell receives
	 * the okay cell to adjust, and handleOkayClick runs after the popup starts hiding.
	 */
	public interface ISmallPopupOneButton {
		String getImagePath();

		String getHeading();

		String getDescription();

		void handleOkayClick();

		void updateOkayButtonCell(Cell cell);

		String renameOkayButton();
	}

	private final ISmallPopupOneButton content;

	private SmallPopupOneButton(ISmallPopupOneButton content) {
		super(FixedGameAsset.NEW_SKIN, LAYOUT, FixedGameAsset.QUEST_INTRO_POPUP);
		this.content = content;
		setClickListener(this);
		replaceLabelTextResizing(HEADING, content.getHeading(), "bold_32", FixedGameAsset.NEW_SKIN);
		replaceLabelAlignCenter(DESCRIPTION, content.getDescription());
		replaceLabel(OKAY_LABEL, content.renameOkayButton());
		// This runs after the okay label is set, so the content makes the last change to the
		// button cell.
		content.updateOkayButtonCell(getCell(OKAY_BUTTON));
		String imagePath = content.getImagePath();
		// The image cell keeps its layout widget when the image is neither downloaded nor bundled.
		if (imagePath != null && GameAssetManager.assetManager.resolve(imagePath))
			UiHelper.setNonTwoImageToCell(getCell(IMAGE), imagePath, IMAGE_SIZE, IMAGE_SIZE);
	}

	public static void getInstance(ISmallPopupOneButton content) {
		new SmallPopupOneButton(content).show();
	}

	@Override
	protected void setDimensions() {
		pad(0);
		width = Config.SMALL_POPUP_WIDTH;
		height = Config.SMALL_POPUP_HEIGHT;
		resetCoordinates();
	}

	@Override
	public void click(Actor actor, float x, float y) {
		if (!isShown)
			return;
		// Clicks are matched by cell name, not actor name, so the layout names decide the action.
		// An actor that is not in a cell is ignored.
		Cell cell = getCell(actor);
		if (cell == null)
			return;
		if (OKAY_BUTTON.equals(cell.getName())) {
			GameSound.getSound("TAP").playSound();
			// Hiding comes before the action, so an action that opens another popup, such as the
			// skip's not-enough-gold popup, does so after this one has started closing.
			hide();
			content.handleOkayClick();
		} else if (CLOSE_BUTTON.equals(cell.getName())) {
			GameSound.getSound("TAP").playSound();
			hide();
		}
	}
}
