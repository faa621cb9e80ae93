/*
 * Recounts the monsters in GameStage.monstersList and submits two leaderboard scores through
 * Game.app.updateLeaderBoard: the total number of monsters and the number of distinct market item
 * ids. Every counter and the id set are static and rebuilt from zero on each MONSTER notification,
 * so the scores always reflect the current list.
 */
package com.draviria.monstercastle.gamecircle;

import com.draviria.monstercastle.Game;
import com.draviria.monstercastle.actors.Monster;
import com.draviria.monstercastle.actors.MonsterType;
import com.draviria.monstercastle.db.market.MonsterItem;
import com.draviria.monstercastle.stage.GameStage;

import java.util.HashSet;
import java.util.Set;

public class GameLeaderBoard {

	// priority (VIP) for  most unique monster
	public static final String MOST_UNIQUE_MONSTERS = "leaderboard1";
	
	// priority (VIP) for  most monsters
	public static final String MOST_MONSTERS = "leaderboard2";

	static long noOfMonsters;
	static long noOfLeMonsters;
	static long noOfCollectionMonsters;
	static long noOfMythicMonsters;
	static long noOfUniqueMonsters;
	static long noOfSpecialMonsters;
	/**
	 * Replaced on each call; holds MonsterItem ids, so several monsters of the same item count
	 * once.
	 */
	static Set<String> uniqueMonsters;
	
	public static enum GameLeaderBoardType{
		MONSTER;
	}
	
	public static void notify(GameLeaderBoardType type){
		
		if(GameLeaderBoardType.MONSTER.equals(type)){
			noOfMonsters=0;
			noOfLeMonsters=0;
			noOfCollectionMonsters=0;
			noOfMythicMonsters=0;
			noOfSpecialMonsters=0;
			noOfUniqueMonsters=0;
			uniqueMonsters = new HashSet<String>();
			
        	for (Monster m :GameStage.monstersList) {
        		noOfMonsters++;
        		
        		if(m.marketObj.isLimitedEdition){
        			noOfLeMonsters++;    			 
        	    }
        		
        		if(m.marketObj.collectionId != null){
        			noOfCollectionMonsters++;    			 
        		}
        		
        		if(MonsterType.MYTHIC.equals(m.marketObj.monsterType)){
        			noOfMythicMonsters++;    			 
        		}
        		   
        		if(MonsterType.SPECIAL.equals(m.marketObj.monsterType)){
        			noOfSpecialMonsters++;    			 
        		}
        		
        		// E.g. three monsters with item ids a, a and b give 2 unique and 3 total.
        		uniqueMonsters.add(((MonsterItem)m.marketObj).id);
    		}
        	noOfUniqueMonsters = uniqueMonsters.size();
        	
			//priority (VIP) for most unique monster
			Game.app.updateLeaderBoard(MOST_UNIQUE_MONSTERS, noOfUniqueMonsters, MOST_UNIQUE_MONSTERS);
        	
			//priority (VIP) for most monster
        	Game.app.updateLeaderBoard(MOST_MONSTERS, noOfMonsters, MOST_MONSTERS);
        }		
	}
}
