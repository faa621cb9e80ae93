/*
 * Tracks a waiting popup across its show and hide animations with two flags. waiting says whether
 * a request is running. onStage is true from show until hidePopup. show, hide, completed and
 * hidePopup each check the other flag, so a change that arrives mid-animation is applied once the
 * animation ends.
 */
package com.draviria.monstercastle.ui;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Sequence;
import com.draviria.general.Config;
import com.draviria.monstercastle.assets.FixedGameAsset;

/**
 * The "please wait" popup shown while a social network request runs (BaseSocialNetwork shows it
 * when a request starts and hides it when it finishes). The layout is loaded the first time it is
 * shown. A request that finishes while the popup is still coming up hides it once it is up, and
 * one that starts while it is going away brings it back.
 */
public class SocialWaitingPopup extends Popup {
	private static final String LAYOUT = "layouts/popups/socialWaiting";
	private static final String MESSAGE = "message";
	private boolean loaded = false;
	private boolean waiting = false;
	private boolean onStage = false;

	public SocialWaitingPopup() {
		super();
	}

	private void load() {
		// The default constructor builds no layout, so the table is loaded on the first show.
		clear();
		loadTable(FixedGameAsset.NEW_SKIN, LAYOUT, FixedGameAsset.QUEST_INTRO_POPUP);
		replaceLabel(MESSAGE, "Please wait...");
		loaded = true;
	}

	@Override
	protected void setDimensions() {
		pad(0);
		width = Config.SMALL_POPUP_WIDTH;
		height = Config.SMALL_POPUP_HEIGHT;
		resetCoordinates();
	}

	@Override
	public void show() {
		waiting = true;
		// A repeated show while the popup is on stage only sets waiting, and the running popup
		// serves it.
		if (onStage)
			return;
		if (!loaded)
			load();
		onStage = true;
		super.show();
	}

	@Override
	public void hide() {
		waiting = false;
		// Before the popup is fully shown this only clears waiting, and completed does the close.
		if (isShown)
			super.hide();
	}

	@Override
	public void completed(Action action) {
		super.completed(action);
		// Only a finished Sequence action triggers the deferred close.
		if (action instanceof Sequence && !waiting)
			super.hide();
	}

	@Override
	public void hidePopup() {
		onStage = false;
		super.hidePopup();
		// show runs after onStage is cleared, so it does not return early and the popup comes back
		// up.
		if (waiting)
			show();
	}
}
