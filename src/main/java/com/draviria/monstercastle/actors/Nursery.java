/*
 * Nursery lab that holds a newly bought monster while it incubates. tap branches on state: with a
 * selected monster and a purchased item it accepts the placement. Otherwise, in active mode, it
 * finishes or times the nursery's own construction, opens the monster market when empty, or shows
 * incubation progress or the finished monster. addMonster starts the incubation timer and
 * schedules a notification for its end, and stopLoading cancels that notification.
 */
package com.draviria.monstercastle.actors;

import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.draviria.general.Config;
import com.draviria.monstercastle.Game;
import com.draviria.monstercastle.GuidedTaskGroup;
import com.draviria.monstercastle.assets.FixedGameAsset;
import com.draviria.monstercastle.db.Activity;
import com.draviria.monstercastle.db.Asset;
import com.draviria.monstercastle.db.AssetHelper;
import com.draviria.monstercastle.db.AssetState;
import com.draviria.monstercastle.db.GameplayNotification;
import com.draviria.monstercastle.db.RoomAnimation;
import com.draviria.monstercastle.db.market.LabItem;
import com.draviria.monstercastle.db.market.MonsterItem;
import com.draviria.monstercastle.db.market.RoomItem;
import com.draviria.monstercastle.db.quests.ActivityTaskType;
import com.draviria.monstercastle.db.quests.QuestTask;
import com.draviria.monstercastle.stage.GameStage;
import com.draviria.monstercastle.stage.UiStage;
import com.draviria.monstercastle.user.User;

public class Nursery extends Lab {
	private static final String SOURCE = "Nursery";
	private AtlasAnimator babyBundleAnimator;
	public Nursery(String id, LabItem marketObj, int x, int y) {
		this(id, marketObj, null, x, y, GameStage.getServerTimeInMillis());
	}

	public Nursery(String id, LabItem marketObj, AssetState state, int x,
			int y, long stateStartTime) {
		super(id, marketObj, state, x, y, stateStartTime);
	}

	
	
	@Override
	public boolean shouldHighlight() {
		return GameStage.selectedMonster != null && GameStage.gameStage.purchasedItem != null && hasCapacity() && this.isLoaded();
	}



	/**
	 * True only while this nursery is the selected room, is built, has space and a monster is
	 * selected.
	 */
	public boolean showBabyBundle() {
		return hasCapacity() && GameStage.selectedMonster != null && this.isLoaded() && GameStage.selectedRoom == this;
	}



	@Override
	public void startShowingCoins() {
		
	}



	@Override
	public boolean touchDown(float x, float y, int pointer) {
		return super.touchDown(x, y, pointer);
	}



	@Override
	public void tap(int count) {
		// Placement path: a monster chosen from the market is waiting for a nursery to hold it.
		if (GameStage.selectedMonster != null && GameStage.gameStage.purchasedItem != null) {
			if (hasCapacity() && this.isLoaded()) {
				// A free purchase during the breeding guide, while breeding status is still
				// "FALSE", marks breeding as done for the user.
				if (GameStage.gameStage.purchasedItem.free && "FALSE".equals(User.getUser().getBreedingStatus()) && GuidedTaskGroup.isBreedingGUEActive()) {
					User.getUser().setBreedingStatus(true);
				} 			
				GameStage.onNurserySelect(this);
				VacancyArrow.removeVacancyArrows();
				Monster mon = GameStage.selectedMonster;
				
				UiStage.editModeUi.updateDoneButton(false);
				UiStage.editModeUi.defaultDone();
				// Outside the first-use guide, tap runs again, so its branches are checked against
				// the state that onNurserySelect left.
				if (!GuidedTaskGroup.isFueActive()) {
					tap(1);
				}
			} 
		} else if (GameStage.isActiveMode()) {
			// An unbuilt nursery either completes construction if its time is up or shows the
			// finish-time popup.
			if (!isLoaded()) {
				if (this.loadingTimeFinished()) {
					this.completeConstruction();
				} else {
					GameStage.selectedRoom = this;
					UiStage.showFinishTimePopup(this, state, this.getFinalTimeForLoading());
				}
			} else if (hasCapacity()) {
				UiStage.marketTable.setSource(SOURCE);
				UiStage.uiStage.showMarket();
				UiStage.marketTable.changeTab("monsters");
			} else {
				Monster mon = this.monsters.get(0);
				GameStage.selectedRoom = this;
				// A full nursery shows the speed-up popup while incubating, or the finish-time
				// popup during the first-use guide. Once incubation is done it selects the
				// monster, reports the incubation quest action and shows the congratulation popup.
				if (this.incubationInProgress()) {
					if (!GuidedTaskGroup.isFueActive()) {
					UiStage.showNurseryJamPopup(this, mon);
					User.addSeenMonster(((MonsterItem)mon.marketObj).id);
					} else {
						UiStage.showFinishTimePopup(this, mon.state, this.incubationTime());
					}
				}
				else {
					GameStage.selectedMonster = mon;
					//quest task
					QuestTask.notifyAction(ActivityTaskType.ASSET_ACTIVITY, AssetHelper.getAsset("nursery"), Activity.findActivity(Config.ActivityName.INCUBATION));
					UiStage.showCongratulationPopup();
				}
			}
		}
	}



	/**
	 * Incubation counts as running only while a monster is held and the loading time set by
	 * addMonster has not passed.
	 */
	public boolean incubationInProgress() {
		return this.monsters.size() > 0 && !this.loadingTimeFinished();
	}
	
	@Override
	protected void startHarvestAnimation() {
		// An empty nursery uses the parent harvest animation; an occupied one floats the
		// monster-tap image instead.
		if(monsters.size() == 0) {
			super.startHarvestAnimation();
		} else {
			if(floatImage == null) {
				floatImage = new Image();
			}
			floatImage.setPatch(FixedGameAsset.NEW_SKIN.getResource("monstertap", NinePatch.class));
			floatImage.pack();
			startFloatAnimation();
		}
	}

	/**
	 * End of incubation: placement time plus loading time plus Game.timeToAdjust, so 1000 + 600 +
	 * 0 gives 1600.
	 */
	protected long incubationTime() {
		Monster m = this.monsters.get(0);
		return m.roomPlacementTime + getLoadingTime() + Game.timeToAdjust;
	}

	@Override
	public void addMonster(Monster m, boolean updateServer) {
		super.addMonster(m,updateServer);
		
		// The baby-bundle animator is created once and added to the animation layer again for each
		// monster; removeMonster takes it off.
		if(babyBundleAnimator == null){
			
	        babyBundleAnimator = new AtlasAnimator("roomanimator", RoomAnimation.getAnimation("nursery"));
		}
		if(babyBundleAnimator != null) {
		    animations.addActor(babyBundleAnimator);
		}
		// The loading timer starts at the monster's placement time and lasts its incubation time,
		// which is what incubationInProgress and the notification delay read.
		setLoadingTime(m.roomPlacementTime, m.marketObj.incubationTime.intValue());
		// Schedule a notification for when the monster is finished nursing/breeding.
		scheduleFinishedIncubatingNotification(m);
	}
	
	
	@Override
	public void setLoadingTime(long startTime, long totalTime) {
		super.setLoadingTime(startTime, totalTime);
		
	}

	private void scheduleFinishedIncubatingNotification(Monster m) {
		GameplayNotification gamePlayNotification;
		// Mythic monsters use the bred event and others the finished-nursing event;
		// cancelNurseryFinishedIncubatingNotification makes the same choice so it can find the
		// matching notification.
		if(m.marketObj.monsterType.equals(MonsterType.MYTHIC)) {
			gamePlayNotification = GameplayNotification.getGameplayNotificationForEvent(GameplayNotification.Event.MYTHIC_MONSTER_BRED);
		} else {
			gamePlayNotification = GameplayNotification.getGameplayNotificationForEvent(GameplayNotification.Event.MONSTER_FINISHED_NURSING);
		}
						
        
        // Time left in milliseconds, for example 60000 + 1000000 - 1030000 = 30000. A notification
        // is scheduled only when time remains.
        long delay = loadingTime + m.roomPlacementTime
        		- GameStage.getServerTimeInMillis();
        if (delay > 0) {
            Game.getNotificationManager()
                    .scheduleGameplayNotification(gamePlayNotification.title,
                            gamePlayNotification.message, delay, this.getId());
        }
        
        
	}

	@Override
	public void stopLoading() {
		cancelNurseryFinishedIncubatingNotification();
		super.stopLoading();
		
	}
	
	private void cancelNurseryFinishedIncubatingNotification() {

		// Cancels only when the nursery is past its first state and holds a monster, the same
		// monster whose notification addMonster scheduled.
		if (!state.name.equals(marketObj.getFirstState().name) && !this.monsters.isEmpty()) {
			Monster m = this.monsters.get(0);
			// cancel the notification for finished nursing/breeding.
			GameplayNotification gamePlayNotification;
			if(m.marketObj.monsterType.equals(MonsterType.MYTHIC)) {
				gamePlayNotification = GameplayNotification.getGameplayNotificationForEvent(GameplayNotification.Event.MYTHIC_MONSTER_BRED);
			} else {
				gamePlayNotification = GameplayNotification.getGameplayNotificationForEvent(GameplayNotification.Event.MONSTER_FINISHED_NURSING);
			}
			
			Game.getNotificationManager()
					.cancelGameplayNotification(gamePlayNotification.title,
							gamePlayNotification.message, this.getId());
		}
	}

	@Override
	protected boolean allowChangeStateOnAdd() {
		return false;
	}
	
	@Override
	public boolean toAddtoMonsterList() {
		return false;
	}
	
	/**
	 * Removes the monster only if this nursery holds it, then takes off the bundle animation and
	 * stops the float image.
	 */
	@Override
	public void removeMonster(Monster monster) {

		if (monsters.contains(monster)) { 
			monsters.remove(monster);
			if(babyBundleAnimator != null) {
			    animations.removeActor(babyBundleAnimator);
			}
			
			stopFloatAnimation(false);
		}	
	}
	
	@Override
	protected void addAnimation(Monster m) {
		
	}
	
	
	/**
	 * Re-adds the nursery to nurseriesGroup, placing it last among the nurseries.
	 */
	@Override
	public void unhighlight() {
		this.remove();
		GameStage.nurseriesGroup.addActor(this);
	}
	
	@Override
	protected void manageAnimations() {
		
	}
	
	/**
	 * Strips the "nursery_" prefix, so "nursery_12" becomes "12"; this id also keys the scheduled
	 * notifications.
	 */
	@Override
	public String getId() {
		return id.replaceAll("nursery_", "");
	}

	@Override
	public void notifyLoadingFinishQuest() {
		// A full nursery reports the speed-up as incubation of its monster's asset; otherwise it
		// reports the speed-up as construction of the nursery itself.
		if(!hasCapacity()) {
			Monster currMonster = monsters.get(0);
			Asset currAsset = currMonster.marketObj.asset;
			QuestTask.notifyAction(ActivityTaskType.SPEED_UP, currAsset, Activity.findActivity(Config.ActivityName.INCUBATION));
		} else {
			QuestTask.notifyAction(ActivityTaskType.SPEED_UP, ((RoomItem)marketObj).asset, Activity.findActivity(Config.ActivityName.CONSTRUCTION));
		}
	}
	
	/**
	 * Sets the room's texture instead of adding a room animation.
	 */
	@Override
	protected void addRoomAnimation() {
		setTextureAsset(this.getTextureAsset());
	}
}
