/*
 * Maps a row of the levels table, with its reward rows loaded eagerly, and keeps static caches for
 * per-id lookups and the highest level id.
 */
package com.draviria.monstercastle.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

@DatabaseTable(tableName = "levels")
public class Level extends BaseDaoEnabled<Level, Integer> {
	
	@DatabaseField(id = true, columnName = "level")
	public int id;
	
	@DatabaseField
	public String name;

	@DatabaseField(columnName = "plan_multiplier")
	String planMultiplier;
	
	@DatabaseField(columnName = "min_xp")
	int minXp;
	
	@DatabaseField(columnName = "low_popularity_cap")
	int lowPopularityCap;
	
	@DatabaseField(columnName = "mid_popularity_cap")
	int midPopularityCap;

	@DatabaseField(columnName = "version")
	int version;
	
	@ForeignCollectionField(eager = true)
	private Collection<LevelReward> rewards;

	public Collection<LevelReward> getRewards() {
		return rewards;
	}

	public int getMinXp() {
		return minXp;
	}

	/**
	 * A null or unparsable column gives 1.0; "1.5" gives 1.5.
	 */
	public float getPlanMultiplier() {
		float ret = 1.0f;
		try {
			if (planMultiplier != null) {
				ret = Float.parseFloat(planMultiplier);
			}
		} catch (NumberFormatException e) {
		}
		return ret;
	}

	private int getLowPopularityCap() {
		return lowPopularityCap;
	}

	private int getMidPopularityCap() {
		return midPopularityCap;
	}
	
	private static Map<Integer, Level> idToLevelMap;
	
	/**
	 * The map is created on first use; a level is fetched once and then served from the map,
	 * though a null result is fetched again on each call.
	 */
	public static Level getLevelById(int levelId){
		if(idToLevelMap == null){
			idToLevelMap = new HashMap<Integer, Level>();
		}
		Level ret = idToLevelMap.get(levelId);
		if(ret == null){
			ret = AssetHelper.getLevel(levelId);
			idToLevelMap.put(levelId, ret);
		}
		return ret;
	}
	private static int maxLevel = 0;
	/**
	 * 0 means not loaded yet, so a maximum of 0 would be fetched again on every call.
	 */
	public static int getMaxLevelId(){
		if(maxLevel == 0){
			maxLevel = AssetHelper.getMaxLevel();
		}
		return maxLevel;
	}
}
