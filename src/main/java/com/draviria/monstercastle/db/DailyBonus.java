/*
 * Maps a day number to a bonus amount paid in silver or gold, loading each row through AssetHelper
 * on first request and caching it by day id in a static map.
 */
package com.draviria.monstercastle.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;
import com.draviria.monstercastle.db.user.ResourceType;

import java.util.HashMap;
import java.util.Map;

@DatabaseTable(tableName = "daily_bonuses")
public class DailyBonus extends BaseDaoEnabled<DailyBonus, Integer>{
	
	private static Map<Integer, DailyBonus> idToDailyBonusMap = null;
	
	@DatabaseField(id = true)
	public int id;
	
	@DatabaseField
	public int resourceSilver;
	
	@DatabaseField
	public int resourceGold;
	
	/**
	 * A null result is stored as well, but since get then returns null it is looked up again on
	 * every later call.
	 */
	public static DailyBonus getDailyBonusByDayId(int dayId) {
		if(idToDailyBonusMap == null) {
			idToDailyBonusMap = new HashMap<Integer, DailyBonus>();
		}
		DailyBonus dailyBonus = idToDailyBonusMap.get(dayId);
		if(dailyBonus == null) {
			dailyBonus = AssetHelper.getDailyBonus(dayId);
			idToDailyBonusMap.put(dayId, dailyBonus);
		}
		return dailyBonus;
	}
	
	/**
	 * Silver wins whenever it is nonzero; otherwise gold is returned, even if it is also 0, and
	 * getResourceType follows the same rule.
	 */
	public int getResource() {
		if (resourceSilver != 0) {
			return resourceSilver;
		}
		return resourceGold;
	}
	
	public ResourceType getResourceType() {
		if (resourceSilver != 0) {
			return ResourceType.SILVER;
		}
		return ResourceType.GOLD;
	}
}
