/*
 * ORMLite entity for one row of asset_state_costs. Each row charges a quantity of one resource for
 * an asset state, and both the state and the resource are stored as foreign ids.
 */
package com.draviria.monstercastle.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "asset_state_costs")
public class AssetStateCost extends BaseDaoEnabled<AssetStateCost, Integer> {

	@DatabaseField(id = true, columnName = "asset_state_cost_id")
	public int id;

	@DatabaseField(foreign = true, columnName = "asset_state_id")
	public AssetState assetState;

	@DatabaseField(foreign = true)
	public Resource resource;

	@DatabaseField()
	public int quantity; // Resource cost

	/**
	 * ORMLite needs this no-argument constructor to build instances from query rows.
	 */
	public AssetStateCost() {
	}

	public AssetStateCost(int id, AssetState assetState, Resource resource,
			int quantity) {
		this.id = id;
		this.assetState = assetState;
		this.resource = resource;
		this.quantity = quantity;

	}

}
