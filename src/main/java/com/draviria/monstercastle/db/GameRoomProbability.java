/*
 * Maps gameroom_probs rows, keyed by a points value, each holding three prize probabilities and a
 * silver cost; it has no logic of its own and is read through ORMLite.
 */
package com.draviria.monstercastle.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Representation of the table gameroom_probs.
 * 
 */
@DatabaseTable(tableName = "gameroom_probs")
public class GameRoomProbability extends BaseDaoEnabled<GameRoomProbability, Integer> {

	@DatabaseField(id = true)
	public int points;
	@DatabaseField
	public int prize1Prob;
	@DatabaseField
	public int prize2Prob;
	@DatabaseField
	public int prize3Prob;
	@DatabaseField
	public int silverCost;
	
	public GameRoomProbability() {
	}

}
