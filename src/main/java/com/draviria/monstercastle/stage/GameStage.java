/*
 * Runs the game world as one lazily created scene2d stage and keeps a 32x32 tile grid (Map) in
 * static state that the actors share. Actors added to the stage are sorted into layer groups and
 * mark their tiles on the grid. The selection, move, sell and removal helpers vacate and re-occupy
 * those tiles, and they keep assetStateMap and the spacesAvailable set in step with the grid. Most
 * helpers are static but read gameStage or Map, so getInstance and initialize have to run before
 * them. dispose and friendlyDispose reset the shared static state, and server time is derived from
 * the session-start epochs plus the app's elapsed time.
 */
package com.draviria.monstercastle.stage;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Logger;
import com.draviria.backend.ServerAction;
import com.draviria.general.BaseActor;
import com.draviria.general.Config;
import com.draviria.general.FluidStage;
import com.draviria.general.GameMusic;
import com.draviria.general.GameSound;
import com.draviria.monstercastle.Game;
import com.draviria.monstercastle.GuidedTaskGroup;
import com.draviria.monstercastle.actors.AnimatedGroup;
import com.draviria.monstercastle.actors.Babynator;
import com.draviria.monstercastle.actors.BgTileActor;
import com.draviria.monstercastle.actors.Boundary;
import com.draviria.monstercastle.actors.BoundaryGroup;
import com.draviria.monstercastle.actors.CullableActor;
import com.draviria.monstercastle.actors.Decoration;
import com.draviria.monstercastle.actors.Gift;
import com.draviria.monstercastle.actors.HighlightedGroup;
import com.draviria.monstercastle.actors.Lab;
import com.draviria.monstercastle.actors.Lobby;
import com.draviria.monstercastle.actors.Monster;
import com.draviria.monstercastle.actors.NeighborGift;
import com.draviria.monstercastle.actors.Nursery;
import com.draviria.monstercastle.actors.NurseryGroup;
import com.draviria.monstercastle.actors.RomanceRoom;
import com.draviria.monstercastle.actors.Room;
import com.draviria.monstercastle.actors.RoomGroup;
import com.draviria.monstercastle.actors.VacancyArrow;
import com.draviria.monstercastle.actors.VisitorGroup;
import com.draviria.monstercastle.actors.WhiteActor;
import com.draviria.monstercastle.assets.AtlasAnimationAsset;
import com.draviria.monstercastle.assets.FixedGameAsset;
import com.draviria.monstercastle.assets.GameAssetManager;
import com.draviria.monstercastle.backend.ServerApi;
import com.draviria.monstercastle.db.Activity;
import com.draviria.monstercastle.db.AssetCategory;
import com.draviria.monstercastle.db.AssetState;
import com.draviria.monstercastle.db.BabynatorProbability;
import com.draviria.monstercastle.db.BreedingParameter;
import com.draviria.monstercastle.db.DbObjectCache;
import com.draviria.monstercastle.db.GameParameter;
import com.draviria.monstercastle.db.MonsterAnimation;
import com.draviria.monstercastle.db.UserAsset;
import com.draviria.monstercastle.db.market.DecorationItem;
import com.draviria.monstercastle.db.market.ExpansionItem;
import com.draviria.monstercastle.db.market.LabItem;
import com.draviria.monstercastle.db.market.MarketItem;
import com.draviria.monstercastle.db.market.MonsterItem;
import com.draviria.monstercastle.db.market.RoomItem;
import com.draviria.monstercastle.db.quests.ActivityTaskType;
import com.draviria.monstercastle.db.quests.QuestTask;
import com.draviria.monstercastle.db.user.ResourceType;
import com.draviria.monstercastle.db.user.UserResource;
import com.draviria.monstercastle.inventory.InventoryRoom;
import com.draviria.monstercastle.themes.Theme;
import com.draviria.monstercastle.ui.CustomDelay;
import com.draviria.monstercastle.ui.CustomFadeIn;
import com.draviria.monstercastle.ui.CustomFadeto;
import com.draviria.monstercastle.ui.CustomMoveTo;
import com.draviria.monstercastle.ui.MonsterLog;
import com.draviria.monstercastle.ui.Popup;
import com.draviria.monstercastle.ui.SellConfirmMenu;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The constructor is private, so only getInstance creates the stage. The static gameStage field
 * holds that one instance until dispose sets it back to null.
 */
public class GameStage extends FluidStage
{
	/**
	 * initialize creates the layer groups and adds them in this order, which is also their draw
	 * order: background, tiles, rooms, nurseries, boundaries, visitors, highlighted.
	 * resetBasicVariables clears each group and then nulls its field.
	 */
	public static AnimatedGroup backgroundGroup;
	public static Group bgTilesGroup;
	public static Group roomsGroup;
	public static Group nurseriesGroup;
	public static Group boundaryGroup;
	public static Group visitorsGroup;
	public static Group highlightedGroup;
	/**
	 * Lists each tracked asset object under its current AssetState. Keys are the instances from
	 * DbObjectCache (see addToAssetStateMap), and the count helpers below add up these lists.
	 */
	public static Map<AssetState, List<Object>> assetStateMap = new HashMap<AssetState, List<Object>>();
	/**
	 * Tile grid indexed [x][y], one cell per 256 stage units. initialize fills it with -1,
	 * vacateSpace writes 0, occupySpace writes 1 for rooms and 6 for decorations, boundaries write
	 * 2 (4 for bottom ones), and addBgTiles writes 6 under unloaded boundaries.
	 */
	public static int[][] Map;
	public static GameStage gameStage = null;
	/**
	 * Holds one child Group per texture asset, so actors that share a texture sit together.
	 * getGroupForActor fills it lazily.
	 */
	public static HashMap<GameAssetManager.TextureAsset, Group> textureGroup = new HashMap<GameAssetManager.TextureAsset, Group>();
	/**
	 * Selections shared by the UI and the actors. Each one is null when nothing of that kind is
	 * selected.
	 */
	public static Room selectedRoom = null;
	public static Monster selectedMonster = null;
	public static Boundary selectedExpansion = null;
	public static RomanceRoom selectedRomanceRoom = null;
	public static Babynator selectedBabynator = null;
	public static List<Monster> monstersList;
	public static Logger logger=new Logger(GameStage.class.getName());
	/**
	 * Free tiles that rooms have given up; the stored value is always 1. vacateSpace adds tiles
	 * and occupySpace removes them, while placeRoom and getVectorToPlaceRoom read the set.
	 * Gift.giftSpacesAvailable is updated alongside it.
	 */
	public static Map<Vector2, Integer> spacesAvailable = new HashMap<Vector2, Integer>();
	public static int goldExpansionsCount = 0;
	/**
	 * Starts at -4 and is reset to -4. While it is negative, checkAndAddToState leaves
	 * expansionsilver assets in their previous state list. The gold counter plays the same role
	 * but starts at 0.
	 */
	public static int silverExpansionsCount = -4;
	public static int roomsCount = 0;
	/**
	 * Session-start epochs read by getServerTime and getServerTimeInMillis. Both are in seconds:
	 * the local one on the scale of Game.app.getElapsedTime divided by 1000.
	 */
	public static long localEpochTimeAtSessionStart = 0;
	public static long serverEpochTimeAtSessionStart = 0;
	public static long newlocalEpochTimeAtSessionStart = 0;
	public static long newserverEpochTimeAtSessionStart = 0;
	
	public boolean editModeEnabled = false;
	public boolean expansionModeEnabled = false;
	/**
	 * The market item currently being placed; while it is non-null, isPlacementMode is true.
	 */
	public MarketItem purchasedItem;
	public boolean levelUp = false;
	public ShapeRenderer renderer;
	/**
	 * Background tiles keyed by their "x,y" tile coordinates, so addBgTiles creates each tile only
	 * once even where boundaries share tiles.
	 */
	public HashMap<String, BgTileActor> bgTileMap = new HashMap<String, BgTileActor>();
	
	/**
	 * Tears down the world content but keeps the stage object, the renderer and the market
	 * catalogs. It clears the actors, the state map, the texture groups and the room, lab and
	 * decoration lists, then resets selections, modes, counters and layer groups.
	 */
	public void friendlyDispose()
	{
		clear();
		if(assetStateMap != null) assetStateMap.clear();
		for(Group group: textureGroup.values())
		{
			group.clear();
		}
		textureGroup.clear();
		if(monstersList != null) monstersList.clear();
		resetBasicVariables();
		ServerApi.tasks.clear();
		Room.roomsList.clear();
		Decoration.decorationsList.clear();
		Lab.labsList.clear();
	}
	
	@Override
	public void dispose()
	{
		// gameStage is nulled before the teardown, so the next getInstance builds a fresh stage.
		// friendlyDispose still acts on this object, and static caches, assets, music and sound
		// are released before the base stage is disposed.
		renderer = null;
		gameStage = null;
		friendlyDispose();
		
		if(DbObjectCache.cache != null) DbObjectCache.cache.clear();
		
		resetStageVariables();
		
		FixedGameAsset.dispose();
		MonsterAnimation.clear();
		GameParameter.dispose();
		if(BreedingParameter.probabilityMap != null) BreedingParameter.probabilityMap.clear();
		GameMusic.disposeAll();
		GameSound.dispose();
		Theme.dispose();
		super.dispose();
		Config.payerStatus = -1;
		BabynatorProbability.babynatorProbabilities=null;
	}

	private GameStage(int width, int height, boolean stretch)
	{
		super(width, height, stretch);
	}

	/**
	 * Creates the stage on first call as 480x800 with stretching; later calls return the same
	 * object until dispose nulls it.
	 */
	public static GameStage getInstance()
	{
		if(gameStage == null) gameStage = new GameStage(480, 800, true);
		return gameStage;
	}

	/**
	 * Clears the selections, rebuilds the grid and the monster list, then creates the layer
	 * groups. addBackground fills backgroundGroup before that group is attached to the stage.
	 */
	@Override
	public void initialize()
	{
		if(renderer == null) renderer = new ShapeRenderer();
		selectedRoom = null;
		selectedMonster = null;
		selectedExpansion = null;
		selectedRomanceRoom = null;

		// Every cell starts at -1. Within this class only vacateSpace writes the 0 that placement
		// checks need.
		Map = new int[32][32];
		for(int i = 0; i < 32; i++)
		{
			for(int j = 0; j < 32; j++)
			{
				Map[i][j] = -1;
			}
		}
		monstersList = new ArrayList<Monster>();

		//make and add root groups
		backgroundGroup = new AnimatedGroup("bgGroup");
		roomsGroup = new RoomGroup("objects");
		boundaryGroup = new BoundaryGroup("wall");
		nurseriesGroup = new NurseryGroup("Nurseries");
		visitorsGroup = new VisitorGroup("visitorsGroup");
		bgTilesGroup = new Group("bgTilesGroup");
		highlightedGroup = new HighlightedGroup("highlightedGroup");
		addBackground();
		addActor(backgroundGroup);
		
		addActor(bgTilesGroup);
		addActor(roomsGroup);
		addActor(nurseriesGroup);
		addActor(boundaryGroup);
		addActor(visitorsGroup);
		addActor(highlightedGroup);
		Group root = getRoot();
		root.scaleY = 1;
		root.scaleX = 1;
	}

	/**
	 * Lays copies of the background texture side by side from x = 0 until 8224 stage units are
	 * covered, rounding up. For example, a 1024-wide region gives 8224/1024 = 8.03, so i runs 0..8
	 * and nine copies are added. Nothing is added if the asset is not loaded or has no region.
	 */
	public void addBackground()
	{
		if(FixedGameAsset.BACKGROUND.isLoaded())
		{
			TextureRegion background = FixedGameAsset.BACKGROUND.getTextureRegion();
			if(background != null)
			{
				CullableActor lastBg = null;
				for(int i = 0; i < (8224f) / background.getRegionWidth(); i++)
				{
					CullableActor bg = new CullableActor(FixedGameAsset.BACKGROUND)
					{
						//We need to make sure this actor does not eat up any input
						@Override
						public Actor hit(float x, float y)
						{
							return null;
						}
					};
					// Each copy starts where the previous one ends, so the copies join without
					// gaps.
					if(lastBg == null) bg.x = 0f;
					else bg.x = lastBg.x + background.getRegionWidth();
					lastBg = bg;
					backgroundGroup.addActor(bg);
				}
			}
		}
	}

	/**
	 * True only if every tile of the room's footprint from origin (x, y) is inside the grid and
	 * holds 0. For example, a 2x2 room at (30, 5) checks columns 30..31, while at (31, 5) column
	 * 32 is outside and the result is false.
	 */
	public static boolean placeableRoom(Room room, int x, int y)
	{
		for(int i = 0; i < room.getTilesX(); i++)
		{
			for(int j = 0; j < room.getTilesY(); j++)
			{
				if(x + i < 0 || x + i >= 32 || y + j < 0 || y + j >= 32 || Map[x + i][y + j] != 0) return false;
			}
		}
		return true;
	}

	/**
	 * Checks two footprints. The current one, taken from the stage position, must lie inside the
	 * grid and hold none of -1, 2 or 4, or the method returns false at once. In the target
	 * footprint at (x, y), out-of-grid tiles are skipped and any in-grid -1, 2 or 4 gives false;
	 * cells holding 1 or 6 do not block.
	 */
	public static boolean moveableRoom(Room room, int x, int y)
	{
		boolean result=true;
		// Truncating the float gives the tile: a room at x = 600 is in column 2, since 600 / 256 =
		// 2.34.
		int roomMapX = (int) (room.x / 256f);
		int roomMapY = (int) (room.y / 256f);
		for(int i = 0; i < room.getTilesX(); i++)
		{
			for(int j = 0; j < room.getTilesY(); j++)
			{
				if(roomMapX + i < 0 || roomMapX + i >= 32 || roomMapY + j < 0 || roomMapY + j >= 32 || Map[roomMapX + i][roomMapY + j] == -1 || Map[roomMapX + i][roomMapY + j] == 4 || Map[roomMapX + i][roomMapY + j] == 2) return false;
				if(!(x + i < 0 || x + i >= 32 || y + j < 0 || y + j >= 32)) if(Map[x + i][y + j] == -1 || Map[x + i][y + j] == 4 || Map[x + i][y + j] == 2) result=false;
			}
		}
		return result;
	}

	/**
	 * Sets the footprint at mapX/mapY to 0 with no bounds check, so the footprint must lie inside
	 * the grid. For a Room, each tile that was not already 0 goes into spacesAvailable, so
	 * vacating the same tiles twice adds nothing.
	 */
	public static void vacateSpace(BaseActor room)
	{
		for(int i = 0; i < room.getTilesX(); i++)
		{
			for(int j = 0; j < room.getTilesY(); j++)
			{
				if(room instanceof Room && GameStage.Map[room.mapX + i][room.mapY + j] != 0) GameStage.addToSpacesAvailable(new Vector2(room.mapX + i, room.mapY + j));
				GameStage.Map[room.mapX + i][room.mapY + j] = 0;
			}
		}
	}

	/**
	 * Takes the tile from the stage position; for example, x = 512 and y = 300 give tile (2, 1).
	 * The type is 6 for decorations and 1 otherwise.
	 */
	public static void occupySpace(BaseActor actor)
	{
		int x = (int) (actor.x / 256f);
		int y = (int) (actor.y / 256f);
		int type = 1;
		if(actor instanceof Decoration) type = 6;
		occupySpace(actor, x, y, type);
	}
	
	/**
	 * updatePosition runs first with the target tile. Each in-grid tile then gets the type, and
	 * out-of-grid tiles are skipped. A Decoration always writes 6 whatever type was passed. A Gift
	 * only removes its tiles from Gift.giftSpacesAvailable, and a NeighborGift writes nothing.
	 */
	public static void occupySpace(BaseActor actor, int x, int y, int type)
	{
		actor.updatePosition(x, y);
		for(int i = 0; i < actor.getTilesX(); i++)
		{
			for(int j = 0; j < actor.getTilesY(); j++)
			{
				if(x + i < 0 || y + j < 0 || x + i >= 32 || y + j >= 32) continue;
				if(actor instanceof Decoration)
				{
					type = 6;
				}
				else if(actor instanceof Gift)
				{
					Gift.giftSpacesAvailable.remove(new Vector2(x + i, y + j));
					continue;
				}
				else if(actor instanceof NeighborGift) continue;//NeighborGift should not occupy spaces

				// A room or decoration tile leaves spacesAvailable only when its value changes.
				// Boundary types 2 and 4 never touch that set.
				if((type == 1 || type == 6) && GameStage.Map[x + i][y + j] != type) GameStage.removeFromSpacesAvailable(new Vector2(x + i, y + j));
				GameStage.Map[x + i][y + j] = type;
			}
		}
		// In edit mode, or while a vaulted room is selected, each Room placement is sent to the
		// server as DRAG. This includes the re-occupy done by unselectSelectedRoom.
		if(gameStage.editModeEnabled || (GameStage.selectedRoom != null && GameStage.selectedRoom.vaulted)) if(actor instanceof Room) ServerApi.takeAction(ServerAction.DRAG, actor, null);
	}

	public static void enableDrag()
	{
		gameStage.dragEnabled = true;
	}

	public static void disableDrag()
	{
		gameStage.dragEnabled = false;
	}

	public static void enableEditMode()
	{
		gameStage.editModeEnabled = true;
	}

	public static void disableEditMode()
	{
		gameStage.editModeEnabled = false;
	}
	
	public static void disableExpansionMode()
	{
		gameStage.expansionModeEnabled = false;
	}
	
	public static void enableExpansionMode()
	{
		gameStage.expansionModeEnabled = true;
	}

	/**
	 * Drag is switched off before the room is released, and that release puts the room back on its
	 * tiles at mapX/mapY.
	 */
	public static void cancelEditMode()
	{
		disableDrag();
		disableEditMode();
		unselectSelectedRoom();
	}

	/**
	 * True only when the stage exists, no expansion, monster or room is selected, and neither edit
	 * nor expansion mode is on. A selected romance room or babynator does not affect the result.
	 */
	public static boolean isActiveMode()
	{
		return gameStage != null && GameStage.selectedExpansion == null && GameStage.selectedMonster == null && GameStage.selectedRoom == null && !gameStage.editModeEnabled && !gameStage.expansionModeEnabled;
	}

	/**
	 * Also true while the edit UI's cancel button is visible, so gameStage and UiStage.editModeUi
	 * must both exist.
	 */
	public static boolean isPlacementMode()
	{
		return gameStage.editModeEnabled || gameStage.purchasedItem != null || UiStage.editModeUi.cancelButton.visible;
	}

	/**
	 * Counterpart of onRoomSelect, which vacated the room's tiles. Here they are occupied again at
	 * the stored mapX/mapY (6 for decorations, 1 otherwise) before the selection is cleared.
	 */
	public static void unselectSelectedRoom()
	{
		if(selectedRoom != null)
		{
			if(selectedRoom.overlaps) selectedRoom.overlaps = false;
			selectedRoom.fadeIn();
			int type = 1;
			if(selectedRoom instanceof Decoration) type = 6;
			occupySpace(selectedRoom, selectedRoom.mapX, selectedRoom.mapY, type);
			selectedRoom.unhighlight();
			selectedRoom = null;
		}
	}

	/**
	 * Removes the room from its state list and optionally frees its tiles. It then detaches the
	 * room and removes it from the first of the room, lab and decoration lists that holds it; null
	 * is ignored.
	 */
	public static void removeRoom(Room room, boolean vacateSpace)
	{
		if(room != null)
		{
			List<Object> userAssetList = GameStage.assetStateMap.get(room.state);
			if(userAssetList != null) userAssetList.remove(room);
			if(vacateSpace) vacateSpace(room);
			room.remove();
			clearActorList(room);
		}
	}

	public static void removeRoom(boolean vacateSpace)
	{
		removeRoom(selectedRoom, vacateSpace);
		selectedRoom = null;
	}

	/**
	 * The monster leaves the room only when a room is also selected, but the state-list lookup
	 * uses selectedMonster in every case, so a monster must be selected. Both selections are
	 * cleared at the end.
	 */
	public static void removeMonster()
	{
		if(selectedMonster != null && selectedRoom != null)
		{
			selectedRoom.removeMonster(selectedMonster);
		}
		List<Object> userAssetList = GameStage.assetStateMap.get(selectedMonster.state);
		if(userAssetList != null) userAssetList.remove(selectedMonster);
		GameStage.selectedMonster = null;
		GameStage.selectedRoom = null;
	}

	/**
	 * Sells the selected room only if isSellable is true; otherwise it shows the monster-exists
	 * message.
	 */
	public static void sellRoom()
	{
		if(selectedRoom != null)
		{
			if(selectedRoom.isSellable())
			{
				Room sold = selectedRoom;
				List<Object> userAssetList = GameStage.assetStateMap.get(sold.state);
				if(userAssetList != null) userAssetList.remove(sold);
				vacateSpace(selectedRoom);
				selectedRoom.remove();
				clearActorList(selectedRoom);
				// This is read before selectedRoom is cleared on the next line; the later steps
				// use the local sold reference.
				int value = ((RoomItem) selectedRoom.getMarketObj()).resaleValue;
				selectedRoom = null;
				if(gameStage.editModeEnabled) UiStage.editModeUi.enableEditMode();
				// Silver is added before getDiffResources is called for the SELL action, so that
				// diff is taken after the gain.
				UserResource.add(ResourceType.SILVER, value);
				QuestTask.notifyAction(ActivityTaskType.ASSET_ACTIVITY, ((RoomItem) sold.marketObj).asset, Activity.findActivity(Config.ActivityName.SELL));
				QuestTask.notifyAction(ActivityTaskType.CATEGORY_ACTIVITY, ((RoomItem) sold.marketObj).asset.assetCategory, Activity.findActivity(Config.ActivityName.SELL));
				ServerApi.takeAction(ServerAction.SELL, sold, UserResource.getDiffResources());
				Popup.hideAll();
			}
			else
			{
				SellConfirmMenu.showMonsterExistMessage();
			}
		}
	}

	/**
	 * Releases the current room only when a different room r is chosen. Choosing the selected room
	 * again, or having none selected, changes nothing.
	 */
	public static void toggleSelectedRoom(Room r)
	{
		if(selectedRoom != null)
		{
			if(!r.equals(selectedRoom))
			{
				disableDrag();
				unselectSelectedRoom();
			}
		}
	}

	/**
	 * Vacates the room's own tiles so that grid checks during the move are not blocked by the room
	 * itself. unselectSelectedRoom writes those tiles back; onRoomRelease does not.
	 */
	public static void onRoomSelect(Room r)
	{
		selectedRoom = r;
		enableDrag();
		r.highlight();
		vacateSpace(r);
	}

	/**
	 * Ends the selection without writing the room's tiles back to the grid.
	 */
	public static void onRoomRelease(Room r)
	{
		r.unhighlight();
		selectedRoom = null;
		r.fadeIn();
	}

	/**
	 * Choosing the same nursery again is ignored. The previous nursery gives up the selected
	 * monster, then r is removed and added back so it becomes the last child and draws above the
	 * other nurseries.
	 */
	public static void onNurserySelect(Room r)
	{
		if(selectedRoom == r) return;
		if(selectedRoom != null) selectedRoom.removeMonster(selectedMonster);
		selectedRoom = r;
		nurseriesGroup.removeActor(r);
		nurseriesGroup.addActor(r);
	}

	@Override
	protected boolean isDraggableActor(Actor actor)
	{
		// Only rooms can be dragged, and only when they are newly placed or edit mode is on.
		if(actor instanceof Room && (((Room) actor).isNew || editModeEnabled)) return true;
		return false;
	}

	/**
	 * Searches monstersList in order by id and returns null when no monster matches.
	 */
	public static Monster getMonsterFromId(String monsterId)
	{
		for(Monster monster: monstersList)
		{
			if(monster.id.equals(monsterId)) return monster;
		}
		return null;
	}

	public static void setSelectedMonster(Monster monster)
	{
		selectedMonster = monster;
	}

	public static void setSelectedRoom(Room room)
	{
		// room must not be null, since it is highlighted straight away.
		selectedRoom = room;
		selectedRoom.highlight();
	}

	/**
	 * Passing null first clears the source of the current purchasedItem, so an item must already
	 * be set.
	 */
	public static void setPurchasedItem(MarketItem item)
	{
		if(item == null) gameStage.purchasedItem.setSource(null);
		gameStage.purchasedItem = item;
	}

	public void confirmPurchase()
	{
		if(purchasedItem != null) purchasedItem.confirmPurchase();
	}

	public void notifyPurchase(MarketItem item)
	{
		// Reaches the first-use quest flow only while GuidedTaskGroup.isFueActive is true; a null
		// item is ignored.
		if(item != null && GuidedTaskGroup.isFueActive())
		{
			item.notifyFUEQuestOnPurchase();
		}
	}

	/**
	 * Cancels the pending market item and, separately, any selected romance room purchase, which
	 * also hides the market table.
	 */
	public void cancelPurchase()
	{
		if(purchasedItem != null) purchasedItem.cancelPurchase();
		if(selectedRomanceRoom != null)
		{
			selectedRomanceRoom.cancelPurchase();
			UiStage.marketTable.hide();
		}
	}

	/**
	 * Needs both a selected monster and a selected room. The monster leaves its state list and the
	 * room, silver is credited, and SELL is sent with the diff taken after that credit.
	 */
	public static void sellMonster()
	{
		if(selectedMonster != null && selectedRoom != null)
		{
			Monster sold = selectedMonster;
			List<Object> userAssetList = GameStage.assetStateMap.get(sold.state);
			if(userAssetList != null) userAssetList.remove(sold);
			int value = selectedMonster.marketObj.resaleValue;
			selectedRoom.removeMonster(selectedMonster);
			UserResource.add(ResourceType.SILVER, value);
			ServerApi.takeAction(ServerAction.SELL, selectedMonster, UserResource.getDiffResources());
			// A monster outside a nursery updates the monster log with -1 at its current age and
			// the babynator records. A nursery monster instead grants its state's reward and plays
			// the reward animation at its room.
			if(!(selectedMonster.room instanceof Nursery))
			{
				MonsterLog.updateMonstersMap(selectedMonster.marketObj, selectedMonster.getActualMonsterAge(), -1);
				Babynator.onSellBabynatedMonster(selectedMonster);
			}
			else //giving rewards for nursery monsters
			{
				UserResource.giveReward(selectedMonster.state);
				UiStage.uiStage.showRewardsAnimations(selectedMonster.state,selectedMonster.room);
			}
			Popup.hideAll();
			setSelectedMonster(null);
			selectedRoom = null;

			// The quest notices use the local sold reference, because the selection was cleared
			// above.
			QuestTask.notifyAction(ActivityTaskType.ASSET_ACTIVITY, sold.marketObj.asset, Activity.findActivity(Config.ActivityName.SELL));
			QuestTask.notifyAction(ActivityTaskType.CATEGORY_ACTIVITY, sold.marketObj.asset.assetCategory, Activity.findActivity(Config.ActivityName.SELL));
		}
	}

	/**
	 * Sorts actors into layer groups and marks their tiles. Labs whose names start with nursery or
	 * goldnursery are tested first and go to nurseriesGroup. Other rooms join their texture group
	 * under roomsGroup, boundaries join boundaryGroup and then get background tiles, and
	 * BgTileActors join texture groups under bgTilesGroup.
	 */
	@Override
	public void addActor(Actor actor)
	{
		if(actor instanceof Lab && (actor.name != null && (actor.name.startsWith("nursery") || actor.name.startsWith("goldnursery"))))
		{
			nurseriesGroup.addActor(actor);
			occupySpace((Lab) actor);
		}
		else if(actor instanceof Room)
		{
			Group group = getGroupForActor(actor);
			group.addActor(actor);
			// A new texture group has no parent, so the first actor with that texture attaches the
			// group; later actors find it already attached.
			if(group.parent == null) roomsGroup.addActor(group);
			// The tile comes from the stage position, so the room's x and y must be set before it
			// is added.
			occupySpace((Room) actor);
		}
		else if(actor instanceof Boundary)
		{
			boundaryGroup.addActor(actor);
			Boundary b = (Boundary) actor;
			int type = 2;
			if(b.isBottomBoundary()) type = 4;
			occupySpace(b, b.mapX, b.mapY, type);
			addBgTiles((Boundary) actor);
		}
		else if(actor instanceof BgTileActor)
		{
			Group group = getGroupForActor(actor);
			group.addActor(actor);
			if(group.parent == null) bgTilesGroup.addActor(group);
		}
		else super.addActor(actor);
	}

	/**
	 * Returns the shared group for a CullableActor's asset and creates it on first use. Any other
	 * actor gets null, so the Room and BgTileActor branches of addActor need CullableActor
	 * instances.
	 */
	public Group getGroupForActor(Actor actor)
	{
		if(actor instanceof CullableActor)
		{
			CullableActor cullable = ((CullableActor) actor);
			Group group = textureGroup.get(cullable.asset);
			if(group == null)
			{
				group = new Group();
				// With transform set to false, scene2d draws the children without applying a
				// transform for this group.
				group.transform = false;
				textureGroup.put(cullable.asset, group);
			}
			return group;
		}
		return null;
	}

	/**
	 * Covers the 2x2 block of tiles from the boundary's cell; a boundary at (5, 3) gets (5,3),
	 * (6,3), (5,4) and (6,4). Tiles in column 0 or row 0 are skipped. Under a boundary that is not
	 * loaded, each of these cells is set to 6.
	 */
	private void addBgTiles(Boundary actor)
	{
		for(int i = 0; i < 2; i++)
		{
			for(int j = 0; j < 2; j++)
			{
				if(actor.mapX + i > 0 && actor.mapY + j > 0)
				{
					String key = (actor.mapX + i) + "," + (actor.mapY + j);
					BgTileActor tile = bgTileMap.get(key);
					if(tile == null)
					{
						tile = BgTileActor.getNewActor(actor.mapX + i, actor.mapY + j);
						// Goes through the BgTileActor branch of addActor, which puts the tile
						// into its texture group.
						addActor(tile);
						bgTileMap.put(key, tile);
					}
					if(!actor.isLoaded()) GameStage.Map[actor.mapX + i][actor.mapY + j] = 6;
				}
			}
		}
	}
	
	public static boolean clearActorList(Actor a)
	{
		// The || stops at the first list that held the actor, so at most one list loses it. The
		// result says whether any list held it.
		return (Room.roomsList.remove(a) || Lab.labsList.remove(a) || Decoration.decorationsList.remove(a));
	}
	
	@Override
	public void removeActor(Actor actor)
	{
		// A BaseActor is detached and its tiles are vacated, which for rooms also refills
		// spacesAvailable. Other actors use the default removal.
		if(actor instanceof BaseActor)
		{
			actor.remove();
			vacateSpace((BaseActor) actor);
		}
		else super.removeActor(actor);
	}
	
	@Override
	public void draw()
	{
		super.draw();
		// Music is updated once per frame, after the stage has drawn.
		GameMusic.updateMusic();
	}

	/**
	 * Counts the assets in the given state and in all states that follow it.
	 * @param assetState
	 * @return
	 */
	public static int getAssetStateCount(AssetState assetState) {
		int count = 0;
		while(assetState != null) {
			List<Object> userAssetList = GameStage.assetStateMap.get(assetState);
			if(userAssetList != null) count += userAssetList.size();
			// Each next state is fetched from DbObjectCache so the key matches the cached
			// instances in assetStateMap. With a chain a, b, c holding 2, 0 and 3 assets, starting
			// at a gives 5 and starting at c gives 3.
			assetState = assetState.next == null ? null : DbObjectCache.getInstance(AssetState.class, assetState.next.id);
		}
		return count;
	}
	
	/**
	 * Adds up the assets in each state whose lowercased name equals assetCategoryState and whose
	 * asset's category id matches. The argument is compared as given, so an argument with an
	 * uppercase letter never matches.
	 */
	public static int getCategoryStateCount(AssetCategory assetCat, String assetCategoryState) {		
		int retCount = 0;
		for(Map.Entry<AssetState, List<Object>> entry : GameStage.assetStateMap.entrySet())
			 {		
				AssetState currState = entry.getKey();
				AssetCategory category = currState.asset.getAssetCategory();
				String currCategoryStateName = currState.name.toLowerCase();
				if (currCategoryStateName.equals(assetCategoryState) && category.id.equals(assetCat.id)) {					
					retCount += entry.getValue().size();			
				}
			}		
		return retCount;
	}
	
	/**
	 * Counts assets whose market object has propName set to propValue and whose state chain,
	 * walked from the first state, reaches a state named stateName. The walk stops at the state
	 * whose name equals the asset's current state name lowercased, or at the chain's end.
	 */
	public static int getPropertyStateCount(String stateName, String propName, String propValue) {
		int retCount = 0;		
		for(Map.Entry<AssetState, List<Object>> entry : GameStage.assetStateMap.entrySet())
		{
			AssetState currState = entry.getKey();
			String currStateName = currState.name.toLowerCase();
				
			List<Object> alist = assetStateMap.get(currState);
			if (alist != null) {
				if (alist.size() > 0) {
				 for (Object obj  : alist) {
					 if (obj instanceof BaseActor) {
						 BaseActor actor = (BaseActor)obj;
						 if (propValue.equals(actor.marketObj.getProperty(propName))) {
							 AssetState tempState = actor.marketObj.getFirstState();
							 // With lowercase names and the chain a, b, c, an asset now in b is
							 // counted for stateName a or b but not for c, because the walk stops
							 // at b.
							 while (true) {
								 if (tempState == null) break;
								 if (stateName.equals(tempState.name)) {
									 retCount++;
									 break;
								 }
								 if (tempState.name.equals(currStateName)) break;
								 tempState = tempState.next == null ? null : DbObjectCache.getInstance(AssetState.class, tempState.next.id);							
					 		 }
						 }
					 }
					 else if (obj instanceof Monster) {
						 Monster monster = (Monster)obj;
						 if (monster.marketObj.hasProperty(propName, propValue, false)) {
							 AssetState tempState = monster.marketObj.getFirstState();
							 while (true) {
								 if (tempState == null) break;
								 if (stateName.equals(tempState.name)) {
									 retCount++;
									 break;
								 }
								 if (tempState.name.equals(currStateName)) break;
								 tempState = tempState.next == null ? null : DbObjectCache.getInstance(AssetState.class, tempState.next.id);							
					 		 }
							 
						 }
					 }
				 }
				}
			}
		}
		return retCount;
	}
	
	/**
	 * Uses the cached AssetState with the same id as the key, so different objects for one state
	 * share a single list. A null state is ignored, and calling this twice adds the asset twice.
	 */
	private void addToAssetStateMap(AssetState assetState, Object asset) {
		if (assetState != null) {
			AssetState lassetState = DbObjectCache.getInstance(AssetState.class, assetState.id);
			if (!GameStage.assetStateMap.containsKey(lassetState)) GameStage.assetStateMap.put(lassetState, new ArrayList<Object>());
			GameStage.assetStateMap.get(lassetState).add(asset);
		}
	}
	
	public void checkAndAddToState(AssetState prevState, AssetState currentState, Object asset) {
		checkAndAddToState(prevState, currentState, asset, true);
	}
	
	/**
	 * Moves the asset from prevState's list to currentState's, or only removes it when
	 * addToAssetStateMap is false. An asset whose id starts with expansiongold or expansionsilver
	 * stays where it is while the matching counter is negative.
	 */
	public void checkAndAddToState(AssetState prevState, AssetState currentState, Object asset, boolean addToAssetStateMap) {
		ArrayList<Object> list = (ArrayList<Object>) GameStage.assetStateMap.get(prevState);		
		if ((currentState.asset.id.startsWith("expansiongold") && goldExpansionsCount < 0) || (currentState.asset.id.startsWith("expansionsilver") && silverExpansionsCount < 0)) {
			
		} else {
			if (list != null && list.contains(asset)) list.remove(asset);

			if(addToAssetStateMap) addToAssetStateMap(currentState, asset);			
		}
	}
	
	public void moveCameraBy(float x, float y, float zoomDiff, float snap)
	{
		// snap is not passed on; the base call always receives false.
		super.moveCameraBy(x, y, zoomDiff, false);
		GuidedTaskGroup.reattachPointer = true;
		VacancyArrow.reattachPointer = true;
	}

	/**
	 * Sets per-session state back to its start values, including the expansion counters to 0 and
	 * -4. The layer groups are cleared and nulled, so initialize must run again before addActor or
	 * the group helpers are used.
	 */
	public void resetBasicVariables()
	{
		selectedRoom = null;
		selectedMonster = null;
		selectedExpansion = null;
		selectedRomanceRoom = null;
		editModeEnabled = false;
		expansionModeEnabled = false;
		purchasedItem = null;
		spacesAvailable.clear();
		goldExpansionsCount = 0;
		silverExpansionsCount = -4;
		roomsCount = 0;
		LabItem.dispose();
		Gift.resetStaticVariables();
		Boundary.resetStaticVariables();
		localEpochTimeAtSessionStart = 0;
		serverEpochTimeAtSessionStart = 0;
		if(bgTilesGroup != null) bgTilesGroup.clear();
		if(roomsGroup != null) roomsGroup.clear();
		if(nurseriesGroup != null) nurseriesGroup.clear(); 
		if(boundaryGroup != null) boundaryGroup.clear();
		if(visitorsGroup != null) visitorsGroup.clear();
		if(highlightedGroup != null) highlightedGroup.clear();
		if(backgroundGroup != null) backgroundGroup.clear();
		if(bgTileMap != null) bgTileMap.clear();
		bgTilesGroup = null;
		roomsGroup = null;
		nurseriesGroup = null;
		boundaryGroup = null;
		visitorsGroup = null;
		highlightedGroup = null;
		backgroundGroup = null;
		UserAsset.roomMonsterMap.clear();
		UserAsset.roomsList.clear();
		Lobby.lobby = null;
		CustomFadeIn.clear();
		CustomMoveTo.clear();
		CustomFadeto.clear();
		CustomDelay.clear();
		AtlasAnimationAsset.resetLoadedAnimationCount();
	}
	
	/**
	 * Empties the market item catalogs and other static tables. dispose calls it after
	 * DbObjectCache has been cleared.
	 */
	public void resetStageVariables(){
		RoomItem.rooms.clear();
		MonsterItem.monsterItems.clear();
		DecorationItem.decorations.clear();
		LabItem.labs.clear();
		ExpansionItem.dispose();
		WhiteActor.dispose();
		Activity.clear();
		InventoryRoom.dispose();
	}

	public void updateGroup(Group group, Actor remove)
	{
		// Attaches a detached group to roomsGroup, but only when the actor passed is a Room.
		if(group.parent == null)
		{
			if(remove instanceof Room) roomsGroup.addActor(group);
		}
	}

	public static long getServerTime()
	{
		// Result is in seconds: server start plus the local seconds elapsed since session start.
		// With a server start of 1,000,000, a local start of 10 and 25,400 ms elapsed, the result
		// is 1,000,000 + (25 - 10) = 1,000,015; integer division drops the 400 ms.
		long elapsedTime = Game.app.getElapsedTime();
		return serverEpochTimeAtSessionStart + (((elapsedTime / 1000l) - localEpochTimeAtSessionStart)); 
	}
	
	public static long getServerTimeInMillis()
	{
		// Same sum in milliseconds. With the numbers above it gives 1,000,000,000 + 25,400 -
		// 10,000 = 1,000,015,400.
		long elapsedTime = Game.app.getElapsedTime();
		return serverEpochTimeAtSessionStart * 1000l + elapsedTime- localEpochTimeAtSessionStart*1000l; 
	}
	
	public static void addToSpacesAvailable(Vector2 vec)
	{
		// A free tile is recorded both here and in Gift.giftSpacesAvailable, and
		// removeFromSpacesAvailable drops it from both.
		spacesAvailable.put(vec, 1);
		Gift.giftSpacesAvailable.put(vec, 1);
	}
	
	private static void removeFromSpacesAvailable(Vector2 vec)
	{
		spacesAvailable.remove(vec);
		Gift.giftSpacesAvailable.remove(vec);
	}
	
	/**
	 * Searches the texture groups under roomsGroup and pans to the first romance room found,
	 * returning true. It returns false when roomsGroup holds none, and true when roomsGroup is
	 * null.
	 */
	public static boolean panToRomanceRoom() {
		boolean result=true;		
		if (roomsGroup!=null)
		{
			for(Group group: GameStage.roomsGroup.getGroups())
			{
				for (Actor obj : group.getActors()) 
				{
					if (obj instanceof RomanceRoom)
					{
						RomanceRoom rr=(RomanceRoom) obj;
						rr.panToRoom();
						return result;
					}
				}
			}
			result=false;
		}
		return result;
	}

	/**
	 * Searches free tiles only when spacesAvailable has more entries than tilesX * tilesY.
	 * Otherwise, or when no fit is found, it expands a boundary: the left one if its column is
	 * above 2, else the right one if its column plus 2 is below 32, else the top one. That
	 * boundary gets a new id, is sent as PURCHASE, and its tile is returned.
	 */
	public static Vector2 getVectorToPlaceRoom(int tilesX, int tilesY) {
		GameStage gameStage=GameStage.gameStage;
		if (gameStage.spacesAvailable.size()>(tilesX*tilesY))
		{
			
			boolean allfound=false;
			int minx=Boundary.minX/256;
			int maxXTile=Boundary.maxX/256;
			int maxYTile=Boundary.maxY/256;
			
			int x=0,y=0;
			
			for(x=0;x<31 && !allfound;x++)//x and y are index , hence dont use <= 
			{
				// In each column only the first 0 cell from row 1 upward is tested as the origin.
				// The break ends the row loop whether that test passed or not.
				for(y=1;y<31 && !allfound;y++)
				{
					if(GameStage.Map[x][y]==0)
					{
						int j,k;
						boolean found=true;
						for (j=0;j<tilesX;j++)
						{
							for (k=0;k<tilesY;k++)
							{
								if(GameStage.Map[x+j][y+k]!=0)
								{
									found=false;
									break;
								}
							}
							if(!found) break;
						}
						if(found) allfound=true;
						break;
					}
				}
			}
			 
			if(allfound)
			{
				GameStage.Map[x][y]=2;
				return new Vector2(minx+x,1+y);
			}
		}
		
		//try to find a boundary
		int leftX = (int) (Boundary.leftExpand.x / 256f);
		int leftY = (int) (Boundary.leftExpand.y / 256f);
		int rightX = (int) (Boundary.rightExpand.x / 256f);
		int rightY = (int) (Boundary.rightExpand.y / 256f);
		int topX = (int) (Boundary.topExpand.x / 256f);
		int topY = (int) (Boundary.topExpand.y / 256f);
		Boundary b;
		int expansionX=leftX;
		int expansionY=leftY;
		if (leftX > 2)
		{
			b = (Boundary) GameStage.gameStage.findActor("boundary" + leftX + "-" + leftY);
			b.expand();
		}
		else if (rightX + 2 < 32)
		{
			b = (Boundary) GameStage.gameStage.findActor("boundary" + rightX + "-" + rightY);
			b.expand();
			expansionX=rightX;
			expansionY=rightY;
		}
		else
		{
			b = (Boundary) GameStage.gameStage.findActor("boundary" + topX + "-" + topY);
			expansionX=topX;
			expansionY=topY;
			b.expand();
		}
		b.id = "" + UserAsset.getNextAssetId();
		ServerApi.takeAction(ServerAction.PURCHASE, b, UserResource.getDiffResources());
		return new Vector2(expansionX,expansionY);
	}
	
	/**
	 * Tries each tile in spacesAvailable as the origin and uses the first one placeableRoom
	 * accepts, in HashMap order. Only mapX/mapY and the stage x/y are set; the grid is not written
	 * here.
	 */
	public boolean placeRoom(Room r) {
		for(Vector2 vec : spacesAvailable.keySet())
		{
			if(!placeableRoom(r, (int) vec.x, (int) vec.y)) continue;
			r.mapX = (int) vec.x;
			r.mapY = (int) vec.y;
			Vector2 stageCoordinates = r.getStageCoordinates(r.mapX, r.mapY);
			r.x = stageCoordinates.x;
			r.y = stageCoordinates.y;
			return true;
		}
		
		//try to find a boundary
		int leftX = 0;
		int leftY = 0;
		int rightX = 32;
		int rightY = 0;
		int topX = 0;
		int topY = 0;
		// Missing markers keep defaults that fail their tests: column 0 is not above 2, and 32
		// plus 2 is not below 32. So with both the left and right markers missing, the top
		// boundary is used.
		if (Boundary.leftExpand != null) {
			leftX = (int) (Boundary.leftExpand.x / 256f);
			leftY = (int) (Boundary.leftExpand.y / 256f);
		}
		if (Boundary.rightExpand != null) {
			rightX = (int) (Boundary.rightExpand.x / 256f);
			rightY = (int) (Boundary.rightExpand.y / 256f);
		}
		if (Boundary.topExpand != null) {
			topX = (int) (Boundary.topExpand.x / 256f);
			topY = (int) (Boundary.topExpand.y / 256f);
		}
		Boundary b;
		int expansionX=leftX;
		int expansionY=leftY;
		if (leftX > 2)
		{
			b = (Boundary) GameStage.gameStage.findActor("boundary" + leftX + "-" + leftY);
		}
		else if (rightX + 2 < 32)
		{
			b = (Boundary) GameStage.gameStage.findActor("boundary" + rightX + "-" + rightY);
			expansionX=rightX;
			expansionY=rightY;
		}
		else
		{
			b = (Boundary) GameStage.gameStage.findActor("boundary" + topX + "-" + topY);
			expansionX=topX;
			expansionY=topY;
		}
		// Returns false when no boundary has the expected name. Otherwise the boundary is
		// expanded, given a new id and sent as PURCHASE, and the room is put on that boundary's
		// tile.
		if(b==null) return false;
		b.expand();
		b.id = "" + UserAsset.getNextAssetId();
		ServerApi.takeAction(ServerAction.PURCHASE, b, UserResource.getDiffResources());
		r.mapX = expansionX;
		r.mapY = expansionY;
		Vector2 stageCoordinates = r.getStageCoordinates(r.mapX, r.mapY);
		r.x = stageCoordinates.x;
		r.y = stageCoordinates.y;
		return true;
	}

}
