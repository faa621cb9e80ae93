/*
 * A room-type asset whose life is a tap-to-finish construction step instead of a timed load.
 * Entering the "construction" state shows a floating tap image and sets toFinishConstruction. A
 * tap then advances to the next state, grants that state's rewards, updates quests and notifies
 * the server. A static list keeps every plain Decoration instance so that non-vaulted ones can be
 * offered as inventory items.
 */
package com.draviria.monstercastle.actors;

import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.draviria.backend.ServerAction;
import com.draviria.general.Config;
import com.draviria.general.GameSound;
import com.draviria.monstercastle.assets.FixedGameAsset;
import com.draviria.monstercastle.backend.ServerApi;
import com.draviria.monstercastle.db.Activity;
import com.draviria.monstercastle.db.AssetState;
import com.draviria.monstercastle.db.market.DecorationItem;
import com.draviria.monstercastle.db.market.RoomItem;
import com.draviria.monstercastle.db.quests.ActivityTaskType;
import com.draviria.monstercastle.db.quests.PropertyStateTask;
import com.draviria.monstercastle.db.quests.QuestTask;
import com.draviria.monstercastle.db.user.UserResource;
import com.draviria.monstercastle.inventory.InventoryItem;
import com.draviria.monstercastle.stage.GameStage;
import com.draviria.monstercastle.stage.UiStage;

import java.util.ArrayList;
import java.util.List;

public class Decoration extends Room {
    /**
     * Instances are added by the constructor. No code in this class removes them.
     */
    public static List<Decoration> decorationsList = new ArrayList<Decoration>();

	public Decoration(String id, DecorationItem item, int x, int y) {
		this(id, item, null, x, y, GameStage.getServerTimeInMillis());
	}
	
	public Decoration(String id, DecorationItem item, AssetState state, int x, int y, long loadingStartTime) {
		// getClass() gives the runtime class, so for a subclass of Decoration the superclass is
		// Decoration rather than Room and the instance is skipped.
		super(id, item, state, x, y, loadingStartTime);
		
		// only plain decorations are tracked, not subclasses
		if (this instanceof Decoration && getClass().getSuperclass() == Room.class)
			decorationsList.add(this);
	}
	
	@Override
	public void tap(int count) {
		// A tap does something only in active mode while construction is pending. Otherwise it is
		// ignored.
		if (GameStage.isActiveMode() && toFinishConstruction) {
			GameSound.getSound("XP_HARVEST").playSound();
			completeConstruction();
			QuestTask.notifyAction(ActivityTaskType.ASSET_ACTIVITY, ((RoomItem) marketObj).asset, Activity.findActivity(Config.ActivityName.HARVEST));
		}
	}
	
	public boolean isConstructed() {
		return !toFinishConstruction;
	}

	@Override
	public void startHarvestAnimation() {
		if (floatImage == null)
			floatImage = new Image();
		floatImage.setPatch(FixedGameAsset.NEW_SKIN.getResource("popularitytap", NinePatch.class));
		floatImage.pack();
		startFloatAnimation();
	}
	
	@Override
	public void startConstructing() {
		// The tap image is shown before the flag is set, so tap() works as soon as construction
		// starts.
		startHarvestAnimation();
		toFinishConstruction = true;
	}

	@Override
	public void completeConstruction() {
		stopFloatAnimation(true);
		ParticleEffectAnimator splashAnimator = new ParticleEffectAnimator("particleEffects/popularityharvesttap", this.x + this.width/2, this.y + this.height/2);
		animations.addActor(splashAnimator);
		splashAnimator.effect.start();
		
		// Rewards and the quest update use the state after advancing. With the sequence
		// construction → built, the built state's rewards are granted.
		setState(state.getNextAssetState());
		UiStage.uiStage.showRewardsAnimations(state, this);
		UserResource.giveReward(state);
		toFinishConstruction = false;

		DecorationItem decorationItem = (DecorationItem) marketObj;
		PropertyStateTask.notifyQuestTask(decorationItem, state.name);
		ServerApi.takeAction(ServerAction.HARVEST, this, UserResource.getDiffResources());
    }
    
    @Override
	public void setState(AssetState state, boolean affectQuest, long stateStartTime) {
    	super.setState(state, affectQuest, stateStartTime);
    	// Setting the "construction" state by any route, including loading a saved state, restarts
    	// the tap-to-finish step.
    	if (state != null && state.name.equals("construction")) {
			startConstructing();
		}
    }
    
    /**
     * Decorations use no loading timer: the first overload does nothing, the second only keeps the
     * state's start time.
     */
    @Override
    public void setLoadingTime() {
    }
    
    @Override
    public void setLoadingTime(long stateStartTime) {
    	this.stateStartTime = stateStartTime;
	}
    
    @Override
    public boolean manageExclamIcon() {
		// Decorations never manage an exclamation icon.
		return false;
    }
    
    /**
     * A new list is built on each call, holding only decorations whose vaulted flag is false.
     */
    public static List<InventoryItem> getValidInventoryItems() {
    	List<InventoryItem> list = new ArrayList<InventoryItem>();
    	
    	for (Decoration r : decorationsList) {
    		if (!r.vaulted) {
    			list.add(r);
    		}
    	}
    	
    	return list;
    }
}
