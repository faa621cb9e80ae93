/*
 * Maps a market category row through ORMLite. Its assets are a lazy foreign collection, and
 * equality rests on the category name used as key.
 */
package com.draviria.monstercastle.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Collection;

/**
 * A market category ("rooms", "other_rooms", "labs", "decorations", "expansions", "monsters",
 * "gifts" ...), keyed by that name.
 */
@DatabaseTable(tableName = "asset_categories")
public class AssetCategory extends BaseDaoEnabled<AssetCategory, String> {

	@DatabaseField(id = true, columnName = "asset_category_id")
	public String id;

	@DatabaseField(columnName = "display_order")
	public int displayOrder;

	/** The category's assets, read from the database as they are iterated. */
	@ForeignCollectionField(eager = false)
	public Collection<Asset> assets;

	public AssetCategory() {
	}

	@Override
	public boolean equals(Object o) {
		// Equal by id; a null id equals nothing.
		return o instanceof AssetCategory && id != null && id.equals(((AssetCategory) o).id);
	}

	@Override
	public int hashCode() {
		return id == null ? 0 : id.hashCode();
	}
}
