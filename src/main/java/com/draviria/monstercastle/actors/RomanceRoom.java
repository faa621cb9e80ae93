/*
 * Runs a breeding room that holds two parent monsters while a timer runs, then turns the pair into
 * one new monster. startBreeding moves both parents in and starts the timer from their summed
 * romancing times. It also tells the server and schedules a local notification. When the timer
 * ends the room shows a harvest heart, and tap then asks for a result. breed merges the parents'
 * features and builds two type keys, getOutputMonsterType rolls a tier from the probability map
 * for those keys, and makeMonster picks a concrete item of that tier. The result is kept in
 * preferences under the room id, so repeated taps give the same monster until the next
 * startBreeding clears it.
 */
package com.draviria.monstercastle.actors;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.draviria.backend.ServerAction;
import com.draviria.general.Config;
import com.draviria.general.GamePreference;
import com.draviria.general.GameSound;
import com.draviria.general.LoadingAnimator;
import com.draviria.monstercastle.Game;
import com.draviria.monstercastle.GuidedTaskGroup;
import com.draviria.monstercastle.assets.FixedGameAsset;
import com.draviria.monstercastle.backend.ServerApi;
import com.draviria.monstercastle.db.Asset;
import com.draviria.monstercastle.db.AssetHelper;
import com.draviria.monstercastle.db.AssetState;
import com.draviria.monstercastle.db.BreedingParameter;
import com.draviria.monstercastle.db.DbObjectCache;
import com.draviria.monstercastle.db.GameParameter;
import com.draviria.monstercastle.db.GameplayNotification;
import com.draviria.monstercastle.db.LeActive;
import com.draviria.monstercastle.db.market.LabItem;
import com.draviria.monstercastle.db.market.MonsterItem;
import com.draviria.monstercastle.db.user.ResourceType;
import com.draviria.monstercastle.db.user.UserResource;
import com.draviria.monstercastle.stage.GameStage;
import com.draviria.monstercastle.stage.UiStage;
import com.draviria.monstercastle.user.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RomanceRoom extends Lab {
	private static final String TAG = RomanceRoom.class.getSimpleName();
	/**
	 * MYTHIC, SPECIAL and RAREBASE are the keys that getOutputMonsterType reads from the map
	 * returned by BreedingParameter.getProbabilityMap.
	 */
	public static final String RAREBASE = "rarebase";
	public static final String BASE = "base";
	public static final String SPECIAL = "special";
	public static final String MYTHIC = "mythic";
	ParticleEffectAnimator backgroundAnimator;
	/**
	 * Server time in milliseconds, set by startBreeding; wasAvailableAtBreedingStartTime divides
	 * it by 1000 before comparing it with an asset's start and end times.
	 */
	public long breedingStartTime;
	ParticleEffectAnimator splashAnimator;

	public RomanceRoom(String name, LabItem obj, int x, int y) {
		// New rooms start with a null state, and their loading clock starts at the current server
		// time.
		this(name, obj, null, x, y, GameStage.getServerTimeInMillis());
	}

	public RomanceRoom(String id, LabItem obj, AssetState state,
			int x, int y, long loadingStartTime) {
		super(id, obj, state, x, y, loadingStartTime);
	}

	protected boolean allowChangeStateOnAdd() {
		return false;
	}

	public boolean toAddtoMonsterList(){
		return false;
	}

	public void addMonster(Monster monster) {
		// A full room ignores the monster, so the caller gets no sign that it was refused.
		if(!hasCapacity()) {
			Gdx.app.log(TAG, "can't add no more");
			return;
		}
		monsters.add(monster);
		monster.romanceRoom = this;
		monster.roomPlacementTime = GameStage.getServerTimeInMillis();
		addAnimation(monster);
		// The monster still references its home room, which is told that its generation rate
		// changed now that the monster sits here.
		if (monster.room != null) {
			monster.room.onRoomGenerationRateChange();
		}
	}

	public void removeMonster(Monster monster) {
		// The back-reference is cleared even when the monster was never in this room's list.
		monster.romanceRoom = null;
		if (monsters.contains(monster)) {
			removeAnimator(monster.id);
			monsters.remove(monster);
		}
	}

	
	public void showHarvestTapAnimation() {
		// Clearing toHarvest first keeps a second tap from running the harvest branch again.
		toHarvest = false;
		stopFloatAnimation(true);
		GameSound.getSound("BREED").playSound();
		if (splashAnimator == null)
			splashAnimator = new ParticleEffectAnimator(
							"particleEffects/heartharvesttap",
							x + width / 2, y + height / 2);
		else
			splashAnimator.setPosition(x + width / 2, y
					+ height / 2);
		// With this room as listener, onComplete detaches the splash once its particle effect
		// reports completion.
		splashAnimator.setListener(this);
		isSplashInProgress = true;
		animations.addActor(splashAnimator);
		splashAnimator.effect.start();
	}

	public void onComplete() {
		if (splashAnimator != null) {
			if (splashAnimator.effect.isComplete())
				splashAnimator.remove();
		}

	}

	public void harvest() {
		if (toHarvest) {
			showHarvestTapAnimation();
		}
	}

	/**
	 * Does nothing outside active mode. Otherwise it chooses, in order: unfinished construction, a
	 * ready harvest, running breeding, or the room menu.
	 */
	public void tap(int noOfTaps) {
		if (GameStage.isActiveMode()) {
			if (!isLoaded()) {
				// A zero loading time finishes construction at once instead of showing the
				// finish-time popup.
				if (loadingTime > 0){
					GameStage.selectedRoom = this;
					UiStage.showFinishTimePopup(this, state,
						getFinalTimeForLoading());
				}
				else{
					completeConstruction();
				}
			} else if (toHarvest) {
				GameStage.selectedRomanceRoom = this;
				GamePreference prefs = GamePreference.getPreferences();
				if(monsters.size() == 2){
					MonsterItem monster;

					// An empty stored value means no result is cached yet. breed is called once,
					// then up to 100 more times (101 in all) while the item has canBeBred false;
					// the last result is stored even if it still cannot be bred.
					if (prefs.getString(id, "").equals("")) {
						int trials = 100;
						do {
							monster = breed(monsters.get(0), monsters.get(1));
						} while(!monster.canBeBred && trials-- > 0);
						prefs.putString(id, monster.asset.id);
						prefs.flush();
					} else {
						String breedId = prefs.getString(id);
						// If the cached id no longer resolves to an item, a fresh result is bred
						// but not stored.
						monster = MonsterItem.getInstance(DbObjectCache.getInstance(Asset.class, breedId));
						if (monster == null)
							monster = breed(monsters.get(0), monsters.get(1));
					}
					monster.free = true;
					monster.onPurchase();
				} else {
					// With other than two monsters (the one-monster case) the parents are returned
					// through confirmPurchase instead of producing a new monster.
					confirmPurchase();
				}
				// toHarvest is still true here, so harvest plays the tap splash and clears it.
				harvest();
			} else if(breedingInProgress()){
				GameStage.selectedRoom = this;
				UiStage.showFinishTimePopup(this, state, getFinalTimeForLoading());
			}else {
				UiStage.showRomRoomMenu(this);
			}

		}
	}

	public void draw(SpriteBatch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);
		// The heart background is re-centred on every frame while it is attached, so it follows
		// the room if the room moves.
		if(backgroundAnimator != null && backgroundAnimator.parent != null) {
			backgroundAnimator.setPosition(x + width / 2, y + height / 2);
		}
	}

	public boolean breedingInProgress() {
		// Requires exactly two monsters; a room with one monster never counts as breeding.
		return monsters.size() == 2 &&  ! loadingTimeFinished();
	}
	
	public void cancelPurchase() {
		// Restarts the heart float so the player can tap to harvest again after backing out.
		startHarvestAnimation();
		GameStage.selectedRomanceRoom = null;
	}


	protected void startHarvestAnimation() {
		// An empty room falls back to Lab's harvest animation; otherwise the heart image is shown
		// and toHarvest becomes true.
		if (monsters.size() == 0) {
			super.startHarvestAnimation();
			return;
		}
		if (floatImage == null) 
			floatImage = new Image();
		floatImage.setPatch(FixedGameAsset.NEW_SKIN.getResource("hearttap", NinePatch.class));
		floatImage.pack();
		startFloatAnimation();
		toHarvest = true;
	}

	public void confirmPurchase() {
		Monster monster1, monster2;
		// Sizes other than one or two only clear the selected romance room.
		if (monsters.size() == 1){
			Gdx.app.log(TAG, "ERROR: Something Wrong! Only one monster in the romance room!!");
			monster1 = monsters.get(0);
			// The lone monster goes back to its home room, and the server is told breeding ended
			// incomplete.
			removeMonster(monster1);
			monster1.room.getMonsterFromLab(monster1);
			ServerApi.takeAction(ServerAction.INCOMPLETE_BREEDING_COMPLETE, monster1, UserResource.getDiffResources());
		}
		else if (monsters.size() == 2) {
			monster1 = monsters.get(0);
			monster2 = monsters.get(1);
			// Both are removed before they are returned to their rooms; the server then gets each
			// back in its room.
			removeMonster(monster1);
			removeMonster(monster2);
			monster1.room.getMonsterFromLab(monster1);
			monster2.room.getMonsterFromLab(monster2);
			ServerApi.takeAction(ServerAction.BREEDING_COMPLETE, monster1, UserResource.getDiffResources());
			ServerApi.takeAction(ServerAction.CHANGE_MONSTER_ROOM, monster2, UserResource.getDiffResources());
		}
		GameStage.selectedRomanceRoom = null;
	}

	/**
	 * Returns null when no regular candidate exists and neither special roll hit; breed replaces
	 * null with a fallback item.
	 */
	public MonsterItem makeMonster(MonsterType outputType, List<String> features) {
		if (Config.DEBUG) {
			Gdx.app.log(TAG, "Breeding: Bred Monster: " + outputType.toString()
					+ " with features ");
			for (String string : features) {
				Gdx.app.log(TAG, string + ", ");
			}
			Gdx.app.log(TAG, "Breeding: Options for output: ");
		}

		List<MonsterItem> possibleOutputs = new ArrayList<MonsterItem>();
		List<MonsterItem> possibleOutputsLE = new ArrayList<MonsterItem>();
		List<MonsterItem> possibleOutputsExcp = new ArrayList<MonsterItem>();
		float probLE = 0;
		float probExcp = 0;

		for (MonsterItem monster : MonsterItem.monsterItems.values()) {
			// Candidates need the exact output type, features that are a subset of the merged
			// parent features (mythic ignores features), availability for this user, and no
			// collector edition flag.
			if (monster.monsterType.equals(outputType)
					&& (features.containsAll(monster.features) || outputType
							.equals(MonsterType.MYTHIC))
					&& verifyMonsterAvailablility(monster)
					&& !monster.asset.isCollectorEdition()) {
				if(Config.DEBUG) {
					Gdx.app.log(TAG, "Breeding: " + monster.name + " - type: "
							+ monster.monsterType + " features: ");
					for (String str : monster.features) {
						Gdx.app.log(TAG, str + ", ");
					}
				}
				if (monster.isExceptional) {
					Gdx.app.log(TAG, "(Exceptional monster)");
					probExcp += monster.exceptionalProbability;
					possibleOutputsExcp.add(monster);
				} else if (monster.isLimitedEdition) {
					Gdx.app.log(TAG, "(limited edition monster)");
					probLE += monster.limitedEditionProbability;
					possibleOutputsLE.add(monster);
				} else {
					possibleOutputs.add(monster);
				}
			}
		}
		// Both special rolls are skipped only while breeding status is "FALSE" and guided breeding
		// is active, the same condition under which breed forces SPECIAL.
		if(!"FALSE".equals(User.getUser().getBreedingStatus()) || !GuidedTaskGroup.isBreedingGUEActive()){
			if (!possibleOutputsLE.isEmpty()) {
				if (Config.DEBUG) {
					Gdx.app.log(TAG, "Limited edition monster probability: "
						+ probLE + "%");
				}

				// r falls in [0,100). With limited edition probabilities 5 and 10, probLE is 15;
				// for r = 7 the first band [0,5) misses and sum becomes 5, and the second band
				// [5,15) matches. For r = 20 no limited edition is chosen.
				float r = (float) (Math.random() * 100);
				float sum = 0;
				if (r < probLE) {
					possibleOutputs = possibleOutputsLE;
					for (MonsterItem monEntry : possibleOutputsLE) {
						if (r >= sum
							&& r < (sum += monEntry.limitedEditionProbability)) {
							if (Config.DEBUG) {
							Gdx.app.log(TAG, "Breeding: Final Output: ");
							Gdx.app.log(TAG, monEntry.name + " - type:"
							+ monEntry.monsterType + " features:");
							for (String str : monEntry.features)
							Gdx.app.log(TAG, str + ", ");
							}
						return monEntry;
						}
					}
				}
			}
			// The exceptional roll is independent of the limited edition roll and runs only when
			// that roll returned nothing.
			if (!possibleOutputsExcp.isEmpty()) {
				float r = (float) (Math.random() * 100);
				float sum = 0;
				if (r < probExcp) {
					possibleOutputs = possibleOutputsExcp;
					for (MonsterItem monEntry : possibleOutputsExcp) {
						if (r >= sum
							&& r < (sum += monEntry.exceptionalProbability)) {
							if (Config.DEBUG) {
							Gdx.app.log(TAG, "Breeding: Final Output: ");
							Gdx.app.log(TAG, monEntry.name + " - type:"
							+ monEntry.monsterType + " features:");
							for (String str : monEntry.features)
							Gdx.app.log(TAG, str + ", ");
							}
						return monEntry;
						}
					}
				}
			}
		}
		MonsterItem output = null;
		if(!possibleOutputs.isEmpty()) {
			// The index comes from a random fraction scaled by size minus one and rounded, so it
			// stays within 0..size-1.
			int index = Math.round((float) Math.random()
					* (possibleOutputs.size() - 1));
			output = possibleOutputs.get(index);
			if (Config.DEBUG) {
				Gdx.app.log(TAG, "Breeding: Final Output: ");
				Gdx.app.log(TAG, output.name + " - type:" + output.monsterType
					+ " features:");
				for (String str : output.features)
				Gdx.app.log(TAG, str + ", ");
			}
		}
		return output;
	}

	
	@Override
	protected void manageAnimations() {
		// Unlike Lab, each resident monster has its animation changed directly.
		for (int i = 0; i < monsters.size(); i++) {
			Monster monster = monsters.get(i);
			changeAnimation(monster);
		}
		
	}
	
	/**
	 * Stops at the first item of the given type that passes verifyMonsterAvailablility; a type
	 * with no items returns false.
	 */
	public boolean verifyMonsterTypeAvailability(MonsterType outputType) {
		boolean available = false;
		for(MonsterItem monsterItem : MonsterItem.monsterItems.values()) {
			if(available) {
				break ;
			}
			if (outputType.equals(monsterItem.monsterType)) {
				if (available || verifyMonsterAvailablility(monsterItem)) {
					available = true;
				} else {
					available = false;
				}
			}
		}
		return available;
	}
	
	/**
	 * The item needs an asset whose minLevel is at most the user's level, availability at breeding
	 * start, and at least one listed room whose asset exists and whose minLevel is at most the
	 * user's level. Room names with no asset are skipped, so an empty or unresolved room list
	 * gives false.
	 */
	public boolean verifyMonsterAvailablility(MonsterItem monsterItem) {
		boolean available = false;
		int userLevel = UserResource.getInt(ResourceType.LEVEL);
		Asset monsterAsset =  monsterItem.asset;
		if(monsterAsset == null) {
			monsterAsset = AssetHelper.getAsset(monsterItem.id);
		}
		if (monsterAsset != null && monsterAsset.minLevel <= userLevel &&
				wasAvailableAtBreedingStartTime(monsterItem)) {
			available = false;
			for (String roomName : monsterItem.rooms) {
				if (available) {
					break;
				}
				Asset temp = AssetHelper.getAsset(roomName);
				if(temp != null) {
					if (available || temp.minLevel <= userLevel) {
						available = true;
					} else {
						available = false;
					}
				}
			}
		}
		return available;
	}
	
	public MonsterType getOutputMonsterType(HashMap<String, Float> prob, int parentLevelFemale, int parentLevelMale,int userLevel) {
		// Unboxing prob.get throws if the map lacks the MYTHIC or SPECIAL key.
		float probabilityMythicFromParentLevel = prob.get(MYTHIC);
		// Example: base mythic 2, user level 10 and multiplier 0.05 give factor 1.5 and mythic 3,
		// capped at 100.
		float factorForUserLevel = 1+(userLevel*GameParameter.getUserLevelMultiplier());
		float newProbabilityMythic =  Math.min(probabilityMythicFromParentLevel*factorForUserLevel,100);

		if(! verifyMonsterTypeAvailability(MonsterType.MYTHIC)) {
			if (Config.DEBUG) {
				Gdx.app.log(TAG, "None of the mythic monsters are available");
			}
			newProbabilityMythic = 0;
		}

		if(Config.DEBUG) {
			Gdx.app.log(TAG, "Breeding: User Level:" + userLevel
					+ " Parent Levels: " + parentLevelFemale + "," + parentLevelMale);
			Gdx.app.log(TAG, "Breeding: Mythic original: " + prob.get(MYTHIC) + " Mythic new: " + newProbabilityMythic);
		}

		float probabilitySpecialFromParentLevel = prob.get(SPECIAL);
		// Example: base special 20, parent levels 8 and 8 (16 - 12 = 4) and multiplier 0.1 give
		// factor 1.4 and special 28, capped at 100 minus mythic, which is 97 here.
		float factorForParentLevel = 1 + ((parentLevelFemale+parentLevelMale-12)*GameParameter.getParentLevelMultiplier());
		float newProbabilitySpecial = Math.min(probabilitySpecialFromParentLevel* factorForParentLevel ,100-newProbabilityMythic);

		if(! verifyMonsterTypeAvailability(MonsterType.SPECIAL)) {
			if(Config.DEBUG) {
				Gdx.app.log(TAG, "None of the special monsters are available");
			}
			newProbabilitySpecial = 0;
		}

		if(Config.DEBUG) {
			Gdx.app.log(TAG, "Breeding: Special original: " + prob.get(SPECIAL)
					+ " Special new: " + newProbabilitySpecial);
		}

		// Rarebase takes the remainder: 100 - 3 - 28 = 69.
		float newProbabilityRarebase = 100 - newProbabilityMythic - newProbabilitySpecial;
		if(Config.DEBUG) {
			Gdx.app.log(TAG, "Breeding: Rarebase original: " + prob.get(RAREBASE)
					+ " Rarebase new: " + newProbabilityRarebase);
		}

		
		double random = Math.random() * 100;
		if(Config.DEBUG) {
			Gdx.app.log(TAG, "Breeding: Random no. = "+ random);
			Gdx.app.log(TAG, "Breeding: 0-" + newProbabilityRarebase + ": Rarebase, "
					+ newProbabilityRarebase + "-"
					+ (newProbabilityRarebase + newProbabilitySpecial) + ": Special, "
					+ (newProbabilityRarebase + newProbabilitySpecial) + "-100: Mythic");
		}

		// A roll below the rarebase share gives RAREBASE, the next band gives SPECIAL, and the
		// rest gives MYTHIC; with 69 and 28, a roll of 80 gives SPECIAL.
		return (random >= 0 && random < newProbabilityRarebase) ? MonsterType.RAREBASE : 
			(random >= newProbabilityRarebase && random < newProbabilityRarebase + newProbabilitySpecial) ? MonsterType.SPECIAL : MonsterType.MYTHIC;
	}
	
	public MonsterItem breed(Monster monster1, Monster monster2) {
		MonsterItem marketobj1 = monster1.marketObj;
		MonsterItem marketobj2 = monster2.marketObj;
		MonsterItem outputmarketobj;
		
		if(Config.DEBUG) {
			Gdx.app.log(TAG, "Breeding: Parent1: ");
			Gdx.app.log(TAG, marketobj1.name + " - type:"
					+ marketobj1.monsterType + " features:");
			for (String str : marketobj1.features)
			Gdx.app.log(TAG, str + ", ");
			Gdx.app.log(TAG, "Breeding: Parent2: ");
			Gdx.app.log(TAG, marketobj2.name + " - type: "
					+ marketobj2.monsterType + " features: ");
			for (String str : marketobj2.features)
			Gdx.app.log(TAG, str + ", ");

		}

		// Two parents of the same item always yield that item, skipping every roll.
		if (marketobj1.id.equals(marketobj2.id))
			outputmarketobj = marketobj1;
		
		else {
			
			/*
			 * Fix the order of parents so that marketobj1 has the lower
			 * monster type (compareTo returns +ve if marketobj1 > marketobj2)
			 */
			if (marketobj1.monsterType
					.compareTo(marketobj2.monsterType) > 0) {
				// swap market objects
				MonsterItem temp = marketobj1;
				marketobj1 = marketobj2;
				marketobj2 = temp;
			}
			
			String outputTypelevel1 = marketobj1.monsterType.toString();
			String outputTypelevel2 = marketobj2.monsterType.toString();
			
			
			List<String> features = new ArrayList<String>();
			int noOfFeaturesAdded = 0;
			int noOfFeaturesM1 = marketobj1.features.size();
			int noOfFeaturesM2 = marketobj2.features.size();
			/*
			 * Add all features of marketobj1, appending the running feature
			 * count to the first type key
			 */
			for (int ind = 0; ind < noOfFeaturesM1; ind++) {
				features.add(marketobj1.features.get(ind));
				noOfFeaturesAdded++;
				outputTypelevel1 = outputTypelevel1 + noOfFeaturesAdded;
			}

			/*
			 * Add features from marketobj2 which are not already present
			 */
			for (int index2 = 0; index2 < noOfFeaturesM2; index2++) {
				// Features that parent one already has, or that parent two repeats, are not added
				// again.
				if (!features.contains(marketobj2.features.get(index2))) {
					features.add(marketobj2.features.get(index2));
					noOfFeaturesAdded++;
				}
			}

			/*
			 * When the parents share no features, the second type key
			 * starts one index higher
			 */
			if(noOfFeaturesAdded == noOfFeaturesM1+noOfFeaturesM2 ){
				noOfFeaturesM1 = noOfFeaturesM1 +1;
			}
			for (int i = noOfFeaturesM1; i < noOfFeaturesAdded + 1; i++) {
				outputTypelevel2 = outputTypelevel2 + i;
			}

			MonsterType outputType = MonsterType.BASE;
	
			// Matching keys give parent one's type directly; otherwise the keys select a
			// probability map for the tier roll.
			if (outputTypelevel1.equals(outputTypelevel2))
				outputType = marketobj1.monsterType;
			else {
				HashMap<String, Float> prob = BreedingParameter
						.getProbabilityMap(outputTypelevel1, outputTypelevel2);
				// Levels come from monster1 and monster2 in call order, unaffected by the swap of
				// the item references above.
				int parentLevelFemale = monster1.level;
				int parentLevelMale = monster2.level;
				int userLevel = UserResource.getInt(ResourceType.LEVEL);
				outputType = getOutputMonsterType(prob, parentLevelFemale ,parentLevelMale,userLevel);
			}
			if("FALSE".equals(User.getUser().getBreedingStatus()) && GuidedTaskGroup.isBreedingGUEActive()){
				outputType = MonsterType.SPECIAL;
			}

			outputmarketobj = makeMonster(outputType, features);
			if (outputmarketobj == null) {
				//No matching monster is available at the moment; the player
				//gets Cyclos so that gameplay can continue.
				if(Config.DEBUG) {
					Gdx.app.log(TAG, "Breeding: Bred Monster is waiting for assets. Meanwhile enjoy cyclos!");
				}
				// The fallback item is looked up by name, so the result is null only if that
				// lookup fails.
				outputmarketobj = MonsterItem.getInstance(AssetHelper.getAsset("Cyclos"));
			}
		}
		return outputmarketobj;
	}
	
	@Override
	public String getId() {
		// replaceAll removes every occurrence of the prefix; this stripped id keys the scheduled
		// and cancelled notifications.
		return this.id.replaceAll("romanceroom_", "");
	}

	public void startBreeding(Monster m1, Monster m2) {
		// The resource diff is captured before the parents move, for the first server action.
		HashMap<ResourceType, Long> resourceDiff = UserResource.getDiffResources();
		m1.room.sendMonsterToLab(m1);
		m2.room.sendMonsterToLab(m2);
		addMonster(m1);
		addMonster(m2);
		// The two romancing times are summed. setLoadingTime then finds two monsters, so the
		// loading animator starts while time remains.
		long breedingTime = m1.marketObj.romancingTime + m2.marketObj.romancingTime;
		setLoadingTime(GameStage.getServerTimeInMillis(), breedingTime);
		breedingStartTime = GameStage.getServerTimeInMillis();
		stateStartTime = loadingStartTime;
		ServerApi.takeAction(ServerAction.BREED_MONSTER, monsters.get(0),
				resourceDiff);
		// A park that loads again rebuilds the breeding from both monsters and the room's start time.
		ServerApi.takeAction(ServerAction.CHANGE_MONSTER_ROOM, monsters.get(1), UserResource.getDiffResources());
		ServerApi.takeAction(ServerAction.CHANGE_ASSET_STATE, this, UserResource.getDiffResources());
		/* Schedule local Notification */
		
		GameplayNotification gameplayNotification =
			GameplayNotification.getGameplayNotificationForEvent(
				GameplayNotification.Event.MONSTERS_FINISHED_BREEDING);
		
		// The delay passed is the full breeding time, since loading starts at the current server
		// time.
		if (breedingTime > 0) { //Schedule a notification only if the time is positive.
			Game.getNotificationManager().scheduleGameplayNotification(
				gameplayNotification.title, gameplayNotification.message, breedingTime, getId());
		}

		/* Clear any previously stored breeding result */
		
	    if (!GamePreference.getPreferences().getString(id).equals("")) 
	    	GamePreference.getPreferences().remove(id);
	 	
	}

	protected void startBackgroundHeartAnimation() {
   		// Created once and reused, and placed at the bottom of the animation group so it draws
   		// behind the other animations.
   		if(backgroundAnimator == null) {
	   		backgroundAnimator = new 
	   			ParticleEffectAnimator ("particleEffects/romanceroombackground", x + width/2, 
	   					y + height/2);
   		}
   		backgroundAnimator.setListener(this);
   		animations.addActorAtBottom(backgroundAnimator);
   	}

	@Override
	public void setLoadingTime(long startTime, long loadingTime) {
		// The heart background starts on every call. With no monsters the times are stored, but
		// neither the loading animator nor stopLoading runs.
		startBackgroundHeartAnimation();
		//The room's background displays a heart animation during breeding
		this.loadingStartTime = startTime;
		this.loadingTime = loadingTime;
		if(monsters.size() != 0){
			if(!loadingTimeFinished()){
				addLoadingAnimation();
			}
			else{
				stopLoading();
			}
		}
	}
	
	public void stopLoading() {
		// Cancels the breeding notification and drops the heart background before Lab's own stop
		// logic.
		cancelRomanceRoomFinishedBreedingNotification();
		if (backgroundAnimator != null)
			backgroundAnimator.remove();
		super.stopLoading();
	}
	
	private void cancelRomanceRoomFinishedBreedingNotification() {
		// Runs only when the room is past its first state, while the building notification is
		// cancelled only in the first state; both use the stripped id.
		if (!state.name.equals(marketObj.getFirstState().name)) {
			GameplayNotification gameplayNotification =
				GameplayNotification.getGameplayNotificationForEvent(
					GameplayNotification.Event.MONSTERS_FINISHED_BREEDING);
				
			Game.getNotificationManager().cancelGameplayNotification(
				gameplayNotification.title, gameplayNotification.message, getId());
		}
	}

	public void scheduleRoomFinishedBuildingNotification() {
		// Remaining time until loading ends: with start 1000, length 5000 and now 4000, the delay
		// is 2000, and a delay of zero or less schedules nothing.
		long notificationDelay = loadingTime + loadingStartTime - GameStage.getServerTimeInMillis();
		
		GameplayNotification gameplayNotification = 
			GameplayNotification.getGameplayNotificationForEvent(
				GameplayNotification.Event.ROMANCE_ROOM_FINISHED_BUILDING);
				
		String message = gameplayNotification.message;
				
		if (notificationDelay > 0) {
			//Schedule a notification for the time the room finishes building,
			//provided that this time is in the future
			Game.getNotificationManager().scheduleGameplayNotification(
				gameplayNotification.title, message, 
				notificationDelay, getId());
		}
	}

	@Override
	public void cancelRoomFinishedBuildingNotification() {
		if (state.name.equals(marketObj.getFirstState().name)) {
			//Cancel the notification message if already scheduled.
			GameplayNotification gameplayNotification = 
				GameplayNotification.getGameplayNotificationForEvent(
					GameplayNotification.Event.ROMANCE_ROOM_FINISHED_BUILDING);
					
			String message = gameplayNotification.message;
			
			Game.getNotificationManager().cancelGameplayNotification(
				gameplayNotification.title, message, getId());
		}
	}

	public void onRoomGenerationRateChange() { }

	@Override
	protected void addLoadingAnimation() {
		// Any existing "loading" actor is removed first, so the group holds at most one loading
		// animator.
		Actor loadingAnimator = animations.findActor("loading");
		if (loadingAnimator != null) 
			loadingAnimator.remove();
		animations.addActor(new LoadingAnimator("loading", loadingStartTime, 
			loadingTime, width, height, new Vector2(-4, 100)));
	}

	/**
	 * An unavailable asset gives false and an available non-limited asset gives true. A limited
	 * edition counts only if its start time is before the breeding start and its breedingEndTime
	 * after it, both strictly, or if LeActive reports it active at that moment.
	 */
	private boolean wasAvailableAtBreedingStartTime(MonsterItem monsterItem) {
			boolean availableAtBreedingStartTime = true;
			Asset monsterAsset = monsterItem.asset;
			if (monsterAsset == null) {
				monsterAsset = AssetHelper.getAsset(monsterItem.id);
			}
			if (monsterAsset.isAvailable()) {
				if (monsterAsset.isLimitedEdition()) {
					availableAtBreedingStartTime = false;
					// Integer division truncates: 5,500 milliseconds becomes 5.
					final long breedingStartTimeInServer = breedingStartTime / 1000;
					if ((monsterAsset.getStartTime() < breedingStartTimeInServer &&
							monsterItem.breedingEndTime > breedingStartTimeInServer) ||
							LeActive.isLeActivatedAndAvailable(monsterAsset.id,
							breedingStartTimeInServer)) {
						availableAtBreedingStartTime = true;
					}
				}
			}
			else {
				availableAtBreedingStartTime = false;
			}

			return availableAtBreedingStartTime;
		}
	
}
