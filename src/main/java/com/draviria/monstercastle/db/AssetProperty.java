/*
 * Maps one asset_properties row. Asset.getProperty() folds an asset's rows into a name-to-value
 * map, so name is the lookup key and value is returned as raw text.
 */
package com.draviria.monstercastle.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A named value of an asset (a monster's features, rooms, breeding settings, a decoration's type
 * ...). A value may list several entries separated by commas.
 */
@DatabaseTable(tableName = "asset_properties")
public class AssetProperty extends BaseDaoEnabled<AssetProperty, Integer> {

	@DatabaseField(id = true, columnName = "asset_property_id")
	public int id;

	@DatabaseField(foreign = true, columnName = "asset_id")
	public Asset asset;

	@DatabaseField(columnName = "name")
	public String name;

	/**
	 * Stored as one string; nothing here splits the comma-separated entries.
	 */
	@DatabaseField(columnName = "value")
	public String value;

	public AssetProperty() {
	}
}
