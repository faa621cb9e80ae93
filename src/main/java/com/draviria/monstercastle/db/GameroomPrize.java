/*
 * Maps gameroom_prizes rows recording prizes won, with event, prize type, monster, level and
 * creation text. Rows are keyed by the server time at construction, getAllPrizes reads the newest
 * twenty by that key, and savePrize trims older rows before storing a new one.
 */
package com.draviria.monstercastle.db;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;
import com.draviria.monstercastle.stage.GameStage;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

@DatabaseTable(tableName = "gameroom_prizes")
public class GameroomPrize extends BaseDaoEnabled<GameroomPrize, Integer> {

	@DatabaseField(id = true)
	public long id;
	@DatabaseField
	public String eventName; 
	@DatabaseField
	public String prizeType;
	@DatabaseField
	public String monsterId;
	@DatabaseField
	public int level;
	@DatabaseField
	public String createdAt;
	
	public GameroomPrize() {
	}
	
	private static final int PRIZE_LIST_LENGTH = 20;
	
	public GameroomPrize(String prizeType, String eventName, String monsterId, int level, String createdAt) {
		// Ids come from server time, so two prizes made at the same server time share an id and
		// createOrUpdate keeps only the last one.
		this.id = GameStage.getServerTime();
		this.eventName = eventName;
		this.prizeType = prizeType;
		this.monsterId = monsterId;
		this.level = level;
		this.createdAt = createdAt;
	}
	
	public static Dao<GameroomPrize, Integer> getDao() {
		return DbObjectCache.getDao(GameroomPrize.class, new Integer(1));
	}
	
	public static List<GameroomPrize> getAllPrizes() {

		List<GameroomPrize> allPrizes = null;
		try {
			// Descending id order puts the newest first; on SQLException an empty list is returned
			// instead.
			allPrizes = getDao().queryBuilder().orderBy("id", false)
					.limit(PRIZE_LIST_LENGTH).query();
		} catch (SQLException e) {
			e.printStackTrace();
			allPrizes = new ArrayList<GameroomPrize>();
		}
		return allPrizes;
	}
	
	public PrizeType getPrizeType(){
		// prizeType must hold an exact PrizeType constant name, or valueOf throws
		// IllegalArgumentException.
		return PrizeType.valueOf(prizeType);
	}
	
    public void savePrize(GameroomPrize prize){
		try {
			List<GameroomPrize> prizes = getAllPrizes();
			
			if(prizes.size() >= PRIZE_LIST_LENGTH ){
				//delete rows older than the oldest of the newest prizes
				List<GameroomPrize> deletablePrize = getDao().queryBuilder().where().lt("id", prizes.get(PRIZE_LIST_LENGTH -1).id).query();
				getDao().delete(deletablePrize);
			}
			
			getDao().createOrUpdate(prize);
		}catch (Exception e) {
			// Any failure, including one in the trim, is printed, and the prize may then not be
			// stored.
			e.printStackTrace();
		}
		
    }
}
