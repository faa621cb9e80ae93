/*
 * Maps one row of the misc_downloads table through ORMLite.
 */
package com.draviria.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A file outside the asset tables that the market asks to fetch; raising dummyVersion fetches it
 * again.
 */
@DatabaseTable(tableName = "misc_downloads")
public class MiscDownload extends BaseDaoEnabled<MiscDownload, Integer> {

	/**
	 * A plain primary key, not generated by the database, so each row keeps the id it was given.
	 */
	@DatabaseField(id = true)
	public int id;

	@DatabaseField
	public int dummyVersion;

	@DatabaseField
	public String subFolderName;

	@DatabaseField
	public String finalFileName;

	@DatabaseField
	public String urlTail;

	public MiscDownload() {
	}
}
