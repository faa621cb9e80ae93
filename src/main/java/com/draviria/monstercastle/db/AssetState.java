/*
 * Maps one asset state row through ORMLite and resolves its foreign asset and next state through
 * DbObjectCache, since the foreign fields hold only ids. Its costs, rewards and speedup costs load
 * eagerly with the row. Each of their getters returns the first entry whose resource id matches a
 * ResourceType, or null. Image paths are built from the owning asset's category and id plus the
 * state name.
 */
package com.draviria.monstercastle.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;
import com.draviria.general.CrystalGeneratorState;
import com.draviria.monstercastle.Game;
import com.draviria.monstercastle.db.user.ResourceType;

import java.util.Collection;
import java.util.Locale;

/**
 * One step in an asset's life (construction, finished, incubation, monster levels "1", "2" ...),
 * with how long it takes, what it costs and what it gives. States chain through next.
 */
@DatabaseTable(tableName = "asset_states")
public class AssetState extends BaseDaoEnabled<AssetState, Integer> {

	/**
	 * Column names shared with queries, e.g. Asset.getStates() filters on ASSET_COLUMN_NAME.
	 */
	public static final String NAME_COLUMN_NAME = "name";
	public static final String ASSET_COLUMN_NAME = "asset_id";
	public static final String FIRST_STATE_NAME = "construction";
	public static final String LAST_STATE_NAME = "finished";

	@DatabaseField(id = true, columnName = "asset_state_id")
	public int id;

	/** Holds only the asset id; getAsset() gives the full row. */
	@DatabaseField(foreign = true, columnName = ASSET_COLUMN_NAME)
	public Asset asset;

	@DatabaseField(columnName = NAME_COLUMN_NAME)
	public String name;

	/** Seconds the state lasts; null when it does not end by itself. */
	@DatabaseField(columnName = "maturity_period")
	public Integer maturityPeriod;

	/** Holds only the id of the state that follows; null for the last one. */
	@DatabaseField(foreign = true, columnName = "next_state_id")
	public AssetState next;

	/**
	 * Eager collections, filled when the state is read; each is matched through isOf().
	 */
	@ForeignCollectionField(eager = true)
	private Collection<AssetStateCost> costs;

	@ForeignCollectionField(eager = true)
	private Collection<AssetStateReward> rewards;

	@ForeignCollectionField(eager = true)
	private Collection<AssetSpeedupCost> speedupCosts;

	public AssetState() {
	}

	public Asset getAsset() {
		// Goes through DbObjectCache on every call; gives null when the link is missing.
		return asset == null ? null : DbObjectCache.getInstance(Asset.class, asset.id);
	}

	public AssetState getNextAssetState() {
		// Gives null for the last state, so a loop walking next ends there.
		return next == null ? null : DbObjectCache.getInstance(AssetState.class, next.id);
	}

	/**
	 * Where the state's picture is stored, e.g. "rooms/room1_finished.png" under the storage path.
	 */
	public String getImagePath() {
		Asset a = getAsset();
		// Precondition: the asset row and its category must exist, or this throws
		// NullPointerException.
		return Game.storagePath + a.assetCategory.id + "/" + a.id + "_" + name + ".png";
	}

	/**
	 * The crystal generator's picture for a fill level, e.g. "labs/crystalgenerator_second_full.png".
	 */
	public String getImagePath(CrystalGeneratorState crystalState) {
		Asset a = getAsset();
		// The fill level's toString() is lowered with the English locale to form the suffix.
		return Game.storagePath + a.assetCategory.id + "/" + a.id + "_" + name + "_"
				+ crystalState.toString().toLowerCase(Locale.ENGLISH) + ".png";
	}

	public AssetStateCost getCost(ResourceType type) {
		AssetStateCost found = null;
		if (costs != null) {
			for (AssetStateCost cost : costs) {
				if (found == null && isOf(cost.resource, type)) found = cost;
			}
		}
		return found;
	}

	public AssetStateReward getReward(ResourceType type) {
		AssetStateReward found = null;
		if (rewards != null) {
			for (AssetStateReward reward : rewards) {
				if (found == null && isOf(reward.resource, type)) found = reward;
			}
		}
		return found;
	}

	public int getRewardQuantity(ResourceType type) {
		AssetStateReward reward = getReward(type);
		// A missing reward counts as 0, so callers can add it without a null check.
		return reward == null ? 0 : reward.quantity;
	}

	public Collection<AssetStateReward> getRewards() {
		// The held collection itself, not a copy.
		return rewards;
	}

	public AssetSpeedupCost getSpeedupCost(ResourceType type) {
		AssetSpeedupCost found = null;
		if (speedupCosts != null) {
			for (AssetSpeedupCost cost : speedupCosts) {
				if (found == null && isOf(cost.resource, type)) found = cost;
			}
		}
		return found;
	}

	/**
	 * Rows name their resource by id ("gold", "silver" ...). The collections are walked to the
	 * end so that a lazily read one closes its cursor.
	 */
	private static boolean isOf(Resource resource, ResourceType type) {
		return resource != null && type.toString().equalsIgnoreCase(resource.id);
	}

	@Override
	public boolean equals(Object o) {
		// Identity is the numeric state id; hashCode returns the same id, which keeps the two
		// consistent.
		return o instanceof AssetState && id == ((AssetState) o).id;
	}

	@Override
	public int hashCode() {
		return id;
	}
}
