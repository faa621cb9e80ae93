/*
 * Runs a room where a monster competes in a randomly chosen game event. startCompeting moves a
 * monster in from its home room, applies the event as the room's state, charges silver and starts
 * a timer of the event's maturityPeriod. When the timer ends, startHarvestAnimation shows a
 * floating icon and sets toHarvest, so the next tap calls harvest. harvest draws a prize from the
 * probability row for the monster's participation points, sends the monster back, resets the state
 * and picks the next event. The list of event states is static, shared by every game room and
 * loaded once from the asset-state table.
 */
package com.draviria.monstercastle.actors;

import com.badlogic.gdx.Gdx;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.draviria.backend.ServerAction;
import com.draviria.general.TextureAssetImage;
import com.draviria.monstercastle.assets.GameAssetManager;
import com.draviria.monstercastle.backend.ServerApi;
import com.draviria.monstercastle.backend.Utility;
import com.draviria.monstercastle.db.Activity;
import com.draviria.monstercastle.db.AssetHelper;
import com.draviria.monstercastle.db.AssetState;
import com.draviria.monstercastle.db.DbObjectCache;
import com.draviria.monstercastle.db.GameRoomEvent;
import com.draviria.monstercastle.db.GameRoomProbability;
import com.draviria.monstercastle.db.GameroomPrize;
import com.draviria.monstercastle.db.MonsterAnimation;
import com.draviria.monstercastle.db.PrizeType;
import com.draviria.monstercastle.db.market.LabItem;
import com.draviria.monstercastle.db.market.MonsterItem;
import com.draviria.monstercastle.db.quests.ActivityTaskType;
import com.draviria.monstercastle.db.quests.QuestTask;
import com.draviria.monstercastle.db.quests.WidgetActivity;
import com.draviria.monstercastle.db.user.ResourceType;
import com.draviria.monstercastle.db.user.UserResource;
import com.draviria.monstercastle.stage.GameStage;
import com.draviria.monstercastle.stage.UiStage;
import com.draviria.monstercastle.ui.GameRoomMenu;
import com.draviria.monstercastle.ui.PrizeWonPopup;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GameRoom extends Lab {
	private static final String HARVEST_ICON = "iconsportsclub.png";
	private AssetState event;
	/**
	 * Shared cache that getGameEventStates fills; getGameEvent takes the current state out and
	 * adds it back at the end, so the list order changes between calls.
	 */
	public static List<AssetState>  events = new ArrayList<AssetState>();
	public GameRoom(String id, LabItem item, int xpos, int ypos) {
		this(id, item, null, xpos, ypos, GameStage.getServerTimeInMillis());
	}

	public GameRoom(String id, LabItem item, AssetState state, int xpos, int ypos, long creationTime) {
		super(id, item, state, xpos, ypos, creationTime);
	}

	@Override
	public void tap(int count) {
		if (GameStage.isActiveMode()) {
			if (!isLoaded()) {
				if (loadingTime > 0) {
					GameStage.selectedRoom = this;
					UiStage.showFinishTimePopup(this, state, getFinalTimeForLoading());
					return;
				} else {
					completeConstruction();
				}
			} else if (loadingTime > 0) {
				GameStage.selectedRoom = this;
				UiStage.showFinishTimePopup(this, state, getFinalTimeForLoading());
			} else if (toHarvest) {
				harvest();
              
			} else {
				GameRoomMenu.getInstance(UiStage.uiStage,this);
			}
		}
	}

	public void setGameEvent() {
		setState(getGameEvent());
		ServerApi.takeAction(ServerAction.CHANGE_ASSET_STATE, this,
				UserResource.getDiffResources());
	}

	/**
	 * The chosen event stays cached in event until harvest clears it, so repeated calls return the
	 * same state; with no states left after removing the current one, nextInt(0) throws
	 * IllegalArgumentException.
	 */
	public AssetState getGameEvent() {
		if (event == null) {
			List<AssetState> events = getGameEventStates();
			// The current state is left out of the draw, so the same event is not picked twice in
			// a row, then restored.
			boolean removed = events.remove(state);
			// nextInt(size) can return any index, so every remaining state can be chosen.
			this.event = events
					.get(MonsterAnimation.random.nextInt(events.size()));
			if (removed) {
				events.add(state);
			}
		}
		return this.event;
	}

	

	@Override
	protected void startHarvestAnimation() {
		// With no monsters the Lab's default harvest animation runs; otherwise the sports icon is
		// swapped into an existing TextureAssetImage or a new image is built.
		if (monsters.size() == 0) {
			super.startHarvestAnimation();
		} else {
			GameAssetManager.TextureAsset tAsset =GameAssetManager.TextureAsset.getTextureAsset(HARVEST_ICON, true);
			if (floatImage != null && floatImage instanceof TextureAssetImage) {

				if (floatImage instanceof TextureAssetImage) {
					((TextureAssetImage) floatImage).setTextureAsset(tAsset);
				}
			} else {
				floatImage = new TextureAssetImage(tAsset);
				floatImage.pack();
			}

			startFloatAnimation();
			toHarvest = true;
		}
	}

	/**
	 * Queries again on any call that finds the list empty; on SQLException the trace is printed
	 * and the list returned is unchanged.
	 */
	private static List<AssetState> getGameEventStates() {
		if(events.isEmpty()){
		Dao<AssetState, Integer> assetStateDao = AssetHelper.getAssetStateDao();
		QueryBuilder<AssetState, Integer> queryBuilder = assetStateDao
				.queryBuilder();
		Where<AssetState, Integer> where = queryBuilder.where();
		try {
			where.ne("name", "construction");
			where.and();
			where.ne("name", "finished");
			where.and();
			where.eq("asset_id", "gameroom");
			events = queryBuilder.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		}
		return events;
	}

	@Override
	public void harvest() {

		stopFloatAnimation(false);
		
		Class<GameRoomProbability> cls = GameRoomProbability.class;
		// Only the first monster takes part; harvest assumes the list has one.
		Monster m = monsters.get(0);
		int eventParticipatePoints = m.getEventParticipatePoints(state.name);
		GameRoomProbability instance = DbObjectCache.getInstance(cls,
				eventParticipatePoints);
		// No probability row for these points: the monster goes home with no prize and the room is
		// reset.
		if(instance == null){
			removeMonster(m);
			m.room.getMonsterFromLab(m);
			ServerApi.takeAction(ServerAction.GAMEEVENT_END, m,
					UserResource.getDiffResources());
			setState(marketObj.getLastState());
			ServerApi.takeAction(ServerAction.CHANGE_ASSET_STATE, this,
					UserResource.getDiffResources());
			toHarvest = false;
		    event = null;
		}else{
		// number is 0..99 and both thresholds are inclusive and cumulative; with prize1Prob 10 and
		// prize2Prob 40, 7 gives FIRST, 25 gives SECOND and 80 gives THIRD.
		int number = MonsterAnimation.random.nextInt(100);
		PrizeType prize = PrizeType.THIRD;
		if (number <= instance.prize1Prob) {
			prize = PrizeType.FIRST;
		} else if (number <= instance.prize2Prob) {
			prize = PrizeType.SECOND;
		}
		removeMonster(m);
		m.room.getMonsterFromLab(m);

		GameRoomEvent.giveRewards(state.name, prize);

		// Set before GAMEEVENT_END is sent with m.
		m.prizeType = prize.toString();
		m.eventName = state.name;
		ServerApi.takeAction(ServerAction.GAMEEVENT_END, m,
				UserResource.getDiffResources());
		PrizeWonPopup.getInstance(state.name,prize,this);
		
        GameroomPrize prizeObject = new GameroomPrize(prize.toString(), state.name,((MonsterItem)m.marketObj).id, m.level,Utility.getDateAsString());
        prizeObject.savePrize(prizeObject);
		QuestTask.notifyAction(ActivityTaskType.ASSET_ACTIVITY,
		AssetHelper.getAsset("gameroom"), Activity.findActivity(prize
		.getActivityName()));
		QuestTask.notifyAction(ActivityTaskType.PROPERTY_ACTIVITY, "gameroom-"+state.name,
		prize.getActivityName().toString().toLowerCase(Locale.ENGLISH));
		QuestTask.notifyAction(ActivityTaskType.PROPERTY_ACTIVITY, "gameroom",
		prize.getActivityName().toString().toLowerCase(Locale.ENGLISH));
		setState(marketObj.getLastState());
		ServerApi.takeAction(ServerAction.CHANGE_ASSET_STATE, this,
				UserResource.getDiffResources());
		event = null;
		toHarvest = false;
        // state is now the last state, so the draw leaves that state out.
        getGameEvent(); //this will prefetch a new event 
		}
	}

	/**
	 * Removes every "gameroom_" occurrence, so "gameroom_12" becomes "12".
	 */
	public String getId() {
		String trimString = "gameroom";
		return id.replaceAll(trimString+ "_", "");
	}

	@Override
	protected boolean allowChangeStateOnAdd() {
		return false;
	}
	@Override
	protected void manageAnimations(){
		for (int i = 0; i < monsters.size(); i++) {
				changeAnimation(monsters.get(i));
		}
	}
	@Override
	public boolean toAddtoMonsterList() {
		return false;
	}
	@Override
	public void removeMonster(Monster m) {
		// gameRoom is cleared even when the monster is not in this room's list.
		m.gameRoom = null;
		if (monsters.contains(m)) {
			removeAnimator(m.id);
			monsters.remove(m);
		}
	}
	
   public GameAssetManager.TextureAsset getTextureAsset(){
	   //Any state other than the first one shows the last state's texture
	   return !marketObj.getFirstStateName().equals(state.name) ? marketObj.getTextureAsset(marketObj.getLastState()) :marketObj.getTextureAsset(state); 
   }

   public void addMonster(Monster monster) {
       // A full room only logs, and the caller is not told the monster was refused.
       if(!hasCapacity()){
    	   Gdx.app.log(TAG, "can't add no more");
    	   return;
       }
       monsters.add(monster);
       monster.gameRoom = this;
       monster.roomPlacementTime = GameStage.getServerTimeInMillis();
       addAnimation(monster);
       if(monster.room != null) {
           monster.room.onRoomGenerationRateChange();
       }
   }
   
   /**
    * The timer values are always stored, but the animation changes only when a monster is inside:
    * a loading animation while time remains, stopLoading once it has passed.
    */
   @Override
	public void setLoadingTime(long startTime, long loadingTime) {
		loadingStartTime = startTime;
		this.loadingTime = loadingTime;
		if (monsters.size() != 0) {
			if (!loadingTimeFinished()) {
				addLoadingAnimation();
			} else {
				stopLoading();
			}
		}
	}

	public void startCompeting(Monster selectedMonster,int silverCost) {
		selectedMonster.room.sendMonsterToGameRoom(selectedMonster);
		// The event is applied before the monster is added, and the silver is taken before
		// GAMEEVENT_PARTICIPATE reads getDiffResources.
		setGameEvent();
		addMonster(selectedMonster);
		UserResource.consume(ResourceType.SILVER, silverCost);
		// maturityPeriod is in seconds; 300 gives a 300000 ms timer.
		setLoadingTime(GameStage.getServerTimeInMillis(), getGameEvent().maturityPeriod * 1000);
		ServerApi.takeAction(ServerAction.GAMEEVENT_PARTICIPATE, selectedMonster,
		UserResource.getDiffResources());
		QuestTask.notifyAction(ActivityTaskType.WIDGET_ACTIVITY, "gameroom",
		WidgetActivity.CLICK);
		QuestTask.notifyAction(ActivityTaskType.ASSET_STATE, AssetHelper.getAsset("gameroom"), state);		
		
	}
}
