/*
 * Market entry for decoration assets, cached per asset id in a sorted static map so that each
 * asset has one instance. It creates a new Decoration actor for placement, and on confirmation
 * snaps the selected room to the 256-unit map grid. A normal purchase then sets the room's first
 * state and sends a purchase action with the changed resources, while a vault item is handed back
 * to its vault actor instead. Property lookups check cached items first and then query asset
 * properties in the database. The market table labels are filled from the item's fields.
 */
package com.draviria.monstercastle.db.market;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.ui.tablelayout.Table;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.draviria.backend.ServerAction;
import com.draviria.monstercastle.actors.Decoration;
import com.draviria.monstercastle.actors.Room;
import com.draviria.monstercastle.assets.FixedGameAsset;
import com.draviria.monstercastle.assets.GameAssetManager;
import com.draviria.monstercastle.backend.ServerApi;
import com.draviria.monstercastle.db.Asset;
import com.draviria.monstercastle.db.AssetHelper;
import com.draviria.monstercastle.db.AssetProperty;
import com.draviria.monstercastle.db.AssetState;
import com.draviria.monstercastle.db.DbObjectCache;
import com.draviria.monstercastle.db.user.ResourceType;
import com.draviria.monstercastle.db.user.UserResource;
import com.draviria.monstercastle.stage.GameStage;
import com.draviria.monstercastle.ui.GenericTable;

import java.sql.SQLException;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

public class DecorationItem extends RoomItem {

	private static final String CLASS_NAME = "DecorationItem";
	public static final String TYPE_KEY = "type";
	public String decorationType;
	public static SortedMap<String, DecorationItem> decorations = new TreeMap<String, DecorationItem>();
	public int popularityReward;

	public DecorationItem(Asset asset) {
		super(asset);
		popularityReward = getLastState().getRewardQuantity(ResourceType.POPULARITY);
		decorationType = asset.getProperty(TYPE_KEY);
	}
	
	public DecorationItem() {
	}

	/**
	 * The new actor is marked new and faded, and overlaps is true whenever placeable(x, y) fails
	 * at the drop position.
	 */
	@Override
	public Room getNewRoomActor(String id, int x, int y) {
		Room room = new Decoration(id, this, x,y);
		room.isNew = true;
		room.fadeOut();
		room.overlaps = !room.placeable(x, y);
		return room;
	}

	/**
	 * Ignores the requested state and always uses the last state's texture, so a decoration looks
	 * the same in every state.
	 */
	@Override
	public GameAssetManager.TextureAsset getTextureAsset(AssetState state) {
		return super.getTextureAsset(getLastState());
	}

	/**
	 * Returns the cached item for asset.id and creates and stores one on the first request; an
	 * asset passed later for the same id is ignored.
	 */
	public static DecorationItem getInstance(Asset asset) {
		DecorationItem item = decorations.get(asset.id);
		if(item == null) {
			item = new DecorationItem(asset);
			decorations.put(asset.id, item);
		}
		return item;
	}

	@Override
	protected void confirmPurchase(GameStage gameStage) {
		Room room = GameStage.selectedRoom;
		Gdx.app.log(CLASS_NAME, "got new position of room as"+room.x+","+room.y);
		// Dividing by 256 and truncating gives the grid cell, so x 700 gives mapX 2; negative
		// values truncate toward zero.
		room.mapX = (int) (GameStage.selectedRoom.x / 256.0f); 
		room.mapY = (int) (GameStage.selectedRoom.y / 256.0f);

		room.isNew = false;
		// From here on the local room reference is used, not GameStage.selectedRoom.
		GameStage.unselectSelectedRoom();

		// Normal purchases take the first state and report PURCHASE with the resource differences;
		// a pending romance-room purchase is then cancelled.
		if(!vaultItem){
			room.setState(getFirstState(), true);
			ServerApi.takeAction(ServerAction.PURCHASE, room, UserResource.getDiffResources());
			if(GameStage.selectedRomanceRoom != null){
				GameStage.selectedRomanceRoom.cancelPurchase();
			}
		}
		else{
			// Vault items are moved out of the vault rather than bought, so no purchase action is
			// sent.
			vaultActor.afterMovedToPark();
		}
	}

	@Override
	protected GameAssetManager.TextureAsset getDefaultTextureAsset() {
		// Falls back to the last-state texture of the "angelonwings" decoration.
		DecorationItem decorationItem = getInstance(AssetHelper.getAsset("angelonwings"));
		return decorationItem.getTextureAsset(decorationItem.getLastState());
	}

	@Override
	public void replaceValues(GenericTable assetTable) {
		assetTable.replaceLabel("name", name);
		assetTable.replaceLabel("description", description);
		assetTable.replaceLabel("quantity", quantity);
		assetTable.replaceLabel("type", type);
		assetTable.replaceLabel("popularityReward", popularityReward);
				
	}

	/**
	 * Fills the same five labels as the GenericTable overload, but through the static helpers on a
	 * plain Table.
	 */
	@Override
	public void replaceValues(Table assetTable) {
		GenericTable.replaceLabel(assetTable, "name", name);
		GenericTable.replaceLabel(assetTable, "description", description);
		GenericTable.replaceLabel(assetTable, "quantity", quantity);
		GenericTable.replaceLabel(assetTable, "type", type);
		GenericTable.replaceLabel(assetTable, "popularityReward", popularityReward);
				
	}

	@Override
	public void replaceQuantity(Table assetTable) {
		GenericTable.replaceLabel(assetTable, "quantity", quantity);				
	}

	@Override
	public void replaceDescription(Table assetTable) {
		GenericTable.replaceLabelTextResizingImmediate(assetTable,
				"description", description, "regular_18", FixedGameAsset.NEW_SKIN, 2.4f, 8);		
	}

	@Override
	public void replaceName(Table assetTable) {
		GenericTable.replaceLabel(assetTable, "name", name);
	}

	/**
	 * Only the "type" key can match a cached item. If none matches and both arguments are
	 * non-null, the database lookup's asset is returned only when its category id is
	 * "decorations", and it is then cached through getInstance.
	 */
	public static MarketItem getMarketItem(String key, String value) {
		for(DecorationItem decorationItem : decorations.values()) {
			if(decorationItem.hasProperty(key, value)) {
				return decorationItem;
			}
		}
		if(key != null && value != null) {
			Asset asset = getAssetFromDb(key, value);
			if(asset != null && "decorations".equals(asset.getAssetCategory().id)) {
				return getInstance(asset);
			}
		}

		return null;
	}

	/**
	 * Takes the first asset_property row whose name and value both match and loads its asset
	 * through DbObjectCache; it returns null when nothing matches or when the query throws, after
	 * printing the stack trace.
	 */
	private static Asset getAssetFromDb(String key, String value) {
		Dao<AssetProperty, Integer> dao = DbObjectCache.getDao(AssetProperty.class, 1);
		QueryBuilder<AssetProperty, Integer> queryBuilder = dao.queryBuilder();
		Where<AssetProperty, Integer> where = queryBuilder.where();
		Asset asset = null;
		try {
			where.eq("name", key);
			where.and();
			where.eq("value", value);		
			queryBuilder.limit(1);
			List<AssetProperty> properties = queryBuilder.query();
			if(properties.size() > 0 && properties.get(0) != null) {
				asset = DbObjectCache.getInstance(Asset.class, properties.get(0).asset.id);
			}

		} catch (SQLException e) {
			e.printStackTrace();
		}
		return asset;
	}

	/**
	 * Any key other than "type", or an item with no type, returns false.
	 */
	private boolean hasProperty(String key, String value) {
		if(TYPE_KEY.equals(key) && decorationType != null) {
			return decorationType.toString().equals(value);
		}
		return false;

	}

}
