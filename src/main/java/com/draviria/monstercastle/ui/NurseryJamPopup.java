/*
 * Shows a single shared congratulation popup for a monster bred or bought in a nursery, with a
 * countdown to the nursery's finish and a speed-up button. setItem sets the labels, works out the
 * finish time from the monster's placement time plus the nursery's loading time, passes the
 * remaining seconds to handleSpeedup, and shows the popup. Pressing finish charges gold, or opens
 * NotEnoughResourcePopup with the shortfall. It then records the elapsed time, sends a SPEEDUP
 * action and moves the monster to a room that can take it, falling back to a room under
 * construction or a no-room sell menu. Close hides the popup and clears the stage's selected
 * monster and room.
 */
package com.draviria.monstercastle.ui;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.OnActionCompleted;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.esotericsoftware.tablelayout.Cell;
import com.draviria.backend.ServerAction;
import com.draviria.general.BaseActor;
import com.draviria.general.Config;
import com.draviria.general.GameSound;
import com.draviria.general.SpriteAnimator;
import com.draviria.monstercastle.actors.AtlasAnimator;
import com.draviria.monstercastle.actors.Monster;
import com.draviria.monstercastle.actors.MonsterAge;
import com.draviria.monstercastle.actors.Nursery;
import com.draviria.monstercastle.actors.ParticleEffectAnimator;
import com.draviria.monstercastle.actors.Room;
import com.draviria.monstercastle.actors.VacancyArrow;
import com.draviria.monstercastle.assets.AnimationAsset;
import com.draviria.monstercastle.assets.FixedGameAsset;
import com.draviria.monstercastle.backend.ServerApi;
import com.draviria.monstercastle.db.market.MarketItem;
import com.draviria.monstercastle.db.market.MonsterItem;
import com.draviria.monstercastle.db.user.ResourceType;
import com.draviria.monstercastle.db.user.UserResource;
import com.draviria.monstercastle.stage.GameStage;
import com.draviria.monstercastle.stage.UiStage;

public class NurseryJamPopup extends FinishTimePopup implements IClickListener, OnActionCompleted {

    /**
     * Shared instance, kept until dispose; reInitialize gives it the new skin again.
     */
    public static NurseryJamPopup popup = null;

    public static String DESCRIPTION = "%";
    public static String HEADING = "Congratulations !!!";
    public static String LABEL1 = "You bred a";
    public static String LABEL2 = "You bought a";

    /**
     * The monster animation is drawn at ANIMATION_X, and the loading placeholder at
     * LOADING_ANIMATION_X.
     */
    public static float ANIMATION_Y = 228;
    public static float ANIMATION_X = 105;

    public static float LOADING_ANIMATION_X = 160;

    private AtlasAnimator monsterAnimator;
    private Monster monster = null;


    private UiStage uistage = null;
    private SpriteAnimator animatorTitle = null;
    private ParticleEffectAnimator animatorParticle = null;

    public static void dispose() {
        popup = null;
    }

    public static NurseryJamPopup getInstance(UiStage uistage, BaseActor actor, Monster monster) {
        if (popup == null)
            popup = new NurseryJamPopup(uistage);

        popup.setItem(actor, monster);
        return popup;
    }

    private NurseryJamPopup(UiStage uistage) {
        super(FixedGameAsset.NEW_SKIN,"layouts/popups/nurseryJamPopup", FixedGameAsset.LEVEL_UP_POPUP);
        setListener(this);

        this.uistage = uistage;

        // Places the title animation near the top: its y is the preferred height minus one frame's
        // height plus 28.
        animatorTitle = new SpriteAnimator("Monster Bred Title", AnimationAsset.POPUP_TITLE, -15, getPrefHeight() - AnimationAsset.POPUP_TITLE.frameHeight + 28);
        addActor(animatorTitle);
    }

    @Override
    protected void setDimensions() {
        pad(0);
        width = Config.CONGRATS_POPUP_WIDTH;
        height = Config.NURSERY_JAM_POPUP_HEIGHT;
        resetCoordinates();
    }

    public static void reInitialize() {
        if(popup != null) {
            popup.setSkin(FixedGameAsset.NEW_SKIN);
        }
    }

    public void setItem(BaseActor actor, Monster monster) {
        this.monster = monster;
        if(monster.parents == null || monster.parents.equals("")) {
            // A monster with no recorded parents is treated as bought, so the first line reads
            // "You bought a".
            replaceLabel("firstline", LABEL2);
        }
        replaceLabel("label1", ((MonsterItem) monster.marketObj).name.toUpperCase() + "!");
        // Times are in milliseconds, and the difference is turned into whole seconds for the
        // countdown; a finish 90,000 ms away gives handleSpeedup(90).
        finishTime = (monster.roomPlacementTime + ((Nursery) actor).loadingTime);
        handleSpeedup((finishTime - GameStage.getServerTimeInMillis()) / 1000);

        this.actor = actor;
        setMonsterImage(monster);
        show();
    }

    @Override
    public void onShowingAnimationComplete() {
        super.onShowingAnimationComplete();
        // The particle splash starts only after the showing animation has finished.
        startSplashAnimation();
    }

    @Override
    public void show() {
        super.show();
        GameSound.getSound("CONGRATULATIONS").playSound();
    }

    @Override
    public void draw(SpriteBatch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
    }

    @Override
    public void click(String buttonName) {
        if (isShown) {
            // Speed-ups are always paid in gold.
            ResourceType type = ResourceType.GOLD;
            if ("finish".equals(buttonName)) {
                GameSound.getSound("TAP").playSound();
                if (monster.state != null) {
                    int quantity = getSpeedUpCost((finishTime - GameStage.getServerTimeInMillis()) / 1000);
                    // The shortfall is the cost minus the gold held; a cost of 30 with 12 gold
                    // gives 18. In that case NotEnoughResourcePopup opens with source SPEED_UP and
                    // an empty quest id, and this popup stays open.
                    long requiredSkippingCost = quantity - UserResource.get(type);
                    if (requiredSkippingCost > 0) {
                        NotEnoughResourcePopup.getInstance(UiStage.uiStage, type, requiredSkippingCost, NotEnoughResourcePopup.NotEnoughResourcePopupSource.SPEED_UP, ((MarketItem) actor.marketObj).id, "", actor.state.name);
                        return;
                    }
                    UserResource.consume(type, quantity);
                    try {
                        // Exceptions from the refresh are swallowed, so the speed-up still goes
                        // ahead.
                        monster.state.asset.refresh();
                    } catch (Exception e) {
                    }
                }
                // Elapsed time is measured from the selected room's loading start, or otherwise
                // from the monster's room placement time.
                long elapsedTime = GameStage.getServerTimeInMillis() ;
                if(GameStage.selectedRoom != null) {
                    elapsedTime -= GameStage.selectedRoom.loadingStartTime;
                    GameStage.selectedRoom.stopLoading();
                } else {
                    elapsedTime -= monster.roomPlacementTime;
                }
                // Stored in seconds; with a server time of 120,000 ms and a start of 30,000 ms it
                // becomes 90.
                actor.elapsedTime = elapsedTime / 1000;
                monster.elapsedTime = actor.elapsedTime;
                ServerApi.takeAction(ServerAction.SPEEDUP, monster, UserResource.getDiffResources());

                GameStage.selectedMonster = monster;
                // First looks for a room that can house the monster now. On success, the popup
                // closes and nursery interaction mode turns on with the vacancy arrow. Otherwise
                // it looks for a room under construction, and finally shows the sell menu with a
                // no-room message.
                Room room = monster.room.panToQualifiedRoom(false, true);
                if (room != null) {
                    popup.hide();
                    VacancyArrow.shouldShowArrow = true;
                    UiStage.editModeUi.enableNurseryInteractionMode();
                } else {
                    GameStage.selectedMonster = monster;
                    room = monster.room.panToQualifiedRoom(true, false);
                    if (room != null) {
                        InConstructionPopup.getInstance(UiStage.uiStage, room);
                    } else {
                        SellConfirmMenu.getInstance(UiStage.uiStage, monster.marketObj);
                        SellConfirmMenu.showNoRoomAvailable();
                    }
                    // The selection is cleared once the fallback popup has been opened.
                    GameStage.selectedMonster = null;
                }

            } else if (buttonName.equals("close")) {
                GameSound.getSound("TAP").playSound();
                popup.hide();
                GameStage.selectedMonster = null;
                GameStage.selectedRoom = null;
            }

        }
    }

    /**
     * The particle effect is created once, then added again and restarted on each show.
     */
    public void startSplashAnimation() {
        if(animatorParticle == null) {
            animatorParticle = new ParticleEffectAnimator("particleEffects/monsterbredparticle", 0, 0);
        }
        addActor(animatorParticle);
        animatorParticle.effect.start();

    }


    @Override
    public void deactivateButtons() {
        // Only the close button is switched off: it stops taking touches and is tinted with the
        // deactivated color.
        Cell cell = getCell("close");
        Button b = (Button) cell.getWidget();
        b.touchable = false;
        b.color.set(Config.DEACTIVATED_COLOR);
    }

    @Override
    public void activateButtons() {
        // Restores touches on the close button and its activated tint.
        Cell cell = getCell("close");
        Button b = (Button) cell.getWidget();
        b.touchable = true;
        b.color.set(Config.ACTIVATED_COLOR);
    }

    /**
     * The animator is created once with the monster loading animation as its default, then added
     * again on every call and given the baby celebration animation of this monster.
     */
    public void setMonsterImage(Monster monster) {
        if(monsterAnimator == null) {
            monsterAnimator = new AtlasAnimator("baby", null, ANIMATION_X, ANIMATION_Y) {
                @Override
                protected void onAssetNotLoaded(SpriteBatch batch, float parentAlpha) {
                    // the loading animation is drawn at a different offset
                    setOffsetX(NurseryJamPopup.LOADING_ANIMATION_X);
                    super.onAssetNotLoaded(batch, parentAlpha);
                    setOffsetX(NurseryJamPopup.ANIMATION_X);
                }
            };
            monsterAnimator.setDefaultAnimationAsset(FixedGameAsset.MONSTER_LOADING);
            monsterAnimator.setLastRetryTime(0.0f);
        }
        addActor(monsterAnimator);
        monsterAnimator.setCurrentAnimation(monster.marketObj.getCelebrationAnimation(MonsterAge.BABY));
        monsterAnimator.clearLastAnimation();
        monsterAnimator.setDuration(0,0);
    }

    @Override
    protected float getMarginX() {
        return 6;
    }

    @Override
    public void hide() {
        if(monsterAnimator != null) {
            // The animator is removed on hide, and setMonsterImage adds it again when the popup is
            // next filled.
            removeActor(monsterAnimator);
        }
        super.hide();
    }
}
