/*
 * Turns a monster asset's properties into a market entry that can be bought, and carries out the
 * purchase into a nursery. The constructor reads rooms, features, type, breeding and babynating
 * costs and times from the asset, then scales the times by game multipliers. getInstance caches
 * items by asset id in the shared monsterItems map, which getMarketItem searches. onPurchase
 * checks the balance, picks a nursery with room, puts a new or vault monster into the static
 * GameStage selection and may move the camera. confirmPurchase later adds that selection to the
 * chosen room and clears it, and cancelPurchase removes it.
 */
package com.draviria.monstercastle.db.market;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.tablelayout.Table;
import com.draviria.general.Config;
import com.draviria.monstercastle.Game;
import com.draviria.monstercastle.actors.AnimationType;
import com.draviria.monstercastle.actors.Monster;
import com.draviria.monstercastle.actors.MonsterAge;
import com.draviria.monstercastle.actors.MonsterType;
import com.draviria.monstercastle.actors.Nursery;
import com.draviria.monstercastle.actors.VacancyArrow;
import com.draviria.monstercastle.assets.AnimationAsset;
import com.draviria.monstercastle.assets.FixedGameAsset;
import com.draviria.monstercastle.backend.Utility;
import com.draviria.monstercastle.db.Asset;
import com.draviria.monstercastle.db.AssetHelper;
import com.draviria.monstercastle.db.AssetState;
import com.draviria.monstercastle.db.FeatureProperty;
import com.draviria.monstercastle.db.GameParameter;
import com.draviria.monstercastle.db.MonsterAnimation;
import com.draviria.monstercastle.db.quests.ActivityTaskType;
import com.draviria.monstercastle.db.quests.QuestTask;
import com.draviria.monstercastle.db.user.CollectorEdition;
import com.draviria.monstercastle.db.user.ResourceType;
import com.draviria.monstercastle.db.user.UserResource;
import com.draviria.monstercastle.stage.GameStage;
import com.draviria.monstercastle.stage.UiStage;
import com.draviria.monstercastle.ui.GenericTable;
import com.draviria.monstercastle.ui.NotEnoughResourcePopup;
import com.draviria.monstercastle.ui.SellConfirmMenu;
import com.draviria.monstercastle.ui.UiHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MonsterItem extends MarketItem  {
	
	public static final String ROOMS_KEY = "rooms";
	private static final String CLASS_NAME = "MonsterItem";
	public static final String TYPE_KEY = "type";
	public static final String SHELL = "shell";
	public static final String FIRE = "fire";
	public static final String NEW_MONSTER = "newMonster";
	public static final String FEATURES_KEY = "feature";
	public static final String ROMANCINGTIME_KEY = "romancingtime";
	public static final String BREEDINGCOST_KEY = "breedingcost";
	private static final String BREEDINGCOSTGOLD_KEY = "breedingcostgold";
	private static final String BREEDINGCOSTLP_KEY = "breedingcostlp";
	public static final String BABYNATINGTIME_KEY = "babynatingtime";
	public static final String BABYNATINGSILVERCOST_KEY = "babynatingsilvercost";
	public static final String BABYNATINGGOLDCOST_KEY = "babynatinggoldcost";
	public static final String BABYNATINGCRYSTALCOST_KEY = "babynatingcrystalcost";
	public static final String BABYNATINGREWARDXP_KEY = "babynatingrewardxp";
	public static final String BABYNATINGLPCOST_KEY = "babynatinglpcost";
	public static final String INCUBATION = "incubation";
	public static final String CAN_BE_BRED_KEY = "canbebred";
	public static final String BREEDING_END_TIME_KEY = "breedingendtime";
	public static final String BREEDING_LAST_DAY_TEXT = "breedinglastdaytext";

    /**
     * Cache keyed by asset id, filled by getInstance. getMarketItem can only find items that were
     * already built through it.
     */
    public static Map<String,MonsterItem> monsterItems = new ConcurrentHashMap<String, MonsterItem>();

	public String collectionId;

	public static final String COIN_GENERATION_RATE_KEY = "generationRate";
	public static final String GENDER_KEY = "gender";
	public static final String LIMITEDEDITION_KEY = "limitededition";
	public static final String LIMITEDEDITIONPROBABILITY_KEY = "limitededitionprobability";
	public static final String EXCEPTIONAL_KEY = "exceptional";
	public static final String EXCEPTIONALPROBABILITY_KEY = "exceptionalprobability";
	
	public List<AnimationAsset> animations = new ArrayList<AnimationAsset>();
	public List<String> features = new ArrayList<String>();
	/**
	 * Comma-separated feature text, used when the asset has no feature property. getFeatures
	 * splits it into the features list.
	 */
	public String monsterFeatures = "tail";
	public MonsterType monsterType = Config.DEFAULT_MONSTER_TYPE;
	public Integer incubationTime = Config.DEFAULT_INCUBATION_TIME; // in milliseconds
	public Long romancingTime = Config.DEFAULT_ROMANCING_TIME;
	public Long babynatingTime = Config.DEFAULT_BABYNATING_TIME; // in milliseconds
	public int babynatingCostSilver = 300;
	public int babynatingCostGold = 0;
	public int babynatingCostCrystal = 0;
	public int babynatingRewardXp = 100;
	public int babynatingCostLp = 0;
	
	public int breedingCostSilver = 200;
	public int breedingCostGold = 0;
	public int breedingCostLp = 0;
	
	public String monsterGender = "M";

	public boolean isLimitedEdition = false;
	public boolean isExceptional = false;
	public long breedingEndTime = 0L;
	public float limitedEditionProbability = 0.0f;
	public float exceptionalProbability = 0.0f;
	public boolean canBeBred = true;
	public String breedingLastDayText = "";

    public Monster vaultMonster = null;

	
	/**
	 * Room ids this monster may live in, split from the rooms property, with "forestkingdom" when
	 * the property is missing or empty.
	 */
	public String[] rooms;
	/**
	 * Display names of those rooms joined by commas, in the same order as rooms.
	 */
	public String roomNames;
	/**
	 * Silver reward of the state after the first state. The Table label shows it per minute.
	 */
	public int rewardCoins;
	
	public MonsterItem() {
	}
	
	public MonsterItem(Asset asset) {
		super(asset);
		String roomsProperty = asset.getProperty(ROOMS_KEY);
		// A null or empty rooms property falls back to the single room "forestkingdom".
		roomsProperty = roomsProperty == null || roomsProperty.equalsIgnoreCase("") ? "forestkingdom" : roomsProperty;
		rooms = roomsProperty.split(",");
		
		roomNames = "";
		for (String room: rooms) {
			Asset roomAsset = AssetHelper.getAsset(room);
			roomNames += roomAsset.name + ",";
		}
		
		// Drops the trailing comma added after the last room name, so "A,B," becomes "A,B".
		roomNames = roomNames.substring(0, roomNames.length() - 1);
		// Runs before the incubation state is read, so any babynating-time fallback computed
		// inside uses the default incubationTime. That value is then replaced just below.
		getMonsterProperties(asset);
		
		// The maturity period is multiplied by 1000 to get milliseconds, so 600 gives 600000 ms.
		if (getIncubationState().maturityPeriod != null)
			incubationTime = getIncubationState().maturityPeriod.intValue() * 1000;
		
		// Without a babynating time property, babynating time is set to a quarter of the
		// incubation time before any multiplier is applied. For example, 600000 ms of
		// incubation gives 150000 ms.
		if (asset.getProperty(BABYNATINGTIME_KEY) == null || asset.getProperty(BABYNATINGTIME_KEY).equalsIgnoreCase(""))
			babynatingTime = incubationTime / 4L;
		
		Gdx.app.log(CLASS_NAME, "set incubation time as " + incubationTime);
		
		// Called after getMonsterProperties, so the first state is looked up once the asset fields
		// are in place.
		rewardCoins = getFirstState().getNextAssetState().getRewardQuantity(ResourceType.SILVER);
		
		// The multipliers are applied once, after every property and fallback is set, and the
		// casts truncate. For example, 60000 ms × 1.5 gives 90000 ms.
		romancingTime = (long) (romancingTime * GameParameter.getRomancingTimeMultiplier());
		
		incubationTime = (int) (incubationTime * GameParameter.getIncubationTimeMultiplier());
		
		babynatingTime = (long) (babynatingTime * GameParameter.getBabynatingTimeMultiplier());
	}
	
	/**
	 * The first call for an asset id builds the item and stores it. Later calls return the stored
	 * item, so asset properties are parsed once per id.
	 */
	public static MonsterItem getInstance(Asset asset) {
        MonsterItem item = monsterItems.get(asset.id);
        if (item == null) {
            item = new MonsterItem(asset);
            monsterItems.put(asset.id, item);
        }
		return item;
	}

	private AssetState getIncubationState() {
		return AssetHelper.getStateForAsset(asset, INCUBATION);
	}

	@Override
	protected void confirmPurchase(GameStage gameStage) {
		// Needs selectedMonster and selectedRoom to be set first, as onPurchase and room selection
		// do. Both are cleared afterwards, so a second call without a new selection has nothing to
		// add.
		GameStage.selectedMonster.setSource(source);
		GameStage.selectedRoom.addMonster(GameStage.selectedMonster);
		GameStage.selectedMonster = null;
		GameStage.selectedRoom = null;
		// The romance room is confirmed only after the monster is placed and the selection
		// cleared.
		if (GameStage.selectedRomanceRoom!=null)
			GameStage.selectedRomanceRoom.confirmPurchase();
	}
	
	@Override
	public boolean onPurchase() {
		// The shortfall is the price minus the current balance of the item's resource type. A
		// positive salePrice replaces quantity as the price. For example, a price of 500 with 300
		// held gives 200, which opens the not-enough popup.
		long  amountRequired = quantity - UserResource.get(type);
		if (salePrice > 0) {
			amountRequired = salePrice - UserResource.get(type);
		}
		
		
		// Free items skip the balance check whatever the shortfall.
		if (amountRequired > 0 && !free) {
			NotEnoughResourcePopup.getInstance(UiStage.uiStage, type, amountRequired, NotEnoughResourcePopup.NotEnoughResourcePopupSource.MARKET, asset.id, "", "");
			return false;
		}
		
		
		Camera camera = GameStage.gameStage.getCamera();
		float cameraX = camera.position.x;
		float cameraY = camera.position.y;
		List<Actor> nurseries = GameStage.nurseriesGroup.getActors();
		boolean shouldMoveCamera = true;

		// Reset before the scan, which sets it again when it meets a nursery that has room but is
		// not loaded yet.
		LabItem.nurseryUnderConstruction = false;

		Nursery nursery = null;

		nurseryLoop:
		for (Actor actor : nurseries) {

			// Full nurseries are skipped and never flag construction.
			if (!((Nursery)actor).hasCapacity())
				continue;
			if (!((Nursery)actor).isLoaded()) {
				LabItem.nurseryUnderConstruction = true;
				continue;
			}

			// The first loaded nursery with room is the one used. Later matches only affect
			// whether the camera moves.
			if(nursery == null){
				nursery = (Nursery)actor;
			}
			
			// A nursery already close to the camera centre means no camera move is needed
			if (Math.abs(actor.x - cameraX + actor.width/2) < 240.0f && Math.abs(actor.y - cameraY +actor.height/2) < 400.0f) {
				shouldMoveCamera = false;
				// Stops scanning, so nurseries after this one don't set nurseryUnderConstruction.
				break nurseryLoop;
			}
		}

		if (nursery != null) {
			// The monster is placed only if the parent purchase step returns true. Otherwise
			// nothing is selected and false is returned.
			if (super.onPurchase()) {
				// A vault item reuses vaultMonster and its id. Otherwise a new Monster is built
				// and gets the id "newMonster" followed by the current millisecond time.
				GameStage.setSelectedMonster(vaultItem ? vaultMonster :  new Monster(this));
				GameStage.selectedMonster.id = vaultItem ? vaultMonster.id : NEW_MONSTER + System.currentTimeMillis();
				if (GameStage.selectedRomanceRoom != null) {
					// Offspring of a romance room records the ids, market ids and levels of its
					// first two monsters as comma-joined pairs, so the room must hold at least
					// two.
					GameStage.selectedMonster.parents = GameStage.selectedRomanceRoom.monsters.get(0).id + "," + GameStage.selectedRomanceRoom.monsters.get(1).id;
					GameStage.selectedMonster.parentNames = GameStage.selectedRomanceRoom.monsters.get(0).marketObj.id + "," + GameStage.selectedRomanceRoom.monsters.get(1).marketObj.id;
					GameStage.selectedMonster.parentLevels = GameStage.selectedRomanceRoom.monsters.get(0).level + "," + GameStage.selectedRomanceRoom.monsters.get(1).level;
					// The sum of both parents' romancing times in milliseconds, divided by 1000
					// into seconds. For example, 60000 + 90000 gives 150.
					GameStage.selectedMonster.breedingTime = (GameStage.selectedRomanceRoom.monsters.get(0).marketObj.romancingTime + GameStage.selectedRomanceRoom.monsters.get(1).marketObj.romancingTime)/1000;
					GameStage.selectedMonster.fromRomanceRoom = GameStage.selectedRomanceRoom.id;
				}
				// Hatching is timed from server time, not from the device clock.
				GameStage.selectedMonster.startHatchTime = GameStage.getServerTimeInMillis();	
	            VacancyArrow.shouldShowArrow = true;
				
				// Move camera
				if (shouldMoveCamera) {
					// Moves by the offset from the camera to the chosen nursery's centre, and only
					// when no loaded nursery with room was found near the camera.
					GameStage.gameStage.moveCameraBy(nursery.x-cameraX + nursery.width/2, nursery.y-cameraY + nursery.height/2, 0, false);
				}
					
				return true;
			} else {
				return false;
			}
		} else {
			// With no usable nursery, the player is offered a nursery purchase. If
			// LabItem.getNursery returns null, the no-more-nursery popup is shown instead. Either
			// way the selection is cleared and the purchase fails.
			LabItem labItem = LabItem.getNursery();
			if (labItem != null) {
				// When the monster itself was free, the nursery offer is marked as not bought from
				// the market.
				if (free) labItem.isPurchasedFromMarket = false;
				UiStage.showPurchasePopup(labItem);
			} else {
				SellConfirmMenu.getInstance(UiStage.uiStage, LabItem.getInstance(AssetHelper.getAsset("nursery")));
				SellConfirmMenu.showNoMoreNurseryPopup();
			}
			GameStage.selectedMonster = null;
			return false;
		}
	}
	
	@Override
	protected void cancelPurchase(GameStage gameStage) {
		GameStage.removeMonster();
	}
	
	public String[] getQualifyingRooms() {
		return rooms;
	}
	
	public String getMonsterMenuImagePath(MonsterAge monsterAge) {
		// Built as storage path, category id, "/shop", lower-case asset id, the age's toString and
		// ".png", with no separator between id and age.
		return Game.storagePath  + asset.assetCategory.id + "/shop" + asset.getLowerCaseId()  + monsterAge.toString() + ".png"; 
	}

	@Override
	public String getMarketImagePath() {
		// Without an asset there is no id to build a path from, so the parent's path is used.
		if (asset == null) return super.getMarketImagePath();

		// The image follows the age of the monster currently being placed, if any, and otherwise
		// shows the baby image.
		if (GameStage.selectedMonster != null) {
			return getMonsterMenuImagePath(GameStage.selectedMonster.getMonsterAge());
		}

		return getMonsterMenuImagePath(MonsterAge.BABY);
	}
	
	public List<Asset> getQualifiedRoomAssets() {
		String[] roomIds = getQualifyingRooms();
		List<Asset> roomAssets = new ArrayList<Asset>();
		for (int a=0;a<roomIds.length;a++) {
			// A room id that fails to resolve is logged and skipped, so the list can be shorter
			// than rooms.
			try {
				Asset asset = AssetHelper.getAsset(roomIds[a]);
				roomAssets.add(asset);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return roomAssets;
	}
	
	public List<String> getFeatures(String featureString) {
		List<String> featuresList = new ArrayList<String>();
		// Null gives an empty list. Parts are not trimmed, so "tail, wing" yields "tail" and "
		// wing".
		if (featureString!=null) {
			String[] featureArray = featureString.split(",");
			for (int a=0;a<featureArray.length;a++) {
				String feature = featureArray[a];
				featuresList.add(feature);
			}
		}
		return featuresList;
	}
	public String getMonstersGender(){
		return monsterGender.toUpperCase();
	}

	public MonsterAnimation getStandingAnimation(MonsterAge type) {
		// Looked up by this item's id, the age's toString and the animation type's toString.
		return MonsterAnimation.getAnimation(id, type.toString(),AnimationType.STAND.toString());
	}
	
	public MonsterAnimation getCelebrationAnimation(MonsterAge type) {
		return MonsterAnimation.getAnimation(id, type.toString(),AnimationType.CELEBRATE.toString());
	}


	@Override
	public String getFirstStateName() {
		// Names "incubation" as the first state, which the constructor also reads for maturity
		// time.
		return INCUBATION;
	}

	public String getFeaturesAsStringForMonsterLog() {
		if(MonsterType.MYTHIC!= monsterType) {
			// Strips underscores, commas and spaces, then lower-cases with the English locale, so
			// "Long_Tail, Wing" becomes "longtailwing". Mythic monsters log an empty string.
			String features = monsterFeatures.replaceAll("_","").replaceAll(",","").replaceAll(" ","");
			return features.toLowerCase(Locale.ENGLISH);
		}

		return "";
	}

	@Override
	public void replaceValues(GenericTable table) {
		table.replaceLabel("name", name);
		table.replaceLabelTextResizingImmediate("description", description, "regular_18", FixedGameAsset.NEW_SKIN, 2.4f, 8);
		table.replaceLabel("quantity", quantity);
		table.replaceLabel("type", type);
		table.replaceLabel("rewardCoins", rewardCoins);
	}
	
	@Override
	public void replaceValues(Table table) {
		GenericTable.replaceLabel(table, "name", name);
		GenericTable.replaceLabel(table, "type", type);
		// This Table variant shows the coin reward per minute. The GenericTable variant above
		// shows the bare number and also fills description and quantity.
		GenericTable.replaceLabel(table, "rewardCoins", rewardCoins + "/min");
	}

	@Override
	public void replaceQuantity(Table table) {
		GenericTable.replaceLabel(table, "quantity", quantity);
	}

	@Override
	public void replaceDescription(Table table) {
		String desc = description;
		// Collector editions show the CollectorEdition text instead of the asset description.
		if (asset.isCollectorEdition()) desc = CollectorEdition.getMarketDescription(asset.id);
		GenericTable.replaceLabelActorTextResizing(table, "description", desc, "regular_18", FixedGameAsset.NEW_SKIN, 2.4f, 8, 174);
	}

	@Override
	public void notifyFUEQuestOnPurchase() {
		// Reports the asset's state named "1" to the quest system as an asset-state action.
		AssetState state = AssetHelper.getStateForAsset(asset, "1");
		QuestTask.notifyAction(ActivityTaskType.ASSET_STATE, asset, state);
	}

	@Override
	public void replaceName(Table table) {
		GenericTable.replaceLabel(table, "name", name);
	}

	public static MarketItem getMarketItem(String property, String value) {
		// Returns the first cached item that matches strictly. ConcurrentHashMap iteration order
		// is unspecified, so with several matches any one of them may come back. Returns null when
		// none match.
		for (MonsterItem item : monsterItems.values()) {
			if(item.hasProperty(property, value, true)) {
				return item;
			}
		}

		return null;
	}

	public boolean hasProperty(String key, String value, boolean isStrict) {
		boolean result = false;
		// For features, the value must be in the list. Strict mode also requires it to be the only
		// feature, so [tail] matches "tail", while [tail, wing] matches only when strict is false.
		if (FEATURES_KEY.equals(key) && features != null && features.contains(value)) {
			result = isStrict ? features.size() == 1 : true;
		} else if(TYPE_KEY.equals(key) && monsterType != null){
			result = monsterType.toString().equals(value);
		}

		return result;
	}

	private void getMonsterProperties(Asset asset) {
		// Each property below is read only when present and non-empty. Otherwise the field keeps
		// its initializer.
		if (asset.getProperty(FEATURES_KEY)!=null && !asset.getProperty(FEATURES_KEY).equalsIgnoreCase("")) {
			monsterFeatures = asset.getProperty(FEATURES_KEY);
		}
		features = getFeatures(monsterFeatures);

		if (asset.getProperty(TYPE_KEY)!=null && !asset.getProperty(TYPE_KEY).equalsIgnoreCase("")) {
			// Lower-cased and then upper-cased with the English locale before valueOf. A name with
			// no matching constant makes valueOf throw IllegalArgumentException out of the
			// constructor.
			monsterType = MonsterType.valueOf(asset.getProperty(TYPE_KEY).toLowerCase(Locale.ENGLISH).toUpperCase(Locale.ENGLISH));
		}

		if (asset.getProperty(ROMANCINGTIME_KEY)!=null && !asset.getProperty(ROMANCINGTIME_KEY).equalsIgnoreCase("")) {
			Long romancingTime = UiHelper.convertStringToMillis(asset.getProperty(ROMANCINGTIME_KEY));
			// A text that convertStringToMillis turns into null keeps the default romancing time.
			if (romancingTime!=null) this.romancingTime = romancingTime;
		}

		// Breeding costs are parsed before babynating costs because the babynating fallbacks are
		// derived from them.
		if (asset.getProperty(BREEDINGCOST_KEY)!=null && !asset.getProperty(BREEDINGCOST_KEY).equalsIgnoreCase("")) {
			try {
				breedingCostSilver = Integer.parseInt(asset.getProperty(BREEDINGCOST_KEY));		
			} catch (NumberFormatException e) {
				breedingCostSilver = 200;
			}
		}

		if (asset.getProperty(BREEDINGCOSTGOLD_KEY)!=null && !asset.getProperty(BREEDINGCOSTGOLD_KEY).equalsIgnoreCase("")) {
			try {
				breedingCostGold = Integer.parseInt(asset.getProperty(BREEDINGCOSTGOLD_KEY));		
			} catch (NumberFormatException e) {
				breedingCostGold = 0;
			}
		}

		if (asset.getProperty(BREEDINGCOSTLP_KEY)!=null && !asset.getProperty(BREEDINGCOSTLP_KEY).equalsIgnoreCase("")) {
			try {
				breedingCostLp = Integer.parseInt(asset.getProperty(BREEDINGCOSTLP_KEY));		
			} catch (NumberFormatException e) {
				breedingCostLp = 0;
			}
		}


		if (asset.getProperty(BABYNATINGGOLDCOST_KEY)!=null && !asset.getProperty(BABYNATINGGOLDCOST_KEY).equalsIgnoreCase("")) {
			try {
				babynatingCostGold = Integer.parseInt(asset.getProperty(BABYNATINGGOLDCOST_KEY));		
			} catch (NumberFormatException e) {
				// A bad or missing value falls back to a quarter of the breeding gold cost, with
				// integer division, so 10 gives 2.
				babynatingCostGold = breedingCostGold/4;
			}
		} else {
			babynatingCostGold = breedingCostGold/4;
		}

		if (asset.getProperty(BABYNATINGSILVERCOST_KEY)!=null && !asset.getProperty(BABYNATINGSILVERCOST_KEY).equalsIgnoreCase("")) {
			try {
				babynatingCostSilver = Integer.parseInt(asset.getProperty(BABYNATINGSILVERCOST_KEY));
			} catch (NumberFormatException e) {
				// Falls back to a quarter of the breeding silver cost, so the default 200 gives
				// 50.
				babynatingCostSilver = breedingCostSilver/4;
			}
		} else {
			babynatingCostSilver = breedingCostSilver/4;
		}

		if (asset.getProperty(BABYNATINGLPCOST_KEY)!=null && !asset.getProperty(BABYNATINGLPCOST_KEY).equalsIgnoreCase("")) {
			try {
				babynatingCostLp = Integer.parseInt(asset.getProperty(BABYNATINGLPCOST_KEY));		
			} catch (NumberFormatException e) {
				babynatingCostLp = 0;
			}
		} 

		if (asset.getProperty(BABYNATINGCRYSTALCOST_KEY)!=null && !asset.getProperty(BABYNATINGCRYSTALCOST_KEY).equalsIgnoreCase("")) {
			try {
				babynatingCostCrystal = Integer.parseInt(asset.getProperty(BABYNATINGCRYSTALCOST_KEY));		
			} catch (NumberFormatException e) {
				babynatingCostCrystal = 0;
			}
		} 

		if (asset.getProperty(BABYNATINGREWARDXP_KEY)!=null && !asset.getProperty(BABYNATINGREWARDXP_KEY).equalsIgnoreCase("")) {
			try {
				babynatingRewardXp = Integer.parseInt(asset.getProperty(BABYNATINGREWARDXP_KEY));		
			} catch (NumberFormatException e) {
				// Falls back to a fifth of the babynating silver cost, so 50 gives 10. Silver must
				// therefore be settled before this step.
				babynatingRewardXp = babynatingCostSilver/5;
			}
		} else {
			babynatingRewardXp = babynatingCostSilver/5;
		}

		if (asset.getProperty(BABYNATINGTIME_KEY)!=null && !asset.getProperty(BABYNATINGTIME_KEY).equalsIgnoreCase("")) { 
			Long babynatingTime = UiHelper.convertStringToMillis(asset.getProperty(BABYNATINGTIME_KEY));
			if (babynatingTime!=null) this.babynatingTime = babynatingTime;
		} else {
			// At this point incubationTime still holds its default, because the incubation state
			// is read after this method returns.
			babynatingTime = incubationTime/4L;
		}

		if (asset.getProperty(GENDER_KEY)!=null && !asset.getProperty(GENDER_KEY).equalsIgnoreCase("")) {
			try {
				monsterGender = asset.getProperty(GENDER_KEY);
			} catch (NumberFormatException e) {
				monsterGender = "M";
			}
		}

		if (asset.getProperty(LIMITEDEDITION_KEY)!=null && !asset.getProperty(LIMITEDEDITION_KEY).equals("")) {
			// A boolean property set from Utility.boolify. Only present values override the false
			// default.
			isLimitedEdition = Utility.boolify(asset.getProperty(LIMITEDEDITION_KEY));
		}

		if (asset.getProperty(LIMITEDEDITIONPROBABILITY_KEY)!=null && !asset.getProperty(LIMITEDEDITIONPROBABILITY_KEY).equals("")) {
			// Float.parseFloat is not guarded here, so an unparsable value throws
			// NumberFormatException out of the constructor.
			limitedEditionProbability = Float.parseFloat(asset.getProperty(LIMITEDEDITIONPROBABILITY_KEY));
		}

		if (asset.getProperty(EXCEPTIONAL_KEY)!=null && !asset.getProperty(EXCEPTIONAL_KEY).equals("")) {
			isExceptional = Utility.boolify(asset.getProperty(EXCEPTIONAL_KEY));
		}

		if (asset.getProperty(EXCEPTIONALPROBABILITY_KEY)!=null && !asset.getProperty(EXCEPTIONALPROBABILITY_KEY).equals("")) {
			exceptionalProbability = Float.parseFloat(asset.getProperty(EXCEPTIONALPROBABILITY_KEY));
		}

		if (asset.getProperty(CAN_BE_BRED_KEY) != null && !asset.getProperty(CAN_BE_BRED_KEY).equals("")) {
			int canBeBredVal = Integer.parseInt(asset.getProperty(CAN_BE_BRED_KEY));
			// The "gold" id suffix disables breeding only when the canbebred property is present.
			// A non-numeric value throws from parseInt.
			if (canBeBredVal == 0 || asset.id.endsWith("gold")) canBeBred = false;
		}

		if (asset.getProperty(BREEDING_END_TIME_KEY) != null && !asset.getProperty(BREEDING_END_TIME_KEY).equals("")) {
			String dateStr = asset.getProperty(BREEDING_END_TIME_KEY);
			try {
				// When the asset has an end time, its time-zone text is appended to the breeding
				// end date before parsing.
				if (asset.endTime != null && !asset.endTime.equals("")) {
					String timeZoneStr = UiHelper.getTimeZoneFromDateTime(asset.endTime);
					// Date.parse returns milliseconds, so dividing by 1000 stores seconds.
					breedingEndTime = Date.parse(dateStr + timeZoneStr)/1000;
				}
				else breedingEndTime = Date.parse(dateStr)/1000;

			} catch (Exception e) {
				// Any parse failure leaves no breeding end time, stored as 0.
				breedingEndTime = 0;
			}
		}

		if (asset.getProperty(BREEDING_LAST_DAY_TEXT)!=null && !asset.getProperty(BREEDING_LAST_DAY_TEXT).equals("")) {
			breedingLastDayText = asset.getProperty(BREEDING_LAST_DAY_TEXT);
		}
	}

	private String strength;

	/**
	 * Computed on first call from getAllStrengths and cached. Later changes to features are not
	 * reflected.
	 */
	public String getStrengthEvent(){
		if(strength == null){
			strength = getAllStrengths().get(0);
		}

		return strength;
	}

	public List<String> getAllStrengths(){
		List<String> monsterFeatures = features;

		// Mythic monsters are looked up with the single feature "Mythic" instead of their own
		// features.
		if(MonsterType.MYTHIC==monsterType){
			monsterFeatures = new ArrayList<String>();
			monsterFeatures.add("Mythic");
		}

		return FeatureProperty.getAllStrengths(monsterFeatures);
	}

	private String weakness;

	/**
	 * Caches the first entry of getAllWeakness on first call, in the same way as getStrengthEvent.
	 */
	public String getWeakness(){
		if(weakness == null){
			weakness = getAllWeakness().get(0);
		}

		return weakness;
	}

	public List<String> getAllWeakness(){
		List<String> monsterFeatures = features;

		if(MonsterType.MYTHIC==monsterType){
			monsterFeatures = new ArrayList<String>();
			monsterFeatures.add("Mythic");
		}

		return FeatureProperty.getAllWeaknesses(monsterFeatures);
	}

	@Override
	public void onPurchaseFromBundle() {
		// Like onPurchase, but with no balance check, no camera move and no parent purchase step.
		// The scan never stops early, so every unloaded nursery with room flags construction.
		List<Actor> nurseries = GameStage.nurseriesGroup.getActors();
		LabItem.nurseryUnderConstruction = false;

		Nursery nursery = null;

		for (Actor actor : nurseries) {

			if (((Nursery)actor).hasCapacity()) {
				if(!((Nursery)actor).isLoaded()) {
					LabItem.nurseryUnderConstruction = true;
					continue;
				}else{
					if(nursery == null){
						nursery = (Nursery)actor;
					}
				}

			}
		}

		// With no loaded nursery that has room, nothing is selected and the call does nothing.
		if (nursery != null) {
			GameStage.setSelectedMonster(new Monster(this));
			GameStage.selectedMonster.id = NEW_MONSTER + System.currentTimeMillis();
			GameStage.selectedMonster.startHatchTime = GameStage.getServerTimeInMillis();
			// Records this item as the purchase before the tap on the nursery, which then handles
			// the placement.
			GameStage.gameStage.purchasedItem = this;
			nursery.tap(0);
		}
	}


}
