/*
 * Models a castle room on a grid of 256-unit tiles that holds monsters, earns silver from them
 * over time, and handles construction, harvesting, edit-mode dragging and vault moves. Coins are
 * worked out only when needed: each monster's roomPlacementTime marks the start of its current
 * earning period, unharvestedCoins holds amounts settled when a period ends, and getGeneratedCoins
 * adds both and clamps the total to silverLimit. draw runs each frame and drives the placement
 * overlay, the deferred snap after a drag, monster animations, the exclamation icon and the
 * coin-ready float. setState restarts loading time and so starts or ends construction, while tap
 * sends the player to completion, harvest, a timer popup or the room menu. After each change,
 * ServerApi.takeAction is sent the current resource diffs.
 */
package com.draviria.monstercastle.actors;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.FadeTo;
import com.badlogic.gdx.scenes.scene2d.actions.Forever;
import com.badlogic.gdx.scenes.scene2d.actions.MoveBy;
import com.badlogic.gdx.scenes.scene2d.actions.Parallel;
import com.badlogic.gdx.scenes.scene2d.actions.Remove;
import com.badlogic.gdx.scenes.scene2d.actions.ScaleTo;
import com.badlogic.gdx.scenes.scene2d.actions.Sequence;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.draviria.backend.GameResponse;
import com.draviria.backend.ServerAction;
import com.draviria.events.EventManager;
import com.draviria.general.AnimationListener;
import com.draviria.general.Config;
import com.draviria.general.DraggableActor;
import com.draviria.general.GameSound;
import com.draviria.general.LoadingAnimator;
import com.draviria.monstercastle.Game;
import com.draviria.monstercastle.assets.FixedGameAsset;
import com.draviria.monstercastle.assets.GameAssetManager;
import com.draviria.monstercastle.backend.ServerApi;
import com.draviria.monstercastle.db.Activity;
import com.draviria.monstercastle.db.AssetCategory;
import com.draviria.monstercastle.db.AssetState;
import com.draviria.monstercastle.db.GameplayNotification;
import com.draviria.monstercastle.db.MonsterAnimation;
import com.draviria.monstercastle.db.UserAsset;
import com.draviria.monstercastle.db.market.MonsterItem;
import com.draviria.monstercastle.db.market.RoomItem;
import com.draviria.monstercastle.db.quests.ActivityTaskType;
import com.draviria.monstercastle.db.quests.PropertyStateTask;
import com.draviria.monstercastle.db.quests.QuestTask;
import com.draviria.monstercastle.db.user.CollectorEdition;
import com.draviria.monstercastle.db.user.ResourceType;
import com.draviria.monstercastle.db.user.UserResource;
import com.draviria.monstercastle.gamecircle.GameAchievement;
import com.draviria.monstercastle.gamecircle.GameLeaderBoard;
import com.draviria.monstercastle.inventory.InventoryItem;
import com.draviria.monstercastle.inventory.InventoryRoom;
import com.draviria.monstercastle.stage.GameStage;
import com.draviria.monstercastle.stage.UiStage;
import com.draviria.monstercastle.ui.CustomFadeto;
import com.draviria.monstercastle.ui.CustomMoveTo;
import com.draviria.monstercastle.ui.Popup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A placed or parked room that owns its monsters' animators inside the inherited animations group
 * and listens for its particle splashes to finish.
 */
public class Room extends DraggableActor<RoomItem> implements AnimationListener, InventoryItem {
	protected static final String TAG = Room.class.getSimpleName();
	protected static final String ROOM_ANIMATION_ID = "roomanimator";
	/**
	 * draw appends this room on each frame in which it passes shouldHighlight.
	 */
	public static List<Room> highlightRooms = new ArrayList<Room>();
	public static List<Room> floatAnimationRooms = new ArrayList<Room>();
	public static List<Room> roomsList = new ArrayList<Room>();//all purchased rooms. whether placed or moved to park
	public VacancyArrow vacancyArrow = null;
	/**
	 * Set when a harvest or construction splash starts and cleared by onComplete; while set, the
	 * exclamation icon stays hidden.
	 */
	protected boolean isSplashInProgress = false;
	public List<Monster> monsters = new ArrayList<Monster>();
	public boolean isNew = false;
	/**
	 * Armed by startShowingCoins once coins reach the harvest threshold and cleared by
	 * showHarvestTapAnimation; tap reads it to decide whether to harvest.
	 */
	protected boolean toHarvest = false;
	boolean toFinishConstruction = false;
	/**
	 * Coins from earning periods that have already ended, capped at silverLimit each time an
	 * amount is added.
	 */
	public int unharvestedCoins = 0;
	/**
	 * Silver paid out by the last harvest, popularity bonus included.
	 */
	public int generatedCoins = 0;
	float highlightWidth = 10;
	protected Image exclaminationImage;//used for top left icon
	protected Image floatImage;//used Image during floating animation
	private static final String CLASS_NAME = "ROOM";
	//inventory related
	public boolean vaulted = false; //this room is now in vault room
	public String vaultId = null;
	/**
	 * Set by setLoadingTime and moved to the harvest time by harvest.
	 */
	public long stateStartTime = 0;
	/**
	 * Set by touchUp when a drag ends, so the snap to the grid happens on the next draw and not
	 * during the touch event.
	 */
	private boolean resetPosition = false;
	public String harvestSource = "";
	/**
	 * Passes the item's unconstructed asset to the superclass, then applies the state without
	 * quest notifications, so restoring a saved room does not count as progress.
	 */
	public Room(String prefix, RoomItem item, AssetState assetState, int mapX, int mapY, long stateStartTime){
		super(prefix, item.getUnconstrucedAsset(), mapX, mapY, item);
		// Room is the direct subclass of DraggableActor, so only objects whose runtime class is
		// exactly Room pass this test; instances of Room's subclasses are not added to roomsList.
		if((this instanceof Room) && (getClass().getSuperclass() == DraggableActor.class))//save in static variable only for direct subclasses of DraggableActor
			roomsList.add(this);
		setState(assetState, false, stateStartTime);
	}

	public Room(String prefix, RoomItem item, int mapX, int mapY){
		// A null state makes setState fall back to the item's last state, and the server time now
		// becomes the state start.
		this(prefix, item, null, mapX, mapY, GameStage.getServerTimeInMillis());
	}
	
	public void setState(AssetState state){
		setState(state, true, GameStage.getServerTimeInMillis());
	}
	
	public void setState(AssetState state, boolean affectQuest){
		setState(state, affectQuest, GameStage.getServerTimeInMillis());
	}
	
	/**
	 * The old state is passed to checkAndAddToState before it is overwritten, and setLoadingTime
	 * then decides from the new state whether construction starts or stops.
	 */
	public void setState(AssetState state, boolean affectQuest, long stateStartTime){
		// A null state means the item's last state, the one the constructors use for a fully built
		// room.
		if (state == null)
			state = ((RoomItem)this.marketObj).getLastState();
		GameStage.gameStage.checkAndAddToState(this.state, state, this);
		this.state = state;
		// The texture is swapped for the new state before loading time is recalculated.
		addRoomAnimation();
		setLoadingTime(stateStartTime);
		// Quest tasks are told about both the specific asset and its category, so either kind of
		// task can advance.
		if(affectQuest){
			AssetCategory assetCategory = ((RoomItem)this.marketObj).asset.assetCategory;
			String stateName = state.name;
			QuestTask.notifyAction(ActivityTaskType.ASSET_STATE, ((RoomItem)this.marketObj).asset, state);
			QuestTask.notifyAction(ActivityTaskType.CATEGORY_STATE, assetCategory, stateName);
			PropertyStateTask.notifyQuestTask(this.marketObj, stateName);
		}
	}
	
	protected void addRoomAnimation() {
		setTextureAsset(getTextureAsset());//start animation
	}

	protected GameAssetManager.TextureAsset getTextureAsset() {
		return marketObj.getTextureAsset(state);
	}

	public void addMonster(Monster monster){
		addMonster(monster, true);
	}

	/**
	 * A full room only logs and changes nothing, and neither does adding a monster already in this
	 * room.
	 */
	public void addMonster(Monster monster, boolean toServer){
		if(!hasCapacity()){
			Gdx.app.log(TAG, "can't add no more");
		}
		else {
			// A duplicate add skips the whole block, so the monster is not added to
			// GameStage.monstersList a second time either.
			boolean addMonster = monster.room != this && !monsters.contains(monster);
			// Kept before monster.room is reassigned so a move out of the InventoryRoom can be
			// detected further down.
			Room previousRoom = monster.room;
			if(addMonster){
				monsters.add(monster);
				monster.room = this;
				if(toServer){
					// Only player-driven adds start a new earning period; when toServer is false
					// the stored placement time is kept, so coins earned while offline still
					// count.
					monster.roomPlacementTime = GameStage.getServerTimeInMillis();
					//If going to babynator, notify quest of activity
					if(monster.isBabynated()){
						Activity activity = Activity.findActivity(Babynator.getActivityNameForAge(monster));
						QuestTask.notifyAction(ActivityTaskType.ASSET_ACTIVITY, ((RoomItem)this.marketObj).asset, activity);
					}
				}
				// Capacity changed, so the reached-capacity notification is rescheduled for the
				// new total rate.
				onRoomGenerationRateChange();
				// A monster sitting in the lab gets no animator here and sends nothing to the
				// server unless it is also in the vault.
				if(!monster.inLab() || monster.inVault()){
					addAnimation(monster);
					if(allowChangeStateOnAdd()){
						// A monster still incubating is paid its state reward and advanced one
						// state as it enters, unless it comes from the vault.
						if(monster.isInIncubationState()&&!monster.inVault()){//added monster is in hatchable, hatch it now
							UserResource.giveReward(monster.state);//give reward
							UiStage.uiStage.showRewardsAnimations(monster.state, Room.this);
							monster.changeState();//change state
						}}
					if(toServer && monster.id!=null){
						if(previousRoom instanceof InventoryRoom)
							monster.afterMovedToPark();
						// An id starting with "newMonster" marks a purchase the server has not
						// seen yet; it gets the next local asset id and is sent as PURCHASE, while
						// any other id is sent as MOVE_MONSTER.
						if (monster.id.startsWith("newMonster")) {
							monster.id = Long.toString(UserAsset.getNextAssetId());
							if(monster.marketObj.asset.isCollectorEdition()){
								CollectorEdition.onPurchase(monster.marketObj.asset.id);
								// onPurchase runs first, so the rank stored is the bought count
								// including this copy.
								monster.collectorEditionRank = CollectorEdition.getBoughtCount(monster.marketObj.asset.id) + "";
							}
							ServerApi.takeAction(ServerAction.PURCHASE, monster,
									UserResource.getDiffResources());
						} else
							ServerApi.takeAction(ServerAction.MOVE_MONSTER, monster,
									UserResource.getDiffResources());
					}
					}
				// Subclasses can return false to keep their monsters out of the global list and
				// out of the achievement and leaderboard counts.
				if(toAddtoMonsterList()){
					GameStage.monstersList.add(monster);
					GameAchievement.notify(GameAchievement.GameAchievementType.MONSTER);
					GameLeaderBoard.notify(GameLeaderBoard.GameLeaderBoardType.MONSTER);
				}
			}
		}
	}

	/**
	 * Hook for subclasses; when false, incubating monsters are not hatched on entry.
	 */
	protected boolean allowChangeStateOnAdd() {
		return true;
	}

	public boolean toAddtoMonsterList() {
		return true;
	}

	/**
	 * The animator is named by monster.id, which updateAnimationOrder and changeAnimation use to
	 * find it. The random offset lies in [0, 256*(tilesX-1)+monsters.size()), and the new monster
	 * is already in the list; for a two-tile room with one monster that range is [0, 257).
	 */
	protected void addAnimation(Monster monster) {
        float xOffset = MonsterAnimation.random.nextFloat() * (256 * (getTilesX() - 1) + monsters.size());
        AtlasAnimator animator = new AtlasAnimator(monster.id, xOffset, 0, 0, 256 * (getTilesX() - 1));
        animator.setDefaultAnimationAsset(FixedGameAsset.MONSTER_LOADING);
        // Inserting before the float image keeps the coin or XP icon above the newly added
        // monster.
        if(floatImage != null && floatImage.parent != null){
        	animations.addActorBefore(floatImage, animator);
        }
        else
        	animations.addActor(animator);
        updateAnimationOrder();
    }

	/**
	 * Each animator whose name matches a monster id is moved to the end of the group, going from
	 * the last monster in sorted order to the first. For sorted monsters A, B, C the group ends
	 * with C, B, A, so A is added last. The actors are copied first so the group can be changed
	 * while they are walked.
	 */
	protected void updateAnimationOrder(){//add monsters to animation actors as per order.
	    // With zero or one monster there is nothing to reorder.
	    if(monsters.isEmpty() || monsters.size() == 1) //no need to update
	    	return;
	    Collections.sort(monsters);

	    List<Actor> monsterActors = new ArrayList<Actor> ();
	    for (Actor actor: animations.getActors())
	    	monsterActors.add(actor);

	    for(int i = monsters.size() - 1; i >= 0; i --){
	    	Monster monster = monsters.get(i);
		    for (int j = 0; j < monsterActors.size(); j ++){
		    	Actor actor = monsterActors.get(j);
		    	if(monster.id.equals(actor.name)){
		    		animations.removeActor(actor);
		    		animations.addActor(actor);
		    	}
		    }
	    }
		monsterActors.clear();
	}

	/**
	 * The monster's elapsed period is banked before it leaves. At generationRate 20 (coins per
	 * minute, as the /60000 on milliseconds implies), 90,000 ms gives round(90000*20/60000) = 30
	 * coins, added to unharvestedCoins and capped at silverLimit.
	 */
	public void removeMonster(Monster monster, boolean toServer){
		if(monsters.contains(monster)){
			removeAnimator(monster.id);
			long now = GameStage.getServerTimeInMillis();
			int cost = Math.round((now - monster.roomPlacementTime) * monster.generationRate / 60000);
			unharvestedCoins += cost;
			if(unharvestedCoins > getSilverLimit())
				unharvestedCoins = getSilverLimit();
			if(toServer){
				ServerApi.takeAction(ServerAction.SAVE_UNHARVESTED_COINS, this, UserResource.getDiffResources());
			}
			monsters.remove(monster);
			// The monster is also dropped from the global monster list that addMonster fills.
			GameStage.monstersList.remove(monster);
			onRoomGenerationRateChange();
		}
	}
	
	public void removeMonster(Monster monster){
		removeMonster(monster, true);
	}
	
	public VacancyArrow getVacancyArrow() {
		if (vacancyArrow == null) {
			vacancyArrow = new VacancyArrow();
		}
		return vacancyArrow;
	}

	/**
	 * The elapsed period is priced at whatever generationRate the monster holds when this runs,
	 * and then a new period starts now.
	 */
	public void onMonsterGenerationRateChange(Monster monster, boolean toServer){
		//increase saved coins and reset roomPlacementTime of monster
		long now = GameStage.getServerTimeInMillis();
		int cost = Math.round((now - monster.roomPlacementTime) * monster.generationRate / 60000);
		unharvestedCoins += cost;
		if(unharvestedCoins > getSilverLimit())
			unharvestedCoins = getSilverLimit();
		if(toServer){
			ServerApi.takeAction(ServerAction.SAVE_UNHARVESTED_COINS, this, UserResource.getDiffResources());
		}
		monster.roomPlacementTime = now;
	}
	
	public void onMonsterGenerationRateChange(Monster monster){
		onMonsterGenerationRateChange(monster, true);
	}
	
	/**
	 * Banks coins like removeMonster but keeps the monster in the list. The placement time is
	 * reset and getGeneratedCoins skips lab monsters, so time spent in the lab earns nothing.
	 */
	public void sendMonsterToLab(Monster monster){
		if(monsters.contains(monster)){
			removeAnimator(monster.id);
			long now = GameStage.getServerTimeInMillis();
			int cost = Math.round((now - monster.roomPlacementTime) * monster.generationRate / 60000);
			unharvestedCoins += cost;
			if(unharvestedCoins > getSilverLimit())
				unharvestedCoins = getSilverLimit();
			monster.roomPlacementTime = now;
			ServerApi.takeAction(ServerAction.SAVE_UNHARVESTED_COINS, this, UserResource.getDiffResources());
			onRoomGenerationRateChange();
		}
	}
	
	/**
	 * A fresh earning period and a new animator start when the monster returns; the monster must
	 * still be in this room's list.
	 */
	public void getMonsterFromLab(Monster monster){
		if(monsters.contains(monster)){
			monster.roomPlacementTime = GameStage.getServerTimeInMillis();
			addAnimation(monster);
			onRoomGenerationRateChange();
		}
	}
	
	public boolean hasCapacity(){
		return monsters.size() < ((RoomItem)this.marketObj).capacity;
	}
	
	public int getSilverLimit(){
		return ((RoomItem)marketObj).silverLimit;
	}
	
	/**
	 * Banked coins plus the running period of every monster not in the lab. For example,
	 * unharvested 50 plus one monster at rate 15 for 120,000 ms gives 50 + 30 = 80, which a
	 * silverLimit of 60 cuts to 60.
	 */
	public int getGeneratedCoins(){
		long now = GameStage.getServerTimeInMillis();
		int generatedCoins = unharvestedCoins;
		for(int i = 0; i < monsters.size(); i ++){
			Monster m = monsters.get(i);
			if(!m.inLab()){
				generatedCoins += Math.round((now - m.roomPlacementTime) * m.generationRate / 60000);
			}
		}
		// The lower bound of zero covers a placement time later than the current server time,
		// which would give a negative amount.
		return Math.max(Math.min(generatedCoins, ((RoomItem)this.marketObj).silverLimit), 0);
	}
	
	/**
	 * Clearing toHarvest lets startShowingCoins arm again later; the splash reports to onComplete,
	 * which clears isSplashInProgress.
	 */
	public void showHarvestTapAnimation(){
		toHarvest = false;
		stopFloatAnimation(true);
		GameSound.getSound("COIN_HARVEST").playSound();
		ParticleEffectAnimator splashAnimator = new ParticleEffectAnimator("particleEffects/coinharvesttap", x + width/2, y + height/2);
		splashAnimator.setListener(Room.this);
		isSplashInProgress = true;
		animations.addActor(splashAnimator);
		splashAnimator.effect.start();
	}
	
	public void harvest(){
		harvest(Room.this);
	}
	
	/**
	 * The popularity multiplier is applied on top of the base coins. 100 coins with multiplier
	 * 1.25 give (int)125 - 100 = 25 bonus, so 125 is credited and the animation shows 100 and 25
	 * separately.
	 */
	public void harvest(Actor tappedActor){
		// The splash plays only if the coin icon was showing; a harvest started elsewhere pays
		// without it.
		if(toHarvest)
			showHarvestTapAnimation();//splash animation
		Gdx.app.log(TAG, "Harvesting");
		int silverEarned = getGeneratedCoins();//originalAmount
		float incrementedAmount = UserResource.getCurrentPopularityType().getPopularityMultiplier();
		int incrementalAmount = (int) (silverEarned * incrementedAmount) - silverEarned;
		silverEarned += incrementalAmount;
		// A null actor skips the reward animation, but the silver is still credited.
		if(tappedActor != null)
			UiStage.uiStage.showRewardsAnimations(ResourceType.SILVER, silverEarned - incrementalAmount, incrementalAmount, tappedActor);
		UserResource.add(ResourceType.SILVER, silverEarned);
		long now = GameStage.getServerTimeInMillis();
		// Restarts every monster's earning period so the coins just paid are not counted again; the
		// room's start time, the earliest earning start a park reads back, moves along with them.
		for(Monster m : monsters){
			m.roomPlacementTime = now;
		}
		stateStartTime = now;
		generatedCoins = silverEarned;
		unharvestedCoins = 0;
		// Local coins and periods are reset before the server call, so the diffs sent already
		// include the payout.
		ServerApi.takeAction(ServerAction.HARVEST, this, UserResource.getDiffResources());
		// Coins are now zero, so the reached-capacity notification is scheduled again from a full
		// remaining amount.
		onRoomGenerationRateChange();
	}
	
	/**
	 * Matches this room's item id against the monster's qualifying room ids, ignoring case; a null
	 * or empty list qualifies no room.
	 */
	public boolean isRoomQualifiedForMonster(Monster monster){
		MonsterItem monsterItem = monster.marketObj;
		String[] qRoomIds =  monsterItem.getQualifyingRooms();
		if(qRoomIds != null && qRoomIds.length > 0){
			for(int i = 0; i < qRoomIds.length; i++){
				if (((RoomItem)this.marketObj).id.equalsIgnoreCase(qRoomIds[i])) {
					return true;
				}
			}
		}
		return false;
	}
	
	public boolean shouldHighlight() {
		return shouldHighlight(false);
	}
	
	/**
	 * True when no purchase is pending, a monster from another room is selected, there is space,
	 * and the room qualifies. The XOR requires a built room when isConstruction is false and a
	 * room under construction when it is true.
	 */
	public boolean shouldHighlight(boolean isConstruction){
		return GameStage.gameStage.purchasedItem == null  && GameStage.selectedMonster != null && (GameStage.selectedMonster.room != Room.this) && hasCapacity() && (isLoaded() ^ isConstruction) && isRoomQualifiedForMonster(GameStage.selectedMonster);
	}

	/**
	 * In edit or purchase mode the selected room gets a red (blocked) or green rectangle, and the
	 * Done button is updated from the same overlap test, which truncates the stage position to
	 * tiles.
	 */
	@Override
	public void draw(SpriteBatch batch, float parentAlpha) {
		ShapeRenderer renderer = GameStage.gameStage.renderer;
		if((GameStage.gameStage.editModeEnabled || GameStage.gameStage.purchasedItem != null) && GameStage.selectedRoom == this){
			// The batch is ended because ShapeRenderer draws its own geometry, and it is restarted
			// before super.draw.
			batch.end();
			overlaps = !placeable((int)(x/256.0F), (int)(y/256.0F));
			UiStage.editModeUi.updateDoneButton(overlaps);
			if(overlaps)
				renderer.setColor(1, 0, 0, 0);
			else
				renderer.setColor(0, 1, 0, 0);
			// Copying the batch matrices and moving by x, y puts the rectangle exactly over the
			// room.
			renderer.setProjectionMatrix(batch.getProjectionMatrix());
			renderer.setTransformMatrix(batch.getTransformMatrix());
			renderer.translate(x, y, 0);
			ShapeRenderer.ShapeType shapeType = ShapeRenderer.ShapeType.FilledRectangle;
			renderer.begin(shapeType);
			renderer.filledRect(0, 0, width,
					height);
			renderer.end();
			batch.begin();
		}
		if(resetPosition){
			resetPosition = false;
			resetPosition();
		}
		super.draw(batch, parentAlpha);
		// The per-frame checks run only once the superclass reports the room as drawn.
		if(drawn){
			manageAnimations();
			manageFloatImage();
			manageExclamIcon();
			startShowingCoins();
			if(shouldHighlight()){
				highlightRooms.add(Room.this);
			}
		}
	}
	
	/**
	 * Snaps the dropped room to its tile. If the tile is free, the room occupies it and the MOVE
	 * quest is notified; otherwise it goes back to its old mapX and mapY.
	 */
	private void resetPosition() {
		overlaps = false;
		fadeIn();
		UiStage.editModeUi.updateDoneButton(overlaps);
		Vector2 position = getMapCoordinates(x, y);
		if(placeable((int)position.x, (int)position.y)){
			placeActor((int)position.x, (int)position.y);
			//notify quest task
			QuestTask.notifyAction(ActivityTaskType.ASSET_ACTIVITY, ((RoomItem)this.marketObj).asset, Activity.findActivity(Config.ActivityName.MOVE));
        }
        else{
        	placeActor(mapX, mapY);
        	Vector2 stagePosition = getStageCoordinates(mapX, mapY);
            // A zero-duration move jumps the actor straight back to its old stage position.
            action(CustomMoveTo.$(stagePosition.x, stagePosition.y, 0));
        }
	}

	/**
	 * Shown only for an idle, built, empty room: no splash playing, active mode, no coins waiting
	 * and loadingTime at zero. Returns whether the icon is showing.
	 */
	public boolean manageExclamIcon(){
		boolean status = false;
		if(!isSplashInProgress && GameStage.isActiveMode() && !toHarvest && loadingTime == 0 && isLoaded() && monsters != null && monsters.size() == 0){
			enableExclaimIcon();
			status = true;
		}
		else
			disableExclaimIcon();
		return status;
	}
	
	/**
	 * The float icon is hidden while placement mode is on and shown again once it ends.
	 */
	private void manageFloatImage() {
		if(floatImage != null)
			floatImage.visible = !GameStage.isPlacementMode();
	}

	/**
	 * Lab monsters are skipped because their animators were removed when they left.
	 */
	protected void manageAnimations(){
		for(int i = 0; i < monsters.size(); i ++){
			Monster monster = monsters.get(i);
			if(!monster.inLab())
				changeAnimation(monster);
		}
	}
	
	/**
	 * Standing animations, and a null one, last 2 to 4 seconds and all others 10 to 14, since
	 * nextInt(range) adds 0 to range-1 to min.
	 */
	private int getAnimationDuration(MonsterAnimation monAnimation){
		int min = 2;
		int range = 3; //range in second.
		if(monAnimation != null && !monAnimation.isStandingAnimation()){
			min = 10;
			range = 5;
		}
		return (MonsterAnimation.random.nextInt(range) + min);
	}
	
	@Override
	protected Vector2 getNewPosition(float diffX, float diffY) {
		int xCoord = Math.round(diffX/256.0F);
		int yCoord = Math.round(diffY/256.0F);
		return new Vector2(x + xCoord * 256, y + yCoord * 256);
	}

	
	@Override
	public void touchDragged(float x, float y, int pointerId) {
		// Dragging is allowed for the selected room in edit mode, or for a new room while drag is
		// enabled.
		if(GameStage.gameStage.editModeEnabled && GameStage.selectedRoom == Room.this){
			super.touchDragged(x, y, pointerId);
		}
		else if(isNew && GameStage.gameStage.dragEnabled){
			super.touchDragged(x, y, pointerId);
		}
	}
	
	@Override
	public void tap(int count) {
		// Taps are ignored in expansion mode.
		Gdx.app.log("ROOM", "tapping on room"+""+mapX+","+mapY);
		if(!GameStage.gameStage.expansionModeEnabled){
			// A highlighted room becomes the destination of the selected monster. The hatch event
			// is logged with elapsed seconds when the monster comes from a Nursery.
			if(shouldHighlight()){
			if(GameStage.selectedMonster != null && GameStage.selectedMonster.room instanceof Nursery)
				EventManager.logCompleteHatchEvent(UserResource.getInt(ResourceType.LEVEL), (GameStage.getServerTimeInMillis() - 
						GameStage.selectedMonster.startHatchTime) / 1000, GameStage.selectedMonster.marketObj.id);
			
			GameStage.selectedRoom = Room.this;
			UiStage.editModeUi.updateDoneButton(false);
			VacancyArrow.removeVacancyArrows();
			UiStage.editModeUi.moveModeDone();//simulate onDone function so that undo button comes up
		}			
		else if(GameStage.isActiveMode()){
			Gdx.app.log("ROOM", "In active Mode. Can do Coin collection");
			// Construction whose time is up completes on tap; loadingTime must also read zero
			// here.
			if(!isLoaded() && loadingTimeFinished() && loadingTime == 0){
				completeConstruction();
				QuestTask.notifyAction(ActivityTaskType.ASSET_ACTIVITY, ((RoomItem)this.marketObj).asset, Activity.findActivity(Config.ActivityName.HARVEST));
			}
			else if(toHarvest){
				harvest();
				}
			else if(!isLoaded()){
				GameStage.selectedRoom = Room.this;
				UiStage.showFinishTimePopup(Room.this, state, getFinalTimeForLoading());
			}
			else
				UiStage.showRoomMenu(Room.this);
		}
		}
	}
	
	/**
	 * Only acts in edit mode. dragEnabled is read again after toggleSelectedRoom, so which branch
	 * runs depends on the value that call leaves.
	 */
	@Override
	public void touchUp(float x, float y, int pointerId) {
		if(GameStage.gameStage.editModeEnabled){
			if(GameStage.gameStage.dragEnabled){
				GameStage.toggleSelectedRoom(Room.this);}
			if(GameStage.gameStage.dragEnabled == false){//dragging disabled, select room should change.
				GameStage.onRoomSelect(Room.this);//when drag disabled set selected room
				UiStage.editModeUi.onRoomTap(GameStage.gameStage.dragEnabled);
			}
			else{
				GameStage.onRoomRelease(Room.this);//when drag enabled un select selected room.
				UiStage.editModeUi.onRoomTap(GameStage.gameStage.dragEnabled);
				// The snap is deferred to the next draw through the resetPosition flag.
				resetPosition = true;
				super.touchUp(x, y, pointerId);
			}
		}
	}
	
	/**
	 * Outside edit mode every touch is consumed. A new room being dragged records the touch offset
	 * so the drag keeps the finger's position within the room.
	 */
	@Override
	public boolean touchDown(float x, float y, int pointerId) {
		boolean isConsumed = false;
		if(!GameStage.gameStage.editModeEnabled){
			if(isNew && GameStage.gameStage.dragEnabled){
				offsetX = x;
				offsetY = y;
			}
			isConsumed = true;
		}
		else
			isConsumed = super.touchDown(x, y, pointerId);
		return isConsumed;
	}
	
	@Override
	public boolean placeable(int mapX, int mapY) {
		return GameStage.placeableRoom(this, mapX, mapY);
	}
	
	@Override
	public void placeActor(int mapX, int mapY) {
		// Occupying the tiles also turns dragging off and updates the prompt text.
		GameStage.occupySpace(this, mapX, mapY, 1);
		GameStage.disableDrag();
		UiStage.editModeUi.setTapItemText();
	}
	
	@Override
	public boolean moveable(int mapX, int mapY) {
		return GameStage.moveableRoom(this, mapX, mapY);
	}

	public boolean isSellable(){
		return monsters == null || monsters.size() == 0;
	}

	public void setLoadingTime() {
		setLoadingTime(GameStage.getServerTimeInMillis());
	}

	/**
	 * The sound plays only for the room just bought and selected, so rooms restored under
	 * construction start quietly.
	 */
	public void startConstructing() {
		Gdx.app.log("ROOM", "startConstructing called on room"+id);
		if(GameStage.gameStage.purchasedItem != null && GameStage.selectedRoom == this)
			GameSound.getSound("CONSTRUCTION").playSound();
		ConstructionAnimationHandler.addConstructionAnimators(this);
		this.animations.addActor(new LoadingAnimator("loading", loadingStartTime, loadingTime, width, height));
		scheduleRoomFinishedBuildingNotification();
	}

	/**
	 * Remaining time is loadingStartTime + loadingTime - now, and nothing is scheduled when it is
	 * zero or less. The greedy pattern replaces everything from the first '[' to the last ']' with
	 * the room name, so "[room] is ready" becomes "Kitchen is ready".
	 */
	public void scheduleRoomFinishedBuildingNotification() {
		long timeRemaining = loadingTime + loadingStartTime - GameStage.getServerTimeInMillis();
		GameplayNotification roomFinishedBuilding = GameplayNotification.getGameplayNotificationForEvent(GameplayNotification.Event.ROOM_FINISHED_BUILDING);
		String message = roomFinishedBuilding.message.replaceFirst("\\[.*\\]", ((RoomItem)this.marketObj).name);
		if(timeRemaining > 0){
			Game.getNotificationManager().scheduleGameplayNotification(roomFinishedBuilding.title, message, timeRemaining, getId());	
		}
	}

	@Override
	public void stopLoading() {
		// After the superclass stops loading, the loading bar and construction animators are
		// removed and the XP float icon starts.
		super.stopLoading();
		Gdx.app.log("ROOM", "stopLoading called");
		removeAnimator("loading");
		ConstructionAnimationHandler.removeConstructionAnimators(this);
		startHarvestAnimation();
		notifyLoadingFinishQuest();
		cancelRoomFinishedBuildingNotification();
	}

	public void notifyLoadingFinishQuest() {
		QuestTask.notifyAction(ActivityTaskType.SPEED_UP, this.state.asset, Activity.findActivity(Config.ActivityName.CONSTRUCTION));
	}

	/**
	 * Cancels only while the room is still in its first state, building the same title and message
	 * as the scheduled notification.
	 */
	public void cancelRoomFinishedBuildingNotification() {
		if(this.state.name.equals(marketObj.getFirstState().name)){
			GameplayNotification roomFinishedBuilding = GameplayNotification.getGameplayNotificationForEvent(GameplayNotification.Event.ROOM_FINISHED_BUILDING);
			String message = roomFinishedBuilding.message.replaceFirst("\\[.*\\]", ((RoomItem)this.marketObj).name);
			Game.getNotificationManager().cancelGameplayNotification(roomFinishedBuilding.title, message, getId());
		}
	}

	/**
	 * The shared float image is reused with the XP icon.
	 */
	protected void startHarvestAnimation() {
		if(floatImage == null)
			floatImage = new Image();
		floatImage.setPatch(FixedGameAsset.NEW_SKIN.getResource("xptap", NinePatch.class));
		floatImage.pack();
		startFloatAnimation();
	}
	
	/**
	 * The splash reports to onComplete. The reward is paid for the current state before setState
	 * moves to the next one, and the server gets the resource diffs that include it.
	 */
	public void completeConstruction(){
		stopFloatAnimation(true);
		GameSound.getSound("XP_HARVEST").playSound();
		final ParticleEffectAnimator splashAnimator = new ParticleEffectAnimator("particleEffects/xpharvesttap", x + width/2, y + height/2);
		animations.addActor(splashAnimator);
		splashAnimator.setListener(Room.this);
		isSplashInProgress = true;
		splashAnimator.effect.start();
		UserResource.giveReward(this.state);
		UiStage.uiStage.showRewardsAnimations(this.state, this);
		setState(state.getNextAssetState());
		ServerApi.takeAction(ServerAction.HARVEST, Room.this, UserResource.getDiffResources());
		GameStage.roomsCount ++;
		UserResource.onPopularityChange();
	}

	/**
	 * Arms the coin icon once coins reach harvestAtFraction of the limit. With limit 200 and
	 * fraction 0.5 it shows at 100 coins; rooms with silverLimit 0 never show it.
	 */
	public void startShowingCoins() {
		if(!toHarvest && GameStage.isActiveMode() && isLoaded() && ((RoomItem)this.marketObj).silverLimit > 0){
			float generatedCoins = getGeneratedCoins();
			float limit = ((RoomItem)this.marketObj).silverLimit;
			if(generatedCoins >= ((RoomItem)this.marketObj).harvestAtFraction * limit){
				startCoinFloatAnimation();
				toHarvest = true;
			}
		}
	}

	/**
	 * Centres the icon and bobs it up 6, down 12 and up 6 over 1.2 seconds, so each loop ends
	 * where it started.
	 */
	public void startFloatAnimation() {
		animations.addActor(floatImage);
		floatImage.x = width/2 - floatImage.width/2;
		floatImage.y = height/2 - floatImage.height/2;
		floatImage.action(Forever.$(Sequence.$(MoveBy.$(0, 6, 0.3f), MoveBy.$(0, -12, 0.6f), MoveBy.$(0, 6, 0.3f))));
	}

	public void startCoinFloatAnimation() {
		if(floatImage == null)
			floatImage = new Image();
		floatImage.setPatch(FixedGameAsset.NEW_SKIN.getResource("silvercointap", NinePatch.class));
		floatImage.pack();
		startFloatAnimation();
	}
	
	/**
	 * With boom the icon shrinks, grows and fades over 0.08 + 0.17 + 0.08 seconds, then removes
	 * itself and restores scale and alpha so it can be reused. Without boom it is removed at once.
	 */
	public void stopFloatAnimation(boolean boom){
		if(floatImage != null){
			float speedFactor = 1f;
			if(boom){
				floatImage.clearActions();
				float time = 0.08f;
				floatImage.action(Sequence.$(
					Parallel.$(ScaleTo.$(1 - 0.2f, 1 - 0.2f, time * speedFactor), CustomFadeto.$(0.8f, time * speedFactor),MoveBy.$(floatImage.width*0.1f, floatImage.height*0.1f, time * speedFactor)),
					Parallel.$(ScaleTo.$(1 + 0.25f, 1 + 0.25f, 0.17f * speedFactor), CustomFadeto.$(0.4f, 0.17f * speedFactor),MoveBy.$(-floatImage.width*0.24f, -floatImage.height*0.24f, 0.17f * speedFactor)),
					CustomFadeto.$(0.2f, time * speedFactor),
					Remove.$(),
					ScaleTo.$(1, 1, 0),
					FadeTo.$(1, 0)
					));
			}
			else{
				floatImage.clearActions();
				animations.removeActor(floatImage);
			}
		}
	}
	
	/**
	 * Any state other than the item's first state counts as built.
	 */
	public boolean isLoaded() {
		return !state.name.equals(marketObj.getFirstStateName());
	}
	
	public int getCapacity(){
		return ((RoomItem)this.marketObj).capacity;
	}
	
	/**
	 * Moves the room from the highlighted group back into its normal group and lets the stage
	 * update that group.
	 */
	public void unhighlight(){
		remove();
		Group group = GameStage.gameStage.getGroupForActor(Room.this);
		group.addActor(Room.this);
		GameStage.gameStage.updateGroup(group, Room.this);
	}
	
	public void highlight(){
		remove();
		GameStage.highlightedGroup.addActor(Room.this);
	}
	
	/**
	 * Casts every actor in the room groups to Room. It keeps the qualifying room, other than this
	 * one, with the least loading time left, and returns it even when the camera does not move.
	 */
	public Room panToQualifiedRoom(boolean checkUnderConstruction, boolean centerTap){//first tries to find rooms which are in view and return them. If non is there then moves to room with minimum time remaining
		Camera camera = GameStage.gameStage.getCamera();
		float originX = camera.position.x;
		float originY = camera.position.y;
		
		List<Group> groups = GameStage.roomsGroup.getGroups();
		Room nonLoadedRoom = null;
		for(Group group : groups){
			List<Actor> actors = group.getActors();
			for(Actor r : actors){
				if(((Room)r).shouldHighlight(checkUnderConstruction) && ((Room)r) != Room.this){
					if(nonLoadedRoom == null){
						nonLoadedRoom = (Room)r;
					}
					else{
						if(nonLoadedRoom.getTimeRemainingForLoading() > ((Room)r).getTimeRemainingForLoading()){
							nonLoadedRoom = (Room)r;
						}
					}
					// Measures the room's centre against the camera centre; a qualifying room
					// within 240 by 400 units means one is already visible, so the camera does not
					// pan. The break leaves only the current group's loop.
					if(Math.abs(r.x - originX + r.width/2) < 240.0F && Math.abs(r.y - originY + r.height/2) < 400.0F){
						centerTap = false;
						if(!checkUnderConstruction)
							break;
					}
				}
			}
		}
		if(nonLoadedRoom != null && centerTap){
			GameStage.gameStage.moveCameraBy(nonLoadedRoom.x - originX + nonLoadedRoom.width/2, nonLoadedRoom.y - originY + nonLoadedRoom.height/2, 0, false);//move to room that we are going to drag/hatch monster/change
		}
		return nonLoadedRoom;
	}
	
	/**
	 * Pans only when the room's centre lies outside a 240 by 400 unit box around the camera
	 * centre.
	 */
	public void panToRoom() {
		Camera camera = GameStage.gameStage.getCamera();
		float originX = camera.position.x;
		float originY = camera.position.y;
		if(!(Math.abs(x - originX + width/2) < 240.0F) || !(Math.abs(y - originY + height/2) < 400.0F)){
			GameStage.gameStage.moveCameraBy(x - originX + width/2, y - originY + height/2, 0, false);//move to room that we are going to drag/hatch monster/change
		}
	}


	public void changeAnimation(Monster monster) {
		changeAnimation(monster, false);
	}

	/**
	 * Nothing changes while the camera pans. Monsters below level 12 are scaled by their level. A
	 * missing asset gives the standing animation, a level-up with no popup gives the celebration,
	 * and otherwise a finished or forced animation is replaced with a random duration.
	 */
	public void changeAnimation(Monster monster, boolean changeWithActionFinishNotifier) {
		AtlasAnimator actor = (AtlasAnimator) animations.findActor(monster.id);
		if(actor != null && !GameStage.gameStage.isPanning()){
			if(monster.level < 12)
				actor.setScale(monster.level);
			if(actor.animationAsset == null){
				actor.setCurrentAnimation(monster.standingAnimation, 1, 1);
			}
			else if(GameStage.gameStage.levelUp && !UiStage.isPopupOpened()){
				actor.setCurrentAnimation(monster.celebratingAnimation, 1, 1);
			}
			else if(changeWithActionFinishNotifier || actor.isFinished()){
				MonsterAnimation currentAnimation = monster.getCurrentAnimation(changeWithActionFinishNotifier);
				actor.setCurrentAnimation(currentAnimation, getAnimationDuration(currentAnimation), 1);
			}
		}
	}

	@Override
	public void onGameServerResponse(GameResponse response) {
		// The server's item id replaces the local id once a purchase is confirmed.
		if(response != null && ServerAction.PURCHASE.equals(response.action)){
			id = response.itemId;
		}
	}
	
	/**
	 * maturityPeriod is in seconds, so 300 gives loadingTime 300,000 ms. For a room under
	 * construction, time still left starts construction and time already up ends loading; built
	 * rooms only store the times.
	 */
	public void setLoadingTime(long stateStartTime){
		this.stateStartTime = stateStartTime;
		if(this.state != null && this.state.maturityPeriod != null){
			loadingStartTime = stateStartTime;
	        loadingTime = this.state.maturityPeriod * 1000;
			if(!isLoaded()){//under construction
				if(!loadingTimeFinished())
					startConstructing();
				else
					stopLoading();
			}
			}}


	/**
	 * Time to capacity in milliseconds is 60000 * coinsRemaining / total rate. With 120 coins left
	 * at 30 per minute that is 240,000 ms. A zero rate cancels the notification instead of
	 * dividing, and a full room schedules nothing.
	 */
	public void onRoomGenerationRateChange(){
		GameplayNotification reachedCapacity = GameplayNotification.getGameplayNotificationForEvent(GameplayNotification.Event.ROOM_REACHED_CAPACITY);
		String message = reachedCapacity.message.replaceFirst("\\[.*\\]", ((RoomItem)this.marketObj).name);
		long coinsRemaining = ((RoomItem)this.marketObj).silverLimit - getGeneratedCoins();
		long generationRate = 0;
		for(Monster monster : monsters){
			if(!monster.inLab())
				generationRate += (long) monster.generationRate;
		}
		if(generationRate == 0){
			Game.getNotificationManager().cancelGameplayNotification(reachedCapacity.title, message, getId());
		}
		else{
			long timeRemaining = 60000 * coinsRemaining / generationRate;
			if(timeRemaining > 0){
				Game.getNotificationManager().scheduleGameplayNotification(reachedCapacity.title, message, timeRemaining, getId());	
			}	
		}
	}

	@Override
	public GameAssetManager.TextureAsset getLoadingAsset() {
		return FixedGameAsset.WHITE_ROOM;//to avoid twice image
	}


	/**
	 * The icon is created once and pinned to the top of the room, then added to the group again on
	 * each call.
	 */
	public void enableExclaimIcon() {
		if(exclaminationImage == null){
			exclaminationImage = new Image();
			exclaminationImage.setPatch(FixedGameAsset.MONSTERLOG_SKIN.getResource("iconexclamation", NinePatch.class));
			exclaminationImage.pack();
			exclaminationImage.y = height - exclaminationImage.height;
		}
		animations.addActor(exclaminationImage);
		exclaminationImage.visible = true;
	};
	
	public void disableExclaimIcon() {
		if(exclaminationImage != null){
			animations.removeActor(exclaminationImage);
			exclaminationImage.visible = false;
		}
	};

	
    
	@Override
	public void onComplete() {
		isSplashInProgress = false;
	}


	public void sendMonsterToGameRoom(Monster monster) {
		// Moving to a game room banks coins and removes the animator exactly as a lab trip does.
		sendMonsterToLab(monster);
	};

	public boolean enableSellButton(){
		return true;
	}

	/**
	 * Starts moving a placed room: the target tile is the one under the camera centre, isNew
	 * allows dragging outside edit mode, and overlaps records whether that tile is blocked.
	 */
	public void moveRoom() {
		Camera camera = GameStage.gameStage.getCamera();
		int mapX = Math.round(camera.position.x / 256.0F);
		int mapY = Math.round(camera.position.y / 256.0F);
		isNew = true;
		fadeOut();
		overlaps = !placeable(mapX, mapY);
		GameStage.setSelectedRoom(this);
		GameStage.enableDrag();
	}

	/**
	 * Finds this room's actor on the stage by id, takes it off the stage and marks it vaulted
	 * under the inventory room's id; the result is true whether or not an actor was found.
	 */
	@Override
	public boolean addToVault(InventoryRoom iRoom) {
		//remove room & its monster from roomsGroup
		Actor actor = GameStage.gameStage.findActor(this.id);
		if(actor != null && actor instanceof Room){
			GameStage.gameStage.removeActor(actor);
			((Room)actor).vaulted = true;
			((Room)actor).vaultId = iRoom.getId();
		}
		return true;
	}

	@Override
	public boolean moveToPark() {
		RoomItem rItem = new RoomItem(((RoomItem)this.marketObj).asset);
		rItem.vaultItem = true;
		rItem.vaultActor = this;
		Popup.hideAll();
		GameStage.gameStage.purchasedItem = rItem;
		rItem.onPurchase();
		return true;
	}

	@Override
	public void afterMovedToPark() {
		// Clears the vault fields before the inventory is told about the move.
		vaulted = false;
		vaultId = null;
		InventoryRoom.getInstance().afterMove(this);
	}

	@Override
	public String getImagePath(){
		return marketObj.getMarketImagePath();
	}

	@Override
	public String getName() {
		return ((RoomItem)this.marketObj).name;
	}
	
	/**
	 * Offers rooms that are not vaulted, are built and have no monsters; only rooms in roomsList,
	 * so only exact Room instances, are checked.
	 */
	public static List<InventoryItem> getValidInventoryItems(){
		List<InventoryItem>  inventoryList = new ArrayList<InventoryItem>();
		for(Room room : roomsList){
			if(room.vaulted == false && room.isLoaded() && room.monsters.isEmpty()){
				inventoryList.add(room);
			}
		}
		return inventoryList;
	}

	/**
	 * Prepares the room for placement from the vault at the given tile, checking overlap without
	 * selecting it or enabling drag.
	 */
	public Room onVault(int mapX, int mapY) {
		isNew = true;
		fadeOut();
		overlaps = !placeable(mapX, mapY);
		return this;
	}
}
