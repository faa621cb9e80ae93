/*
 * Acts as a RomanceRoom whose loading time is divided by a game-parameter factor; the timer setup
 * is done here rather than through RomanceRoom's setLoadingTime.
 */
package com.draviria.monstercastle.actors;

import com.draviria.monstercastle.db.AssetState;
import com.draviria.monstercastle.db.GameParameter;
import com.draviria.monstercastle.db.market.LabItem;

public class GoldRomanceRoom  extends RomanceRoom {

	private final int NUM_TIMES_FASTER  = GameParameter.getGoldRomanceRoomFactor();
	
	
	public GoldRomanceRoom(String id, LabItem marketObj, AssetState state,
			int xpos, int ypos, long roomCompletionTime) {
		super(id, marketObj, state, xpos, ypos, roomCompletionTime);
	}

	public GoldRomanceRoom(String id, LabItem marketObj, int xpos, int ypos) {
		super(id, marketObj, xpos, ypos);
	}
	
	public String getId(){
		return id.replaceAll("goldromanceroom_", "");
	}
	
	
	@Override
	public void setLoadingTime(long completionDate, long currentLoadingTime) {
		// The heart animation starts on every call, even with no monsters inside.
		super.startBackgroundHeartAnimation();
		loadingStartTime = completionDate;
		// Integer division; 7200000 ms with factor 3 becomes 2400000 ms.
		loadingTime = currentLoadingTime/NUM_TIMES_FASTER;
		if (monsters.size() != 0) {
			if (!loadingTimeFinished()) {
				addLoadingAnimation();
			} else {
				stopLoading();
			}
		}
	}

}
