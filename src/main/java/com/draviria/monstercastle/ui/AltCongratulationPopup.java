/*
 * Congratulation popup for a monster, showing its market name and image. Button handling is
 * delegated to CongratulationPopup.click together with this popup, the monster and the stage. Once
 * the show animation ends, the sell button is enabled or disabled according to the guided-task
 * state. hide clears the static instance, while hideClose resets the game-stage selection.
 */
package com.draviria.monstercastle.ui;

import com.badlogic.gdx.scenes.scene2d.OnActionCompleted;
import com.draviria.general.Config;
import com.draviria.general.GameSound;
import com.draviria.monstercastle.GuidedTaskGroup;
import com.draviria.monstercastle.actors.Monster;
import com.draviria.monstercastle.actors.MonsterType;
import com.draviria.monstercastle.assets.FixedGameAsset;
import com.draviria.monstercastle.db.market.MonsterItem;
import com.draviria.monstercastle.stage.GameStage;
import com.draviria.monstercastle.stage.UiStage;

public class AltCongratulationPopup extends Popup implements IClickListener, OnActionCompleted {
	private UiStage uistage = null;
	private Monster monster;
	/**
	 * Shared instance, cleared by dispose and hide.
	 */
	public static AltCongratulationPopup popup = null;
	
	public static void dispose() {
		popup = null;
	}
	
	public static AltCongratulationPopup getInstance(UiStage uistage, Monster m) {
		if (popup == null) {
			popup = new AltCongratulationPopup(uistage);
		}
		// Each call replaces the monster and shows the popup again.
		popup.setItem(m);
		return popup;
	}
	
	private AltCongratulationPopup(UiStage uistage) {
		super(FixedGameAsset.NEW_SKIN, "layouts/popups/altcongratulationPopup", FixedGameAsset.BIG_POPUP,"altcongratspopup");
		setListener(this);
		this.uistage = uistage;
	}

	@Override
	protected void setDimensions() {
		pad(0);
		width = Config.SMALL_POPUP_WIDTH;
		height = Config.SMALL_POPUP_HEIGHT;
		resetCoordinates();
	}

	public void setItem(Monster m) {
		monster = m;
		// Assumes marketObj is a MonsterItem; the cast throws for any other market object.
		replaceLabel("label1", ((MonsterItem) m.marketObj).name + "!");
		setMonsterImage(m);
		show();
	}
	private void setMonsterImage(Monster m) {
		UiHelper.addMarketImage(this, m.marketObj);
	}

	@Override
	public void click(String buttonName) {
		CongratulationPopup.click(buttonName, this, monster, uistage);
	}

	@Override
	public void show() {
		GameSound.getSound("MENU_OPEN").playSound();
		super.show();
	}

	@Override
	public void hideClose() {
		// Calls super.hide directly, so unlike hide it plays no close sound and keeps the static
		// instance.
		super.hide();
		//resetting selection
		GameStage.selectedMonster = null;
		GameStage.selectedRoom = null;
	}

	@Override
	public void onShowingAnimationComplete() {
		super.onShowingAnimationComplete();
		// During the breeding guide, a special monster with non-empty parents cannot be sold.
		// Otherwise sell is enabled only outside the first-use experience. If that experience is
		// active, the button is left as it was.
		if(GuidedTaskGroup.isBreedingGUEActive() && MonsterType.SPECIAL.equals(monster.marketObj.monsterType) 
				&& monster.parents != null && monster.parents.length() > 0)
			deactivateButton("sell");
		else if(!GuidedTaskGroup.isFueActive())
			activateButton("sell");
	}

	@Override
	public void hide() {
		GameSound.getSound("MENU_CLOSE").playSound();
		super.hide();
		popup = null;
	}
}
