/*
 * Turns stored user-asset records into stage actors, picking the actor type from the asset's
 * category and prefix. While building them it fills static bookkeeping shared by the whole load:
 * room ids, coordinates, monster groupings and seen expansions. Monsters are not returned as
 * actors. They are buffered in the static monsters list, and addMonsters later links each one to
 * romance rooms, babynators and game rooms, found on GameStage by prefixed actor names, so those
 * actors must already be on stage. It also hands out per-user asset ids and creates the four
 * default expansions when a load found none.
 */
package com.draviria.monstercastle.db;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.draviria.backend.ServerAction;
import com.draviria.general.AnimatedActor;
import com.draviria.general.Config;
import com.draviria.general.Direction;
import com.draviria.monstercastle.actors.Babynator;
import com.draviria.monstercastle.actors.Boundary;
import com.draviria.monstercastle.actors.CrystalGenerator;
import com.draviria.monstercastle.actors.Decoration;
import com.draviria.monstercastle.actors.GameRoom;
import com.draviria.monstercastle.actors.Gift;
import com.draviria.monstercastle.actors.GoldNursery;
import com.draviria.monstercastle.actors.GoldRomanceRoom;
import com.draviria.monstercastle.actors.Lab;
import com.draviria.monstercastle.actors.Lobby;
import com.draviria.monstercastle.actors.Monster;
import com.draviria.monstercastle.actors.MonsterAge;
import com.draviria.monstercastle.actors.Nursery;
import com.draviria.monstercastle.actors.OtherRoom;
import com.draviria.monstercastle.actors.RomanceRoom;
import com.draviria.monstercastle.actors.Room;
import com.draviria.monstercastle.backend.ServerApi;
import com.draviria.monstercastle.db.market.DecorationItem;
import com.draviria.monstercastle.db.market.ExpansionItem;
import com.draviria.monstercastle.db.market.LabItem;
import com.draviria.monstercastle.db.market.MonsterItem;
import com.draviria.monstercastle.db.market.RoomItem;
import com.draviria.monstercastle.db.user.CollectorEdition;
import com.draviria.monstercastle.db.user.UserResource;
import com.draviria.monstercastle.gala.GalaRoom;
import com.draviria.monstercastle.inventory.InventoryRoom;
import com.draviria.monstercastle.slots.SlotRoom;
import com.draviria.monstercastle.stage.GameStage;
import com.draviria.monstercastle.ui.MonsterLog;
import com.draviria.monstercastle.user.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.SortedSet;
import java.util.TreeSet;

public class UserAsset{

	private static final String TAG = UserAsset.class.getSimpleName();

	/**
	 * Category ids compared against asset.assetCategory.id to choose the branch in createActor.
	 */
	public final static String RESOURCES = "resources",
	ROOMS = "rooms",
	OTHER_ROOMS="other_rooms",
	DECORATIONS = "decorations",
	GIFTS = "gifts",
	EXPANSIONS = "expansions",
	MONSTERS = "monsters",
	LABS = "labs";
	
	public final static String NEIGHBOR_GIFTS = "neighbor_gifts";

	public long id;
	public long roomId;
	public int xpos;
	public int ypos;
	public int assetStateId;
	public int crystalsFed;
	public int crystalsTotalFed;
	public long stateStartTime;
	/**
	 * Copied onto a Room actor only in the rooms branch.
	 */
	public int unharvestedCoins;
	public long romanceRoomId;
	public long friendId;
	/**
	 * These age and babynator strings may hold sentinel text ("NULL", "null", "" or " ");
	 * createMonsterActor treats each of those as absent.
	 */
	public String babynatorId;
	public String currentBabynatedAge;
	public String futureBabynatedAge;
	/**
	 * Reused per category: a game room reference for monsters, comma-separated boundary directions
	 * for expansions, and a plain constructor argument for slot rooms.
	 */
	public String direction;
	public String cerank;
	public String cost;
	public String prize;
	public String days;
	public String last;
	public String currentDate;
	public String freeUsed;
	public String extraSlots;
	/**
	 * A non-empty value marks the created actor as vaulted, but only when it is a Room.
	 */
	public String vaultId;
	public String parents;

	/**
	 * Returns null for an unknown asset state, for monsters (they are queued instead) and for
	 * skipped duplicate expansions. Categories are tested one after another, so exactly one branch
	 * matches a given asset.
	 */
	public Actor createActor(long serverTime){
		
		AssetState assetState = DbObjectCache.getInstance(AssetState.class, assetStateId);
		if(assetState == null){
			return null;
		}
		boolean assetRecoveryEnabled = GameParameter.enableAssetRecovery();
		
		AnimatedActor actor=null;
		Asset asset = assetState.getAsset();
		String category = asset.assetCategory.id;
		// stateStartTime is treated as seconds; for example 1,500 becomes 1,500,000 ms.
		long stateStartTimeInMillis = stateStartTime * 1000;
		String idString = Long.toString(id);
		
		if(ROOMS.equals(category)){
						
			RoomItem marketObject = RoomItem.getInstance(asset);
			
			Gdx.app.log(TAG, "got server diff as"+(serverTime - stateStartTime));
			
			Room room = new Room(idString, marketObject, assetState, xpos, ypos, stateStartTimeInMillis);
			room.unharvestedCoins = unharvestedCoins;
			actor = room;
			
			//in case asset is loaded at startup.	
			if(room.isLoaded()){
				GameStage.roomsCount++;
				UserResource.onPopularityChange();
			}
			
			if(assetRecoveryEnabled) {
				roomsList.add(id);
				roomCoordinates.add(new Vector2(xpos,ypos));
			}
		}	
		
		if(OTHER_ROOMS.equals(category)){
						
			RoomItem marketObject = RoomItem.getInstance(asset);
			
			Gdx.app.log(TAG, "got server diff as"+(serverTime - stateStartTime));
			
			if(asset.id.startsWith("lobby")) {
				actor = new Lobby(idString, marketObject, assetState, xpos, ypos, stateStartTimeInMillis);
			} else {
				actor = new OtherRoom(idString, marketObject, assetState, xpos, ypos, stateStartTimeInMillis);
			}			
			
			// Other rooms record their coordinates whatever the recovery flag says.
			roomCoordinates.add(new Vector2(xpos,ypos));
		}				
		
		
		if(MONSTERS.equals(category)){			
			MonsterItem marketObject = MonsterItem.getInstance(asset);
			// The monsters branch never assigns actor, so createActor returns null for monsters.
			Monster monster = new Monster(marketObject, crystalsFed, crystalsTotalFed, assetState, stateStartTimeInMillis);
			monster.id = idString;
			monster.roomId = Long.toString(roomId);
			monster.collectorEditionRank = cerank;
			
			if(cerank!=null){
				CollectorEdition.updateBoughtCount(marketObject.asset.id);
			}
			
			if(GameParameter.enableAssetRecovery()){
				List<Monster> monsters = roomMonsterMap.get(roomId);
				// A new list only becomes reachable once one of the puts below stores it.
				if(monsters == null) monsters = new ArrayList<Monster>();
				monsters.add(monster);
				
				// Incubating monsters are grouped by their string room id in nurseryMap instead of
				// being mapped to their room in roomMonsterMap.
				if(monster.isInIncubationState()){
					if(nurseryMap.containsKey(monster.roomId )){
						nurseryMap.get(monster.roomId).add(monster);
					}else{
						ArrayList<Monster> mList = new ArrayList<Monster>();
						mList.add(monster);
						nurseryMap.put(monster.roomId, mList); 
					}
					
				}else{
					roomMonsterMap.put(roomId, monsters);	
				}	
				
				// A romance room id of 0 means none. Otherwise the monster is grouped under that
				// room and the game-room grouping is skipped.
				if(romanceRoomId!=0){
					roomMonsterMap.put(romanceRoomId, monsters);
					if(romanceRoomMap.containsKey(romanceRoomId)){
						romanceRoomMap.get(romanceRoomId).add(monster);
					}else{
						ArrayList<Monster> mList = new ArrayList<Monster>();
						mList.add(monster);
						romanceRoomMap.put(romanceRoomId, mList); 
					}
				}else {
					if(direction != null){
						String gameRoomIdString = direction;
						// Strips every character except digits and dots, so a value such as
						// "gameroom_77" becomes "77".
						gameRoomIdString=gameRoomIdString.replaceAll("[^\\d.]", "");
						// Only results of two or more characters are grouped; "7" is ignored, and
						// a leftover dot makes parseLong throw.
						if(gameRoomIdString.length()>1){
							roomMonsterMap.put(Long.parseLong(gameRoomIdString), monsters);	
							
							List<Monster> list = gameRoomMap.get(gameRoomIdString);
							if(list == null) list = new ArrayList<Monster>();
							list.add(monster);
							gameRoomMap.put(gameRoomIdString, list);
						}
					}
				}
			}
			
			//update other properties
			createMonsterActor(monster, idString, roomId+"", romanceRoomId+"", direction, babynatorId,
					currentBabynatedAge, futureBabynatedAge,parents);
			// The local list above is out of scope here, so this appends to the static monsters
			// buffer that addMonsters drains.
			monsters.add(monster);
		}
		
		if(LABS.equals(category)){
					
			LabItem marketObject = LabItem.getInstance(asset);
			
			// Each prefix match bumps its own LabItem counter and prefixes the actor name, for
			// example "babynator_123", so the later findActor lookups can find it. The gold
			// prefixes are separate strings, so the plain checks above them do not catch gold
			// variants.
			if(asset.id.startsWith("nursery")){
				actor = new Nursery("nursery_"+idString, marketObject, assetState, xpos, ypos, stateStartTimeInMillis);
				LabItem.nurserycount+=1;
			}else if(asset.id.startsWith("goldnursery")){
				actor = new GoldNursery("goldnursery_"+idString, marketObject, assetState, xpos, ypos, stateStartTimeInMillis);
				LabItem.goldnurserycount+=1;
			}
			else if(asset.id.startsWith("babynator")){
				actor = new Babynator("babynator_"+idString, marketObject, assetState, xpos, ypos, stateStartTimeInMillis);
				LabItem.babynatorcount+=1;
			}
			else if(asset.id.startsWith("romanceroom")) {
				actor = new RomanceRoom("romanceroom_"+idString, marketObject, assetState, xpos, ypos, stateStartTimeInMillis);
				LabItem.romanceroomcount+=1;
			}
			else if(asset.id.startsWith("goldromanceroom")) {
				actor = new GoldRomanceRoom("goldromanceroom_"+idString, marketObject, assetState, xpos, ypos, stateStartTimeInMillis);
				LabItem.goldromanceroomcount+=1;
			}
			else if(asset.id.startsWith("crystalgenerator")){
				actor = new CrystalGenerator("crystalgenerator_"+idString, marketObject, assetState, xpos, ypos, stateStartTimeInMillis);
				LabItem.crystalgeneratorcount+=1;
			}else if(asset.id.startsWith("goldcrystalgenerator")){
				// Gold crystal generators reuse the CrystalGenerator class and differ only in name
				// prefix and counter.
				actor = new CrystalGenerator("goldcrystalgenerator_"+idString, marketObject, assetState, xpos, ypos, stateStartTimeInMillis);
				LabItem.goldcrystalgeneratorcount+=1;
			}
			else if(asset.id.startsWith("gameroom")) {
				actor = new GameRoom("gameroom_"+idString, marketObject, assetState, xpos, ypos, stateStartTimeInMillis);
				LabItem.gameroomcount+=1;
			}
			else if(asset.id.startsWith("slotroom")) {
				actor = new SlotRoom("slotroom_"+idString, marketObject, assetState, xpos, ypos, stateStartTimeInMillis, direction, cost, prize, days, last, currentDate, freeUsed);
				LabItem.slotroomcount+=1;
			}
			else if(asset.id.startsWith("galaroom")) {
				actor = new GalaRoom("galaroom_"+idString, marketObject, assetState, xpos, ypos, stateStartTimeInMillis);
				LabItem.galaroomcount+=1;
			}
			else if(asset.id.startsWith("inventoryroom")) {
				actor = new InventoryRoom("inventoryroom_"+idString, marketObject, assetState, xpos, ypos, stateStartTimeInMillis, extraSlots);
				LabItem.inventoryroomcount+=1;
			}
			else{
				// Unmatched labs keep the bare id as their name and bump no counter.
				actor = new Lab(idString, marketObject, assetState, xpos, ypos, stateStartTimeInMillis);			
			}
			
			if(assetRecoveryEnabled){
				roomsList.add(id);
				roomCoordinates.add(new Vector2(xpos,ypos));
			}
		}
		
		if(DECORATIONS.equals(category)){
			DecorationItem marketObject = DecorationItem.getInstance(asset);
			actor = new Decoration(idString, marketObject, assetState, xpos, ypos, stateStartTimeInMillis);
			if(assetRecoveryEnabled){
				roomCoordinates.add(new Vector2(xpos,ypos));
			}
		}
		
		if(GIFTS.equals(category)){
			RoomItem marketObject = RoomItem.getInstance(asset);
			actor = new Gift(idString, marketObject, assetState, xpos, ypos, stateStartTimeInMillis);
			if(assetRecoveryEnabled){
				roomCoordinates.add(new Vector2(xpos,ypos));
			}
		}
		
		if(EXPANSIONS.equals(category)){
			//get boundary.
			
			//check if boundary already exists.
			if(seenExpansions.contains(getUniqueIdentifier(xpos, ypos)) || direction == null){
				return null;
			}
			
			Gdx.app.log(TAG, "EXPANSIONS:" +asset.id);
			
			String directions[] = direction.split(",");
			List<Direction> boundaryDirections = new ArrayList<Direction>();
			
			for(int i=0; i<directions.length; i++){
				// Each comma-separated token is upper-cased to match a Direction constant; an
				// unknown token makes valueOf throw IllegalArgumentException.
				boundaryDirections.add(Direction.valueOf(directions[i].toLowerCase(Locale.ENGLISH).toUpperCase(Locale.ENGLISH)));
			}
			
			// Boundaries are named by position, for example "boundary12-4".
			Boundary boundary = (Boundary) GameStage.gameStage.findActor("boundary"+xpos+"-"+ypos);
			
			if(boundary == null){
				boundary = Boundary.newBoundary(xpos, ypos, boundaryDirections, assetState, ExpansionItem.getInstance(asset), stateStartTimeInMillis);
				boundary.expand();
				
				boundary.id = idString;
			}else{
				boundary.expand();
				boundary.id = idString;
				boundary.setState(assetState, false, stateStartTimeInMillis);
			}
			
			// Counts the four fixed default-expansion ids, userId × 1,000,000 + 1 to + 4; for user
			// 42 these are 42000001 to 42000004. A non-zero count stops
			// checkAndCreateDefaultExpansions from acting.
			if(idString.equals(""+(Long.parseLong(User.getUserId()) * INCREMENT_ID_MULTIPLIER + 1) )||
			   idString.equals(""+(Long.parseLong(User.getUserId()) * INCREMENT_ID_MULTIPLIER + 2)) ||
			   idString.equals(""+(Long.parseLong(User.getUserId()) * INCREMENT_ID_MULTIPLIER + 3)) ||
			   idString.equals(""+(Long.parseLong(User.getUserId()) * INCREMENT_ID_MULTIPLIER + 4))
				) {
				seenDefaultExpansions++;
			}
			
			// An unfinished boundary is re-added to the stage and then sorted by time. If its
			// finish time has already passed it is stopped and queued for harvest; otherwise it is
			// queued as under construction.
			if(boundary.isLoaded()){
				boundary.completeConstruction(false);
			}else{
				GameStage.gameStage.removeActor(boundary);
				GameStage.gameStage.addActor(boundary);

				if(GameStage.getServerTimeInMillis() > boundary.getFinalTimeForLoading()) {
					boundary.stopLoading(false);
					ExpansionItem.expansionsToHarvest.add(boundary);
				}else{
					ExpansionItem.expansionsUnderConstruction.add(boundary);
				}
			}
			
			// Any expansion id not starting with "expansionsilver" counts as gold.
			if(asset.id.startsWith("expansionsilver")) {
				GameStage.silverExpansionsCount+=1;
			} else {
				GameStage.goldExpansionsCount+=1;
			}
			
			actor = boundary;
			seenExpansions.add(getUniqueIdentifier(xpos, ypos));
			expansionCoordinates.add(new Vector2(xpos, ypos));

		}
		
		// Vault data is applied only to Room actors with a non-empty vault id.
		if(actor!=null && (vaultId!=null && !vaultId.equals("")) && actor instanceof Room){
			((Room)actor).vaulted = true;
			((Room)actor).vaultId=vaultId;
		}
		
		return actor;
	}
	
	/**
	 * Copies ids and optional babynator data onto a monster, skipping sentinel strings. Age
	 * strings must name a MonsterAge constant once upper-cased, or valueOf throws. A babynator id
	 * of "empty" still marks the monster as babynated and records it through
	 * Babynator.updateBabynatedMonsterMap.
	 */
	public static void createMonsterActor(Monster monster, String idString, String roomId, String romanceRoomId, String direction,
										  String babynatorId, String currentBabynatedAge, String futureBabynatedAge, String parents){
		monster.id =idString;
		monster.roomId=roomId;
		monster.romanceRoomId=romanceRoomId; 
		
		if (currentBabynatedAge != null
				&& !currentBabynatedAge.equals("NULL") && !currentBabynatedAge.equals("null")
				&& !currentBabynatedAge.equals("") && !currentBabynatedAge.equals(" ")) {
			monster.currentBabynatedAge = MonsterAge.valueOf(currentBabynatedAge
					.toUpperCase());
		}
		if (futureBabynatedAge != null && !futureBabynatedAge.equals("NULL")
				&& !futureBabynatedAge.equals("null")
				&& !futureBabynatedAge.equals("")
				&& !futureBabynatedAge.equals(" ")) {
			monster.futureBabynatedAge = MonsterAge
					.valueOf(futureBabynatedAge.toUpperCase());
		}

		if (babynatorId != null && !babynatorId.equals("NULL")
				&& !babynatorId.equals("null") && !babynatorId.equals("")
				&& !babynatorId.equals(" ")) {

			monster.babynatorId = babynatorId;
			monster.isBabynated = true;
			if (babynatorId.equals("empty")) {
				Babynator.updateBabynatedMonsterMap(monster, true);
			}
		}

		if (direction != null) {
			// The direction string is stored unchanged as the game room id; addGameRoom appends it
			// to "gameroom_".
			monster.gameRoomId = direction;
		}
		
		monster.parents = parents;
	}
	
	/**
	 * Packs a position into x × 1000 + y; for example (12, 4) gives 12004. Keys stay distinct only
	 * while y stays between 0 and 999.
	 */
	private static long getUniqueIdentifier(int x, int y){
		return (x*EXPANSION_MULTIPLIER + y);
	}
		
	/**
	 * Drains the queued monsters in order, then clears the buffer so a second call adds nothing.
	 * More than 15 monsters turns off Config.MONSTER_32_BIT.
	 */
	public static void addMonsters() {
		for(Monster m : monsters) {
			addMonster(m, true);
		}
		
		if(monsters.size() > 15) {
			Config.MONSTER_32_BIT = false;
		}
				
		monsters.clear();
	}
	
	/**
	 * Tries the plain romance room name first, then the gold one. Each monster adds its
	 * romancingTime to the room's loading time, so two monsters of 100 give 200. The breeding
	 * start is taken from the last monster added.
	 */
	public static void addToRomanceRoom(Monster monster){
		if(monster.romanceRoomId!=null && !"0".equals(monster.romanceRoomId)){
			RomanceRoom romanceRoom = (RomanceRoom) GameStage.gameStage.findActor("romanceroom_" + monster.romanceRoomId);
			
			if (romanceRoom == null) {
				romanceRoom = (RomanceRoom) GameStage.gameStage.findActor("goldromanceroom_" + monster.romanceRoomId);
			}	
			
			if(romanceRoom!=null){
				romanceRoom.loadingTime += monster.marketObj.romancingTime; 
				romanceRoom.breedingStartTime = monster.roomPlacementTime;
				romanceRoom.setLoadingTime(romanceRoom.stateStartTime, romanceRoom.loadingTime);
				romanceRoom.addMonster(monster);
			}
		
		}		
	}
	
	/**
	 * The ids "0" and "empty" are skipped along with the sentinel strings. If no babynator has the
	 * id, the id plus one is tried; for example "500" falls back to "501", and a match rewrites
	 * the monster's id. If neither exists, the id becomes "empty". A non-numeric id throws in
	 * Long.valueOf and only logs.
	 */
	public static void addBabynator(Monster monster,boolean onStart){
		if(monster.babynatorId!=null && !monster.babynatorId.equals("NULL") && !monster.babynatorId.equals("null") && !monster.babynatorId.equals("") && !monster.babynatorId.equals(" ") && !"0".equals(monster.babynatorId) && !monster.babynatorId.equals("empty")){
			try{
				Babynator babynator = (Babynator) GameStage.gameStage.findActor("babynator_" + monster.babynatorId);
				if (babynator == null) {
					// fall back to the next id
					String monsterbabynatorid = Long.toString(Long.valueOf(monster.babynatorId) + 1);
					babynator = (Babynator) GameStage.gameStage.findActor("babynator_" + monsterbabynatorid);
					if (babynator != null) {
						monster.babynatorId = monsterbabynatorid;
					}
				}
				
				if(babynator!=null){
					// On startup, the loading time is replaced (not summed) by this monster's
					// babynating time, and the start time by its placement time.
					if(onStart){
						babynator.loadingTime=monster.marketObj.babynatingTime;
						babynator.babynatingStartTime=monster.roomPlacementTime;
					}
					babynator.addMonster(monster);		
					if(onStart)
						babynator.setLoadingTime(babynator.stateStartTime, babynator.loadingTime); 
				}else {
					Gdx.app.log("Babynator", "Babynator is null error/exception. id=" + monster.babynatorId + " and assetid=" + monster.id);	
					monster.babynatorId = "empty";
				}
			
			}catch(Exception ex){
				Gdx.app.log("Babynator", "userasset->addmonster : Crash "+ex.getMessage());
			}
		}
	}
	
	/**
	 * Uses the raw gameRoomId; the timer is reset with loadingTime truncated to an int.
	 */
	private static void addGameRoom(Monster monster) {
		if(monster.gameRoomId!=null){
			GameRoom gameRoom = (GameRoom) GameStage.gameStage.findActor("gameroom_" + monster.gameRoomId);
			if(gameRoom!=null){
				gameRoom.addMonster(monster);
				gameRoom.setLoadingTime(gameRoom.stateStartTime, (int)gameRoom.loadingTime);
			}
		}
	}
	
	
	
	/**
	 * Order matters: the monster is attached to its romance room, babynator and game room before
	 * setRoom. Incubating monsters are left out of the MonsterLog count.
	 */
	public static void addMonster(Monster monster ,boolean onStart){
		
		String roomId = monster.roomId;
		if(!monster.isInIncubationState()){		
			MonsterLog.updateMonstersMap(monster.marketObj, monster.getActualMonsterAge(), 1);
		}
		
		addToRomanceRoom(monster);
		addBabynator(monster, onStart);
		addGameRoom(monster);
		monster.setRoom(roomId);
		
		if(monster.room!=null){
			// Placement time never falls below the room's own state start time.
			monster.roomPlacementTime = Math.max(monster.roomPlacementTime,monster.room.stateStartTime);
		}
		
	}
	
	/**
	 * Buffer filled by createActor and drained by addMonsters.
	 */
	public static List<Monster> monsters = new ArrayList<Monster>();
	public static List<Long> roomsList = new ArrayList<Long>();
	/**
	 * Keyed by room, romance room or numeric game room id. One monster's list can sit under
	 * several keys.
	 */
	public static HashMap<Long,List<Monster>> roomMonsterMap = new HashMap<Long,List<Monster>>();
	public static List<Vector2> expansionCoordinates = new ArrayList<Vector2>();
	public static List<Vector2> roomCoordinates = new ArrayList<Vector2>();
	/**
	 * Coordinate keys from getUniqueIdentifier for expansions already built in this load.
	 */
	public static SortedSet<Long> seenExpansions = new TreeSet<Long>();
	public static int seenDefaultExpansions = 0;
	public static HashMap<Long,List<Monster>> romanceRoomMap = new HashMap<Long,List<Monster>>();
	/**
	 * Keyed by the string room id of incubating monsters.
	 */
	public static HashMap<String,List<Monster>> nurseryMap = new HashMap<String,List<Monster>>();
	/**
	 * Keyed by the digit-only string taken from a monster's direction.
	 */
	public static HashMap<String,List<Monster>> gameRoomMap = new HashMap<String,List<Monster>>();
	public static Long maxAssetId;
	public static Long minAssetId;
	
	/**
	 * Each user owns the id block userId × 1,000,000 to that value + 999,999.
	 */
	public final static long INCREMENT_ID_MULTIPLIER = 1000000;
	public final static long EXPANSION_MULTIPLIER = 1000;
	public static Long nextAssetId = 1000000L;

	@Override
	public String toString() {
		return "asset Id " + Long.toString(id);
	}
	
	/**
	 * Collects objects for every state of the asset until count is reached. A count of zero or
	 * less never matches the size check, so all of them are returned.
	 */
	public static List<Object> getActorsForAsset(Asset asset,int count){
		List<Object> actors = new ArrayList<Object>();
		outer:
		for(AssetState assetState : GameStage.assetStateMap.keySet()){
			if(assetState.asset.equals(asset)){
				for(Object userAsset : GameStage.assetStateMap.get(assetState)){
					actors.add(userAsset);
					if(actors.size()==count){
						break outer;
					}
					
				}	
			}
		}
		
		return actors;
	}
	
	public static void initializeNextAssetId() {
		try {
			// For user 42 the base is 42,000,000; on a non-numeric id the previous value is kept.
			nextAssetId =  Long.parseLong(User.getUser().id) * INCREMENT_ID_MULTIPLIER;
		} catch(NumberFormatException e) {
			Gdx.app.log(TAG, "Invalid User ID XX Fix This: " + User.getUser().id);
		}
	}
	
	/**
	 * Pre-increments, so the first id after initialization is base + 1, for example 42000001.
	 */
	public static synchronized Long getNextAssetId(){
		return ++nextAssetId;
	}

	/**
	 * Computed lazily once and then cached; for user 42 this gives 42,000,000.
	 */
	public static long getMinAssetId() {
		if(minAssetId == null) {
			minAssetId = Long.parseLong(User.getUserId()) * INCREMENT_ID_MULTIPLIER;
		}
		
		return minAssetId;
	}
	
	/**
	 * For user 42 this gives 42,999,999.
	 */
	public static long getMaxAssetId() {
		if(maxAssetId == null) {
			maxAssetId = (Long.parseLong(User.getUserId())+1) * INCREMENT_ID_MULTIPLIER - 1;
		}
		
		return maxAssetId;
	}
	
	public static boolean isNextIdValid() {
		// Both bounds are exclusive, so valid ids run from min + 1 to max − 1.
		return (nextAssetId > getMinAssetId() && nextAssetId < getMaxAssetId());
	}
	
	private static class DefaultExpansion {
		public int assetStateId = 90;
		public long id;
		public Vector2 positionVector;
		public Direction direction;
		public static List<DefaultExpansion> defaultExpansions;
		
		public DefaultExpansion(long id, Vector2 positionVector, Direction direction) {
			this.id = id;
			this.positionVector = positionVector;
			this.direction = direction;
		}
		
		/**
		 * Built once on first call from the current user id: four boundaries at (12,2) DOWN,
		 * (12,4) UP, (14,2) UP and (14,4) UP.
		 */
		public static List<DefaultExpansion> getExpansions() {
			if(defaultExpansions == null) {
				defaultExpansions = new ArrayList<UserAsset.DefaultExpansion>();
				defaultExpansions.add( new DefaultExpansion(Long.parseLong(User.getUserId()) * INCREMENT_ID_MULTIPLIER + 1, new Vector2(12, 2), Direction.DOWN) );
				defaultExpansions.add( new DefaultExpansion(Long.parseLong(User.getUserId()) * INCREMENT_ID_MULTIPLIER + 2, new Vector2(12, 4), Direction.UP) );
				defaultExpansions.add( new DefaultExpansion(Long.parseLong(User.getUserId()) * INCREMENT_ID_MULTIPLIER + 3, new Vector2(14, 2), Direction.UP) );
				defaultExpansions.add( new DefaultExpansion(Long.parseLong(User.getUserId()) * INCREMENT_ID_MULTIPLIER + 4, new Vector2(14, 4), Direction.UP) );
			}
			
			return defaultExpansions;
		}
	}
	
	/**
	 * Acts only when the load counted no default expansion. It builds or reuses each boundary with
	 * asset state 90, starts it one day (86,400) before GameStage.getServerTime(), and sends a
	 * PURCHASE action for each one. If state 90 is not cached, nothing happens.
	 */
	public static void checkAndCreateDefaultExpansions() {
		if(seenDefaultExpansions <= 0) {
			AssetState assetState = DbObjectCache.getInstance(AssetState.class, 90);
			if(assetState != null) {
				Asset asset = assetState.getAsset();
				for(DefaultExpansion de : DefaultExpansion.getExpansions()) {
					int xpos = (int)de.positionVector.x;
					int ypos = (int)de.positionVector.y;
					String idString = Long.toString(de.id);
					
					String directions[] = de.direction.toString().toLowerCase(Locale.ENGLISH).split(",");
					List<Direction> boundaryDirections = new ArrayList<Direction>();
					
					for(int i=0; i<directions.length; i++){
						boundaryDirections.add(Direction.valueOf(directions[i].toLowerCase(Locale.ENGLISH).toUpperCase(Locale.ENGLISH)));
					}
					
					Boundary boundary = (Boundary) GameStage.gameStage.findActor("boundary"+xpos+"-"+ypos);
					
					if(boundary == null){
						boundary = Boundary.newBoundary(xpos, ypos, boundaryDirections, assetState, ExpansionItem.getInstance(asset), GameStage.getServerTime() - 24 * 60 * 60L);
						boundary.expand();
						
						boundary.id = idString;
						
						ServerApi.takeAction(ServerAction.PURCHASE, boundary, UserResource.getDiffResources());
					}else{
						boundary.expand();
						boundary.id = idString;
						boundary.setState(assetState, false, GameStage.getServerTime() - 24 * 60 * 60L);
						ServerApi.takeAction(ServerAction.PURCHASE, boundary, UserResource.getDiffResources());
					}
					
					if(boundary.isLoaded()){
						boundary.completeConstruction(false);
					}
				}
			}
		}
	}
	
}
