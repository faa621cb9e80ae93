/*
 * Models one player-owned monster: its level and age stage, crystal feeding, silver generation,
 * room placement and menu animations. The current AssetState drives most values. setAssetState
 * derives level, generation rate and crystal costs from it, then informs the room, quests and the
 * server. feed() collects crystals until the level-up threshold is reached, then advances the
 * state, may grant love potions and refreshes room animations at the teen and adult boundaries.
 * Rooms are found as GameStage actors by id, and a new finished room is created when the target
 * one is full.
 */
package com.draviria.monstercastle.actors;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Logger;
import com.draviria.backend.GameResponse;
import com.draviria.backend.GameServerNotifier;
import com.draviria.backend.ServerAction;
import com.draviria.general.Config;
import com.draviria.general.GamePreference;
import com.draviria.general.GameSound;
import com.draviria.monstercastle.assets.AtlasAnimationAsset;
import com.draviria.monstercastle.backend.ServerApi;
import com.draviria.monstercastle.db.Activity;
import com.draviria.monstercastle.db.Asset;
import com.draviria.monstercastle.db.AssetCategory;
import com.draviria.monstercastle.db.AssetState;
import com.draviria.monstercastle.db.DbObjectCache;
import com.draviria.monstercastle.db.GameParameter;
import com.draviria.monstercastle.db.LpCost;
import com.draviria.monstercastle.db.LpProbability;
import com.draviria.monstercastle.db.MonsterAnimation;
import com.draviria.monstercastle.db.UserAsset;
import com.draviria.monstercastle.db.market.MonsterItem;
import com.draviria.monstercastle.db.market.RoomItem;
import com.draviria.monstercastle.db.quests.ActivityTaskType;
import com.draviria.monstercastle.db.quests.PropertyActivityTask;
import com.draviria.monstercastle.db.quests.PropertyStateTask;
import com.draviria.monstercastle.db.quests.QuestTask;
import com.draviria.monstercastle.db.quests.ResourceActivityTaskType;
import com.draviria.monstercastle.db.user.ResourceType;
import com.draviria.monstercastle.db.user.UserResource;
import com.draviria.monstercastle.gamecircle.GameAchievement;
import com.draviria.monstercastle.inventory.InventoryItem;
import com.draviria.monstercastle.inventory.InventoryRoom;
import com.draviria.monstercastle.stage.GameStage;
import com.draviria.monstercastle.stage.UiStage;
import com.draviria.monstercastle.ui.InConstructionPopup;
import com.draviria.monstercastle.ui.MonsterLog;
import com.draviria.monstercastle.ui.Popup;
import com.draviria.monstercastle.ui.SellConfirmMenu;
import com.draviria.monstercastle.user.User;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements InventoryItem so the vault can list, park and move it; compareTo orders monsters by
 * level alone.
 */
public class Monster implements GameServerNotifier, InventoryItem, Comparable<Monster>
{
	/**
	 * getActualMonsterAge and isFeedable use the literal 15, so changing this constant alone does
	 * not move those limits.
	 */
	public static final int MAX_LEVEL = 15;
	
	private static final Object SIX = null;

	public static final String SEEN_MONSTERS = "seenMonsters";
	
	private static final String FIVE = "5";
	private static final String TEN = "10";

	private static final String CLASS_NAME = "MONSTER";

	/**
	 * Shared by every Monster; counts the non-standing animations that getCurrentAnimation has
	 * handed out, and once it reaches 10 only standing animations are assigned.
	 */
	public static int totalAnimationCount = 0;
	
	public static Logger logger = new Logger(Monster.class.getName());
	
	public RomanceRoom romanceRoom;
	public Babynator babynator;
	public GameRoom gameRoom;

	public String romanceRoomId;
	public String babynatorId;
	public String gameRoomId;

	public String id;
	public String roomId;
	public boolean isBabynated = false;
	public boolean gotSpecialMonster = false;
	public Room room;
	public AssetState state;

	public String parents = "";
	public String parentNames = "";
	public String parentLevels = "";
	public long breedingTime = 0;
	public long babynatingTime = 10;
	public long startHatchTime = 0;

	public String fromRomanceRoom = null;
	public String collectorEditionRank;

	public long roomPlacementTime = 0;

	/**
	 * Set from the state name in setAssetState: 1–5 is baby, 6–10 teen, 11–15 adult, and above 15
	 * gives no age.
	 */
	public int level = 0;
	public int baseGenerationRate = 300;
	public int generationRate = 0;

	/**
	 * The state's crystal cost times the feed multiplier; isLevellingUp and isGrowing add it to
	 * crystalsFed to look one feed ahead.
	 */
	public int	crystalsRequired = 4;
	/**
	 * crystalsFed is progress toward levelupCrystalsRequired and keeps any surplus after a
	 * level-up; crystalsTotalFed only grows and feeds into getResaleValue.
	 */
	public int crystalsFed = 0;
	public int crystalsTotalFed = 0;

	public int		levelupCrystalsRequired = 10;

	public MonsterAge currentBabynatedAge;
	public MonsterAge futureBabynatedAge;

	public MonsterAnimation standingAnimation;
	public MonsterAnimation celebratingAnimation;

	public MonsterAnimation currentAnimation;

	public String eventName;

	public String source;

	public String prizeType;

	/**
	 * Forwarded to Room.addMonster by setRoom(Room); createAndAddToRoom sets it whenever it builds
	 * a room.
	 */
	public boolean updateServerForIncorrectData = false;

	public long elapsedTime = 0;

	public MonsterItem marketObj;
	public Monster(MonsterItem mItem)
	{
		this(mItem,0,0,null,0);
	}

	/**
	 * A null state starts the monster at the market item's first state; affectQuest is false, so
	 * construction sends nothing to quests or the server.
	 */
	public Monster(MonsterItem mItem,int crystalsFed,int crystalsTotalFed,AssetState state,long stateStartTime)
	{
		this.marketObj = mItem;
		this.crystalsFed	= crystalsFed;
		this.crystalsTotalFed = crystalsTotalFed;
		this.roomPlacementTime = stateStartTime;
		setAssetState(state==null?this.marketObj.getFirstState():state,false);
	}

	public MonsterAnimation getCurrentAnimation()
	{
		return getCurrentAnimation(false);
	}

	/**
	 * Picks a new animation unless a popup is open. Non-standing animations
	 * are counted and only shown while fewer than 10 have been shown in total.
	 * 
	 * @param forceChange pick a new animation even if a popup is open
	 * @return the current animation
	 */
	public MonsterAnimation getCurrentAnimation(boolean forceChange)
	{
		getMonsterAge();
		// While a popup is open, the existing animation is kept unless none exists yet or a change
		// is forced.
		if (this.currentAnimation == null || 
				forceChange || !UiStage.isPopupOpened())
		{
			MonsterAnimation animation = MonsterAnimation.getAnimation(this);
			boolean isStandingAnim = animation.isStandingAnimation();
			// Non-standing animations are capped by the shared counter; standing ones are always
			// accepted.
			if (isStandingAnim || 
					totalAnimationCount < 10)
			{
				this.currentAnimation = animation;
				if (!isStandingAnim)
				{
					++totalAnimationCount;
				}
			}
			else if (this.currentAnimation == null)
			{
				this.currentAnimation = marketObj.getStandingAnimation(getMonsterAge());
			}
		}
		return this.currentAnimation;
	}

	public boolean isBabynated()
	{
		return this.isBabynated;
	}
	public MonsterAge getMonsterAge()
	{
		// A babynated age overrides the level-based one.
		return currentBabynatedAge!=null?currentBabynatedAge:getActualMonsterAge();
	}

	public MonsterAge getActualMonsterAge()
	{
		// Examples: level 0 or 5 gives BABY, 6 gives TEEN, 15 gives ADULT, and 16 gives null.
		return level <=5?MonsterAge.BABY:level<=10?MonsterAge.TEEN:level<=15? MonsterAge.ADULT : null;
	}
	
	public boolean isBreedable()
	{
		// Needs level 6 or more, no lab or vault placement, a non-mythic type and an asset that is
		// not a collector edition.
		return this.level >= 6 && !inLab()
		 && !marketObj.monsterType.equals(MonsterType.MYTHIC)
		 && !marketObj.asset.isCollectorEdition();
	}
	
	public boolean isBabynatable()
	{
		return level >= GameParameter.getBabynateLevel() && !inLab();
	}
	private void setAssetState(AssetState state)
	{
		setAssetState(state,true);
	}
	/**
	 * affectQuest false applies the state silently; true also notifies quests and sends
	 * CHANGE_ASSET_STATE with the resource diff.
	 */
	private void setAssetState(AssetState state,boolean affectQuest)
	{
		if (state != null)
		{
			// Receives the old state before it is overwritten, so both old and new states are
			// passed.
			GameStage.gameStage.checkAndAddToState(this.state,state,this);
			this.state = state;
			// In the incubation (first) state, level, generation rate and crystal costs are left
			// unchanged.
			if (!isInIncubationState())
			{
				if (room!=null)
				{
					room.onMonsterGenerationRateChange(this);
				}
				if (state.getReward(ResourceType.SILVER) != null)
				{
					// Example: a silver reward of 10 with a multiplier of 2 gives a base rate of
					// 20; without a silver reward, the previous base is kept.
					baseGenerationRate = (int)(state.getReward(ResourceType.SILVER).quantity * GameParameter.getSilverGenerationMultiplier());
				}
				generationRate = baseGenerationRate; // until the next recalculation happens
				if (room!=null)
				{
					// changes the room generation rate based on this monsters change.
					room.onRoomGenerationRateChange();
				}

				if (state.getCost(ResourceType.CRYSTAL) != null)
				{
					crystalsRequired = (int)(state.getCost(ResourceType.CRYSTAL).quantity * GameParameter.getCrystalFeedMultiplier());
				}
				// Every state name past incubation must parse as an integer, or parseInt throws;
				// state "7" gives level 7.
				level = Integer.parseInt(state.name);
				// Runs after level is set so getMonsterAge reflects the new level.
				updateMonsterMenuAnimations();
				if (state.getSpeedupCost(ResourceType.CRYSTAL) != null)
				{
					levelupCrystalsRequired = (int)(state.getSpeedupCost(ResourceType.CRYSTAL).quantity * GameParameter.getCrystalFeedMultiplier());
				}
			}
			if (affectQuest)
			{
				notifyQuestTask();
				ServerApi.takeAction(ServerAction.CHANGE_ASSET_STATE,this, UserResource.getDiffResources());
			}
		}
	}

	private void notifyQuestTask()
	{
		QuestTask.notifyAction(ActivityTaskType.ASSET_STATE, marketObj.asset, state);
		AssetCategory category = marketObj.asset.assetCategory;
		String stateName = state.name;
		QuestTask.notifyAction(ActivityTaskType.CATEGORY_STATE, category, stateName);
		PropertyStateTask.notifyQuestTask(marketObj, stateName);
	}
	
	public void updateGenerationRate()
	{
		updateGenerationRate(true);
	}
	
	/**
	 * Here the rate is base times the current popularity multiplier, e.g. base 300 at 1.5 gives
	 * 450; setAssetState instead resets it to the plain base.
	 */
	public void updateGenerationRate(boolean updateServer)
	{
		if (this.room!=null)
		{
			this.room.onMonsterGenerationRateChange(this,updateServer);
		}
		float popularityMultiplier = UserResource.getCurrentPopularityType().getPopularityMultiplier();
		this.generationRate = (int) (this.baseGenerationRate * popularityMultiplier);

		// changes the room generation rate based on this monsters change.
		if (this.room!=null)
		{
			this.room.onRoomGenerationRateChange();
		}
	}

	
	/**
	 * Reloads when babynated, at levels 6 and 11 (the first teen and adult levels), or when either
	 * animation is still unset.
	 */
	private void updateMonsterMenuAnimations()
	{
		// set the monster menu animations.
		if ( isBabynated || 
				level == 6 || 
				level == 11 || 
				standingAnimation == null || 
				celebratingAnimation == null)
		{
			this.standingAnimation = marketObj.getStandingAnimation(getMonsterAge());
			this.celebratingAnimation = marketObj.getCelebrationAnimation(getMonsterAge());
		}
	}

	
	public void updateBabynatedMonsterMenuAnimations()
	{
		// set the monster menu animations.
		updateMonsterMenuAnimations();
	}




	public String getMonsterMenuImagePath()
	{
		return marketObj.getMonsterMenuImagePath(getMonsterAge());
	}

	/**
	 * Finds the room actor for the id and puts the monster in it,
	 * creating a new room if that one is full.
	 * 
	 * @param roomId
	 */
	public void setRoom(String roomId)
	{
		// Looks up the actor by raw id, then with the inventoryroom_ prefix, then, only while
		// incubating, with the nursery_ and goldnursery_ prefixes.
		Actor actor =GameStage.gameStage.findActor(roomId);
		if(actor == null){
			actor = GameStage.gameStage.findActor("inventoryroom_"+roomId);
		if (actor == null && isInIncubationState())
		{
			actor = GameStage.gameStage.findActor("nursery_"+roomId);
			if (actor == null)
			{
				actor = GameStage.gameStage.findActor("goldnursery_"+roomId);
			}
		}
		if(actor ==null){
			room=(Room)actor;
		}
		}
		Gdx.app.log(CLASS_NAME,"got actor as"+actor+"with roomId"+roomId);
		if (actor instanceof Room)
		{
			Room room = (Room) actor;
			// A full room makes a new room under the next asset id; no room is created while
			// visiting a neighbour.
			if (!room.hasCapacity())
			{
				long assetId = UserAsset.getNextAssetId();
				if(!Config.VISITING_NEIGHBOR){
					room = createAndAddToRoom(assetId, 1);
				}
				
				if (room != null)
				{
					this.roomId = ""+assetId;
				}
			}
			if(room != null){
				setRoom(room);
			}
		}

	}
	public void setRoom(Room room)
	{
		// Leaves the previous room without a server update before joining the new one.
		if(this.room != null){
			this.room.removeMonster(this, false);
		}
		room.addMonster(this,updateServerForIncorrectData );		
	}

	public AtlasAnimationAsset getMonsterMenuAnimationAsset()
	{
		return marketObj.getStandingAnimation(getMonsterAge()).getMonsterAnimationAsset();
	}
	public AtlasAnimationAsset getMonsterMenuCelebrationAsset()
	{
		return marketObj.getCelebrationAnimation(getMonsterAge()).getMonsterAnimationAsset();
	}
	public void feed(int amountButtonUsed)
	{
		// Crystals are consumed and counted before the server call, so the diff sent includes this
		// feed.
		UserResource.consume(ResourceType.CRYSTAL, amountButtonUsed);
		crystalsFed += amountButtonUsed;
		crystalsTotalFed += amountButtonUsed;

		ServerApi.takeAction(ServerAction.FEED_MONSTER,this, UserResource.getDiffResources());

		// Example: threshold 10, fed 8, feeding 5 gives 13, so 3 carries over and the state
		// advances once; only one level is gained per call even if the surplus is larger.
		if (crystalsFed >= this.levelupCrystalsRequired)
		{
			// change to next state
			crystalsFed -= this.levelupCrystalsRequired;
			AssetState nextState = this.state.getNextAssetState();
			// growing from baby to teen or from teen to adult
			if(this.state.name.equals(FIVE)){
				MonsterLog.updateMonstersMap(marketObj, MonsterAge.BABY, -1);
				MonsterLog.updateMonstersMap(marketObj, MonsterAge.TEEN, 1);
			}
			if(this.state.name.equals(TEN)){
				MonsterLog.updateMonstersMap(marketObj, MonsterAge.TEEN, -1);
				MonsterLog.updateMonstersMap(marketObj, MonsterAge.ADULT, 1);
			}
			if (nextState != null)
			{			
				setAssetState(nextState);
			}

			// calculate luv potions depending on current level and add it
			Integer loveBonus = LpProbability.getLpBonus(level);
			if (loveBonus > 0)
			{
				UiStage.showLovePotionPopup(loveBonus);
				GameAchievement.notify(ResourceType.LP, ResourceActivityTaskType.EARN, loveBonus);
				UserResource.add(ResourceType.LP, loveBonus);

				// A second FEED_MONSTER call reports the love potions just added.
				ServerApi.takeAction(ServerAction.FEED_MONSTER,this, UserResource.getDiffResources());
			}

			// Only acts at levels 6 and 11, where the age sprite changes.
			changeAnimation();
		}

		// Quest update
		AssetCategory category = marketObj.asset.assetCategory;
		Activity feeding = Activity.findActivity(Config.ActivityName.FEED);
		QuestTask.notifyAction(ActivityTaskType.ASSET_ACTIVITY, marketObj.asset, feeding);
		QuestTask.notifyAction(ActivityTaskType.CATEGORY_ACTIVITY, category, feeding);
		PropertyActivityTask.notifyQuestTask(marketObj, feeding.getAction());
	}

	public boolean isLevellingUp(){
		// Checks whether one more feed of crystalsRequired reaches the threshold; e.g. fed 7,
		// required 4, threshold 10 gives true.
		return (crystalsRequired + crystalsFed) >= levelupCrystalsRequired;
	}
	public boolean isGrowing()
	{
		// True only when that next feed would also cross an age boundary, from level 5 or 10.
		return (crystalsRequired + crystalsFed) >= levelupCrystalsRequired &&
				(level == 5 || level == 10);
	}
	private void changeAnimation()
	{
		if ((level == 6 || level == 11) && room!=null)
		{
			this.room.changeAnimation(this,true);
			this.room.updateAnimationOrder();
		}

	}
	public float getPecentageFed(){
		// Fraction of the current level filled, e.g. 3 of 10 gives 0.3.
		return crystalsFed/(float)levelupCrystalsRequired;
	}

	public boolean isFeedable()
	{
		return level < 15;
	}

	public void changeState()
	{
		setAssetState(this.state.getNextAssetState());
	}
	public boolean isInIncubationState()
	{
		// Incubation means the state name equals the market item's first state name.
		return this.marketObj.getFirstStateName().equals(state.name);
	}
	@Override
	public void onGameServerRequestFailure()
	{

	}

	@Override
	public int compareTo(Monster monster)
	{
		// Ascending by level; equal levels give 0.
		int flag = 0;
		if(this.level < monster.level)
		{
			flag = -1;
		}
		else if(this.level != monster.level){
			if(this.level > monster.level){
				flag = 1;
			}
		}
		return flag;
	}

	public static void monsterSound(Monster monster){
		
		// "F" picks the female sound, and anything else the male one; with no age (level above 15)
		// nothing plays.
		if(monster.getMonsterAge().equals(MonsterAge.BABY)){
			if(monster.marketObj.getMonstersGender().equals("F")){
				GameSound.getSound("GIRL_BABY").playSound();
			}else{
				GameSound.getSound("BOY_BABY").playSound();
			}
		}else if(monster.getMonsterAge().equals(MonsterAge.TEEN)){
			if(monster.marketObj.getMonstersGender().equals("F")){
				GameSound.getSound("GIRL_TEEN").playSound();
			}else{
				GameSound.getSound("BOY_TEEN").playSound();
			}
		}else if(monster.getMonsterAge().equals(MonsterAge.ADULT)){
			if(monster.marketObj.getMonstersGender().equals("F")){
				GameSound.getSound("GIRL_ADULT").playSound();
			}else{
				GameSound.getSound("BOY_ADULT").playSound();
			}
		}
		
	}
	
	@Override
	public String toString()
	{
		return id;

	}

	@Override
	public void onGameServerResponse(GameResponse response)
	{
		if(response != null){
			// After a PURCHASE response, drops the preference entry keyed by fromRomanceRoom, if
			// it is set and non-empty.
			if(ServerAction.PURCHASE.equals(response.action) && fromRomanceRoom !=null && !fromRomanceRoom.equals("")){
				GamePreference preferences = GamePreference.getPreferences();
				preferences.remove(fromRomanceRoom);
			}
		}
		
	}

	@Override
	public String updateUserAssetIdInUrl(String url){
		return url;
	}

	public boolean isAlreadySeen(){
		boolean seen = false;
		User user = User.getUser();
		if(user != null){
			String seenStr = user.getSeenMonsters();
			// Substring containment on the stored seen-monsters string; false when there is no
			// user.
			seen = seenStr.contains(marketObj.id);
		}
		return seen;
	}

	/**
	 * This function calculates the resale value of monster.
	 */
	public int getResaleValue(){
		float sellCostFrac = 0.5f;
		float sellCrystalsFrac = 0.5f;
		// Both fractions default to 0.5; a parse failure keeps any value already read, so the
		// first can be updated while the second stays at 0.5.
		try{
			sellCostFrac = Float.parseFloat(GameParameter.getParameterValue("sell_monster_cost_fraction"));
			sellCrystalsFrac = Float.parseFloat(GameParameter.getParameterValue("sell_monster_crystals_fraction"));			
		}
		catch(Exception e){
			e.printStackTrace();
		}
		
		int storeCost = marketObj.quantity;
		switch(marketObj.type){
			case GOLD:
				storeCost= marketObj.breedingCostSilver;
				break;
		}
		// Example: cost 1000 and 40 crystals fed at both fractions 0.5 gives 500 + 20 = 520; GOLD
		// items use breedingCostSilver as the cost.
		return (int) (sellCostFrac * storeCost + sellCrystalsFrac * crystalsTotalFed);
	}

	public void setSource(String source)
	{
		this.source = source;
	}

	public int getLpCost()
	{
		// Zero unless the asset is LP-breedable; otherwise the cost comes from the current level.
		return marketObj.asset.isLPBreedable()?LpCost.getLpCost(level):0;
	}

	// season quest stuff.
	public int getEventParticipatePoints(String eventName)
	{
		int eventParticipationPoints = this.level;
		// Strength is checked first, so a mythic monster with a matching strength still gets +5;
		// e.g. level 8 with a strength gives 13, and with a weakness gives 3.
		if (this.marketObj.getAllStrengths().contains(eventName))
		{
			eventParticipationPoints += 5;
		}
		else if (this.marketObj.getAllWeakness().contains(eventName) ||
				MonsterType.MYTHIC.equals(this.marketObj.monsterType))
		{
			eventParticipationPoints -= 5;
		}
		return eventParticipationPoints;
	}

	public boolean inLab()
	{
		// Counts the vault as a lab placement as well as the game room, romance room and
		// babynator.
		return gameRoom != null || romanceRoom != null || babynator != null || inVault();
	}

	public boolean inVault(){
		return room.id.contains("inventoryroom");
	}
	public boolean isInRomanceRoom()
	{
		return this.romanceRoom != null;
	}
	public boolean isInBabynator()
	{
		return this.babynator != null;
	}

	public boolean isInGameRoom()
	{
		return gameRoom != null;
	}

	public Room createAndAddToRoom(long assetId, int numberOfMonsters)
	{
		Room room = null;
		// If an actor already exists with this id, nothing is created and null is returned.
		Actor actor = GameStage.gameStage.findActor(assetId+"");
		if (actor == null)
		{
			// Takes the first qualifying room, in listed order, whose capacity fits
			// numberOfMonsters; with none, null is returned.
			String[] roomList = marketObj.getQualifyingRooms();						
			RoomItem mRoomItem = null;
			// Find room where more monsters can be accommodated.
			for (String assetKey : roomList)
			{

				Asset object = DbObjectCache.getInstance(Asset.class,assetKey);
				RoomItem rItem = RoomItem.getInstance(object);
				if (rItem.capacity >= numberOfMonsters)
				{
					mRoomItem = rItem;
					break;
				}
			}
			if (mRoomItem == null)
			{
				return null;
			}
			// Create the new room, already finished
			room = new Room(assetId+"", mRoomItem, mRoomItem.asset.getAssetState("finished"),0,0,GameStage.getServerTime() - 86400 * 4);
			// The new room's start time is 86400 × 4 behind server time; if placeRoom finds no
			// spot, the room is discarded and null returned, though updateServerForIncorrectData
			// is already set by then.
			boolean gotSpot = GameStage.gameStage.placeRoom(room);
			room.isNew = true;
			updateServerForIncorrectData  = true;
			if (gotSpot)
			{
				ServerApi.takeAction(ServerAction.PURCHASE, room, UserResource.getDiffResources());

				GameStage.gameStage.addActor(room);
				this.roomId = assetId + "";
			}
			else{
				room = null;
			}
		}
		return room;
	}

	public void moveMonster(){
		// First looks for a finished room with space and enters room-interaction mode with this
		// monster selected.
		Room room = this.room.panToQualifiedRoom(false,true);
		if(room  !=null){
			Popup.hideAll();
			GameStage.selectedMonster = this;
			VacancyArrow.shouldShowArrow = true;
			GameStage.selectedRoom = null;
			UiStage.editModeUi.enableRoomInteractionMode();
		} else {
			// Otherwise it tries a room still in construction, and failing that shows the no-room
			// sell menu; either way the selection is cleared.
			room  = this.room.panToQualifiedRoom(true,false);
			if(room != null){
				InConstructionPopup.getInstance(UiStage.uiStage, room);
			}
			else
			{
				SellConfirmMenu.getInstance(UiStage.uiStage,GameStage.selectedMonster.marketObj);
				SellConfirmMenu.showNoRoomAvailable();
			}
			GameStage.selectedMonster = null;
		}
	}
	@Override
	public boolean addToVault(InventoryRoom iRoom) {
		
			// Leaves the current room without a server update, then joins the vault with one.
			if(room != null){
				room.removeMonster(this, false);
			}
			iRoom.addMonster(this,true);
		
		return true;
	}

	@Override
	public boolean moveToPark() {
		GameStage.selectedMonster = this;
		// An incubating monster is re-bought as a free vault MonsterItem instead of being moved;
		// both paths return true.
		if (isInIncubationState())
		{
			MonsterItem mItem = new MonsterItem(this.marketObj.asset);
			mItem.vaultMonster = this;
			mItem.vaultItem = true;
			mItem.free = true;
			mItem.onPurchase();
		}
		else{
			moveMonster();
		}
		return true;
	}

	@Override
	public void afterMovedToPark() {
		InventoryRoom.getInstance().afterMove(this);
	}

	@Override
	public String getImagePath() {
		return marketObj.getMarketImagePath();
	}

	@Override
	public String getName() {
		return marketObj.name;
	}
	
	public static List<InventoryItem> getValidInventoryItems(){
		List<InventoryItem> monsterList = new ArrayList<InventoryItem> ();
		// Keeps monsters outside labs and the vault.
		for(Monster monster : GameStage.monstersList){
			if(!monster.inLab() && !monster.inVault()){
				monsterList.add(monster);
			}
		}
		return monsterList;
		
	}

}
