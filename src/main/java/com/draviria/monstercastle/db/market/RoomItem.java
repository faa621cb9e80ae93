/*
 * Represents a buildable room in the market, parsed from an Asset's properties and cached per
 * asset id in the static rooms map. Buying a room takes several calls in order. onPurchase() first
 * checks funds and free map space, and opens an expansion popup when space is short.
 * onPurchase(GameStage) then places a draggable room at the camera's tile. After that,
 * confirmPurchase snaps the room to tiles and reports the purchase, or cancelPurchase removes it.
 */
package com.draviria.monstercastle.db.market;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.scenes.scene2d.ui.tablelayout.Table;
import com.badlogic.gdx.utils.Logger;
import com.draviria.backend.ServerAction;
import com.draviria.general.Config;
import com.draviria.monstercastle.actors.Room;
import com.draviria.monstercastle.assets.AssetType;
import com.draviria.monstercastle.assets.FixedGameAsset;
import com.draviria.monstercastle.assets.GameAssetManager;
import com.draviria.monstercastle.backend.ServerApi;
import com.draviria.monstercastle.db.Asset;
import com.draviria.monstercastle.db.AssetHelper;
import com.draviria.monstercastle.db.AssetState;
import com.draviria.monstercastle.db.GameParameter;
import com.draviria.monstercastle.db.UserAsset;
import com.draviria.monstercastle.db.quests.ActivityTaskType;
import com.draviria.monstercastle.db.quests.QuestTask;
import com.draviria.monstercastle.db.user.UserResource;
import com.draviria.monstercastle.stage.GameStage;
import com.draviria.monstercastle.stage.UiStage;
import com.draviria.monstercastle.ui.GenericTable;
import com.draviria.monstercastle.ui.PurchaseItemPopup;

import java.util.HashMap;
import java.util.List;

public class RoomItem extends MarketItem {

	private static final String CLASS_NAME = RoomItem.class.getSimpleName();
	public static Logger logger = new Logger(RoomItem.class.getName());

	public static final String SILVER_LIMIT_KEY = "silvercapacity";
	public static final String MONSTER_CAPACITY_KEY = "monstercapacity";
	public static final String PERCENT_FULL_SILVER_ICON_KEY = "percentfullsilvericon";

	/**
	 * Silver capacity after scaling by the game's multiplier; -1 scaled in the same way when the
	 * asset gives no value.
	 */
	public int silverLimit;
	public int capacity;
	/**
	 * Fraction of silver capacity, from the asset's percent property, at which the harvest icon is
	 * shown; defaults to 0.5.
	 */
	public float harvestAtFraction;

	public RoomItem() {
	}
	
	public Room getNewRoomActor(String actorId, int mapX, int mapY) {
		final Room room = new Room(actorId, this, mapX, mapY);
		room.isNew = true;
		room.fadeOut();
		// The room is still created when it overlaps; the overlaps flag is set so the caller can
		// see the position is invalid.
		boolean isOverlapping = !room.placeable(mapX, mapY);
		room.overlaps = isOverlapping;
		return room;
	}

	public RoomItem(Asset asset) {
		super(asset);
		String capacityString = asset.getProperty(MONSTER_CAPACITY_KEY);
		if (capacityString == null) {
			// A missing capacity property means one monster.
			capacityString = "1";
		}
		capacity = Integer.parseInt(capacityString);

		String silverLimitString = asset.getProperty(SILVER_LIMIT_KEY);

		if (silverLimitString == null || silverLimitString.equalsIgnoreCase("")) {
			silverLimitString = "-1";
		}
		
		silverLimit = (int) (Integer.parseInt(silverLimitString) * GameParameter.getSilverCapacityMultiplier());
		
		try {
			String harvestAt = asset.getProperty(PERCENT_FULL_SILVER_ICON_KEY);
			// A value of "75" gives 0.75; a missing or non-numeric property makes parseInt throw,
			// and the catch falls back to 0.5.
			harvestAtFraction = Integer.parseInt(harvestAt) / 100f;
		} catch (Exception e) {
			harvestAtFraction = 0.5f;
		}
	}

	/**
	 * Cache keyed by asset id; getInstance fills it lazily, so each asset maps to one shared
	 * RoomItem.
	 */
	public static HashMap<String, RoomItem> rooms = new HashMap<String, RoomItem>();

	public static RoomItem getInstance(Asset asset) {
		RoomItem instance = rooms.get(asset.id);
		if (instance == null) {
			instance = new RoomItem(asset);
			rooms.put(asset.id, instance);
		}
		return instance;
	}

	@Override
	public boolean onPurchase() {
		
		UiStage uiStage = UiStage.uiStage;
		MarketItem toPurchase = null;
		// When the player cannot afford a paid, non-vault room, control passes to the base class
		// right away, without a space check.
		if(UserResource.get(type) < quantity && !free && !vaultItem){
			return super.onPurchase();
			
		} else if(GameStage.spacesAvailable.size() >= (asset.numTilesX * asset.numTilesY)){
			return super.onPurchase();
		}  else {
			//need to show popup
			// buy expansions first.
			if (GameStage.silverExpansionsCount < GameParameter.getMaxSilverExpansions()) {
				toPurchase = ExpansionItem.getSilverExpansion();
			} else {
				toPurchase = ExpansionItem.getGoldExpansion();
			}
			PurchaseItemPopup.getInstance(uiStage, toPurchase);
			return false;
		}
	}

	@Override
	protected void onPurchase(GameStage gameStage) {
		Camera camera = gameStage.getCamera();
        // Rounds the camera centre to tile units of 256 px, so x = 1000 gives 1000 / 256 ≈ 3.9,
        // which becomes tile 4.
        int X = Math.round(camera.position.x / 256.0f);
        int Y = Math.round(camera.position.y / 256.0f);
		Room room;
		if(vaultItem){
			// A room from the vault reuses its existing actor, while a new room gets a fresh asset
			// id.
			room = vaultActor.onVault(X, Y);
		}else{
		room = getNewRoomActor(Long.toString(UserAsset.getNextAssetId()), X, Y);
		}
		GameStage.setSelectedRoom(room);
		GameStage.enableDrag();
	}

	@Override
	protected void confirmPurchase(GameStage gameStage) {
		Room room = GameStage.selectedRoom;
		Gdx.app.log(CLASS_NAME, "got new position of room as" + room.x + "," + room.y);
		// Casting truncates where onPurchase rounds, so a dragged x of 1000 snaps to tile 3. The
		// position is read before unselectSelectedRoom runs.
		room.mapX = (int) (GameStage.selectedRoom.x / 256.0f);
		room.mapY = (int) (GameStage.selectedRoom.y / 256.0f);
		room.isNew = false;
		GameStage.unselectSelectedRoom();
		if(!vaultItem){
			AssetState state = getFirstState();
			room.setState(state);
			room.setSource(source);
			// Only rooms that are not from the vault set their first state and source and send a
			// PURCHASE action with the resource changes; vault rooms just finish the move.
			ServerApi.takeAction(ServerAction.PURCHASE, room, UserResource.getDiffResources());
			if (GameStage.selectedRomanceRoom != null) {
				GameStage.selectedRomanceRoom.cancelPurchase();
			}
		}else{
			vaultActor.afterMovedToPark();
		}
	}
	@Override
	protected void cancelPurchase(GameStage gameStage) {
		GameStage.removeRoom(false);
	}

	@Override
	public GameAssetManager.TextureAsset getTextureAsset(AssetState state) {
		// The first state uses the unconstructed texture only when the room has more than one
		// state; a single-state room shows its normal room texture.
		if (state.name.equals(getFirstStateName()) && !getFirstStateName().equals(getLastStateName())) {
			return getUnconstrucedAsset();
		}
		else{
			return super.getTextureAsset(state, AssetType.ROOMASSET);}
	}
	
	@Override
	protected GameAssetManager.TextureAsset getDefaultTextureAsset() {
		// Falls back to the last state of the "gascloset" room, loaded through the shared cache.
		RoomItem gasCloset = RoomItem.getInstance(AssetHelper.getAsset("gascloset"));
		return gasCloset.getTextureAsset(gasCloset.getLastState());
	}

	@Override
	public void replaceValues(GenericTable assetTable) {
		assetTable.replaceLabel("name", name);
		assetTable.replaceLabel("description", description);
		assetTable.replaceLabel("quantity", quantity);
		assetTable.replaceLabel("type", type);
		assetTable.replaceLabel("silverLimit", silverLimit);
		assetTable.replaceLabel("capacity", capacity);
	}

	@Override
	public void replaceValues(Table assetTable) {
		GenericTable.replaceLabel(assetTable, "name", name);
		GenericTable.replaceLabel(assetTable, "description", description);
		GenericTable.replaceLabel(assetTable, "quantity", quantity);
		GenericTable.replaceLabel(assetTable, "type", type);
		GenericTable.replaceLabel(assetTable, "silverLimit", silverLimit);
		GenericTable.replaceLabel(assetTable, "capacity", capacity);
	}

	@Override
	public void replaceQuantity(Table actorTable) {
		GenericTable.replaceLabel(actorTable, "quantity", quantity);
	}

	@Override
	public void replaceDescription(Table actorTable) {
		GenericTable.replaceLabelTextResizingImmediate(actorTable, "description", description, "regular_18",
				FixedGameAsset.NEW_SKIN, 2.4f, 8);
	}

	@Override
	public void replaceName(Table actorTable) {
		GenericTable.replaceLabelActorTextResizing(actorTable, "name", name, "bold_18",
				FixedGameAsset.NEW_SKIN, 1.0f, 8, 142);
	}
	
	@Override
	public void notifyFUEQuestOnPurchase() {
		// Reports the asset's "finished" state to the quest system, so tasks that wait on a
		// finished room advance as soon as it is bought.
		AssetState state = AssetHelper.getStateForAsset(asset, "finished");
		QuestTask.notifyAction(ActivityTaskType.ASSET_STATE, asset, state);
	}
	
	/**
	 * Scans all unlocked monsters whose qualified rooms include this unlocked asset. A candidate
	 * replaces the current pick when there is no pick yet, the pick has no asset, the candidate
	 * has a lower minLevel, or the candidate is the default monster type. Returns null when the
	 * room is locked or no monster qualifies.
	 */
	public MonsterItem getQualifiedMonster() {
		MonsterItem firstMonster = null;
		for (MonsterItem monster : MonsterItem.monsterItems.values()) {
			if (monster.asset != null && !monster.asset.isLocked()) {
				List<Asset> qualifiedRooms = monster.getQualifiedRoomAssets();
				for (Asset qualified : qualifiedRooms) {
					if (asset != null && !asset.isLocked() && asset.id.equals(qualified.id)
							&& (firstMonster == null || firstMonster.asset == null || firstMonster.asset.minLevel > monster.asset.minLevel || 
									Config.DEFAULT_MONSTER_TYPE.equals(monster.monsterType))) {
						firstMonster = monster;
						// Only ends the scan of this monster's rooms; the outer loop goes on to
						// the next monster.
						break;
					}
				}
			}
		}
		return firstMonster;
	}
}
