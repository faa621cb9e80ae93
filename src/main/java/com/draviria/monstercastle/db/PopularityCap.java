package com.draviria.monstercastle.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;
import com.draviria.monstercastle.stage.GameStage;

import java.util.HashMap;
import java.util.Map;

/**
* Popularity caps per room count, cached after the first lookup.
*/
@DatabaseTable(tableName = "popularity_caps")
public class PopularityCap extends BaseDaoEnabled<PopularityCap, Integer> {

	/**
	 * Name of the field in the table that represents the roomCount
	 */
	public static final String ROOM_COUNT = "roomCount";
	
	/**
	 * a map of room counts to popularity caps
	 */
	private static Map<Integer, PopularityCap> idToCapMap = new HashMap<Integer, PopularityCap>();
	
	/**
	 * the popularity cap when we could not find a range for the current room count
	 */
	private static int lastLowPopularityCap = 0;
	
	/**
	 * the popularity cap when we could not find a range for the current room count
	 */
	private static int lastMidPopularityCap = 0;
	
	@DatabaseField(columnName = "popularity_cap_id", id = true)
	private int id;
	
	/*
	 * Room count this popularity cap applies to
	 */
	@DatabaseField 
	private int roomCount;
	
	@DatabaseField
	private int lowPopularityCap;
	
	@DatabaseField
	private int midPopularityCap;
	
	/**
	 * the value of the lower limit of the low sub range. The high limit is one less than the lower limit of mid popularity cap
	 */
	public static int getLowPopularityCap() {
		
		int room_count = getRoomCount();
		
		// get the range for the current room count
		PopularityCap pc = getPopularityCapByRoomCount(room_count);

		int capToReturn = 0;
		
		if(pc != null){
			lastLowPopularityCap = pc.lowPopularityCap;
			// The found cap is remembered so a later room count with no entry reuses the last
			// known value.
			capToReturn = lastLowPopularityCap;
		}else if(room_count > 0){
			// With no entry and at least one room, the previously found cap is returned; with zero
			// rooms the result is 0.
			capToReturn = lastLowPopularityCap;
		}

		return capToReturn;
	}

	/**
	 * value of mid lower limit, the upper limit of the mid sub range is one less than the low limit of high sub pop cap
	 */
	public static int getMidPopularityCap() {
		
		int room_count = getRoomCount();		
		
		PopularityCap pc = getPopularityCapByRoomCount(room_count);

		int capToReturn = 0;
		
		if(pc != null){
			lastMidPopularityCap = pc.midPopularityCap;
			capToReturn = lastMidPopularityCap;
		}else if(room_count > 0){
			capToReturn = lastMidPopularityCap;
		}

		return capToReturn;
	}

	/**
	 * return the popularity cap bounds for the given room count
	 */
	private static PopularityCap getPopularityCapByRoomCount(int room_count) {
		// if not in our map then we need to use assetHelper to get from files
		PopularityCap pc = idToCapMap.get(room_count);
		// A null result from AssetHelper is also stored, so a missing count keeps going back to
		// AssetHelper each call without being found in the map.
		if(pc == null){
			pc = AssetHelper.getPopularityCapByRoomCount(room_count);

			// store it in our data structure
			idToCapMap.put(room_count, pc);
		}
		
		return pc;
	}

	/**
	 *  get the number of rooms 
	 */
	private static int getRoomCount() {
		// Reads the room count from the stage's static field each time, so caps follow the current
		// number of rooms.
		return GameStage.roomsCount;
	}
}
