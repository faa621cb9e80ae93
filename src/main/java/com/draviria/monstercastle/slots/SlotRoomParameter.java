/*
 * ORMLite mapping of slot_room_parameters: each row is one prize of a slot, with normal and
 * premium weights stored as strings. Static helpers load a slot's rows, turn their weights into a
 * normalized cumulative distribution and draw a prize index from it with Math.random.
 */
package com.draviria.monstercastle.slots;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.table.DatabaseTable;
import com.draviria.monstercastle.db.DbObjectCache;

import java.sql.SQLException;
import java.util.List;

@DatabaseTable(tableName="slot_room_parameters")
public class SlotRoomParameter extends BaseDaoEnabled<SlotRoomParameter, Integer>{

	private static String SLOT_NAME = "slot";

	@DatabaseField(columnName="slot_room_parameter_id", id=true)
	public int id;

	@DatabaseField(columnName="slot")
	public String slot;

	@DatabaseField(columnName="probability")
	public String probability;	

	@DatabaseField(columnName="premium_probability")
	public String premiumProbability;	

	@DatabaseField(columnName="gift_quantity")
	public int giftQuantity;	

	@DatabaseField(columnName="gift_type")
	public String giftType;	


	/**
	 * Returns every row whose slot column equals the argument, or null if the query throws
	 * SQLException.
	 */
	public static  List<SlotRoomParameter> getEntriesForSlot( String slot){
		QueryBuilder<SlotRoomParameter, Integer> queryBuilder = DbObjectCache.getDao(SlotRoomParameter.class, 1).queryBuilder();
		Where<SlotRoomParameter, Integer> where =  queryBuilder.where();
		List<SlotRoomParameter> prizes = null;
		try {
			where.eq(SLOT_NAME, slot);
			prizes  = queryBuilder.query();
		} catch(SQLException e) {
			e.printStackTrace();
		}
		return prizes;
	}

	/**
	 * The list must be non-empty, since entry 0 is read directly. Weights 1 and 3 add up to 1 and
	 * 4 and normalize to 0.25 and 1.0. If all weights are zero, each division is 0/0 and gives
	 * NaN.
	 */
	public static float[] getNormalizedCumulativeProbabilities(List<SlotRoomParameter> prizes, boolean premium){
				
		float[] normalizedCumulativeCdf = new float[prizes.size()] ;
		normalizedCumulativeCdf[0] = prizes.get(0).getProbability(premium) ;
		for(int i =1; i< normalizedCumulativeCdf.length;i++){
			normalizedCumulativeCdf[i] = normalizedCumulativeCdf[i-1] + prizes.get(i).getProbability(premium);
		}
		//Now normalize
		for(int i=0;i< normalizedCumulativeCdf.length;i++){
			// The last entry is divided last, so every earlier entry is divided by the
			// un-normalized total before the total itself becomes 1.
			normalizedCumulativeCdf[i] = normalizedCumulativeCdf[i] / normalizedCumulativeCdf[normalizedCumulativeCdf.length -1];
		}
		return normalizedCumulativeCdf; 
	}
	
	public static int getGiftIndex(float[] normalizedCumulativeCdf){
		int giftIndex;
		// Math.random is in [0,1), and the first index whose cumulative value is at least the draw
		// wins. With 0.25 and 1.0, a draw of 0.2 picks 0 and 0.6 picks 1.
		double random = Math.random();
		for(int i=0;i< normalizedCumulativeCdf.length;i++){
			if(random <= normalizedCumulativeCdf[i]){
				giftIndex = i;
				return giftIndex;
			}

		}
		// Reached only if no entry matched, for example when the entries are NaN; index 0 is then
		// the fallback.
		return 0;
	}	
	
	public Float getProbability(boolean premium){
		Float _probability;
		// A null or unparsable weight string is caught and counts as weight 0.
		try{_probability = premium ? Float.parseFloat(premiumProbability ) :  Float.parseFloat(probability);}
		catch (Exception e) { _probability = 0f; }
		return _probability;
	}
}
