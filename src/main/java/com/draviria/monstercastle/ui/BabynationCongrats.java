/*
 * Congratulation popup shown after a babynator run. It plays the upgraded monster's celebration
 * animation for its new age over a particle splash, beside a description. The move-home button
 * grants the XP reward and confirms the babynator purchase, while any other button cancels it.
 * getInstance fills the text fields before setActor, which shows the popup; hidePopup then clears
 * the static state. The actor passed in is always cast to Babynator.
 */
package com.draviria.monstercastle.ui;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.OnActionCompleted;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.draviria.general.BaseActor;
import com.draviria.general.Config;
import com.draviria.general.GameSound;
import com.draviria.monstercastle.Game;
import com.draviria.monstercastle.actors.AtlasAnimator;
import com.draviria.monstercastle.actors.Babynator;
import com.draviria.monstercastle.actors.Monster;
import com.draviria.monstercastle.actors.MonsterAge;
import com.draviria.monstercastle.actors.ParticleEffectAnimator;
import com.draviria.monstercastle.assets.FixedGameAsset;
import com.draviria.monstercastle.assets.GameAssetManager;
import com.draviria.monstercastle.db.AssetState;
import com.draviria.monstercastle.db.market.MonsterItem;
import com.draviria.monstercastle.db.user.ResourceType;
import com.draviria.monstercastle.db.user.UserResource;
import com.draviria.monstercastle.stage.GameStage;
import com.draviria.monstercastle.stage.UiStage;

public class BabynationCongrats extends Popup implements IClickListener, OnActionCompleted {
	private UiStage uistage = null;
	public BaseActor actor;
	public AssetState state;
	private boolean success = false;
	private AtlasAnimator monsterAnimator;
	private ParticleEffectAnimator animatorParticle = null;
	private String heading = "";
	private String description = "";
	private static final String BABYNATION_CONGRATS_HEADING = "CONGRATULATIONS!";
	private String label_monstername = "";
	private String label_agechange = "";
	private static final String BG_IMAGE = "bgImage";
	private static final String GOHOME_BUTTON_WIDGET = "gohomeWidget";
	/**
	 * Target age; setMonsterImage uses it to name the animator and pick the celebration animation.
	 */
	public MonsterAge toAge = MonsterAge.TEEN;
	
	public static BabynationCongrats popup = null;
	public static void dispose() {
		popup = null;
	}
	
	/**
	 * Offsets of the monster animation inside the popup; LOADING_ANIMATION_X is used only while
	 * the monster asset has not loaded.
	 */
	public static float ANIMATION_Y = 98.46154f;
	public static float ANIMATION_X = 105f;
	public static float LOADING_ANIMATION_X = 160f;

	/**
	 * toAge and description must be set before setActor, because setActor shows the popup and
	 * setMonsterImage reads popup.toAge.
	 */
	public static BabynationCongrats getInstance(UiStage uistage, BaseActor actor, AssetState state, MonsterAge fromage, MonsterAge toage, boolean isSpecial) {
		if (popup == null) {
			popup = new BabynationCongrats(uistage);
		}
		popup.toAge = toage;
		popup.label_monstername=((MonsterItem) ((Babynator)actor).upgradedMonster.marketObj).name;
		popup.label_agechange = " from "+ fromage.toString() + " to " + toage.toString();
		// A normal run describes the change as "from <fromage> to <toage>", whereas a special
		// result names only the target age as a lucky-day gift.
		if(!isSpecial) {
			popup.description = "You babynated your \n"+((MonsterItem) ((Babynator)actor).upgradedMonster.marketObj).name+"\n from "+ fromage.toString() + " to " + toage.toString();
		} else {
			popup.description = "It's your lucky day!\n You got a " + toage.toString() + " "+((MonsterItem) ((Babynator)actor).upgradedMonster.marketObj).name;
		}
		popup.setActor(actor, state);
		return popup;
	}
	
    public static void reInitialize() {
        if (popup != null) {
            popup.setSkin(UiHelper.getSkin("skin/newskin2"));
        }
    }
	
	/**
	 * Alternate public constructor with its own skin, layout and asset; it registers neither the
	 * click listener nor a stage.
	 */
	public BabynationCongrats(Skin skin, String file, GameAssetManager.TextureAsset asset) {
		super(skin, file, asset,"speeduppopup");
	}
	
	private BabynationCongrats(UiStage uistage) {
		super(FixedGameAsset.NEW_SKIN, "layouts/popups/babynationCongratsPopup", FixedGameAsset.LEVEL_UP_POPUP,"congratspopup");
		setListener(this);
		this.uistage = uistage;
	}

	@Override
	protected void setDimensions() {
		pad(0);
		width = Config.CONGRATS_POPUP_WIDTH;
		height = Config.CONGRATS_POPUP_HEIGHT;
		resetCoordinates();
	}

	public void setActor(BaseActor actor, AssetState state) {
		this.actor = actor;
		this.state = state;
		// The move-home button takes the "movetohome" style from the babynator skin.
		setMonsterImage(((Babynator)this.actor).upgradedMonster);
		((Button) getWidget(BabynationCongrats.MOVE_HOME_BUTTON)).setStyle(FixedGameAsset.getBabynatorSkin().getStyle("movetohome", Button.ButtonStyle.class));
		
		heading = BABYNATION_CONGRATS_HEADING;
		
		String storageResDirPath = "";
		if (state.asset.minLevel > Config.ASSET_VISIBILITY_LEVEL) {
			storageResDirPath = Game.storagePath;
		}
		// The heading is resized to the bold_24 font, and the description is centred.
		replaceLabelTextResizing("heading", heading, "bold_24", FixedGameAsset.NEW_SKIN);
		replaceLabelAlignCenter("label", description);		
		show();	
	}

	public static final String MOVE_HOME_BUTTON = "movehome";
	public static final String CLOSE_BUTTON = "close";
	@Override
	public void click(String buttonName) {
			if (isShown) {
					ResourceType type = ResourceType.GOLD;
					if (MOVE_HOME_BUTTON.equals(buttonName)) {
					GameSound.getSound("TAP").playSound();
					// The same babynatingRewardXp amount drives both the reward animation and the
					// XP actually added, before the purchase is confirmed.
					UiStage.getInstance().showRewardsAnimations(ResourceType.XP, ((Babynator)actor).upgradedMonster.marketObj.babynatingRewardXp, 0, this);
					UserResource.add(ResourceType.XP, ((Babynator)actor).upgradedMonster.marketObj.babynatingRewardXp);
					((Babynator)actor).confirmPurchase();
	            } else {
					GameSound.getSound("TAP").playSound();
					((Babynator)actor).cancelPurchase();
				}
					// Both branches close through hideClose, which clears the asset state and the
					// stage selection.
					hideClose();
			}
	}

	@Override
	public void hideClose() {
		hide();
		state = null;
		GameStage.selectedRoom = null;
		GameStage.selectedExpansion = null;
	}

	@Override
	public void draw(SpriteBatch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);
		// While shown with the babynator skin loaded, BabynatorMenu.lastShownTime is refreshed
		// every frame; a missing skin is loaded lazily on the first draw that finds it null.
		if(isShown && FixedGameAsset.BABYNATOR_SKIN != null) {
			BabynatorMenu.lastShownTime = System.currentTimeMillis();
		}
		if(FixedGameAsset.BABYNATOR_SKIN == null) {
			FixedGameAsset.BABYNATOR_SKIN = FixedGameAsset.getBabynatorSkin();
		}
	}
	
	public void setMonsterImage(Monster monster) {
		// The animator is built once per popup instance and named after the target age at that
		// moment. hidePopup discards the instance, so the next run builds a new one. While the
		// asset is loading, the loading animation is drawn at LOADING_ANIMATION_X and the normal
		// offset is then restored.
		if (monsterAnimator == null) {
			monsterAnimator = new AtlasAnimator(popup.toAge.toString(), null, ANIMATION_X, ANIMATION_Y) {
				@Override
				protected void onAssetNotLoaded(SpriteBatch batch, float parentAlpha) {
					this.setOffsetX(LOADING_ANIMATION_X);
					super.onAssetNotLoaded(batch, parentAlpha);
					this.setOffsetX(ANIMATION_X);
				}
			};
			monsterAnimator.setDefaultAnimationAsset(FixedGameAsset.MONSTER_LOADING);
			monsterAnimator.setLastRetryTime(0);
		}
		addActor(monsterAnimator);
		monsterAnimator.setCurrentAnimation(monster.marketObj.getCelebrationAnimation(popup.toAge));
		monsterAnimator.clearLastAnimation();
		monsterAnimator.setDuration(0, 0);
	}
	
	public void startSplashAnimation(){
		// The particle effect is created once and restarted each time the show animation
		// completes.
		if (animatorParticle == null) {
			animatorParticle = new ParticleEffectAnimator("particleEffects/monsterbredparticle",0f,0f);
		}
		addActor(animatorParticle);
		animatorParticle.effect.start();
	}
	
	@Override
	public void onShowingAnimationComplete() {
		super.onShowingAnimationComplete();
		startSplashAnimation();
	}
	
	@Override
	public void show() {
		GameSound.getSound("CONGRATULATIONS").playSound();
		super.show();
	}
	
	@Override
	public void hidePopup() {
		GameSound.getSound("MENU_CLOSE").playSound();
		super.hidePopup();
		// The actor is tapped only after a successful run; the references are then cleared so the
		// next getInstance builds a new popup.
		if (actor != null && success)
			actor.tap(0);
		success = false;
		actor = null;
		popup = null;
	}
}
