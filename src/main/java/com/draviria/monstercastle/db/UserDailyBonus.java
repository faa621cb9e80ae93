/*
 * Holds a daily bonus day and shows it as a lobby floater, only when a lobby exists.
 */
package com.draviria.monstercastle.db;

import com.draviria.monstercastle.actors.Lobby;

public class UserDailyBonus{
	
	public  int day = 0;

	public void showDailyBonus(){
		Lobby lobby = Lobby.lobby;
		if(lobby!=null){
			lobby.addDailyBonusFloater(day);
		}		
	}
	
}
