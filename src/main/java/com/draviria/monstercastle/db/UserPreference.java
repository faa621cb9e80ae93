/*
 * Maps one row of the user_preferences table through ORMLite as a string key and a string value.
 * The key column is the primary id, so each key holds at most one value.
 */
package com.draviria.monstercastle.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Key/value user preference stored in the user_preferences table.
 */
@DatabaseTable(tableName = "user_preferences")
public class UserPreference extends BaseDaoEnabled<UserPreference, String> {

	@DatabaseField(columnName = "key", id = true)
	public String id;
	
	@DatabaseField
	public String value;

}
