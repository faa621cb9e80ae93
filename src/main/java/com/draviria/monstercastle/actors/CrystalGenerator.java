/*
 * A lab that moves through a crystal cycle of EMPTY, HALFFULL while generating, then FULL when
 * loading ends, and back to EMPTY after a harvest. The crystal state decides both the texture and
 * whether a shimmer particle effect is attached. Tapping routes the player to the finish-time
 * popup, to construction completion, to a harvest, or to the generator menu. The server is told
 * about each harvest and state purchase, and local notifications are scheduled or cancelled
 * depending on whether the asset is in its first state, which is building, or a later state, which
 * is generating.
 */
package com.draviria.monstercastle.actors;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.draviria.backend.ServerAction;
import com.draviria.events.EventManager;
import com.draviria.general.Config;
import com.draviria.general.CrystalGeneratorState;
import com.draviria.general.GameSound;
import com.draviria.monstercastle.Game;
import com.draviria.monstercastle.assets.FixedGameAsset;
import com.draviria.monstercastle.assets.GameAssetManager;
import com.draviria.monstercastle.backend.ServerApi;
import com.draviria.monstercastle.db.Activity;
import com.draviria.monstercastle.db.AssetHelper;
import com.draviria.monstercastle.db.AssetState;
import com.draviria.monstercastle.db.GameplayNotification;
import com.draviria.monstercastle.db.market.LabItem;
import com.draviria.monstercastle.db.market.RoomItem;
import com.draviria.monstercastle.db.quests.ActivityTaskType;
import com.draviria.monstercastle.db.quests.QuestTask;
import com.draviria.monstercastle.db.user.ResourceType;
import com.draviria.monstercastle.db.user.UserResource;
import com.draviria.monstercastle.stage.GameStage;
import com.draviria.monstercastle.stage.UiStage;

public class CrystalGenerator extends Lab {
	private static final String TAG = CrystalGenerator.class.getSimpleName();
    /**
     * This starts as EMPTY. draw, stopLoading and tap are the only places in this class that
     * change it.
     */
    public CrystalGeneratorState crystalState = CrystalGeneratorState.EMPTY;
    private ParticleEffectAnimator animator;
    
    public CrystalGenerator(String id, LabItem item, int x, int y) {
    	this(id, item, null, x, y, GameStage.getServerTimeInMillis());
    }
    
    public CrystalGenerator(String id, LabItem item, AssetState state, int x, int y, long loadingStartTime) {
    	super(id, item, state, x, y, loadingStartTime);
    }
    
    @Override
    public void draw(SpriteBatch batch, float parentAlpha) {
    	super.draw(batch, parentAlpha);
    	// The switch to HALFFULL happens once per cycle: after it, the EMPTY check fails until a
    	// harvest resets the state.
    	if (crystalState.equals(CrystalGeneratorState.EMPTY) && crystalGenerationInProgress() && GameStage.getServerTimeInMillis() - loadingStartTime > 0) {		
			crystalState = CrystalGeneratorState.HALFFULL;
			setTextureAsset(((LabItem) marketObj).getTextureAsset(state, crystalState));
			if (animator == null)
				animator = new ParticleEffectAnimator("particleEffects/crystalgeneratorshimmer", x + width/2, y + 30);
			// The shimmer is added at the bottom of the animations group, so other animations draw
			// above it.
			animations.addActorAtBottom(animator);
    	}

		if (animator != null) {
			// The shimmer is re-anchored every frame to the horizontal centre, 30 units above the
			// base, so it follows the generator if it moves.
			animator.setPosition(x + width/2, y + 30);
		}
    }
    
    @Override
    protected void startHarvestAnimation() {
		// Until construction is loaded, the parent lab's harvest cue is used. After that, a
		// crystal tap image floats and toHarvest marks the generator as ready for tap().
		if (!isLoaded()){
			super.startHarvestAnimation();
    		}
    	else {
    		if (floatImage == null)
    			floatImage = new Image();
    		floatImage.setPatch(FixedGameAsset.NEW_SKIN.getResource("crystaltap", NinePatch.class));
    		floatImage.pack();
    		startFloatAnimation();
    		toHarvest = true;
    		}
    }
    
    @Override
    public void showHarvestTapAnimation() {
		isSplashInProgress = true;
		toHarvest = false;
		stopFloatAnimation(true);
		
		GameSound.getSound("XP_HARVEST").playSound();
		ParticleEffectAnimator harvestTapAnimation = new ParticleEffectAnimator("particleEffects/crystalharvesttap", x + width/2, y + height/2);
		// This generator is registered as the effect's listener.
		harvestTapAnimation.setListener(this);
		animations.addActor(harvestTapAnimation);
		harvestTapAnimation.effect.start();
    }
    
    @Override
    public void harvest() {
		Gdx.app.log(TAG, "Harvesting");

		// The event is logged, rewards are granted and animated, all from the state the generator
		// is in now. That must happen before setState switches to the last state, or the rewards
		// of the wrong state would be used.
		logCrystalContractEvent(state);
		
    	if (toHarvest)
    		showHarvestTapAnimation();
    	UiStage.uiStage.showRewardsAnimations(state, this);
    	UserResource.giveReward(state);
    	setState(marketObj.getLastState(), false);
		ServerApi.takeAction(ServerAction.HARVEST, this, UserResource.getDiffResources());
    }
    
	private void logCrystalContractEvent(AssetState state) {
		int silverQty = ((RoomItem) marketObj).quantity;
		int crystalQty = state.getRewardQuantity(ResourceType.CRYSTAL);
	    // The reported time is capped at the maturity period. For example, an elapsedTime of 5000
	    // with a maturityPeriod of 3600 reports 3600.
	    long time = Math.min(elapsedTime, state.maturityPeriod);
	    EventManager.logCrystalReportEvent(UserResource.getInt(ResourceType.LEVEL), crystalQty, silverQty, time);
	}
    
    @Override
    public void tap(int tapCount) {
    	if (GameStage.isActiveMode()) {
	        // The first else belongs to the inner loadingTime check and the second to the isLoaded
	        // check. When not loaded, a running timer opens the finish-time popup and a zero timer
	        // completes construction. When loaded, a running timer opens the popup, otherwise a
	        // pending harvest runs, otherwise the menu opens.
	        if (!isLoaded()) 
	        if (loadingTime > 0) {
				GameStage.selectedRoom = this;
	        	UiStage.showFinishTimePopup(this, state, getFinalTimeForLoading());
	        }
	        else {
	        	completeConstruction();
	        }

	        else if (loadingTime > 0) {
				GameStage.selectedRoom = this;
	        	UiStage.showFinishTimePopup(this, state, getFinalTimeForLoading());
	        }
	        else if (toHarvest) {
	        	harvest();
	        	// After harvesting, the crystal cycle restarts at EMPTY and the shimmer is
	        	// detached until the next HALFFULL or FULL transition adds it again.
	        	crystalState = CrystalGeneratorState.EMPTY;
	        	animations.removeActor(animator);
	    		QuestTask.notifyAction(ActivityTaskType.ASSET_ACTIVITY, AssetHelper.getAsset("crystalgenerator"), Activity.findActivity(Config.ActivityName.HARVEST));
	        }
	        else {
				UiStage.showCrystalGeneratorMenu(this);
			}
    	}
    }
    
    public boolean crystalGenerationInProgress() {
    	return inCrystalState() && !loadingTimeFinished();
    }
    
    public boolean inCrystalState() {
    	// A loaded generator counts as in a crystal state whenever it is not in the market item's
    	// last state.
    	return isLoaded() && !state.name.equals(marketObj.getLastStateName());
    }

	@Override
	public String getId() {
		String objId = "crystalgenerator";
		// The gold check must come first because "goldcrystalgenerator_12" also contains
		// "crystalgenerator_". Stripping only that would leave "gold12" instead of "12".
		if (id.contains("goldcrystalgenerator"))
			objId = "goldcrystalgenerator";
		return id.replaceAll(objId + "_", "");
	}
	
	public void purchaseNewState(AssetState newState) {
		setState(newState);		
		ServerApi.takeAction(ServerAction.CHANGE_ASSET_STATE, this, UserResource.getDiffResources());
	}
	
	@Override
	public void setLoadingTime(long loadingStartTime) {
		// stateStartTime is always recorded, but the loading fields are set only when the state
		// has a maturity period. That period is multiplied by 1000, so 60 becomes 60000.
		this.stateStartTime = loadingStartTime;
		if (state != null && state.maturityPeriod != null) {
			this.loadingStartTime = loadingStartTime;
			loadingTime = state.maturityPeriod * 1000;
	    	
	        if (!isLoaded()) {
	            if (!loadingTimeFinished()) {
	            	startConstructing();
	            }
	            else {
	            	stopLoading();
	            }
	        }
	        else {
	        	// For a loaded generator, an unfinished timer re-adds the loading animation, and
	        	// an already finished timer goes straight to stopLoading, which makes it FULL.
	        	if (inCrystalState()) {
	        		if (crystalGenerationInProgress()) {
	        			addLoadingAnimation();
	        		}
	        		else {
	        			stopLoading();
	        		}
	        	}
	        }
		}
    }
	
	@Override
	public GameAssetManager.TextureAsset getTextureAsset() {
		// Only the first state shows its own texture. Every other state shows the last state's
		// texture.
		return marketObj.getFirstStateName().equals(state.name) ? marketObj.getTextureAsset(state) : marketObj.getTextureAsset(marketObj.getLastState());
	}
	
	public void scheduleCrystalsGeneratedNotification() {
		GameplayNotification notification = GameplayNotification.getGameplayNotificationForEvent(GameplayNotification.Event.CRYSTALS_FINISHED_GENERATING);
		// The delay is the final loading time minus the current server time. A delay of zero or
		// less schedules nothing.
		long delay = getFinalTimeForLoading() - GameStage.getServerTimeInMillis();
		if (delay > 0) {
			Game.getNotificationManager().scheduleGameplayNotification(notification.title, notification.message, delay, getId());
		}
	}

    @Override
    public void stopLoading() {
    	// Any pending "crystals finished" notification is cancelled before the parent's stop logic
    	// runs.
    	cancelCrystalGeneratorFinishedGeneratingNotification();
    	super.stopLoading();
        if (isLoaded()) {
        	// The shimmer is added only when the generator is still EMPTY or null. A HALFFULL
        	// generator already attached it in draw.
        	if (crystalState == null || crystalState.equals(CrystalGeneratorState.EMPTY)) {
        		if (animator == null)
        			animator = new ParticleEffectAnimator("particleEffects/crystalgeneratorshimmer", x + width/2, y + 30);
        		animations.addActorAtBottom(animator);
        	}
    		crystalState = CrystalGeneratorState.FULL;
    		setTextureAsset(((LabItem) marketObj).getTextureAsset(state, crystalState));
    	}
    }
    
    @Override
	public void notifyLoadingFinishQuest() {
    	// A speed-up outside the first state counts as crystal generation. In the first state it
    	// counts as construction.
    	if (!state.name.equals(marketObj.getFirstState().name))
    		QuestTask.notifyAction(ActivityTaskType.SPEED_UP, state.asset, Activity.findActivity(Config.ActivityName.CRYSTALGENERATION));
    	else
    		QuestTask.notifyAction(ActivityTaskType.SPEED_UP, state.asset, Activity.findActivity(Config.ActivityName.CONSTRUCTION));
	}

	private void cancelCrystalGeneratorFinishedGeneratingNotification() {
		// Only states after the first can have a "crystals finished" notification to cancel.
		if (!state.name.equals(marketObj.getFirstState().name)) {
			GameplayNotification notification = GameplayNotification.getGameplayNotificationForEvent(GameplayNotification.Event.CRYSTALS_FINISHED_GENERATING);
			Game.getNotificationManager().cancelGameplayNotification(notification.title, notification.message, getId());
		}
	}
	
	@Override
	public void scheduleRoomFinishedBuildingNotification() {
		// For example, with loadingStartTime 1000, loadingTime 60000 and a server time of 31000,
		// the notification fires after 30000.
		long delay = loadingTime + loadingStartTime - GameStage.getServerTimeInMillis();
		GameplayNotification notification = GameplayNotification.getGameplayNotificationForEvent(GameplayNotification.Event.CRYSTAL_GENERATOR_FINISHED_BUILDING);
		String notificationMessage = notification.message;
		if (delay > 0) {
			Game.getNotificationManager().scheduleGameplayNotification(notification.title, notificationMessage, delay, getId());
		}
	}
	
	@Override
    public void cancelRoomFinishedBuildingNotification() {
		// Only the first state, which is building, carries a building-finished notification.
		if (state.name.equals(marketObj.getFirstState().name)) {
			GameplayNotification notification = GameplayNotification.getGameplayNotificationForEvent(GameplayNotification.Event.CRYSTAL_GENERATOR_FINISHED_BUILDING);
			String notificationMessage = notification.message;
			Game.getNotificationManager().cancelGameplayNotification(notification.title, notificationMessage, getId());
		}
    }

	@Override
	public boolean isSellable() {
		// The generator can be sold only when it is neither generating nor holding a FULL load.
		return !crystalGenerationInProgress() && crystalState != CrystalGeneratorState.FULL;
	}

	@Override
	public void onRoomGenerationRateChange() {
	}
}
