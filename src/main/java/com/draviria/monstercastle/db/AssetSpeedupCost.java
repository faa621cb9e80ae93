/*
 * Maps one asset_speedup_costs row; AssetState.getSpeedupCost() returns the first row whose
 * resource id matches the requested resource type, and quantity is the amount to pay.
 */
package com.draviria.monstercastle.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;

/**
 * What finishing an asset state at once costs in one resource (gold or crystals).
 */
@DatabaseTable(tableName = "asset_speedup_costs")
public class AssetSpeedupCost extends BaseDaoEnabled<AssetSpeedupCost, Integer> {

	@DatabaseField(id = true, columnName = "asset_speedup_cost_id")
	public int id;

	/**
	 * Links to its state; the state's eager speedupCosts collection is filled through this column.
	 */
	@DatabaseField(foreign = true, columnName = "asset_state_id")
	public AssetState assetState;

	@DatabaseField(foreign = true)
	public Resource resource;

	@DatabaseField
	public int quantity;

	public AssetSpeedupCost() {
	}
}
