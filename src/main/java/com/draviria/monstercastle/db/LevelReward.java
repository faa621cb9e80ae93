/*
 * Maps a level_rewards row: a quantity of one resource granted for one level, both linked as
 * foreign rows.
 */
package com.draviria.monstercastle.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "level_rewards")
public class LevelReward extends BaseDaoEnabled<LevelReward, String> {
	@DatabaseField(columnName = "level_reward_id", id = true)
	public int id;

	@DatabaseField(foreign = true, columnName = "level")
	public Level level;
	
	@DatabaseField(foreign = true, columnName="resource_id")
	public Resource resource;
	
	@DatabaseField 
	public int quantity;
	
	/**
	 * ORMLite builds rows through this no-argument constructor before filling the fields.
	 */
	public LevelReward(){
		
	}
	
	public LevelReward(int id, Level level, Resource res, int quantity){
		this.id = id;
		this.level = level;
		this.resource = res;
		this.quantity = quantity;
	}

	public Resource getResource() {
		return resource;
	}

	public int getQuantity() {
		return quantity;
	}
}
