/*
 * Runs a lab that holds one monster while it changes age, times the change, then lets the player
 * collect it, sometimes swapping in a "gold" variant. startBabynating moves a monster in from its
 * room, starts the loading timer and reports to the server. Once a monster is inside,
 * startHarvestAnimation sets toHarvest, and the next tap runs handleSpecialMonsters and then
 * babynate, which swaps the ages and returns the monster to its room. The static
 * babyNatedMonstersMap, shared by all babynators, keeps per-asset counts packed into decimal
 * groups of two digits each.
 */
package com.draviria.monstercastle.actors;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.draviria.backend.ServerAction;
import com.draviria.general.Config;
import com.draviria.general.Config.ActivityName;
import com.draviria.general.GamePreference;
import com.draviria.general.GameSound;
import com.draviria.general.LoadingAnimator;
import com.draviria.monstercastle.Game;
import com.draviria.monstercastle.backend.ServerApi;
import com.draviria.monstercastle.db.Activity;
import com.draviria.monstercastle.db.Asset;
import com.draviria.monstercastle.db.AssetState;
import com.draviria.monstercastle.db.BabynatorProbability;
import com.draviria.monstercastle.db.DbObjectCache;
import com.draviria.monstercastle.db.GameplayNotification;
import com.draviria.monstercastle.db.UserAsset;
import com.draviria.monstercastle.db.market.LabItem;
import com.draviria.monstercastle.db.market.MonsterItem;
import com.draviria.monstercastle.db.market.RoomItem;
import com.draviria.monstercastle.db.quests.ActivityTaskType;
import com.draviria.monstercastle.db.quests.PropertyActivityTask;
import com.draviria.monstercastle.db.quests.QuestTask;
import com.draviria.monstercastle.db.user.ResourceType;
import com.draviria.monstercastle.db.user.UserResource;
import com.draviria.monstercastle.stage.GameStage;
import com.draviria.monstercastle.stage.UiStage;
import com.draviria.monstercastle.ui.MonsterLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Babynator extends Lab {

	/**
	 * Server time at which the current babynating began, set by startBabynating.
	 */
	public long babynatingStartTime;
	public static final String NORMAL_MONSTER = "normal_monster";
	public static final String SPECIAL_MONSTER = "special_monster";
	public static final String SPECIAL = "special";
	private static final String TAG = RomanceRoom.class.getSimpleName();
	public static final String BASE = "base";
	public static final String MYTHIC = "mythic";
	public static final String RAREBASE = "rarebase";
	/**
	 * Monster that babynate hands back to the room: either the lab's monster itself or the gold
	 * replacement built by handleSpecialMonsters.
	 */
	public Monster upgradedMonster;
	/**
	 * Static, so counts pile up across every babynator. Each value packs three counts: units for
	 * the age with multiplier 1, hundreds for multiplier 100, ten-thousands for 10000.
	 */
	public static Map<String, Integer> babyNatedMonstersMap = new HashMap<String, Integer>();
	public Babynator(String name, LabItem labItem, int x, int y) {
		this(name, labItem, null, x, y, GameStage.getServerTimeInMillis());
	}

	public Babynator(String name, LabItem labItem, AssetState state, int x, int y, long lastGeneratedResourceTime) {
		super(name, labItem, state, x, y, lastGeneratedResourceTime);
	}

	@Override
	protected boolean allowChangeStateOnAdd() {
		return false;
	}

	public boolean toAddtoMonsterList(){
		return false;
	}
	/**
	 * Links the monster both ways and stamps its placement time. A full lab only logs and leaves
	 * the monster untouched, so callers must check capacity themselves if they need the add to
	 * happen.
	 */
	public void addMonster(Monster m) {
		if (hasCapacity()) {
			monsters.add(m);
			m.babynatorId = getId();
			m.babynator = this;
			m.roomPlacementTime = GameStage.getServerTimeInMillis();
			addAnimation(m);
			if (m.room != null) {
				m.room.onRoomGenerationRateChange();
			}
		} else {
			Gdx.app.log(TAG, "can't add any more");
		}
	}

	public void removeMonster(Monster m) {
		// The back-reference is cleared even when the monster is not in this lab.
		m.babynator = null;
		if (monsters.contains(m)) {
			removeAnimator(m.id);
			monsters.remove(m);
		}
	}

	public void showHarvestTapAnimation() {
		// Clearing toHarvest first means a second tap before the splash ends will not replay it
		// through harvest().
		toHarvest = false;
		stopFloatAnimation(true);
		GameSound.getSound("BREED").playSound();
		// The splash animator is built once and reused. Its listener routes completion to
		// onComplete, which detaches it.
		if (splashAnimator == null) {
			splashAnimator = new ParticleEffectAnimator("particleEffects/babynatorboltharvesttap", x + width / 2, y + height / 2);
		} else {
			splashAnimator.setPosition(x + width / 2, y + height / 2);
		}
		splashAnimator.setListener(this);
		isSplashInProgress = true;
		animations.addActor(splashAnimator);
		splashAnimator.effect.start();
	}

	@Override
	public void onComplete() {
		// The splash is only detached once its effect has really finished, since onComplete may
		// fire for other animators too.
		if(splashAnimator!= null && splashAnimator.effect.isComplete()) {
			splashAnimator.remove();
		}
		super.onComplete();
	}
	
	@Override
	public void harvest() {
		if (toHarvest) {
			showHarvestTapAnimation();
		}
	}

	/**
	 * Ignored outside active mode. The order of checks sets priority: an unbuilt lab shows its
	 * timer, or completes at once when loadingTime is 0. A finished babynating is collected. A
	 * running one shows its timer, and an idle lab opens the menu.
	 */
	public void tap(int tapCount) {
		if (GameStage.isActiveMode()) {
			if (!isLoaded()) {
				if (loadingTime > 0) {
					GameStage.selectedRoom = this;
					UiStage.showFinishTimePopup(this, state, getFinalTimeForLoading());
				} else {
					completeConstruction();
				}
			} else if (toHarvest) {
				GameStage.selectedBabynator = this;
				// With one monster, the special roll happens before the popup so that
				// upgradedMonster and its gotSpecialMonster flag are ready to show. Otherwise
				// babynate runs straight away.
				if(monsters.size() == 1) {
					handleSpecialMonsters();
					UiStage.showBabynationCongrats(this,monsters.get(0).getMonsterAge(),monsters.get(0).futureBabynatedAge,monsters.get(0).state, upgradedMonster.gotSpecialMonster);
				} else {
				   confirmPurchase();
				}
				// Runs after the branch above because toHarvest is still true here; harvest() then
				// plays the tap splash and clears it.
				harvest();
			} else if (this.babynatingInProgress()) { 
				GameStage.selectedRoom = this;
				UiStage.showFinishTimePopup(this, state, getFinalTimeForLoading());
			} else {
				UiStage.showBabynatorMenu(this);
			}
		}
	}
	
	public void draw(SpriteBatch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);
		// Keeps the background effect centred on the lab each frame, but only while it is attached
		// to a parent.
		if(backgroundAnimator != null && backgroundAnimator.parent != null) {
			backgroundAnimator.setPosition(x + width / 2, y + height / 2);
		}
	}
	
	
	
	public boolean babynatingInProgress() {
		// True only with exactly one monster inside and the timer not yet done.
		return monsters.size() == 1 && !loadingTimeFinished(); 
	}
	
	public void confirmPurchase() {
	     babynate();
	}
	
	public void cancelPurchase() {
		startHarvestAnimation();
		GameStage.selectedBabynator = null;
	}
	
	@Override
	protected void startHarvestAnimation() {
		// An empty lab falls back to the inherited harvest animation. An occupied one shows the
		// bolt icon and sets toHarvest so the next tap collects.
		if(monsters.size()==0) {
		  super.startHarvestAnimation();	
		}
		else {
		floatImage = new Image();
		NinePatch boltpatch = new NinePatch(new TextureRegion(new Texture(Gdx.files.internal("iconaftertransmogrifier.png")),190,190));
		floatImage.setPatch(boltpatch);
		floatImage.pack();
		startFloatAnimation();
		toHarvest=true;	
		}
	}
	
	@Override
	protected void manageAnimations() {
		for (int i = 0; i < monsters.size(); i++) {
			changeAnimation(monsters.get(i));
		}
	}
	
	/**
	 * The outcome is stored in preferences under the raw id. NORMAL_MONSTER skips the roll, and
	 * SPECIAL_MONSTER with an already-gold asset returns early, so repeated taps never reroll.
	 * Otherwise a roll in [0, 100) below the configured probability looks up the asset id plus
	 * "gold". For example, a roll of 12.5 against a probability of 20 succeeds, but the upgrade
	 * only happens if that asset exists.
	 */
	public void handleSpecialMonsters() {
		Monster monster = monsters.get(0);
		upgradedMonster = monster;
		float random = (float) Math.random() * 100;
		Asset asset = null;
		String output = GamePreference.getPreferences().getString(id);
		if( output.equals(Babynator.NORMAL_MONSTER)) {
			monster.gotSpecialMonster = false;
		} else if(output.equals(Babynator.SPECIAL_MONSTER) && monster.marketObj.asset.id.endsWith(Config.specialMonsterSuffix)) {
		   return;
		} else if(!monster.marketObj.asset.id.endsWith(Config.specialMonsterSuffix) && (random < BabynatorProbability.getProbability(monster.marketObj.asset.id,monster.currentBabynatedAge.toString(),monster.futureBabynatedAge.toString()))) {
				asset = DbObjectCache.getInstance(Asset.class, monster.marketObj.asset.id + "gold");
				if(asset!= null) {
					monster.gotSpecialMonster = true;
				}
		}
		if (monster.gotSpecialMonster) {
			MonsterItem mItem = MonsterItem.getInstance(asset);
			// The room is captured before the original monster is taken out of it, so the
			// replacement can be placed back there.
			Room room = monster.room;
			// The replacement keeps the original's crystal counts and placement time, and takes
			// the gold asset's state with the same name.
			this.upgradedMonster = new Monster(mItem, monster.crystalsFed, monster.crystalsTotalFed, asset.getAssetState(monster.state.name), monster.roomPlacementTime);
			UserAsset.createMonsterActor(upgradedMonster,monster.id,monster.roomId,monster.romanceRoomId, monster.gameRoomId, monster.babynatorId, monster.currentBabynatedAge.toString(), monster.futureBabynatedAge.toString(), monster.parents);
			upgradedMonster.gotSpecialMonster = true;
			removeMonster(monster);
			room.removeMonster(monster,false);
			addMonster(upgradedMonster);
			upgradedMonster.setRoom(room);
			if(upgradedMonster.room != null){
				// The placement time is the later of the original's placement time and the room's
				// state start time.
				upgradedMonster.roomPlacementTime = Math.max(monster.roomPlacementTime, monster.room.stateStartTime);
			}
			// The original is also dropped from the shared state map, the monster log and the
			// babynated counts, since the gold monster replaces it.
			List<Object> newList = GameStage.assetStateMap.get(monster.state);
			if (newList != null) {
				newList.remove(monster);
			}
      	   MonsterLog.updateMonstersMap(monster.marketObj, monster.getActualMonsterAge(), -1);
			onSellBabynatedMonster(monster);
		}
		// Persisting the result lets a later tap, before babynate clears the key, reach the early
		// return or skip above.
		if (monster.gotSpecialMonster) {
			GamePreference.getPreferences().putString(id,Babynator.SPECIAL_MONSTER);
		} else {
			GamePreference.getPreferences().putString(id,Babynator.NORMAL_MONSTER);
		}
	}
	
	/**
	 * Completes the babynation. It reports quest progress, swaps current and future ages so the
	 * monster takes its target age, returns the monster to its room, then tells the server.
	 * upgradedMonster must have been set by handleSpecialMonsters first.
	 */
	public boolean babynate() {
		// After the swap, futureBabynatedAge holds the age the monster came from.
		// getInitialQuantity and updateBabynatedMonsterMap rely on this.
		Monster monster = monsters.get(0);
		MonsterItem monsterItem = monster.marketObj;
		Activity babyNateActivity = Activity.findActivity(getActivityName(monsters.get(0)));
		QuestTask.notifyAction(ActivityTaskType.CATEGORY_ACTIVITY, monsterItem.asset.assetCategory,babyNateActivity);
		QuestTask.notifyAction(ActivityTaskType.ASSET_ACTIVITY, monsterItem.asset,babyNateActivity);
		PropertyActivityTask.notifyQuestTask(monsterItem,babyNateActivity.getAction());
		MonsterAge tempswap = monster.currentBabynatedAge;
		monster.currentBabynatedAge = monster.futureBabynatedAge;
		monster.futureBabynatedAge = tempswap;
		monster.isBabynated = true;
		// Gold replacements are left out of the count map.
		if (!monster.gotSpecialMonster) {
			Babynator.updateBabynatedMonsterMap(monster, false);
		}
	    // Reads room and age again after the swap, so the room-level activity reflects the
	    // monster's new age.
	    QuestTask.notifyAction(ActivityTaskType.ASSET_ACTIVITY, ((RoomItem)monsters.get(0).room.marketObj).asset, Activity.findActivity(getActivityNameForAge(monsters.get(0))));
		upgradedMonster.room.getMonsterFromLab(upgradedMonster);
		removeMonster(upgradedMonster);
		ServerApi.takeAction(ServerAction.BABYNATING_COMPLETE,upgradedMonster, UserResource.getDiffResources());
		GameStage.selectedBabynator = null;
	    monster.gotSpecialMonster = false;
	    upgradedMonster.gotSpecialMonster = false;
	    // Removing the key makes the next babynating roll afresh.
	    GamePreference.getPreferences().remove(id);
		return true;
	}
	
	/**
	 * Maps the four adjacent age steps to activities. It returns null when either age is null
	 * (outside debug) or the pair is any other combination.
	 */
	public static ActivityName getActivityName(Monster m) {
		ActivityName ret = null;
		if ((m.currentBabynatedAge!=null && m.futureBabynatedAge!=null) || Config.DEBUG) {
		if (m.currentBabynatedAge.equals(MonsterAge.BABY) && m.futureBabynatedAge.equals(MonsterAge.TEEN)) {
			ret = ActivityName.BABYNATEBABYTEEN;
		} else if (m.currentBabynatedAge.equals(MonsterAge.TEEN) && m.futureBabynatedAge.equals(MonsterAge.ADULT)) {
			ret = ActivityName.BABYNATETEENADULT;
		} else if (m.currentBabynatedAge.equals(MonsterAge.ADULT) && m.futureBabynatedAge.equals(MonsterAge.TEEN)) {
			ret = ActivityName.BABYNATEADULTTEEN;
		}
		else if (m.currentBabynatedAge.equals(MonsterAge.TEEN) && m.futureBabynatedAge.equals(MonsterAge.BABY)) {
			ret = ActivityName.BABYNATETEENBABY;
		}
	}
		return ret;
	}
	
	/**
	 * Adds one to the group for the monster's new age. Unless refreshOn is set, it then takes one
	 * from the old age's group, but only when that group is non-empty: ADULT is read from 10000
	 * up, TEEN from the hundreds, BABY from the units. For example, with value 100, a new age of
	 * ordinal 0 and an old age of TEEN, the add gives 101, and because 101 % 10000 >= 100 the old
	 * age's multiplier is then subtracted.
	 */
	public static void updateBabynatedMonsterMap(Monster monster, boolean refreshOn){
		if(monster.isBabynated){ 
		 String monsterId = monster.marketObj.asset.id;
		 Integer value = babyNatedMonstersMap.get(monsterId);
			if(value == null) {
				 value = 0;
 		}
			value= updatedCount(value,monster.currentBabynatedAge.ordinal(),true);
		 babyNatedMonstersMap.put(monsterId, value); 
		 boolean isExisiting = false;
		 if(!refreshOn) {
			 if(monster.futureBabynatedAge.equals(MonsterAge.ADULT) && value>=10000 ) {
				 isExisiting = true;
			 } else if(monster.futureBabynatedAge.equals(MonsterAge.TEEN) && value % 10000 >= 100) {
				 isExisiting = true;
			 }
			 else if(monster.futureBabynatedAge.equals(MonsterAge.BABY) && value % 100 >= 1) { 
				 isExisiting = true;
			 }
			 if(isExisiting) {
				 value= updatedCount(value,monster.futureBabynatedAge.ordinal(),false);
				 babyNatedMonstersMap.put(monsterId, value); 
			 }
		 } 
		}
		}
	
	/**
	 * Takes one from the group for the monster's current age. An asset with no entry is left
	 * alone.
	 */
	public static void onSellBabynatedMonster(Monster monster) {
		if(monster.isBabynated) {
	    String monsterId = monster.marketObj.asset.id;
		Integer value = babyNatedMonstersMap.get(monsterId);
		if(value!=null) {
			value= updatedCount(value,monster.currentBabynatedAge.ordinal(),false);
			babyNatedMonstersMap.put(monsterId, value); 
			}
	}
	}
	
	/**
	 * Returns the lowest non-empty group. For example, 10100 has 0 units and 100 in the hundreds,
	 * giving TEEN. A missing or zero value gives null.
	 */
	public static MonsterAge getMonsterLogAge(MonsterItem monsterItem) {
		Integer value = babyNatedMonstersMap.get(monsterItem.asset.id);
		  if(value!=null && value!=0) {
			 if(value%100>0) {
				 return MonsterAge.BABY;
			 } else if(value%10000>0) {
				 return MonsterAge.TEEN;
			 } else {
				 return MonsterAge.ADULT;
			 } 
		  } else
		return null;
	}
	
	private static int updatedCount(int currCount, int age, boolean add)
	{
		int multiplier = getMultiplier(age);
		int updatedCount;
		if (add) {
			updatedCount = currCount + multiplier;
		} else {
			updatedCount = currCount - multiplier;
		}
		return updatedCount;
	}
	
	/**
	 * Ordinal 1 gives 100 and ordinal 2 gives 10000. Any other ordinal gives 1, so ages share one
	 * int only while each count stays below 100.
	 */
	private static int getMultiplier(int age) {
		int multiplier = 1;
		switch(age) {
		case 1:
			multiplier = 100;
			break;
		case 2:
			multiplier = 10000;
			break;
		default:
			break;
		}
		return multiplier;
	}
	
	/**
	 * BABY and TEEN come from getMonsterAge, but ADULT is tested on currentBabynatedAge. When
	 * nothing matches, the result is null.
	 */
	public static ActivityName getActivityNameForAge(Monster m) {
		ActivityName ret = null;
		if ((m.currentBabynatedAge!=null && m.futureBabynatedAge!=null) || Config.DEBUG) {
		if (m.getMonsterAge().equals(MonsterAge.BABY)) {
			ret = ActivityName.BABYNATEDBABY;
		} else if (m.getMonsterAge().equals(MonsterAge.TEEN)) {
			ret = ActivityName.BABYNATEDTEEN;
		} else if (m.currentBabynatedAge.equals(MonsterAge.ADULT)) {
			ret = ActivityName.BABYNATEDADULT;
		}
	}
		return ret;
	}
	
	public static boolean isBabyNatorActivity(ActivityName activity) {
		return activity != null && (activity.equals(ActivityName.BABYNATEADULTTEEN) || activity.equals(ActivityName.BABYNATETEENBABY) || activity.equals(ActivityName.BABYNATEBABYTEEN) || activity.equals(ActivityName.BABYNATETEENADULT) 
			  || activity.equals(ActivityName.BABYNATEDADULT) || activity.equals(ActivityName.BABYNATEDTEEN) || activity.equals(ActivityName.BABYNATEDBABY));
	}
	
	/**
	 * Only the four age-step activities are counted; every other activity gives 0.
	 */
	public static int getInitialQuantity(ActivityName activity) {
		int quantity = 0;
		switch(activity) {
		case BABYNATEADULTTEEN:
			quantity = getMonsterCount(MonsterAge.ADULT, MonsterAge.TEEN);
			break;
		case BABYNATETEENBABY:
			quantity = getMonsterCount(MonsterAge.TEEN, MonsterAge.BABY);
			break; 
		case BABYNATEBABYTEEN:
			quantity = getMonsterCount(MonsterAge.BABY, MonsterAge.TEEN);
			break;
		case BABYNATETEENADULT:
			quantity = getMonsterCount(MonsterAge.TEEN, MonsterAge.ADULT);
			break;
			default:
				break;
		}
		return quantity;
	}
	
	/**
	 * Counts monsters that have already stepped from previousAge to currentAge, because babynate
	 * leaves the old age in futureBabynatedAge.
	 */
	public static int getMonsterCount(MonsterAge previousAge, MonsterAge currentAge){
		int count = 0;
		for(Monster m : GameStage.monstersList) {
			if((m.currentBabynatedAge != null && m.futureBabynatedAge != null) && m.futureBabynatedAge.equals(previousAge) && m.currentBabynatedAge.equals(currentAge)){
				count++;
			}
		}
		return count;
	}
    
	@Override
	public String getId() {
		// The preference keys elsewhere use the raw id, not this stripped form.
		return id.replaceAll("babynator_","");
	}

	public void startBabynating(Monster m, MonsterAge toAge) {
    	// The starting age is taken from the monster only on its first babynating. Afterwards the
    	// age set by earlier swaps is kept.
    	if (m.currentBabynatedAge == null) {
    		m.currentBabynatedAge = m.getMonsterAge();
    	}
    	m.futureBabynatedAge = toAge;
    	// The resource diff is read before the monster moves, and that snapshot is what
    	// BABYNATE_MONSTER sends.
    	HashMap<ResourceType, Long> diffResources = UserResource.getDiffResources();
		m.room.sendMonsterToLab(m);
		addMonster(m);
		long delay = m.marketObj.babynatingTime;
    	setLoadingTime(GameStage.getServerTimeInMillis(), delay);
    	babynatingStartTime = GameStage.getServerTimeInMillis();
    	stateStartTime = loadingStartTime;
    	ServerApi.takeAction(ServerAction.BABYNATE_MONSTER,monsters.get(0), diffResources);
    	// A park that loads again times the babynating from the babynator's start time.
    	ServerApi.takeAction(ServerAction.CHANGE_ASSET_STATE, this, UserResource.getDiffResources());
		GameplayNotification notification = GameplayNotification.getGameplayNotificationForEvent(GameplayNotification.Event.MONSTERS_FINISHED_BABYNATING);
		if (delay > 0) {
			// A zero delay schedules no notification.
			Game.getNotificationManager().scheduleGameplayNotification(notification.title, notification.message, delay, getId());
		}
		// A leftover result from an earlier run is cleared so that handleSpecialMonsters rolls
		// again.
		if(!GamePreference.getPreferences().getString(id).equals("")) {
			GamePreference.getPreferences().remove(id);
		}
	}
    

	 ParticleEffectAnimator backgroundAnimator;
	 ParticleEffectAnimator splashAnimator;

	 
	 private void startBackgroundBabynatorBoltAnimation() {
		 if(backgroundAnimator == null) {
			 backgroundAnimator = new ParticleEffectAnimator("particleEffects/babaynatingroombackground", x + width / 2, y + height / 2);
		 }
		 backgroundAnimator.setListener(this);
		 animations.addActorAtBottom(backgroundAnimator);
		}

	@Override
	public void setLoadingTime(long lastGeneratedResourceTime, long loadingTime) {
	    		loadingStartTime = lastGeneratedResourceTime;
		    	this.loadingTime = loadingTime;
		    	if(monsters.size() == 0)
		    		return;
		    	if(!loadingTimeFinished()) {
		    		addLoadingAnimation();
		    	} else {
		    	    stopLoading();
		    	}
		}

	@Override
	public void stopLoading() {
				cancelBabynatorFinishedBabynatingNotification();
				if(backgroundAnimator!=null){
					backgroundAnimator.remove();
				}
				super.stopLoading();
	}

	private void cancelBabynatorFinishedBabynatingNotification() {
		// The babynating notification exists only after construction, so the first state skips
		// cancelling it.
		if (!state.name.equals(marketObj.getFirstState().name)) {
			GameplayNotification notification = GameplayNotification.getGameplayNotificationForEvent(GameplayNotification.Event.MONSTERS_FINISHED_BABYNATING);
			Game.getNotificationManager().cancelGameplayNotification(notification.title,notification.message, getId());
		}
	}

@Override
public void scheduleRoomFinishedBuildingNotification() {
	// This is the time remaining. For example, a start of 1000, a length of 5000 and a current
	// time of 3000 give 3000 ms. A past deadline schedules nothing.
	long delay = loadingTime + loadingStartTime - GameStage.getServerTimeInMillis();
	GameplayNotification notification = GameplayNotification.getGameplayNotificationForEvent(GameplayNotification.Event.BABYNATOR_FINISHED_BUILDING);
	String notificationMessage = notification.message;
	if (delay > 0) {
		Game.getNotificationManager().scheduleGameplayNotification(notification.title, notificationMessage, delay, getId());
	}
}

@Override
	public void cancelRoomFinishedBuildingNotification() {
	   // Only the first state is still being built, so only it has this notification to cancel.
	   if (state.name.equals(marketObj.getFirstState().name)) {
		GameplayNotification notification = GameplayNotification.getGameplayNotificationForEvent(GameplayNotification.Event.BABYNATOR_FINISHED_BUILDING);
    	String notificationMessage = notification.message;
		Game.getNotificationManager().cancelGameplayNotification(notification.title, notificationMessage, getId());
	   }
}
@Override
public void onRoomGenerationRateChange() {
}

@Override
protected void addLoadingAnimation() {
	// Any existing loading bar is removed first, so at most one actor named "loading" is attached.
	Actor actor = animations.findActor("loading");
	if (actor != null) {
		actor.remove();
	}
	animations.addActor(new LoadingAnimator("loading",loadingStartTime,loadingTime,width, height,new Vector2(-4,100)));
}
}
