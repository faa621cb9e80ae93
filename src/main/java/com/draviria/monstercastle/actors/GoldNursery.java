/*
 * Acts as a Nursery whose loading time is divided by a game-parameter factor before the Nursery
 * timer logic runs.
 */
package com.draviria.monstercastle.actors;

import com.draviria.monstercastle.db.AssetState;
import com.draviria.monstercastle.db.GameParameter;
import com.draviria.monstercastle.db.market.LabItem;

public class GoldNursery extends Nursery {

	/**
	 * Read once per instance; integer division, so 3600000 ms with factor 4 becomes 900000 ms.
	 */
	private final int NUM_TIMES_FASTER  = GameParameter.getGoldNurseryFactor();
	
	public GoldNursery(String id,LabItem marketObj, int xpos, int ypos) {
		super(id, marketObj, xpos, ypos);
	}
	public GoldNursery(String id, LabItem marketObj, AssetState state, int xpos, int ypos,long roomCompletionTime) {
		super(id, marketObj, state, xpos, ypos,roomCompletionTime);
	}
	
	/**
	 * Strips every "goldnursery_" occurrence from the id.
	 */
	public String getId(){
		return id.replaceAll("goldnursery_", "");
	}
	
	
	@Override
	public void setLoadingTime(long completionDate, long currentLoadingTime) {
		super.setLoadingTime(completionDate, currentLoadingTime/NUM_TIMES_FASTER);
	}
}
