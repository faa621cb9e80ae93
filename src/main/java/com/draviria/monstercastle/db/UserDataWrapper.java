/*
 * Turns one user's loaded session data (resources, assets, quests, neighbors, gifts, plans,
 * starter packs, daily bonus and news) into live game state, and then queues the opening popups.
 * updateUserData is the entry point. For the user's own castle it sets up quests and
 * notifications, calls updateBasicUserData, starts the quest system and runs a chain of
 * promotional popups that stops at the first one shown. updateBasicUserData builds actors from
 * assets and, when asset recovery is on, repairs inconsistent room, monster, expansion and lobby
 * data, reporting each repair to the server. The repair steps read static collections in UserAsset
 * and clear them at the end. status is 0 while loading and 100 when done.
 */
package com.draviria.monstercastle.db;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.tablelayout.LibgdxToolkit;
import com.badlogic.gdx.utils.Logger;
import com.draviria.backend.ServerAction;
import com.draviria.events.EventManager;
import com.draviria.events.UserDetail;
import com.draviria.general.Config;
import com.draviria.general.GamePreference;
import com.draviria.monstercastle.Game;
import com.draviria.monstercastle.GuidedTaskGroup;
import com.draviria.monstercastle.actors.Boundary;
import com.draviria.monstercastle.actors.GameRoom;
import com.draviria.monstercastle.actors.Gift;
import com.draviria.monstercastle.actors.Lobby;
import com.draviria.monstercastle.actors.Monster;
import com.draviria.monstercastle.actors.NeighborGift;
import com.draviria.monstercastle.actors.Nursery;
import com.draviria.monstercastle.actors.RomanceRoom;
import com.draviria.monstercastle.actors.Room;
import com.draviria.monstercastle.actors.VisitorGroup;
import com.draviria.monstercastle.backend.ServerApi;
import com.draviria.monstercastle.backend.Utility;
import com.draviria.monstercastle.db.market.LabItem;
import com.draviria.monstercastle.db.market.MonsterItem;
import com.draviria.monstercastle.db.market.RoomItem;
import com.draviria.monstercastle.db.quests.ActivityTaskType;
import com.draviria.monstercastle.db.quests.Quest;
import com.draviria.monstercastle.db.quests.QuestTask;
import com.draviria.monstercastle.db.quests.SocialActivity;
import com.draviria.monstercastle.db.quests.WidgetActivity;
import com.draviria.monstercastle.db.user.CollectorEdition;
import com.draviria.monstercastle.db.user.ResourceType;
import com.draviria.monstercastle.db.user.UserNeighborGift;
import com.draviria.monstercastle.db.user.UserQuest;
import com.draviria.monstercastle.db.user.UserQuestTask;
import com.draviria.monstercastle.db.user.UserResource;
import com.draviria.monstercastle.db.user.UserTheme;
import com.draviria.monstercastle.inventory.InventoryRoom;
import com.draviria.monstercastle.slots.SlotRoomIntroPopup;
import com.draviria.monstercastle.gala.GalaIntroPopup;
import com.draviria.monstercastle.social.InviteNeighborsTab;
import com.draviria.monstercastle.social.SocialNetwork;
import com.draviria.monstercastle.social.SocialNetworkName;
import com.draviria.monstercastle.social.SocialWidget;
import com.draviria.monstercastle.stage.GameStage;
import com.draviria.monstercastle.stage.UiStage;
import com.draviria.monstercastle.ui.BabynatorIntroPopup;
import com.draviria.monstercastle.ui.BundleSalePopup;
import com.draviria.monstercastle.ui.CollectionPopup;
import com.draviria.monstercastle.ui.CollectorEditionPopup;
import com.draviria.monstercastle.ui.CrystalSalePopup;
import com.draviria.monstercastle.ui.CurrencySalePopup;
import com.draviria.monstercastle.ui.FireMonsterPopup;
import com.draviria.monstercastle.ui.GameRoomIntroPopup;
import com.draviria.monstercastle.ui.GenericPopup;
import com.draviria.monstercastle.ui.GoldNurseryIntroPopup;
import com.draviria.monstercastle.ui.GoldRomanceRoomIntroPopup;
import com.draviria.monstercastle.ui.GoldSalePopup;
import com.draviria.monstercastle.ui.LeReactivatePopup;
import com.draviria.monstercastle.ui.LimitedEditionPopup;
import com.draviria.monstercastle.ui.LovePotionSalePopup;
import com.draviria.monstercastle.ui.NewAssetPopup;
import com.draviria.monstercastle.ui.QueuedPopup;
import com.draviria.monstercastle.ui.SalePopup;
import com.draviria.monstercastle.ui.ShellMonsterPopup;
import com.draviria.monstercastle.ui.SilverSalePopup;
import com.draviria.monstercastle.ui.StarterPackPopup;
import com.draviria.monstercastle.user.User;
import com.draviria.notifications.NotificationType;
import com.draviria.social.SocialErrors;
import com.draviria.social.SocialNetworkEmptyResponseListener;
import com.draviria.social.data.PendingSocialGift;
import com.draviria.social.data.PendingSocialNeighbor;
import com.draviria.social.data.SocialNeighbor;
import com.draviria.social.data.SocialUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

public class UserDataWrapper {
	public static Logger logger = new Logger(UserDataWrapper.class.getName()); 

	/**
	 * Seeded with the current time. In this class it is used only to choose which collector
	 * edition popup to show.
	 */
	private static final Random rand = new Random(System.currentTimeMillis());

	/**
	 * Holds the non-inventory actors built from userAssets during updateBasicUserData; the list is
	 * cleared once they have been placed on the stage.
	 */
	public List<Actor> actors = new ArrayList<Actor>();
	/**
	 * InventoryRoom actors are kept apart so they can be added to the stage before any other
	 * actor.
	 */
	public List<Actor> inventoryActors = new ArrayList<Actor>();
	/**
	 * Static, so it outlives this instance and is shared by every load; entries are keyed by
	 * starterPackId, so a repeated id overwrites the earlier pack, and nothing here clears the
	 * map.
	 */
	public static HashMap<Long, UserStarterPack> userStarterPackMap = new HashMap<Long, UserStarterPack>();

	public UserQuestTask[] userQuestTasks;
	public UserQuest[] userQuests;
	public UserStarterPack[] userStarterPacks;
	public SocialUser[] pendingUserRequests;
	public PendingSocialNeighbor[] pendingUserNeighbors;
	public SocialUser[] userSocialProfiles;
	public SocialNeighbor[] userNeighbors;
	public UserStat[] userResources;
	public UserAsset[] userAssets;
	public UserNeighborGift[] userNeighborGifts;
	public UserPlan[] userPlans;
	public UserDailyNews[] userDailyNews;
	public UserDailyBonus[] userDailyBonus;
	/**
	 * Passed to every asset actor and neighbor gift as they are created, and copied to
	 * GameStage.serverEpochTimeAtSessionStart.
	 */
	public long serverEpochTimeAtSessionStart;
	public UserDetail userDetail;
	public UserAssetExtended[] userAssetsExtended;
	public CollectorEdition[] collectorEditions;
	/**
	 * Lower bound for the next asset id: UserAsset.nextAssetId becomes the larger of this and the
	 * id stored locally from the last session.
	 */
	public long maxUserAssetIdOnServer;
	/**
	 * Handed to NeighborGift.initializeMaxGiftId, but only when the neighbor URL is not in use.
	 */
	public long maxNeighborGiftIdOnServer;
	public PendingSocialGift[] pendingSocialGifts;
	public UserRequestLog userRequestLog;
	public UserLeActive[] userLeActives;
	public UserTheme[] userThemes;

	/**
	 * Reset to 0 at the start of updateUserData and set to 100 once either load path finishes;
	 * getProgress reports it.
	 */
	public int status = 0;
	public boolean friend = false;

	public void update() {

	}

	public int getProgress() {
		return status;
	}
	
	/**
	 * Order matters here: resources are set first, then asset ids are seeded, then actors are
	 * built and staged, then the repairs run, and the shared UserAsset collections are cleared
	 * last. The repairs may allocate new asset ids and send PURCHASE or room-change actions, so
	 * the id counter must already be valid before they run.
	 */
	public void updateBasicUserData () {
		
		// Each stat's id is fixed up and then mapped with ResourceType.valueOf, which throws
		// IllegalArgumentException for an unknown name. When visiting a neighbor, quantities go to
		// the neighbor store. When the neighbor URL is used without visiting, they are not stored
		// at all.
		for (UserStat stat : userResources) {
			stat.fixId();
			if (Config.VISITING_NEIGHBOR) {
				UserResource.setNeighbor(ResourceType.valueOf(stat.id),stat.quantity);
			} else if (!Config.USE_NEIGHBOR_URL) {
				UserResource.set(ResourceType.valueOf(stat.id), stat.quantity);
			}
			
		}
		UserResource.init();
		UserAsset.initializeNextAssetId();
		User.updateUserThemes(this);
		// Records the local elapsed time, divided by 1000, next to the server time before any
		// actor is built, since asset actors below take serverEpochTimeAtSessionStart.
		GameStage.localEpochTimeAtSessionStart = Game.app.getElapsedTime() / 1000;
		GameStage.serverEpochTimeAtSessionStart = serverEpochTimeAtSessionStart;
		LeActive.populateLeActivatedItems(this);
		LeActive.populateMarketLeItems();
		LibgdxToolkit.addClassPrefix("com.draviria.general.");
		// Default of 0 is used when the stored value is missing or not a number; Long.parseLong
		// throws NumberFormatException for null as well as for bad text.
		long maxId = 0;
		try {
			maxId = Long.parseLong(GamePreference.getPreferences().getString(
					User.MAX_ID)); // max assetId of user in last session
		} catch (NumberFormatException nfe) {
			// do nothing: 0 will suffice
		}
		//playing safe in case somehow max_id for user is stored with garbage value. This is needed to prevent assets from picking incorrect ids. 
		if (maxId < UserAsset.getMinAssetId() || maxId > UserAsset.getMaxAssetId()) {
			// Any stored id outside UserAsset's valid asset-id range is discarded, so the server
			// maximum alone decides the next id.
			maxId = 0;
		}
		// Example: 5000 stored locally and 4800 on the server gives 5000; 0 locally (discarded or
		// missing) and 4800 on the server gives 4800.
		UserAsset.nextAssetId = Math.max(maxId, maxUserAssetIdOnServer);
		
		// Assets whose actor is null or a Boundary are not collected; InventoryRoom actors go to
		// inventoryActors and all others to actors.
		for (UserAsset asset : userAssets) {
			Actor assetActor = asset.createActor(serverEpochTimeAtSessionStart);
			if (assetActor != null && !(assetActor instanceof Boundary)) {
				if (assetActor instanceof InventoryRoom) {
					inventoryActors.add(assetActor);
				} else {
					actors.add(assetActor);
				}
			}
		}
		
		// Every recovery step is skipped while the neighbor URL is in use, so only the user's own
		// castle gets repaired and reported.
		if(!Config.USE_NEIGHBOR_URL && GameParameter.enableAssetRecovery()){
			UserAsset.checkAndCreateDefaultExpansions();
		}
		
		// Neighbor gifts are only turned into actors while visiting a neighbor.
		if (userNeighborGifts != null && Config.VISITING_NEIGHBOR) {
			for (UserNeighborGift gift : userNeighborGifts) {
				gift.createGift(serverEpochTimeAtSessionStart);
			}
		}
		if(!Config.USE_NEIGHBOR_URL){
			NeighborGift.initializeMaxGiftId(maxNeighborGiftIdOnServer);
		}
		
		// Copies the stage's free spaces into Gift's map; putAll adds and overwrites entries but
		// keeps any keys already in Gift's map.
		Gift.giftSpacesAvailable.putAll(GameStage.spacesAvailable);
		// Inventory rooms go on the stage first so that vaulted rooms found in the next loop can
		// be added to their vault.
		for (Actor actor : inventoryActors) {
			GameStage.gameStage.addActor(actor);
		}
		Actor lobby = null;
		
		// The lobby is held back and added after all repairs. Vaulted rooms go into the
		// InventoryRoom for their vaultId instead of the stage. If there are several Lobby actors,
		// the last one wins.
		for (Actor actor : actors) {
			if (actor instanceof Lobby) {
				lobby = actor;
			} else if(actor instanceof Room && ((Room)actor).vaulted) {
							
				InventoryRoom.getInstance(((Room) actor).vaultId).add(
						(Room) actor);								
			} else {
				GameStage.gameStage.addActor(actor);
			}
		}
		
		//release extra monsters from romance rooms that don't hold exactly two
		if(!Config.USE_NEIGHBOR_URL && GameParameter.enableAssetRecovery()){
			// Each romance room should hold exactly two monsters. With 3 monsters the counters run
			// 0, 1, 2 and only the third is released. With 1 monster it is released, because fewer
			// than two is also invalid. An empty list does nothing. Each released monster loses
			// its romanceRoomId and sends INCOMPLETE_BREEDING_COMPLETE.
			for (Long rRoomId : UserAsset.romanceRoomMap.keySet()) {
				List<Monster> mList = UserAsset.romanceRoomMap.get(rRoomId);
				int r_Size = mList.size();
				int r_counter = 0;
				if(r_Size == 2) continue;
				for (Monster m : mList) {					
					if ((r_Size > 2 && r_counter > 1) || r_Size < 2) { // only keep the first two monsters for breeding
						m.romanceRoomId = null;
						ServerApi.takeAction(ServerAction.INCOMPLETE_BREEDING_COMPLETE, m, UserResource.getDiffResources());
					}
					r_counter++;
				}
			}
			//check for too many monsters in nursery
			for (String nRoomId : UserAsset.nurseryMap.keySet()) {
				// Every monster except the last in each nursery is moved into a new room under a
				// fresh asset id, and its state changes only if that room was created. Example: 3
				// monsters moves indices 0 and 1 and keeps index 2. An empty list gives a bound of
				// -1, so the loop does not run.
				List<Monster> mList = UserAsset.nurseryMap.get(nRoomId);
				for (int i = 0; i < mList.size()-1; i++) {
					Monster m = mList.get(i);
					long nextId = UserAsset.getNextAssetId();
					m.updateServerForIncorrectData = true;
					if(null != m.createAndAddToRoom(nextId,1))
						m.changeState();
				}
			}
			//keep only one monster per game room
			for (String gRoomId : UserAsset.gameRoomMap.keySet()) {
				// Same keep-the-last rule for game rooms: every earlier monster loses its
				// gameRoomId and sends GAMEEVENT_END.
				List<Monster> mList = UserAsset.gameRoomMap.get(gRoomId);
				for (int i = 0; i < mList.size()-1; i++) {
					Monster m = mList.get(i);
					m.gameRoomId = null;
					ServerApi.takeAction(ServerAction.GAMEEVENT_END, m, UserResource.getDiffResources());
				}
			}
			
		}
		
		if(!Config.USE_NEIGHBOR_URL && GameParameter.enableAssetRecovery()){
			HashMap<Long,Long> assetIdMap = new HashMap<Long, Long>();
			Set<Long> createdRooms = new HashSet<Long>();
			// Monsters whose room asset id is missing from roomsList get that room rebuilt. Each
			// missing room maps to one new asset id, and every monster listed under it reuses that
			// id.
			for(Long roomAssetId:UserAsset.roomMonsterMap.keySet()){
				if(!UserAsset.roomsList.contains(roomAssetId)){
					// room of these monsters is missing: rebuild it under a new asset id
					assetIdMap.put(roomAssetId, UserAsset.getNextAssetId());
					// The kind of room rebuilt depends on the monster: a nursery if it is
					// incubating, a game room if gameRoomId is set, a romance room if
					// romanceRoomId is set and not "0", otherwise createAndAddToRoom.
					List<Monster> monsterList = UserAsset.roomMonsterMap.get(roomAssetId);
					for (Monster m: monsterList){
						if(m.isInIncubationState()) {
							Asset nurseryAsset = DbObjectCache.getInstance(Asset.class, "nursery");
							// The new nursery is built in its "finished" state with a start time
							// 86400 before the current server time, at position 0,0, and it is
							// moved by placeRoom.
							Nursery n1 = new Nursery("nursery_"+String.valueOf(assetIdMap.get(roomAssetId)), new LabItem(nurseryAsset), nurseryAsset.getAssetState("finished"),0,0, GameStage.getServerTime()-86400);
							n1.id = ""+String.valueOf(assetIdMap.get(roomAssetId));
							boolean roomPlaced = GameStage.gameStage.placeRoom(n1);
							// PURCHASE, the monster's room change and adding the nursery to the
							// stage happen only if placeRoom succeeded.
							if(roomPlaced){
								ServerApi.takeAction(ServerAction.PURCHASE, n1, UserResource.getDiffResources());
								m.roomId = ""+String.valueOf(assetIdMap.get(roomAssetId));
								ServerApi.takeAction(ServerAction.CHANGE_MONSTER_ROOM, m, UserResource.getDiffResources());
								GameStage.gameStage.addActor(n1);								
							}
							createdRooms.add(assetIdMap.get(roomAssetId));
						} else {
							if(m.gameRoomId!=null){
								Asset gameroomAsset = DbObjectCache.getInstance(Asset.class, "gameroom");
								// Same pattern for the game room, except the monster keeps its
								// gameRoomId and is linked through m.gameRoom instead of a
								// room-change action.
								GameRoom g = new GameRoom("gameroom_"+String.valueOf(assetIdMap.get(roomAssetId)), new LabItem(gameroomAsset), gameroomAsset.getAssetState("finished"),0,0, GameStage.getServerTime()-86400);
								boolean roomPlaced = GameStage.gameStage.placeRoom(g);
								g.id = ""+String.valueOf(assetIdMap.get(roomAssetId));
								if(roomPlaced){
									ServerApi.takeAction(ServerAction.PURCHASE, g, UserResource.getDiffResources());
									m.gameRoom = g;
									GameStage.gameStage.addActor(g);
								}
								createdRooms.add(assetIdMap.get(roomAssetId));
							} else if(m.romanceRoomId!=null && !"0".equals(m.romanceRoomId)){
								Asset romroomAsset = DbObjectCache.getInstance(Asset.class, "romanceroom");
								// The romance room is built the same way and linked to the monster
								// through m.romanceRoom; its id is set to the new asset id.
								RomanceRoom r = new RomanceRoom("romanceroom_"+m.romanceRoomId, new LabItem(romroomAsset), romroomAsset.getAssetState("finished"),0,0, GameStage.getServerTime()-86400);
								boolean roomPlaced = GameStage.gameStage.placeRoom(r);
								r.id = ""+String.valueOf(assetIdMap.get(roomAssetId));
								if(roomPlaced){
									ServerApi.takeAction(ServerAction.PURCHASE, r, UserResource.getDiffResources());
									m.romanceRoom = r;
									GameStage.gameStage.addActor(r);
								}
								createdRooms.add(assetIdMap.get(roomAssetId));
							}
							else{
								// The ordinary room is created with the size of the whole monster
								// list; the monster's roomId is changed and reported only when
								// createAndAddToRoom returns non-null.
								if(null!=m.createAndAddToRoom(assetIdMap.get(roomAssetId),monsterList.size())){
								createdRooms.add(assetIdMap.get(roomAssetId));
								m.roomId = ""+String.valueOf(assetIdMap.get(roomAssetId));
								ServerApi.takeAction(ServerAction.CHANGE_MONSTER_ROOM, m, UserResource.getDiffResources());}
							}
							
						}
					}
				}
			}
		
		Set<Vector2> tobeAddedExpansions = new HashSet<Vector2>();
		
		//populate expansionlist with expansion coordinates based on room coordinates.
		for(Vector2 room:UserAsset.roomCoordinates){
			// Each room coordinate is rounded down to an even value to get the origin of the
			// expansion cell that holds it. Example: room (5,3) gives (4,2), and x = -3 gives -4
			// because -3 % 2 is -1 in Java.
			int baseX = (int)room.x;
			if(baseX%2!=0)baseX--;
			int baseY = (int)room.y;
			if(baseY%2!=0)baseY--;
			boolean found = false;
			for(Vector2 exp:UserAsset.expansionCoordinates){
				if((int)exp.x==baseX && (int)exp.y==baseY){
					found=true;
					break;
				}
				
			}
			// Only cells with no recorded expansion at that origin are queued for unlocking.
			if(!found)
				tobeAddedExpansions.add(new Vector2(baseX,baseY));
		}
		
		
		for(Vector2 v:tobeAddedExpansions){
			int mapX = (int)v.x;
			int mapY = (int)v.y;
		
			// The boundary actor is looked up by name, e.g. "boundary4-2". If it is found it is
			// expanded, completed and reported as a PURCHASE; a cell with no such actor is left
			// alone.
			String searchString = "boundary"+mapX+"-"+mapY;
			Boundary b = (Boundary) GameStage.gameStage.findActor(searchString);
			if(b!=null){
				b.expand();
				b.completeConstruction(false);
				ServerApi.takeAction(ServerAction.PURCHASE, b, UserResource.getDiffResources());
			}

		}
		}
		
		// Runs on every load, including neighbor visits, since it is outside the recovery block.
		if(userStarterPacks != null){
			for (UserStarterPack p : userStarterPacks){
				userStarterPackMap.put(p.starterPackId, p);
			}
		}
		
		
		
		// Builds a comma-terminated list of plan ids, such as "3,7,", skipping ids already
		// contained in the string, and stores it under the "plans" preference.
		String planIds = "";
		if (userPlans != null) {
			for (UserPlan p : userPlans) {
				if (!planIds.contains("" + p.planId)) {
					planIds = planIds + p.planId + ",";
				}
			}
		}
		GamePreference pref = GamePreference.getPreferences();
		pref.putString("plans", planIds);
		
		// Population of monsters is done now. Now do room wise assignment.
		
		UserAsset.addMonsters();
		
		// Clearing is safe here because every actor has already been placed on the stage, in a
		// vault or held as the lobby.
		actors.clear();
		
		// The lobby is added last and focused at (0,0). Without one, and with recovery enabled, a
		// new lobby is made in its last state from the next asset id, placed, added and reported
		// as a PURCHASE. This branch does not check the neighbor-URL flag.
		if (lobby != null) {
			GameStage.gameStage.addActor(lobby);
			GuidedTaskGroup.focus(lobby, new Vector2(0, 0));
		} else {
			if(GameParameter.enableAssetRecovery()){
				Asset lobbyAsset = DbObjectCache.getInstance(Asset.class, "lobby");
				RoomItem r = RoomItem.getInstance(lobbyAsset);
				Lobby l = new Lobby ("" + UserAsset.getNextAssetId(), r , r.getLastState(),0,0, GameStage.getServerTime());
				GameStage.gameStage.placeRoom(l);
				GameStage.gameStage.addActor(l);
				ServerApi.takeAction(ServerAction.PURCHASE, l, UserResource.getDiffResources());
			}
		}

		// Prints any SQL exception stored on Game; loading continues either way.
		if (Game.sqlException != null) {
			Game.sqlException.printStackTrace();
		}
		// Resets the static UserAsset bookkeeping so the next load starts from empty collections;
		// each is null-checked because it may never have been created.
		UserAsset.seenDefaultExpansions = 0;
		
		if(UserAsset.roomsList!=null)
			UserAsset.roomsList.clear();
		if(UserAsset.expansionCoordinates!=null)
			UserAsset.expansionCoordinates.clear();
		if(UserAsset.roomMonsterMap!=null)
			UserAsset.roomMonsterMap.clear();
		if(UserAsset.roomCoordinates!=null)
			UserAsset.roomCoordinates.clear();
		if(UserAsset.seenExpansions!=null)
			UserAsset.seenExpansions.clear();
		if(UserAsset.romanceRoomMap!=null)
			UserAsset.romanceRoomMap.clear();
		if(UserAsset.nurseryMap!=null)
			UserAsset.nurseryMap.clear();
		if(UserAsset.gameRoomMap!=null)
			UserAsset.gameRoomMap.clear();
	}

	/**
	 * Loads the user's own castle, not a neighbor's.
	 */
	public void updateUserData() {
		updateUserData(false);
	}

	/**
	 * Runs updateBasicUserData on both paths. A neighbor load records visit quest actions and
	 * stops there. An own-castle load then starts notifications, social, quests, daily bonus and
	 * news, the popup chain and pending plans.
	 */
	public void updateUserData(boolean useNeighborURL) {
		status = 0;
		// Own-castle only: quests are reset, and each notification type is enabled or disabled
		// from the user's stored update settings.
		if (!useNeighborURL) {
			Quest.initialize();
			Game.getNotificationManager().enableNotifications(
					Utility.boolify(User.getUser().getGameUpdates()),
					NotificationType.GAME_PLAY);
			Game.getNotificationManager().enableNotifications(
					Utility.boolify(User.getUser().getSystemUpdates()),
					NotificationType.GAME_REMINDER);

		}
		updateBasicUserData();		
		if (useNeighborURL) {

			// Progress reaches 100 on the neighbor path before visit tracking runs.
			status = 100;
			// The labeled block lets the loop exit at the first neighbor whose userId matches the
			// visited user.
			findNeighbor: {
				if (Config.VISITING_NEIGHBOR) {
					Game game = (Game) Gdx.input.getInputProcessor();
					List<SocialNeighbor> neighbors = SocialNeighbor
							.getAllNeighbors();
					for (SocialNeighbor neighbor : neighbors) {
						if (("" + neighbor.userId).equals(game.user.id)) {
							GamePreference pref = GamePreference
									.getPreferences();
							// The generic "social" VISIT counts once per network user id, guarded
							// by the "neighbor"+id preference. The flag is only saved when
							// START_RECORDING_VISITS is set; otherwise that action repeats on
							// every visit.
							if (!pref.getBoolean("neighbor"
									+ neighbor.networkUserId, false)) {
								if(Config.START_RECORDING_VISITS) {
									pref.putBoolean("neighbor"
											+ neighbor.networkUserId, true);
								}
								QuestTask.notifyAction(
										ActivityTaskType.SOCIAL_ACTIVITY,
										"social", SocialActivity.VISIT);
							}
							// The per-neighbor VISIT action and the visited-neighbors entry are
							// recorded on every visit, not only the first.
							QuestTask.notifyAction(
									ActivityTaskType.SOCIAL_ACTIVITY,
									neighbor.networkUserId,
									SocialActivity.VISIT);
							SocialWidget.visitedNeighbors.add(neighbor);
							break findNeighbor;
						}
					}
				} else {
					// Neighbor URL in use without visiting a neighbor: counts as a click on the
					// "neighborhudhome" widget instead.
					QuestTask.notifyAction(
							ActivityTaskType.WIDGET_ACTIVITY,
							"neighborhudhome", WidgetActivity.CLICK);
				}
			}
			// Set only on the neighbor path.
			Config.VISITING_PARK  = true;

		} else {
			// On the first app start, stored notification tasks are deleted instead of retrieved.
			if (Config.FIRST_TIME_APP_START) AssetHelper.deleteNotificationTasks();
			else{
				Game.getNotificationManager()
					.retrieveGameplayNotifications();
			}
				
			
			Gdx.app.log("Game", Game.status);
			Gdx.app.log("Quest", "Now started quest system  -->"+DatabaseLoader.marketversion);
			// Social data is set up before the quest system starts, and QueuedPopup is initialized
			// before any popup below is requested.
			User.initializeSocial(this);
			startQuestSystem();

			QueuedPopup.initialize();
			

			// Each loop stops after its first element, so only the first daily bonus and the first
			// news item are checked. The bonus shows only for days 1 to 10. Neither shows while
			// the first-time guided tasks are active.
			if (!GuidedTaskGroup.isFueActive()) {
				// only the first entry of each list is considered
				for (UserDailyBonus dailyBonus : userDailyBonus) {
					if (dailyBonus.day >= 1 && dailyBonus.day <= 10) {
						dailyBonus.showDailyBonus();
					}
					break;
				}
				for (UserDailyNews dailyNews : userDailyNews) {
					if (dailyNews.show_news) {
						dailyNews.showDailyNews();
					}
					break;
				}
			}
			
			// A MonsterItem is requested for every asset in the "monsters" category before the
			// collection setup runs.
			AssetCategory monsters = DbObjectCache.getInstance(AssetCategory.class, "monsters");
			for (Asset monster: monsters.assets) {
				MonsterItem.getInstance(monster);
			}
			
			Collection.initializeMonsterItemsInCollection();
			
			// handlePacks runs first and its result goes to handleCollectorEditions, which still
			// adds collector icons to the HUD even if a pack popup was shown. From here on, each
			// handler runs only while no popup has been shown, so at most one promo popup is
			// opened per load. The gala popup is last and its result is not used.
			boolean promoPopupShown = handleCollectorEditions(handlePacks());
			UiStage.getInstance();
			UiStage.hud.populatePackIcons();
			if(!promoPopupShown) { promoPopupShown = handleLePreactivatePopup(); } 
			if(!promoPopupShown) { promoPopupShown = handleLeReactivatePopup(); } 
			
			if (!promoPopupShown){
				promoPopupShown = handleGenericPopup();
			}
			if (!promoPopupShown){
				promoPopupShown = handleLimitedEditionAndNewMonsters();
			}
			if (!promoPopupShown){
				promoPopupShown = handleCollectionPopups();
			}

			if (!promoPopupShown){
				promoPopupShown = handleSalePopups();
				
			}
			if (!promoPopupShown){
				promoPopupShown = handleGoldSalePopup();	
			}
			if (!promoPopupShown){
				promoPopupShown = handleSilverSalePopup();	
			}
			if (!promoPopupShown){
				promoPopupShown = handleCrystalSalePopup();	
			}
			if (!promoPopupShown){
				promoPopupShown = handleLovePotionSalePopup();	
			}
			if(!promoPopupShown) { promoPopupShown = handleGameRoomPopup(); } 
			if(!promoPopupShown) { promoPopupShown = handleBabynatorPopup(); } 
			if(!promoPopupShown) { promoPopupShown = handleSlotRoomPopup(); } 
			if(!promoPopupShown) { promoPopupShown = handleGoldNurseryPopup(); } 
			if(!promoPopupShown) { promoPopupShown = handleGoldRomanceRoomPopup(); } 
			if(!promoPopupShown) { handleGalaRoomPopup(); } 


			// Own-castle completion: user details are stored, pending plans are processed unless
			// the neighbor URL is in use, popularity is refreshed and progress is set to 100.
			User.getUser().userDetails = userDetail;
			if(!Config.USE_NEIGHBOR_URL){
				Game.processPendingPlans();
			}
			VisitorGroup.onPopularityTypeChange();
			status = 100;
		}
	}
	
	/**
	 * Outside the guided tasks, every valid collector edition gets a HUD icon. A popup is tried
	 * only if none was shown before, choosing one edition at random; e.g. with 3 editions
	 * nextInt(3) gives index 0, 1 or 2. Otherwise the incoming flag is returned unchanged.
	 */
	private static boolean handleCollectorEditions(boolean popupShown){
		boolean shown=popupShown;
		if (!GuidedTaskGroup.isFueActive()) {
			List<CollectorEdition> ceToShow = CollectorEdition.getValidCollectorEditionsToShow();

			if (! ceToShow.isEmpty()) {
				CollectorEdition.addIconsToHud(ceToShow);
				if(!popupShown) {
					// pick one of the valid editions at random
					int index=rand.nextInt(ceToShow.size());
					CollectorEdition collectorEdition = ceToShow.get(index);
					shown = CollectorEditionPopup.getInstance(collectorEdition);
				}
			}
		}
		
		return shown;

	}

	/**
	 * Alternates between the bundle sale and the starter pack across sessions, using the
	 * "packpopupshown" preference, which defaults to "starterPack". Trace with both offers
	 * available: session 1 reads "starterPack", stores "bundleSale" and shows the bundle sale.
	 * Session 2 reads "bundleSale", stores "starterPack" and shows the starter pack. With only one
	 * offer the preference is not changed, and the starter pack is tried whenever the bundle popup
	 * was not shown.
	 */
	public static boolean handlePacks() {
		boolean promoPopupShown = false;
		StarterPack pack = StarterPack.getStarterPackTobeShown();
		BundleSale bundleSale = BundleSale.getBundleSaleTobeShown();
		
		
		String popupShown = GamePreference.getPreferences().getString("packpopupshown","starterPack");
		
		
		if(pack != null && bundleSale != null){
			if("bundleSale".equals(popupShown)){ 
				GamePreference.getPreferences().putString("packpopupshown", "starterPack");
			} else{ 
				GamePreference.getPreferences().putString("packpopupshown", "bundleSale");
			}
		}
		
		
		if(popupShown.equals("starterPack") && bundleSale != null){
			promoPopupShown = handleBundleSalePopup(bundleSale);
		}
		
		if(!promoPopupShown){
			promoPopupShown = handleStarterPackPopup(pack);
		}
		return promoPopupShown;
	}
	
	/**
	 * Returns false during the guided tasks or when no generic popup item is due; otherwise
	 * returns what GenericPopup.getInstance reports.
	 */
	private static boolean handleGenericPopup(){
		
		GenericPopupItem gpItem = GenericPopupItem.getGpItemsToBeShown();
		return !GuidedTaskGroup.isFueActive() && gpItem != null ? GenericPopup.getInstance(UiStage.uiStage,gpItem) : false;
	}
	
	
	/**
	 * Shows a reactivation offer only if the time since the stored "lereactiveshown" value is at
	 * least the configured interval, the guided tasks are inactive, and an item is due.
	 */
	private static boolean handleLeReactivatePopup(){
		
		LeActive pack = LeActive.getLeReActiveTobeShown(); 
		return GameStage.getServerTime()-GamePreference.getPreferences().getLong("lereactiveshown")>=GameParameter.getLeActivePopupInterval() && !GuidedTaskGroup.isFueActive() && pack != null ? LeReactivatePopup.getInstance(UiStage.uiStage,pack) : false;
	}
	
	/**
	 * Same rule as the reactivate popup, but timed from "lepreactiveshown", with a pre-active item
	 * and the same popup class.
	 */
	private static boolean handleLePreactivatePopup(){
		
		LeActive pack = LeActive.getLePreActiveTobeShown(); 
		return  GameStage.getServerTime()-GamePreference.getPreferences().getLong("lepreactiveshown")>=GameParameter.getLeActivePopupInterval() && !GuidedTaskGroup.isFueActive() && pack != null ? LeReactivatePopup.getInstance(UiStage.uiStage,pack) : false;
	}
	
	

	/**
	 * Returns false when the pack is null or the guided tasks are active.
	 */
	public static boolean handleStarterPackPopup(StarterPack pack){
		return !GuidedTaskGroup.isFueActive() && pack != null ? StarterPackPopup.getInstance(UiStage.uiStage,pack) : false;
	}

	public static boolean handleBundleSalePopup(BundleSale pack){
		return !GuidedTaskGroup.isFueActive() && pack != null ? BundleSalePopup.getInstance(UiStage.uiStage,pack) : false;
	}
	
	/**
	 * "GoldCollectionSale" is a comma-separated list of market ids. Each id's plan is kept when it
	 * has a resource-collection sale item or a discounted plan. The popup opens when the list is
	 * not empty and the time since the "GOLD" preference is at least
	 * "resourcesale_popup_interval". Example: "a,b" with only "b" on sale gives one plan. A
	 * missing interval parameter makes parseLong throw.
	 */
	public static boolean handleGoldSalePopup() {
		boolean shown=false;
	
		ArrayList<Plan> plans = new ArrayList<Plan>();
		String goldcollection=GameParameter.getParameterValue("GoldCollectionSale");
		if(goldcollection!=null){
			String[] goldcollections=goldcollection.split(",");
			for(int i=0;i<goldcollections.length;i++){
				Plan plan=AssetHelper.getPlanByMarketId(goldcollections[i]);
				DiscountedPlan dPlan = DiscountedPlan.getDiscountedPlan(goldcollections[i]);
				SaleItem temp = SaleItem.getResourceCollectionItem(goldcollections[i]);
				if( temp != null || dPlan != null ){
					plans.add(plan);				
				}
			}
			if(!plans.isEmpty() && GameStage.getServerTime()-GamePreference.getPreferences().getLong("GOLD")>=Long.parseLong(GameParameter.getParameterValue("resourcesale_popup_interval"))){
				GoldSalePopup.getInstance(UiStage.uiStage,plans);
				shown=true;
			}
		}
		
		return shown;
	}
	
	/**
	 * Same selection and timing as the gold sale, using "SilverCollectionSale" and the "SILVER"
	 * preference.
	 */
	public static boolean handleSilverSalePopup() {
		boolean shown=false;
	
		ArrayList<Plan> plans = new ArrayList<Plan>();
		String silvercollection=GameParameter.getParameterValue("SilverCollectionSale");
		if(silvercollection!=null){
			String[] silvercollections=silvercollection.split(",");
			for(int i=0;i<silvercollections.length;i++){
				Plan plan=AssetHelper.getPlanByMarketId(silvercollections[i]);
				
				DiscountedPlan dPlan = DiscountedPlan.getDiscountedPlan(silvercollections[i]);
				SaleItem temp = SaleItem.getResourceCollectionItem(silvercollections[i]);
				if( temp != null || dPlan != null ){
					plans.add(plan);				
				}
			}
			if(!plans.isEmpty() && GameStage.getServerTime()-GamePreference.getPreferences().getLong("SILVER")>=Long.parseLong(GameParameter.getParameterValue("resourcesale_popup_interval"))){
				SilverSalePopup.getInstance(UiStage.uiStage,plans);
				shown=true;
			}
		}
		
		return shown;
	}
	
	/**
	 * Same selection and timing as the gold sale, using "CrystalCollectionSale" and the "CRYSTAL"
	 * preference.
	 */
	public static boolean handleCrystalSalePopup() {
		boolean shown=false;
	
		ArrayList<Plan> plans = new ArrayList<Plan>();
		String crystalcollection=GameParameter.getParameterValue("CrystalCollectionSale");
		if(crystalcollection!=null){
			String[] crystalcollections=crystalcollection.split(",");
			for(int i=0;i<crystalcollections.length;i++){
				Plan plan=AssetHelper.getPlanByMarketId(crystalcollections[i]);
				DiscountedPlan dPlan = DiscountedPlan.getDiscountedPlan(crystalcollections[i]);
				SaleItem temp = SaleItem.getResourceCollectionItem(crystalcollections[i]);
				if( temp != null || dPlan != null ){
					plans.add(plan);				
				}
			}
			if(!plans.isEmpty() && GameStage.getServerTime()-GamePreference.getPreferences().getLong("CRYSTAL")>=Long.parseLong(GameParameter.getParameterValue("resourcesale_popup_interval"))){
				CrystalSalePopup.getInstance(UiStage.uiStage,plans);
				shown=true;
			}
		}
		
		return shown;
	}
	
	/**
	 * Same selection and timing as the gold sale, using "LovePotionCollectionSale" and the
	 * "LOVEPOTION" preference.
	 */
	public static boolean handleLovePotionSalePopup() {
		boolean shown=false;
	
		ArrayList<Plan> plans = new ArrayList<Plan>();
		String lovePotioncollection=GameParameter.getParameterValue("LovePotionCollectionSale");
		if(lovePotioncollection!=null){
			String[] lovePotioncollections=lovePotioncollection.split(",");
			for(int i=0;i<lovePotioncollections.length;i++){
				Plan plan=AssetHelper.getPlanByMarketId(lovePotioncollections[i]);
				
				DiscountedPlan dPlan = DiscountedPlan.getDiscountedPlan(lovePotioncollections[i]);
				SaleItem temp = SaleItem.getResourceCollectionItem(lovePotioncollections[i]);
				if( temp != null || dPlan != null ){
					plans.add(plan);				
				}
			}
			if(!plans.isEmpty() && GameStage.getServerTime()-GamePreference.getPreferences().getLong("LOVEPOTION")>=Long.parseLong(GameParameter.getParameterValue("resourcesale_popup_interval"))){
				LovePotionSalePopup.getInstance(UiStage.uiStage,plans);
				shown=true;
			}
		}
		
		return shown;
	}
	
	
	
	
	/**
	 * Intro popups in this group need an empty preference under their own key, no active guided
	 * tasks and a minimum level: 6 here and for babynator, slot room and gala, 4 for the gold
	 * nursery and 7 for the gold romance room.
	 */
	private boolean handleGameRoomPopup() {
		return "".equals(GamePreference.getPreferences().getString("gameroom")) && !GuidedTaskGroup.isFueActive() && UserResource.get(ResourceType.LEVEL)>=6 ? GameRoomIntroPopup.getInstance() : false;
	}
	
	private boolean handleBabynatorPopup() {
		return "".equals(GamePreference.getPreferences().getString("babynator")) && !GuidedTaskGroup.isFueActive() && UserResource.get(ResourceType.LEVEL)>=6 ? BabynatorIntroPopup.getInstance() : false;
	}
	
	private boolean handleSlotRoomPopup() {
		return "".equals(GamePreference.getPreferences().getString("slotroom")) && !GuidedTaskGroup.isFueActive() && UserResource.get(ResourceType.LEVEL)>=6 ? SlotRoomIntroPopup.getInstance() : false;
	}
	
	private boolean handleGoldNurseryPopup() {
		return "".equals(GamePreference.getPreferences().getString("goldnursery")) && !GuidedTaskGroup.isFueActive() && UserResource.get(ResourceType.LEVEL)>=4? GoldNurseryIntroPopup.getInstance() : false;
	}
	
	private boolean handleGoldRomanceRoomPopup() {
		return "".equals(GamePreference.getPreferences().getString("goldromanceroom")) && !GuidedTaskGroup.isFueActive() && UserResource.get(ResourceType.LEVEL)>=7 ? GoldRomanceRoomIntroPopup.getInstance()  : false;
	}
	
	private boolean handleGalaRoomPopup() {
		return "".equals(GamePreference.getPreferences().getString("galaroom")) && !GuidedTaskGroup.isFueActive() && UserResource.get(ResourceType.LEVEL)>=6 ? GalaIntroPopup.getInstance() : false;
	}
	
	/*
	 * log out of facebook when the stored app key differs from the current one
	 */
	private void  handleFacebookAppChange(){
		
		// The friends list is dropped right away, without waiting for the logout. The stored key
		// is updated only in the Boolean onSuccess callback, so a failed logout leaves the old key
		// and the check runs again next time.
		if(!GamePreference.getPreferences().getString("fb_key").equals(GameParameter.getFBKey())){
			
			SocialNetwork.logout(SocialNetworkName.FACEBOOK,false,new SocialNetworkEmptyResponseListener(){

				public void onSuccess(Boolean responseObj) {
					GamePreference.getPreferences().putString("fb_key", GameParameter.getFBKey());
				}

				public void onError() {
				}

				@Override
				public void onComplete() {
				}

				@Override
				public void onError(SocialErrors error) {
				}

				@Override
				public void onError(Exception exception) {
				}

				@Override
				public void onSuccess(Object responseObj) {
				}
				
			});
			// refresh Facebook friends list
			if(InviteNeighborsTab.friends!=null)
			InviteNeighborsTab.friends.clear();
			InviteNeighborsTab.friends = null;
		}
		
	}
	
	/**
	 * Same once-only intro rule, keyed on "shellmonsters", level 6 or higher.
	 */
	private boolean handleShellMonstersPopup() {
		return "".equals(GamePreference.getPreferences().getString("shellmonsters")) && !GuidedTaskGroup.isFueActive() && UserResource.get(ResourceType.LEVEL)>=6 ? ShellMonsterPopup.getInstance() : false;
	}
	
	/**
	 * Same once-only intro rule, keyed on "firemonsters", level 6 or higher.
	 */
	private boolean handleFireMonstersPopup() {
		return "".equals(GamePreference.getPreferences().getString("firemonsters")) && !GuidedTaskGroup.isFueActive() && UserResource.get(ResourceType.LEVEL)>=6 ? FireMonsterPopup.getInstance() : false;
	}

	/**
	 * Walks the limited-edition monsters, skipping any that have ended or are not unlocked within
	 * the level allowance. An unavailable limited edition has its user state reset. On the first
	 * day the popup needs lePopupTobeShown. On the last day a monster that belongs to a collection
	 * is skipped; these skips also skip scheduling notifications. Notifications are scheduled for
	 * each qualifying limited edition until a popup is shown, and the loop stops at the next pass.
	 * A new, available non-limited monster can show a NewAssetPopup instead, which also stops the
	 * loop.
	 */
	private boolean handleLimitedEditionAndNewMonsters() {
		boolean limitedEditionPopupShown = false;
		boolean newAssetPopupShown = false;
		int levelUpAdd = GameParameter.getPopupLevelAdd();
		for (Asset monster : AssetHelper.getLimitedEditionMonsters()) {
			if (limitedEditionPopupShown)
				break;

			if (monster.hasEnded() || !monster.hasUnlockedForPopup(levelUpAdd)) continue;

			MonsterItem item = MonsterItem.getInstance(monster);

			if (monster.isLimitedEdition() && !monster.isAvailable()) {
				User.user.resetLEStuff(monster.id);
			}

			if (!GuidedTaskGroup.isFueActive() && monster.isLimitedEdition() && UserResource.get(ResourceType.LEVEL) >= 6) {
				if (!limitedEditionPopupShown) {
					LimitedEditionPopup.Day day = LimitedEditionPopup.getDay(item);
					if (day != null) {
						if (LimitedEditionPopup.Day.FIRST_DAY.equals(day) && !User.user.lePopupTobeShown()) continue;
						if (LimitedEditionPopup.Day.LAST_DAY.equals(day) && item.collectionId != null) continue;
						limitedEditionPopupShown = LimitedEditionPopup.getInstance(item, day);
					}
				}
				LimitedEditionPopup.scheduleNotifications(item);

			} else if (!GuidedTaskGroup.isFueActive() && UserResource.get(ResourceType.LEVEL) >= 6 && monster.isNewAsset() && monster.isAvailable()) {
				newAssetPopupShown = handleNewAssetPopup(monster, item);
				if (newAssetPopupShown)
					break;
			}
		}

		return (limitedEditionPopupShown || newAssetPopupShown);
	}

	/**
	 * Shown only while "new_asset_"+id is empty; an unset key counts as empty through the ""
	 * default.
	 */
	private boolean handleNewAssetPopup(Asset asset, MonsterItem mItem) {
		GamePreference prefs = GamePreference.getPreferences();
		return prefs.getString("new_asset_" + asset.id, "").equals("") ? NewAssetPopup.getInstance(mItem) : false;
	}

	/**
	 * The expiry popup wins over the start popup. When neither is due and no currency sale is
	 * active, the sale flags are cleared.
	 */
	private boolean handleCurrencySalePopup() {
		boolean shown = false;
		if (!GuidedTaskGroup.isFueActive()) {
			// process expiry popup first
			SaleItem item = SaleItem.getItemForCurrencySaleExpiryPopup();
			// The expiry item is checked first, so an expiring sale is announced before a new one.
			if (item != null) {
				CurrencySalePopup.getInstance(item, SalePopup.SaleEvent.SALE_EXPIRY_EVENT);
				shown = true;
			} else {
				item = SaleItem.getItemForCurrencySalePopup();
				if (item != null) {
					CurrencySalePopup.getInstance(item, SalePopup.SaleEvent.SALE_START_EVENT);
					shown = true;
				} else {
					if (!SaleItem.isCurrencySaleActive()) {
						SaleItem.clearCurrencySaleFlags();
					}
				}
			}
		}

		return shown;
	}

	/**
	 * Nothing below level 6. An END popup takes priority over a START popup, and only the
	 * collection whose popup was shown is marked as shown.
	 */
	private boolean handleCollectionPopups() {
		boolean popupShown = false;

		if (UserResource.get(ResourceType.LEVEL) < 6) {
			return false;
		}
		// if there is a collection END popup pending, show that first.
		Collection collection = Collection.getCollectionToShow(Collection.DAY_EVENT.END);
		// The event is set on the collection before the popup is built, so the popup shows the
		// ending event.
		if (collection != null) {
			collection.event = Collection.DAY_EVENT.END;
			popupShown = CollectionPopup.getInstance(collection);
		}

		// Handle collection START popup
		if (!popupShown) {
			collection = Collection.getCollectionToShow(Collection.DAY_EVENT.START);
			if (collection != null) {
				collection.event = Collection.DAY_EVENT.START;
				popupShown = CollectionPopup.getInstance(collection);
			}
		}

		if (popupShown) {
			collection.setPopupShown();
		}

		return popupShown;
	}

	/**
	 * The expiry popup is tried first, and the start popup only if the expiry popup was not shown.
	 * Each is marked as shown before it is displayed, and the start item's notifications are
	 * scheduled after. Any exception is logged with the player's level and the result so far is
	 * returned.
	 */
	private boolean handleSalePopups() {
		boolean popupShown = false;

		// A failure in any sale lookup ends only this handler; the caller goes on to the next
		// popup in the chain.
		try {
			// process expiry popup first
			if (SalePopup.shouldShowExpiryPopup()) {
				SaleItem item = SaleItem.getItemForExpiryPopup();
				if (item != null) {
					SalePopup.setExpiryPopupShown();
					UiStage.showSalePopup(item, SalePopup.SaleEvent.SALE_EXPIRY_EVENT);
					popupShown = true;
				}
			}
			if (!popupShown && SalePopup.shouldShowStartPopup()) {
				SaleItem item = SaleItem.getItemForStartPopup();
				if (item != null) {
					SalePopup.setStartPopupShown();
					
					
					SaleItem.setItemShown(item);
					UiStage.showSalePopup(item, SalePopup.SaleEvent.SALE_START_EVENT);
					item.scheduleNotifications(SalePopup.SaleEvent.SALE_START_EVENT);
					popupShown = true;
				}
			}

		} catch (Exception e) {
			EventManager.logExceptionEvent(e, true, UserResource.getInt(ResourceType.LEVEL).intValue());
		}
		return popupShown;
	}

	/**
	 * Re-initializes quests and populates each user quest. The four tutorial quests named below
	 * are held back while uninitialized and populated after all others, in a fixed order: the two
	 * breeding tutorials, then the two social ones. Initialized quests, tutorial or not, are
	 * populated in list order.
	 */
	public void startQuestSystem() {
		UserQuest breedingGUE_1 = null;
		UserQuest breedingGUE_2 = null;
		UserQuest socialGUE_1 = null;
		UserQuest socialGUE_2 = null;
		Quest.initialize();
		// tutorial quests are populated after all the others
		for (UserQuest quest : userQuests) {
			if(!quest.isInitialized()){
				if ("gue_click_quest_icon_2".equals(quest.getQuestId())) {
					breedingGUE_1 = quest;
				} else if ("gue_romanicing_tutorial".equals(quest.getQuestId())) {
					breedingGUE_2 = quest;
				} else if ("gue_click_quest_icon_3".equals(quest.getQuestId())) {
					socialGUE_1 = quest;
				} else if ("gue_social_tutorial".equals(quest.getQuestId())) {
					socialGUE_2 = quest;
				} else {
					// Populate quest. 
					quest.populateQuest();
				}
			} else quest.populateQuest();
		}

		// Each held quest is populated only if it was found; a missing or already initialized
		// tutorial leaves its slot null.
		if(breedingGUE_1!=null) breedingGUE_1.populateQuest();
		if(breedingGUE_2!=null) breedingGUE_2.populateQuest();
		if(socialGUE_1!=null) socialGUE_1.populateQuest();
		if(socialGUE_2!=null) socialGUE_2.populateQuest();
	}
}
