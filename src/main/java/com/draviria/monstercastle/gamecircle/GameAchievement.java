/*
 * Counts game events in persistent preferences and reports achievement progress through
 * Game.app.updateAchievement. The resource overload adds to a running total kept per resource type
 * and task type, then checks the earn and high-activity thresholds against that total. The event
 * overload keeps a daily play streak, handles a gold purchase, or recounts GameStage.monstersList.
 * Once an achievement is reported at 100, "Done" is stored under its own id, and every check
 * requires the empty default, so each completed achievement is reported only once.
 */
package com.draviria.monstercastle.gamecircle;

import com.draviria.general.GamePreference;
import com.draviria.monstercastle.Game;
import com.draviria.monstercastle.actors.Monster;
import com.draviria.monstercastle.actors.MonsterType;
import com.draviria.monstercastle.db.quests.ResourceActivityTaskType;
import com.draviria.monstercastle.db.user.ResourceType;
import com.draviria.monstercastle.stage.GameStage;

import java.util.Date;

public class GameAchievement {
	// TODO : change actual achievement id whenconfigure in game circle

	public static boolean IS_GAME_CIRCLE_ACTIVE = false;
	/**
	 * Stored under an achievement id once it is complete; any non-empty stored value makes the
	 * checks below skip that achievement.
	 */
	public static final String ACHIEVEMENT_FINISHED = "Done";
	/**
	 * Prefix for resource counter keys, which have the form gc_<resource type>_<task type>.
	 */
	public static final String GAMECIRCLE = "gc";
	/**
	 * Holds the last counted play day as "day|month|year", built from Date getters and compared
	 * only as text.
	 */
	public static final String LAST_PLAYED = "last_played_at";
	/**
	 * Length of the current run of consecutive play days.
	 */
	public static final String PLAYED_DAILY_FOR = "game_play";
	// priority (VIP) for casual player
	public static final String CASUAL_PLAYER = "achievement1";
	// priority (VIP) for Comeback kid    		
	public static final String COMEBACK_KID = "achievement2";
	// priority (VIP) for  Speculative shopper        		
	public static final String SPECULATIVE_SHOPPER = "achievement3";
	// priority (VIP) for some like it fast
	public static final String SOME_LIKE_IT_FAST = "achievement4";
	// priority (VIP) for  special monster breeder
	public static final String SPECIAL_MONSTER_BREEDER = "achievement5";
	// priority (VIP) for limited edition breeder
	public static final String LIMITED_EDITION_BREEDER = "achievement6";
	// priority (VIP) for mythic monster breeder
	public static final String MYTHIC_MONSTER_BREEDER = "achievement7";
	// priority (VIP) for park manager
	public static final String PARK_MANAGER = "achievement8";
	// priority (VIP) for bling farmer
	public static final String BLING_FARMER = "achievement9";
	// priority (VIP) for potion farmer
	public static final String POTION_FARMER = "achievement10";
	
	/**
	 * Static scratch counters that are reset and refilled on each MONSTER notification; between
	 * calls they keep the last count.
	 */
	static long noOfMonsters;
	static long noOfLeMonsters;
	static long noOfCollectionMonsters;
	static long noOfMythicMonsters;
	static long noOfSpecialMonsters;
	
	/**
	 * The event overload has branches only for GAMEPLAY, BUY_WITH_GOLD and MONSTER, so RESOURCE
	 * and PAYER change nothing there.
	 */
	public static enum GameAchievementType{
		MONSTER, RESOURCE, GAMEPLAY, PAYER, BUY_WITH_GOLD;
	}
	
	public static void notify(ResourceType type, ResourceActivityTaskType rTaskType, int units){
		GamePreference pref = GamePreference.getPreferences();
		// Read-modify-write with default 0, so the first event stores units itself; e.g. a stored
		// 9,990 plus 20 becomes 10,010.
		pref.putLong(GAMECIRCLE+ "_" + type+"_"+rTaskType, pref.getLong(GAMECIRCLE+ "_" + type+"_"+rTaskType,0) +units);
		// Read back without a default; the put just above guarantees the key exists.
		final long resourceCount = pref.getLong(GAMECIRCLE+ "_" + type+"_"+rTaskType);
		
		if(ResourceActivityTaskType.EARN.equals(rTaskType)){
			//priority (VIP) for bling farmer
    		    			
			if("".equals(pref.getString(BLING_FARMER, "")) &&  ResourceType.CRYSTAL.equals(type)){
				if(resourceCount >= 10000){
					Game.app.updateAchievement(BLING_FARMER, 100, BLING_FARMER);
					pref.putString(BLING_FARMER, ACHIEVEMENT_FINISHED);					
				}else{				
					// E.g. 2,500 crystals gives 25.0 percent; a partial update passes null in
					// place of the id.
					final float percentComplete = (resourceCount*100f)/10000f; 
					Game.app.updateAchievement(BLING_FARMER, percentComplete, null);					
				}
			}
				
			//priority (VIP) for potion farmer
			if("".equals(pref.getString(POTION_FARMER, "")) &&  ResourceType.LP.equals(type) && resourceCount >= 1){
				// Any earned LP total of at least 1 completes this achievement.
				Game.app.updateAchievement(POTION_FARMER, 100, POTION_FARMER);
				pref.putString(POTION_FARMER, ACHIEVEMENT_FINISHED);
			}
		}
		 		
		// A HIGH-activity gold total above zero completes this achievement.
		if(ResourceActivityTaskType.HIGH.equals(rTaskType)  && "".equals(pref.getString(SOME_LIKE_IT_FAST, ""))){
			if(ResourceType.GOLD.equals(type) && resourceCount > 0){
				Game.app.updateAchievement(SOME_LIKE_IT_FAST, 100, SOME_LIKE_IT_FAST);
				pref.putString(SOME_LIKE_IT_FAST, ACHIEVEMENT_FINISHED);    				
			}					 		
		}
	}
 
	public static void notify(GameAchievementType type){
		
		GamePreference pref = GamePreference.getPreferences();
		// Both days come from server time, and yesterday is exactly 24 hours earlier; Date getters
		// then read them in the device's default time zone.
		Date today = new Date(GameStage.getServerTimeInMillis());
		Date yesterday = new Date(GameStage.getServerTimeInMillis()- 1000 * 60 * 60 * 24);
		
		// getMonth counts from 0 and getYear from 1900; this is harmless because these strings are
		// only compared with others built the same way.
		String todayString = today.getDate()+"|"+today.getMonth()+"|"+today.getYear();
		String yesterdayString = yesterday.getDate()+"|"+yesterday.getMonth()+"|"+yesterday.getYear();
		
		if(GameAchievementType.GAMEPLAY.equals(type)){
			//priority (VIP) for casual player
			if("". equals(pref.getString(LAST_PLAYED, ""))){
				// First recorded play starts the streak at 1.
				pref.putString(LAST_PLAYED, todayString);
				pref.putLong(PLAYED_DAILY_FOR, 1);
			}else if(yesterdayString.equals(pref.getString(LAST_PLAYED))){
				pref.putString(LAST_PLAYED, todayString);
				// Last play was yesterday, so the streak grows by one; e.g. 6 becomes 7, which
				// reaches the Comeback kid threshold.
				pref.putLong(PLAYED_DAILY_FOR, pref.getLong(PLAYED_DAILY_FOR,0)+1);
			}else if(todayString.equals(pref.getString(LAST_PLAYED))){
				// already counted today, nothing to do
			}else{
				// last played before yesterday. reset the counter
				pref.putString(LAST_PLAYED, todayString);
				// A gap of more than one day restarts the streak at 1.
				pref.putLong(PLAYED_DAILY_FOR, 1);
			}
			
			// Read after the update, so today's play is included in the count.
			final long consecutive_game_play_for = pref.getLong(PLAYED_DAILY_FOR);
			
			//priority (VIP) for casual player
    		if("".equals(pref.getString(CASUAL_PLAYER, "")) && consecutive_game_play_for >= 2){
    			Game.app.updateAchievement(CASUAL_PLAYER, 100, CASUAL_PLAYER);
				pref.putString(CASUAL_PLAYER, ACHIEVEMENT_FINISHED);				
    		}
    		
    		//priority (VIP) for Comeback kid    		    			
    		if("".equals(pref.getString(COMEBACK_KID, "")) && consecutive_game_play_for >= 7){
    			Game.app.updateAchievement(COMEBACK_KID, 100, COMEBACK_KID);
				pref.putString(COMEBACK_KID, ACHIEVEMENT_FINISHED);				
    		}
		}	
		
		if(GameAchievementType.BUY_WITH_GOLD.equals(type)){
			//priority (VIP) for  Speculative shopper        		
			if("".equals(pref.getString(SPECULATIVE_SHOPPER, ""))){
				// The first gold purchase completes Speculative shopper.
				Game.app.updateAchievement(SPECULATIVE_SHOPPER, 100, SPECULATIVE_SHOPPER);
				pref.putString(SPECULATIVE_SHOPPER, ACHIEVEMENT_FINISHED);
    		}
		}
    	    		
		if(GameAchievementType.MONSTER.equals(type)){
			// Resetting first keeps the counts equal to the current list, not a sum over earlier
			// calls.
			noOfMonsters=0;noOfLeMonsters=0;noOfCollectionMonsters=0;noOfMythicMonsters=0;noOfSpecialMonsters=0;
        	for (Monster m :GameStage.monstersList) {
        		noOfMonsters++;
        		
        		// One monster can count in several tallies, e.g. a mythic limited-edition monster
        		// adds to both.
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
    		}
        	
        	//priority (VIP) for park manager
        	if("".equals(pref.getString(PARK_MANAGER, "")) && noOfMonsters >= 10){
    			Game.app.updateAchievement(PARK_MANAGER, 100, PARK_MANAGER);
				pref.putString(PARK_MANAGER, ACHIEVEMENT_FINISHED);
        	}
        	
			//priority (VIP) for  special monster breeder    		
        	if("".equals(pref.getString(SPECIAL_MONSTER_BREEDER, "")) && noOfSpecialMonsters >= 1){					 				
				Game.app.updateAchievement(SPECIAL_MONSTER_BREEDER, 100, SPECIAL_MONSTER_BREEDER);
				pref.putString(SPECIAL_MONSTER_BREEDER, ACHIEVEMENT_FINISHED);
			} 
        	
        	//priority (VIP) for mythic monster breeder    		    			
        	if("".equals(pref.getString(MYTHIC_MONSTER_BREEDER, "")) && noOfMythicMonsters >= 1){					 
    			Game.app.updateAchievement(MYTHIC_MONSTER_BREEDER, 100, MYTHIC_MONSTER_BREEDER);
				pref.putString(MYTHIC_MONSTER_BREEDER, ACHIEVEMENT_FINISHED);
			}
        	
        	//priority (VIP) for limited edition breeder    		    			
        	if("".equals(pref.getString(LIMITED_EDITION_BREEDER, "")) && (noOfLeMonsters >= 1 || noOfCollectionMonsters >= 1)){					 
    			Game.app.updateAchievement(LIMITED_EDITION_BREEDER, 100, LIMITED_EDITION_BREEDER);
				pref.putString(LIMITED_EDITION_BREEDER, ACHIEVEMENT_FINISHED);
			}
        }
	}
}
