/*
 * Looks up a gold probability for an asset and an age transition in babynator_probabilities. The
 * whole table is loaded once into a static list, and later calls search that list instead of
 * querying again.
 */
package com.draviria.monstercastle.db;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.List;

@DatabaseTable(tableName = "babynator_probabilities")
public class BabynatorProbability extends BaseDaoEnabled<BabynatorProbability, Integer>{
	@DatabaseField(id = true, columnName = "babynator_probability_id")
	public int id;
	@DatabaseField(columnName = "asset")
	public String asset;
	@DatabaseField(columnName = "from_age")
	public String fromAge;
	@DatabaseField(columnName = "to_age")
	public String toAge;
	@DatabaseField(columnName = "gold_probability")
	public int goldProbability;
	
	/**
	 * This list is shared by all calls and never refreshed once filled. Null means it has not been
	 * loaded yet.
	 */
	public static List<BabynatorProbability> babynatorProbabilities = null; 
	
	/**
	 * Returns the goldProbability of the first row whose asset, fromAge and toAge all equal the
	 * arguments, or 0 when no row matches. Row fields that are null simply never match.
	 */
	public static int getProbability(String assetId, String fromAge, String toAge){
		int probability = 0;
		Dao<BabynatorProbability, Integer> dao = DbObjectCache.getDao(BabynatorProbability.class, new Integer(1));
		// The table is queried only while the list is still null. A query that throws is printed
		// and leaves the list null.
		if(babynatorProbabilities == null){
			try{
				babynatorProbabilities = dao.queryForAll();
			}catch(SQLException e){
				e.printStackTrace();
			}
		}
		for (BabynatorProbability bProb : babynatorProbabilities) {
			if(assetId.equals(bProb.asset) && fromAge.equals(bProb.fromAge) && toAge.equals(bProb.toAge)){
				probability = bProb.goldProbability;
				break;
			}
		}
		
		return probability;
	}
	
}
