/*
 * Base popup: a HidingTable placed inside its own Group and shown over an OverlayActor on the
 * UiStage, with scale and fade animations. show adds both actors, starts the grow animation and
 * pushes the popup onto openedPopups. completed() treats a finished Sequence as the end of
 * showing, which sets isShown and activates the buttons. It treats any other action as the end of
 * hiding, which removes the actors, takes the popup off the list and lets UiStage show queued
 * popups. hide only starts the shrink animation, so removal waits for that animation to finish.
 */
package com.draviria.monstercastle.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.OnActionCompleted;
import com.badlogic.gdx.scenes.scene2d.actions.Parallel;
import com.badlogic.gdx.scenes.scene2d.actions.ScaleTo;
import com.badlogic.gdx.scenes.scene2d.actions.Sequence;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.draviria.general.Alignment;
import com.draviria.general.Direction;
import com.draviria.general.OverlayActor;
import com.draviria.monstercastle.GuidedTaskGroup;
import com.draviria.monstercastle.assets.FixedGameAsset;
import com.draviria.monstercastle.assets.GameAssetManager;
import com.draviria.monstercastle.stage.UiStage;

import java.util.ArrayList;
import java.util.List;

public class Popup extends HidingTable implements OnActionCompleted {
	/**
	 * A stack of popups in show order; the last entry is the current popup.
	 */
	public static List<Popup> openedPopups = new ArrayList<Popup>();
	public boolean isShown = false;
	OverlayActor overlayActor;
	Group showGroup;

	public Popup() {
		overlayActor = new OverlayActor();
		showGroup = new Group(getClass().getSimpleName());
		showGroup.addActor(this);
	}

	public Popup(Skin skin, String layoutFile, GameAssetManager.TextureAsset popupType, String name, Alignment align) {
		super(skin, Gdx.files.internal(layoutFile), Direction.LEFT, 0, 0, name);
		alignment = align;
		if (popupType == null)
			popupType = FixedGameAsset.BIG_POPUP;
		setBackground(popupType);
		overlayActor = new OverlayActor();
		showGroup = new Group(getClass().getSimpleName());
		showGroup.addActor(this);
		// The group sits at the table's center and the table is offset by half its size inside it,
		// so scaling the group grows around the center: a 400 by 300 table at (100, 50) gives a
		// group at (300, 200) and a table at (-200, -150).
		showGroup.x = x + width / 2.0f;
		showGroup.y = y + height / 2.0f;
		x = -width / 2.0f;
		y = -height / 2.0f;
	}

	public Popup(Skin skin, String layoutFile) {
		this(skin, layoutFile, null);
	}

	public Popup(Skin skin, String layoutFile, GameAssetManager.TextureAsset popupType) {
		this(skin, layoutFile, popupType, null, Alignment.CENTER);
	}

	public Popup(Skin skin, String layoutFile, GameAssetManager.TextureAsset popupType, Alignment align) {
		this(skin, layoutFile, popupType, null, align);
	}

	public Popup(Skin skin, String layoutFile, GameAssetManager.TextureAsset popupType, String name) {
		this(skin, layoutFile, popupType, name, Alignment.CENTER);
	}

	public static Popup getCurrentPopup() {
		int size = openedPopups.size();
		return (openedPopups != null && size > 0) ? openedPopups.get(size - 1) : null;
	}

	public Actor findActor(String name) {
		// Child lookups return null until the show animation has completed.
		return isShown ? super.findActor(name) : null;
	}

	public void startShowAnimation() {
		// Only the show animation is a Sequence, and completed relies on that to tell the two
		// animations apart.
		showGroup.action(Sequence.$(
				Parallel.$(ScaleTo.$(0.8f, 0.8f, 0), CustomFadeto.$(0, 0)),
				Parallel.$(ScaleTo.$(1.02f, 1.02f, 0.4f), CustomFadeto.$(1, 0.4f)),
				ScaleTo.$(1, 1, 0.05f)).setCompletionListener(this));
	}

	public void startHideAnimation() {
		showGroup.action(Parallel.$(ScaleTo.$(0.8f, 0.8f, 0.4f), CustomFadeto.$(0, 0.4f)).setCompletionListener(this));
	}

	public void show() {
		alignmentChanged = true;
		UiStage.getInstance().addActor(overlayActor);
		UiStage.getInstance().addActor(showGroup);
		startShowAnimation();
		openedPopups.add(this);
	}

	public void hidePopup() {
		UiStage.getInstance().removeActor(overlayActor);
		UiStage.getInstance().removeActor(showGroup);
		actions.clear();
		openedPopups.remove(this);
		UiStage.getInstance().showQueuedPopups();
	}

	public void hide() {
		// If the show animation has not finished, isShown is still false, so no hide animation
		// starts and hidePopup is not reached through completed.
		if (isShown) {
			startHideAnimation();
		}
		isShown = false;
	}

	public void hideClose() {
		hide();
	}

	protected void resetCoordinates() {
		if (alignment != null)
			align(alignment);
		// Uses the same centering as the constructor, applied after the alignment, plus getMarginX
		// and getMarginY, which return 8 and 0 here and which subclasses can override.
		showGroup.x = x + width / 2.0f + getMarginX();
		showGroup.y = y + height / 2.0f + getMarginY();
		x = -width / 2.0f;
		y = -height / 2.0f;
	}

	protected void setDimensions() {
		super.setDimensions();
		resetCoordinates();
	}

	protected float getMarginX() {
		return 8;
	}

	protected float getMarginY() {
		return 0;
	}

	public static void hideAll() {
		// Iterates over a copy because hidden popups are removed from openedPopups.
		List<Popup> l = new ArrayList<Popup>(openedPopups);
		for (Popup p : l) {
			p.hide();
		}
	}

	public static void dispose() {
		openedPopups.clear();
	}

	public void onShowingAnimationComplete() {
		// Buttons stay deactivated while GuidedTaskGroup.isFueActive() is true.
		if (GuidedTaskGroup.isFueActive() == true)
			deactivateButtons();
		else
			activateButtons();

		if (UiStage.hud.isActivated()) {
			UiStage.hud.resetBaseMenus();
		}
	}

	public void onHidingAnimationComplete() {
	}

	public void completed(Action action) {
		if (action instanceof Sequence) {
			onShowingAnimationComplete();
			// isShown is set after onShowingAnimationComplete, so code in that callback still sees
			// the popup as not shown.
			isShown = true;
		} else {
			hidePopup();
			onHidingAnimationComplete();
		}
	}
}
