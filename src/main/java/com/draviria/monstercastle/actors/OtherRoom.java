/*
 * A room type that undoes one step of the shared room count when its construction completes, and
 * never shows the exclamation icon.
 */
package com.draviria.monstercastle.actors;

import com.draviria.monstercastle.db.AssetState;
import com.draviria.monstercastle.db.market.RoomItem;
import com.draviria.monstercastle.stage.GameStage;

public class OtherRoom extends Room {

	public static final String LOBBY = "lobby";
	
	public OtherRoom(String actorId, RoomItem r, AssetState assetState, int xpos, int ypos, long startTime) {
		super(actorId, r, assetState, xpos, ypos, startTime);
	}
	
	@Override
	public void completeConstruction() {
		// The static counter is lowered before the base completion step runs.
		GameStage.roomsCount--;
		super.completeConstruction();
	}
	
	@Override
	public boolean manageExclamIcon() {
		return false;
	}
}
