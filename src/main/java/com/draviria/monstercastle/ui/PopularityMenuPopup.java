/*
 * Shows the player's popularity score against three bands, low, mid and high, whose limits come
 * from PopularityCap. getInstance builds the popup if needed and calls setItem. setItem reads the
 * caps into static fields, fills the labels, highlights the band holding the current score and
 * shows the popup, so every getInstance call also shows it. The buy button opens the market on its
 * decorations tab with this popup as the source. Any button click hides the popup, and hide clears
 * the shared instance so the next call builds a fresh one.
 */
package com.draviria.monstercastle.ui;

import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.draviria.general.Config;
import com.draviria.general.GameSound;
import com.draviria.monstercastle.assets.FixedGameAsset;
import com.draviria.monstercastle.db.PopularityCap;
import com.draviria.monstercastle.db.user.ResourceType;
import com.draviria.monstercastle.db.user.UserResource;
import com.draviria.monstercastle.stage.UiStage;

public class PopularityMenuPopup extends Popup implements IClickListener {
	private UiStage uistage = null;
	private static PopularityMenuPopup popup = null;

	/**
	 * These static limits are read in setItem, and highlightPopStripe compares against them, so it
	 * picks the right band only after setItem has run.
	 */
	private static int LOW_CAP = 0;
	private static int MID_CAP = 0;

	public static final String CLOSE_BUTTON = "close";
	public static final String BUY_BUTTON = "buy";

	private static final String SOURCE = "PopularityMenuPopup";

	private PopularityMenuPopup(UiStage uistage) {
		super(FixedGameAsset.NEW_SKIN, "layouts/popups/popMenuPopup", FixedGameAsset.BIG_POPUP);
		setListener(this);
		this.uistage = uistage;
	}

	public static void dispose() {
		popup = null;
	}

	public static PopularityMenuPopup getInstance(UiStage uistage) {
		if (popup == null)
			popup = new PopularityMenuPopup(uistage);
		popup.setItem();
		return popup;
	}

	public static void reInitialize() {
		if(popup!=null)
			popup.setSkin(FixedGameAsset.NEW_SKIN);
	}

	@Override
	protected void setDimensions() {
		pad(0);
		width = Config.POPULARITY_POPUP_WIDTH;
		height = Config.POPULARITY_POPUP_HEIGHT;
		resetCoordinates();
	}

	/**
	 * Resets all three stripes and smileys to the deactivated color, then recolors the one band
	 * the score falls in with the activated color. Each image is changed only if its cell holds a
	 * widget.
	 */
	public void highlightPopStripe(Integer pop) {
		NinePatch bg = getTableLayout().skin.getResource("iconmenupopup", NinePatch.class);

		String popType = "low";

		Image lowStripe = (Image) getCell(popType + "popstripe").getWidget();
		if (lowStripe != null) {
			lowStripe.setPatch(bg);
			lowStripe.color.set(Config.DEACTIVATED_COLOR);
		}

		Image lowSmiley = (Image) getCell(popType + "popstripesmiley").getWidget();
		if (lowSmiley != null) {
			lowSmiley.setPatch(getTableLayout().skin.getResource("midpopularitylow", NinePatch.class));
			lowSmiley.color.set(Config.DEACTIVATED_COLOR);
		}

		popType = "mid";

		Image midStripe = (Image) getCell(popType + "popstripe").getWidget();
		if (midStripe != null) {
			midStripe.setPatch(bg);
			midStripe.color.set(Config.DEACTIVATED_COLOR);
		}

		Image midSmiley = (Image) getCell(popType + "popstripesmiley").getWidget();
		if (midSmiley != null) {
			midSmiley.setPatch(getTableLayout().skin.getResource("midpopularitymid", NinePatch.class));
			midSmiley.color.set(Config.DEACTIVATED_COLOR);
		}

		popType = "high";

		Image highStripe = (Image) getCell(popType + "popstripe").getWidget();
		if (highStripe != null) {
			highStripe.setPatch(bg);
			highStripe.color.set(Config.DEACTIVATED_COLOR);
		}

		Image highSmiley = (Image) getCell(popType + "popstripesmiley").getWidget();
		if (highSmiley != null) {
			highSmiley.setPatch(getTableLayout().skin.getResource("midpopularityhigh", NinePatch.class));
			highSmiley.color.set(Config.DEACTIVATED_COLOR);
		}

		// Bands are checked from the top down with inclusive lower bounds: with LOW_CAP 100 and
		// MID_CAP 500, a score of 500 is high, 100 to 499 is mid, and 99 is low.
		if (pop >= MID_CAP) {
			popType = "high";
			Image stripe = (Image) getCell(popType + "popstripe").getWidget();
			if (stripe != null) {
				stripe.setPatch(bg);
				stripe.color.set(Config.ACTIVATED_COLOR);

			}

			Image smiley = (Image) getCell(popType + "popstripesmiley").getWidget();
			if (smiley != null) {
				smiley.setPatch(getTableLayout().skin.getResource("midpopularityhigh", NinePatch.class));
				smiley.color.set(Config.ACTIVATED_COLOR);
			}
		} else if (pop >= LOW_CAP) {
			popType = "mid";

			Image stripe = (Image) getCell(popType + "popstripe").getWidget();
			if (stripe != null) {
				stripe.setPatch(bg);
				stripe.color.set(Config.ACTIVATED_COLOR);
			}

			Image smiley = (Image) getCell(popType + "popstripesmiley").getWidget();
			if (smiley != null) {
				smiley.setPatch(getTableLayout().skin.getResource("midpopularitymid", NinePatch.class));
				smiley.color.set(Config.ACTIVATED_COLOR);
			}
		} else {
			popType = "low";

			Image stripe = (Image) getCell(popType + "popstripe").getWidget();
			if (stripe != null) {
				stripe.setPatch(bg);
				stripe.color.set(Config.ACTIVATED_COLOR);
			}

			Image smiley = (Image) getCell(popType + "popstripesmiley").getWidget();
			if (smiley != null) {
				smiley.setPatch(getTableLayout().skin.getResource("midpopularitylow", NinePatch.class));
				smiley.color.set(Config.ACTIVATED_COLOR);
			}
		}
	}

	public void setItem() {
		LOW_CAP = PopularityCap.getLowPopularityCap();
		MID_CAP = PopularityCap.getMidPopularityCap();

		replaceLabel("heading", "POPULARITY SCORE");
		replaceLabel("label1", "Your score is");
		// The band labels come from the same caps used for highlighting, so the text and the
		// highlighted stripe agree.
		replaceLabel("lowlabel", "Below " + UiHelper.addCommas(LOW_CAP));
		replaceLabel("midlabel", LOW_CAP + " - " + UiHelper.addCommas(MID_CAP));
		replaceLabel("highlabel", "Above " + UiHelper.addCommas(MID_CAP));
		Integer currPop = UserResource.getInt(ResourceType.POPULARITY);
		replaceLabel("label2", currPop);
		highlightPopStripe(currPop);
		show();
	}

	@Override
	public void click(String buttonName) {
		if (isShown) {
			if (BUY_BUTTON.equals(buttonName)) {
				GameSound.getSound("TAP").playSound();
				UiStage.marketTable.setSource(SOURCE);
				UiStage.uiStage.showMarket();
				UiStage.marketTable.changeTab("decorations");
			} else if (CLOSE_BUTTON.equals(buttonName)) {
				GameSound.getSound("TAP").playSound();
			}
			// Runs for any button name, not just buy and close, as long as the popup is shown.
			hide();
		}
	}

	public void draw(SpriteBatch spriteBatch, float parentAlpha) {
		super.draw(spriteBatch, parentAlpha);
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
		// Clearing the shared instance means the next getInstance call constructs and loads a new
		// popup instead of reusing this one.
		popup = null;
	}
}
