/*
 * Tells the player their popularity type has risen or fallen, showing the previous and new
 * smileys. Each three-argument getInstance call loads the layout on first use, records the pair in
 * pendingPairs and queues the new type through addItem. beforeShow takes the oldest pair so that
 * each showing displays its own change. It then sets both smileys, updates the HUD popularity
 * meter to the new type's image, and picks the messages by comparing the two types' values.
 */
package com.draviria.monstercastle.ui;

import java.util.LinkedList;

import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.ClickListener;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.esotericsoftware.tablelayout.Cell;
import com.draviria.general.Config;
import com.draviria.general.GameSound;
import com.draviria.monstercastle.assets.FixedGameAsset;
import com.draviria.monstercastle.db.user.PopularityType;
import com.draviria.monstercastle.stage.UiStage;

public class PopularityTypeChangePopup extends QueuedPopup<PopularityType> implements ClickListener {
	private final String CLOSE_BUTTON = "close";
	private final String SHOP_BUTTON = "shop";

	private final String LAST_SMILEY = "lastsmiley";
	private final String CURRENT_SMILEY = "currentsmiley";

	private final String MESSAGE_ONE = "message1";
	private final String MESSAGE_THREE = "message3";

	private UiStage uistage = null;

	private PopularityType last = null;
	private PopularityType current = null;
	/**
	 * Pairs kept in arrival order, each as {last, current}; getInstance fills the list and
	 * beforeShow drains it.
	 */
	private final LinkedList<PopularityType[]> pendingPairs = new LinkedList<PopularityType[]>();

	private static PopularityTypeChangePopup popup = null;
	private static final String SOURCE = "PopularityTypeChange";

	public static void dispose() {
		popup = null;
	}

	public void load(UiStage uistage) {
		clear();
		loadTable(FixedGameAsset.NEW_SKIN, "layouts/popups/popularityTypeChange", FixedGameAsset.BIG_POPUP);

		setClickListener(this);
		this.uistage = uistage;
	}

	@Override
	protected void setDimensions() {
		pad(0);
		width = Config.SMALL_POPUP_WIDTH;
		height = Config.SMALL_POPUP_HEIGHT;
		resetCoordinates();
	}

	/**
	 * Creates the shared instance without loading its layout; the three-argument getInstance calls
	 * load while uistage is still null.
	 */
	public static PopularityTypeChangePopup getInstance() {
		if (popup == null) {
			popup = new PopularityTypeChangePopup();
		}
		return popup;
	}

	public static PopularityTypeChangePopup getInstance(UiStage uistage, PopularityType lastPopularityType,
			PopularityType currentPopularityType) {
		PopularityTypeChangePopup popup = getInstance();

		// A null uistage marks a popup whose layout has not been loaded yet, so load runs once per
		// shared instance.
		if (popup.uistage == null)
			popup.load(uistage);

		// Each change keeps its own last/current pair, which beforeShow takes in queue order.
		popup.last = lastPopularityType;
		popup.current = currentPopularityType;
		popup.pendingPairs.add(new PopularityType[] { lastPopularityType, currentPopularityType });

		popup.addItem(popup.current);
		return popup;
	}

	@Override
	protected void beforeShow() {
		PopularityType[] pair = pendingPairs.poll();
		// When no pending pair is left, the last and current values assigned by the latest
		// getInstance call are used.
		if (pair != null) {
			last = pair[0];
			current = pair[1];
		}
		addImages();
		addMessages();
	}

	@SuppressWarnings("rawtypes")
	private void addImages() {
		Cell lastCell = getCell(LAST_SMILEY);
		Image lastImage = (Image) lastCell.getWidget();
		lastImage.setPatch(getTableLayout().skin.getResource(last.getImage(), NinePatch.class));

		Cell currentCell = getCell(CURRENT_SMILEY);
		Image currentImage = (Image) currentCell.getWidget();
		currentImage.setPatch(getTableLayout().skin.getResource(current.getImage(), NinePatch.class));
		UiStage.hud.setPopularityMeterImage(current.getImage());
	}

	private void addMessages() {
		// Equal values fall into the risen branch and get the congratulation text.
		if (last.getValue() > current.getValue()) {
			replaceLabel(MESSAGE_ONE, "Your Popularity has fallen from");
			replaceLabel(MESSAGE_THREE, "To earn more silver, buy more decorations!");
		} else {
			replaceLabel(MESSAGE_ONE, "Congratulations! Your Popularity has risen from");
			replaceLabel(MESSAGE_THREE, "Keep buying more decorations to earn more silver!");
		}
	}

	@Override
	public void click(Actor actor, float x, float y) {
		if (isShown) {
			Cell cell = getCell(actor);
			// Actors that are not in a cell of this table are ignored.
			if (cell != null) {
				if (cell.getName().equals(CLOSE_BUTTON)) {
					GameSound.getSound("MENU_CLOSE").playSound();
					hide();
				} else if (cell.getName().equals(SHOP_BUTTON)) {
					GameSound.getSound("TAP").playSound();
					hide();
					UiStage.marketTable.setSource(SOURCE);
					UiStage.uiStage.showMarket();
					UiStage.marketTable.changeTab("decorations");
				}
			}
		}
	}

	@Override
	public void show() {
		super.show();
		GameSound.getSound("MENU_OPEN").playSound();
	}
}
