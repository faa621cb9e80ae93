/*
 * A resource row from resources, keyed by a string id. The three-argument constructor also stores
 * the instance in the static slot whose ResourceType string form matches the id, ignoring case.
 * Those slots therefore stay null until such rows are built, and a later row with the same id
 * replaces an earlier one.
 */
package com.draviria.monstercastle.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;
import com.draviria.monstercastle.db.user.ResourceType;

import java.util.Locale;

@DatabaseTable(tableName = "resources")
public class Resource extends BaseDaoEnabled<Resource, String> {
    public static Resource SILVER = null;
    public static Resource GOLD = null;
    public static Resource CRYSTAL = null;
    public static Resource XP = null;
    public static Resource LEVEL = null;
    public static Resource POPULARITY = null;
    public static Resource LP = null;
    @DatabaseField(columnName = "resource_id", id = true)
    public String id;
	
	@DatabaseField
	public String name;
	
	@DatabaseField
	public String description;
	
	public Resource(){
		
	}
	
	/**
	 * Sets only the id and, unlike the three-argument form, fills no static slot.
	 */
	public Resource(String id) {
		this.id = id;
	}

	public Resource(String id, String name, String description) {
		this.id = id;
		this.name = name;
		this.description = description;
		
		if (this.id.equalsIgnoreCase(ResourceType.SILVER.toString())) {
			SILVER = this;
		} else if (this.id.equalsIgnoreCase(ResourceType.GOLD.toString())) {
			GOLD = this;
		} else if (this.id.equalsIgnoreCase(ResourceType.CRYSTAL.toString())) {
			CRYSTAL = this;
		} else if (this.id.equalsIgnoreCase(ResourceType.XP.toString())) {
			XP = this;
		} else if (this.id.equalsIgnoreCase(ResourceType.LEVEL.toString())) {
			LEVEL = this;
		} else if (this.id.equalsIgnoreCase(ResourceType.POPULARITY.toString())) {
			POPULARITY = this;
		} else if (this.id.equalsIgnoreCase(ResourceType.LP.toString())) {
			LP = this;
		}
	}
	
	/**
	 * valueOf needs an exact constant name, so the id is upper-cased first, turning Gold into
	 * GOLD; an id that matches no constant throws IllegalArgumentException.
	 */
	public ResourceType getResourceType() {
		return ResourceType.valueOf(id.toLowerCase(Locale.ENGLISH).toUpperCase(Locale.ENGLISH));
	}
	public ResourceType getResourceTypeForQuest() {
		return ResourceType.valueOf(id.toLowerCase(Locale.ENGLISH).toUpperCase(Locale.ENGLISH));
	}
}
