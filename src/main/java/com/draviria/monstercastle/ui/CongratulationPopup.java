/*
 * Shows the shared celebration popup after a monster is bred. getInstance creates the single
 * static instance if needed, and setItem fills in the monster's name, starts its baby celebration
 * animation and shows the popup with a sound. The particle splash starts only once the showing
 * animation completes. Button handling lives in a static click that takes the popup, monster and
 * stage as arguments. hide removes the monster animator, plays the close sound and clears the
 * static reference, so the next getInstance builds a fresh popup.
 */
package com.draviria.monstercastle.ui;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.OnActionCompleted;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.esotericsoftware.tablelayout.Cell;
import com.draviria.general.Config;
import com.draviria.general.GameSound;
import com.draviria.general.SpriteAnimator;
import com.draviria.monstercastle.actors.AtlasAnimator;
import com.draviria.monstercastle.actors.Monster;
import com.draviria.monstercastle.actors.MonsterAge;
import com.draviria.monstercastle.actors.ParticleEffectAnimator;
import com.draviria.monstercastle.actors.Room;
import com.draviria.monstercastle.actors.VacancyArrow;
import com.draviria.monstercastle.assets.AnimationAsset;
import com.draviria.monstercastle.assets.FixedGameAsset;
import com.draviria.monstercastle.db.market.MonsterItem;
import com.draviria.monstercastle.stage.GameStage;
import com.draviria.monstercastle.stage.UiStage;

public class CongratulationPopup extends Popup implements IClickListener, OnActionCompleted {
	public static final String MOVE_BUTTON = "move";
	public static final String SELL_BUTTON = "sell";
	
	public Monster monster;
	private AtlasAnimator monsterAnimator;
	private UiStage uistage = null;
	/**
	 * Mutable static text, changed through setDescription and setHeading and shared by every
	 * instance.
	 */
	public static String DESCRIPTION = "%"; 
	public static String HEADING = "Congratulations !!!";
	public static String LABEL1 = "You've bred a new";
	public static float ANIMATION_Y = 128;
	public static float ANIMATION_X = 105;
	/**
	 * X position used only while the monster asset is loading, 160 from 105 plus 55.
	 */
	public static float LOADING_ANIMATION_X = ANIMATION_X+55;
	public static CongratulationPopup popup = null;
	private SpriteAnimator animatorTitle = null;
	private ParticleEffectAnimator animatorParticle = null;
	
	private  CongratulationPopup (UiStage stage) {
		super (FixedGameAsset.NEW_SKIN, "layouts/popups/congratulationPopup", FixedGameAsset.LEVEL_UP_POPUP, "congratspopup");		
		setListener (this);
		uistage = stage;

		// Positions the title sprite by its frame height so that it sits 28 above the popup's top
		// edge.
		animatorTitle = new SpriteAnimator("Monster Bred Title", AnimationAsset.POPUP_TITLE, -15f, getPrefHeight()-AnimationAsset.POPUP_TITLE.frameHeight+28f);
		addActor(animatorTitle);		
	}
	
	public static void dispose() {
		popup = null;
	}
	
	/**
	 * Reuses the existing instance; if one is already showing, it is rebound to the new monster
	 * and shown again.
	 */
	public static CongratulationPopup getInstance (UiStage stage, Monster m) {
		if (popup == null)
			popup = new CongratulationPopup (stage);
		popup.setItem (m);
		return popup;
	}

	@Override
	protected void setDimensions() {
		pad (0);
        width = Config.CONGRATS_POPUP_WIDTH;
        height = Config.CONGRATS_POPUP_HEIGHT;
        resetCoordinates ();
	}

	public static void reInitialize () {
		if (popup != null) {
			popup.setSkin (FixedGameAsset.NEW_SKIN);
		} 
	}

	public void setItem(Monster m) {
		monster = m;
		// marketObj is cast to MonsterItem, so any other market type throws ClassCastException
		// here.
		replaceLabel ("label1", ((MonsterItem) m.marketObj).name + "!");
		setMonsterImage (m);
		show ();
	}
	
	@Override
	public void onShowingAnimationComplete() {
		super.onShowingAnimationComplete();
		startSplashAnimation ();
	}

	@Override 
	public void show () {
		super.show();
		GameSound.getSound ("CONGRATULATIONS").playSound ();
	}

	/**
	 * Static, and every argument is passed in, so the button rules do not depend on this class's
	 * instance fields.
	 */
	public static void click (String buttonName, Popup popup, Monster monster, UiStage uistage) {
		
		if (popup.isShown) {
			if (buttonName.equals (MOVE_BUTTON)) {
				if (monster.marketObj instanceof MonsterItem) {
					GameSound.getSound ("TAP").playSound();
					// First tries a qualifying room with (false, true); if one is found, the popup
					// hides and nursery interaction mode starts with the vacancy arrow enabled.
					Room room = monster.room.panToQualifiedRoom(false, true);
					if (room != null) {
						popup.hide();
						VacancyArrow.shouldShowArrow = true;
						UiStage.editModeUi.enableNurseryInteractionMode ();
						return;
					} else {
						// selectedMonster is set while the fallback popups are created and cleared
						// right after. A room from the (true, false) lookup opens the construction
						// popup; otherwise the sell menu opens in its no-room form.
						GameStage.selectedMonster = monster;
						room = monster.room.panToQualifiedRoom(true, false);
						if (room != null) {
							InConstructionPopup.getInstance(UiStage.uiStage, room);
						} else {
							SellConfirmMenu.getInstance (UiStage.uiStage, monster.marketObj);
							SellConfirmMenu.showNoRoomAvailable ();
						}
						GameStage.selectedMonster = null;
						return;
					}
				}
			}  else if (buttonName.equals (SELL_BUTTON)) {
					GameSound.getSound ("TAP").playSound();
					GameStage.selectedMonster = monster;
					// The resale value is refreshed on the market object before the confirm menu
					// receives it. This popup stays open.
					monster.marketObj.resaleValue = monster.getResaleValue();
					SellConfirmMenu.getInstance (uistage, GameStage.selectedMonster.marketObj);
			}  else if (buttonName.equals ("close")) {
				GameSound.getSound ("TAP").playSound ();
				popup.hideClose ();
				return;
			}
		}
	}
	
	@Override
	public void hideClose() {
		super.hide();
		GameStage.selectedMonster = null;
		GameStage.selectedRoom = null;
	}

	@Override
	public void click (String buttonName) {
		click (buttonName, this, this.monster, uistage);
	}
	
	/**
	 * The particle effect is created once per instance, then re-added and restarted on every call.
	 */
	public void startSplashAnimation () {
		if (animatorParticle == null) {
			animatorParticle = new ParticleEffectAnimator ("particleEffects/monsterbredparticle", 0, 0);	
		}
		addActor(animatorParticle);
		animatorParticle.effect.start ();
	}

	public static String getHeading() {
		return HEADING;
	}

	public static void setDescription (String desc) {
		DESCRIPTION = desc;
	}

	public static void setHeading (String heading) {
		HEADING = heading;
	}

	public static String getDescription() {
		return DESCRIPTION;
	}

	@Override
	public void deactivateButtons() {
		Cell cll = getCell("close");
		Button btn = (Button) cll.getWidget();
		btn.touchable = false;
		btn.color.set(Config.DEACTIVATED_COLOR);
	}

	@Override
	public void activateButtons() {
		Cell cll = getCell("close");
		Button btn = (Button) cll.getWidget();
		btn.touchable = true;
		btn.color.set(Config.ACTIVATED_COLOR);
	}

	public void setMonsterImage (final Monster monster) {
		
		// Created once per instance. While the asset is not loaded, the placeholder is drawn at
		// LOADING_ANIMATION_X and the offset is then set back to ANIMATION_X.
		if (monsterAnimator == null)	{  
			monsterAnimator = new AtlasAnimator ("baby", null, ANIMATION_X, ANIMATION_Y) {
				@Override
				protected void onAssetNotLoaded (SpriteBatch batch, float parentAlpha) {
					setOffsetX (LOADING_ANIMATION_X);
					super.onAssetNotLoaded(batch, parentAlpha);
					setOffsetX (ANIMATION_X);
				}
			};
			monsterAnimator.setDefaultAnimationAsset (FixedGameAsset.MONSTER_LOADING); 
			monsterAnimator.setLastRetryTime(0);
		}	
		// Re-added on every call, because hide removes it.
		addActor (monsterAnimator);
		
		// Plays the baby-age celebration animation from the monster's market object.
		monsterAnimator.setCurrentAnimation (monster.marketObj.getCelebrationAnimation (MonsterAge.BABY));
		monsterAnimator.clearLastAnimation();
		monsterAnimator.setDuration (0, 0);
	}

	@Override
	protected float getMarginX (){
		return 6;
	}
	
	@Override
    public void hide () {
		if (monsterAnimator != null)
			removeActor(monsterAnimator);
		GameSound.getSound ("MENU_CLOSE").playSound();
		super.hide();
		popup = null;
	}
	
}
