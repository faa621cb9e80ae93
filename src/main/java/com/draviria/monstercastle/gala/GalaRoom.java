/*
 * A lab building for the gala room: tapping it either advances construction or opens the prize
 * wheel, and it cannot be sold.
 */
package com.draviria.monstercastle.gala;

import com.draviria.monstercastle.actors.Lab;
import com.draviria.monstercastle.db.AssetState;
import com.draviria.monstercastle.db.market.LabItem;
import com.draviria.monstercastle.stage.GameStage;
import com.draviria.monstercastle.stage.UiStage;

public class GalaRoom extends Lab{

	public GalaRoom(String name, LabItem labItem, AssetState state, int x, int y, long loadingTime ) {
		super(name, labItem, state, x, y, loadingTime);
	}
	
	public GalaRoom(String name, LabItem item, int x, int y){
		// With no saved state, the loading clock starts at the current server time.
		this(name, item, null, x, y, GameStage.getServerTimeInMillis());
	}
	
	@Override
	public String getId(){
		// Removes every "galaroom_" occurrence, so "galaroom_12" becomes "12".
		return id.replaceAll("galaroom_", "");
	}
	
	@Override
	public void tap(int count) {
		if (GameStage.isActiveMode()) {
			// Outside active mode taps do nothing. An unfinished room with loading time left shows
			// the finish-time popup and becomes the selected room; one with none left completes at
			// once.
			if (!isLoaded()) {
				if (loadingTime > 0) {
					GameStage.selectedRoom = this;
					UiStage.showFinishTimePopup(this, state,
							getFinalTimeForLoading());
				} else {
					completeConstruction();
				}
			} else {
					GalaPopup.getInstance(this, UiStage.getInstance());
			}
			
		}
	}
	
	@Override
	public boolean enableSellButton() {
		return false;
	}
}
