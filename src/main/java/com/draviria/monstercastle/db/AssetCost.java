/*
 * Maps one asset_costs row; Asset.getCost() picks the row whose resource id matches a resource
 * type, and quantity is the amount charged.
 */
package com.draviria.monstercastle.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The market price of an asset in one resource; an asset may have one row per resource.
 */
@DatabaseTable(tableName = "asset_costs")
public class AssetCost extends BaseDaoEnabled<AssetCost, Integer> {

	@DatabaseField(id = true, columnName = "asset_cost_id")
	public int id;

	/**
	 * Links the row to its asset; Asset's eager costs collection is filled through this column.
	 */
	@DatabaseField(foreign = true, columnName = "asset_id")
	public Asset asset;

	@DatabaseField(foreign = true)
	public Resource resource;

	@DatabaseField
	public int quantity;

	public AssetCost() {
	}
}
