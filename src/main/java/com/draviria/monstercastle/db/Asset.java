/*
 * Maps one market asset row through ORMLite together with its eagerly loaded properties and costs.
 * It answers the market's questions about the asset: price per resource, property values, image
 * paths, and whether it is locked, new, limited or a collector edition at the current server time.
 * Foreign links hold only ids and are resolved through DbObjectCache, and states are queried
 * through AssetHelper's DAO. Parsed times and the property map are cached on the instance the
 * first time they are asked for.
 */
package com.draviria.monstercastle.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;
import com.draviria.monstercastle.Game;
import com.draviria.monstercastle.db.user.CollectorEdition;
import com.draviria.monstercastle.db.user.ResourceType;
import com.draviria.monstercastle.db.user.UserResource;
import com.draviria.monstercastle.stage.GameStage;

import java.sql.SQLException;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * One item of the market (room, lab, decoration, expansion, monster, gift), keyed by its asset id.
 * Its states, costs and properties hang off it in their own tables.
 */
@DatabaseTable(tableName = "assets")
public class Asset extends BaseDaoEnabled<Asset, String> {

	@DatabaseField(id = true, columnName = "asset_id")
	public String id;

	@DatabaseField
	public String name;

	@DatabaseField
	public String description;

	/**
	 * Foreign field: after a read it carries the category id only, so use getAssetCategory() for
	 * the other columns; the image paths need only the id.
	 */
	@DatabaseField(foreign = true, columnName = "asset_category_id")
	public AssetCategory assetCategory;

	@DatabaseField(columnName = "min_level")
	public int minLevel;

	@DatabaseField(columnName = "display_order")
	public int displayOrder;

	@DatabaseField(columnName = "num_tiles_x")
	public int numTilesX;

	@DatabaseField(columnName = "num_tiles_y")
	public int numTilesY;

	@DatabaseField(columnName = "resale_value")
	public int resaleValue;

	/** Limited editions only; dates that Date.parse reads, e.g. "2013/01/20 10:00:00 -0800". */
	@DatabaseField(columnName = "start_time")
	public String startTime;

	@DatabaseField(columnName = "end_time")
	public String endTime;

	@DatabaseField(columnName = "text_first_day")
	public String textFirstDay;

	@DatabaseField(columnName = "text_last_day")
	public String textLastDay;

	@DatabaseField(columnName = "market_image_md5")
	public String marketImageMd5;

	@DatabaseField(columnName = "image_zip_md5")
	public String imageZipMd5;

	@DatabaseField(columnName = "new_label")
	public int newLabel;

	@DatabaseField(columnName = "collector_edition_quantity")
	public int collectorEditionQuantity;

	@DatabaseField(columnName = "lp_breedable")
	public boolean lpBreedable;

	@DatabaseField(columnName = "stampable")
	public boolean stampable;

	/**
	 * Eager, so the properties are read together with the asset row.
	 */
	@ForeignCollectionField(eager = true)
	public Collection<AssetProperty> properties;

	@ForeignCollectionField(eager = true)
	private Collection<AssetCost> costs;

	/**
	 * These are not columns. They are filled on first use by getStartTime(), getEndTime() and
	 * getProperty() and never reset, so later changes to startTime, endTime or properties are not
	 * seen.
	 */
	private Long startTimeInt;
	private Long endTimeInt;
	private Map<String, String> propertyMap;

	public Asset() {
	}

	/**
	 * The foreign category holds only its id; the full row comes from the cache.
	 */
	public AssetCategory getAssetCategory() {
		return assetCategory == null ? null : DbObjectCache.getInstance(AssetCategory.class, assetCategory.id);
	}

	public AssetState getAssetState(String stateName) {
		return AssetHelper.getStateForAsset(this, stateName);
	}

	/**
	 * All states of this asset, in id order.
	 */
	public List<AssetState> getStates() {
		try {
			// Queried on each call rather than cached; on a database error the trace is printed
			// and an empty list is returned.
			return AssetHelper.getAssetStateDao().queryBuilder().orderBy("asset_state_id", true)
					.where().eq(AssetState.ASSET_COLUMN_NAME, id).query();
		} catch (SQLException e) {
			e.printStackTrace();
			return new java.util.ArrayList<AssetState>();
		}
	}

	/**
	 * The cost row in the given resource, or null when the asset is not sold for it.
	 */
	public AssetCost getCost(ResourceType type) {
		AssetCost found = null;
		if (costs != null) {
			// Walked to the end so that a lazily read collection closes its cursor.
			for (AssetCost cost : costs) {
				// The resource type's toString() is compared without case to the resource row id,
				// e.g. "GOLD" matches "gold"; only the first match is kept.
				if (found == null && cost.resource != null && type.toString().equalsIgnoreCase(cost.resource.id)) {
					found = cost;
				}
			}
		}
		return found;
	}

	/**
	 * Property value by name, or null. The properties are read once into a map.
	 */
	public String getProperty(String key) {
		if (propertyMap == null) {
			Map<String, String> map = new HashMap<String, String>();
			if (properties != null) {
				for (AssetProperty property : properties) {
					// When two rows share a name, the one read later wins.
					map.put(property.name, property.value);
				}
			}
			propertyMap = map;
		}
		return propertyMap.get(key);
	}

	public int getCollectorEditionQuantity() {
		return collectorEditionQuantity;
	}

	public String getLowerCaseId() {
		return id.toLowerCase(Locale.ENGLISH);
	}

	public String getMarketImagePath() {
		// Needs assetCategory set; with category "rooms" and id "room1" this gives the storage
		// path plus "rooms/shoproom1.png".
		return Game.storagePath + assetCategory.id + "/shop" + id + ".png";
	}

	public String getNewAssetImagePath() {
		return Game.storagePath + assetCategory.id + "/new" + id + ".png";
	}

	public String getLimitedEditionImagePath() {
		return Game.storagePath + assetCategory.id + "/le" + id + ".png";
	}

	/**
	 * Start time in seconds, parsed once; no or an unparsable start time gives 0.
	 */
	public long getStartTime() {
		if (startTimeInt == null) {
			startTimeInt = parseTime(startTime);
		}
		return startTimeInt;
	}

	/**
	 * End time in seconds, parsed once; 0 means the asset never ends.
	 */
	public long getEndTime() {
		if (endTimeInt == null) {
			endTimeInt = parseTime(endTime);
		}
		return endTimeInt;
	}

	private static long parseTime(String time) {
		// Null, empty and "0" all mean no time. Date.parse gives milliseconds, which are turned
		// into seconds, and any parse error also falls to 0.
		if (time != null && !time.equals("") && !time.equals("0")) {
			try {
				return Date.parse(time) / 1000L;
			} catch (Exception e) {
			}
		}
		return 0L;
	}

	public boolean isLimitedEdition() {
		return getEndTime() > 0;
	}

	public boolean hasStarted() {
		// Unlike isAvailable(), a missing start time counts as not started here.
		return getStartTime() != 0 && getStartTime() < GameStage.getServerTime();
	}

	public boolean hasEnded() {
		return getEndTime() != 0 && getEndTime() < GameStage.getServerTime();
	}

	/**
	 * Started (or no start time) and not yet ended (or no end time).
	 */
	public boolean isAvailable() {
		long now = GameStage.getServerTime();
		// Trace: start 100, end 200 and server time 150 give true; at 250 the end has passed and
		// the result is false. A missing start parses to 0, which is below any positive server
		// time.
		return getStartTime() < now && (getEndTime() == 0 || getEndTime() > now);
	}

	public boolean isLocked() {
		// With min level 10, a level-9 user sees the asset locked; at level 10 it unlocks.
		return minLevel > UserResource.get(ResourceType.LEVEL);
	}

	/**
	 * Unlocked at the user level plus levelAdd.
	 */
	public boolean hasUnlockedForPopup(int levelAdd) {
		// E.g. min level 10, user level 9 and levelAdd 1 give true.
		return minLevel <= UserResource.get(ResourceType.LEVEL) + levelAdd;
	}

	public boolean isNewAsset() {
		return newLabel > 0;
	}

	public boolean shouldShowNewLabel() {
		return isNewAsset() && !isLocked();
	}

	public boolean isCollectorEdition() {
		return collectorEditionQuantity > 0;
	}

	/**
	 * A collector edition inside its time window with stock left.
	 */
	public boolean isCollectorEditionAvailable() {
		if (!isCollectorEdition()) {
			return false;
		}
		CollectorEdition edition = CollectorEdition.getCollectorEdition(id);
		long now = GameStage.getServerTime();
		// Both ends of the window are strict, and a missing edition row gives false.
		return edition != null && edition.getStartTime() < now && edition.getEndTime() > now && edition.getRemaining() > 0;
	}

	public boolean isLeReactivated() {
		return LeActive.isLeReActivated(id);
	}

	public boolean isLPBreedable() {
		return lpBreedable;
	}

	public boolean isStampable() {
		return stampable;
	}

	@Override
	public boolean equals(Object o) {
		// Identity is the asset id; rows with a null id never compare equal.
		return o instanceof Asset && id != null && id.equals(((Asset) o).id);
	}

	@Override
	public int hashCode() {
		return id == null ? 0 : id.hashCode();
	}
}
