/*
 * A Lab room that keeps slot-machine play statistics restored from saved strings. A tap either
 * finishes construction or opens SlotRoomMenu, and a static check tells which activity names count
 * as slot play.
 */
package com.draviria.monstercastle.slots;

import com.draviria.general.Config;
import com.draviria.monstercastle.actors.Lab;
import com.draviria.monstercastle.db.AssetState;
import com.draviria.monstercastle.db.market.LabItem;
import com.draviria.monstercastle.stage.GameStage;
import com.draviria.monstercastle.stage.UiStage;

public class SlotRoom extends Lab{
	/**
	 * Starts true; the full constructor clears it only when the saved freeSlot string is null, so
	 * any non-null value, whatever its text, leaves it true.
	 */
	public boolean freeSlotUsed = true;
	public int	totalCost=0;
	public int totalPrizes=0;
	public int daysPlayed=0;
	public long lastPlayedTime=0;
	public int freeSlotsUsed=0;
	public long lastUsedFreeSlot=0;
	/**
	 * Each statistic is parsed only when its string is non-null and otherwise keeps its field
	 * default; a non-numeric string makes parseInt or parseLong throw NumberFormatException.
	 */
	public SlotRoom(String name, LabItem labItem, AssetState state, int x, int y, long purchaseTime, String freeSlot, String cost, String prizes,String  days, String lastPlayed, String date, String freeSlots){
		super(name, labItem, state, x , y, purchaseTime);
		if(freeSlot == null) freeSlotUsed = false;
		if(cost != null)this.totalCost = Integer.parseInt(cost);
		if(prizes != null)this.totalPrizes = Integer.parseInt(prizes);
		if(days != null) this.daysPlayed = Integer.parseInt(days);
		if(lastPlayed != null) this.lastPlayedTime = Long.parseLong(lastPlayed);
		if(freeSlots != null) this.freeSlotsUsed = Integer.parseInt(freeSlots);
		if(date != null) this.lastUsedFreeSlot= Long.parseLong(date);
	}
	
	/**
	 * A newly placed room: no saved state, purchase time from the server clock, and every
	 * statistic null, so freeSlotUsed ends up false.
	 */
	public SlotRoom(String name, LabItem labItem, int x, int y) {
		this(name, labItem, null, x , y, GameStage.getServerTimeInMillis(), null, null, null, null, null, null, null);
	}

	public void tap(int count){
		// Outside active mode taps do nothing. An unloaded room with loading time left becomes
		// GameStage.selectedRoom and shows the finish-time popup; with no time left it completes
		// at once; a loaded room opens the slot menu.
		if(GameStage.isActiveMode()){    //only if active mode
			if (!isLoaded()) {
				if(this.loadingTime > 0){
					GameStage.selectedRoom = this;
					UiStage.showFinishTimePopup(this,state,getFinalTimeForLoading());
				}
				else completeConstruction();
			}
			else SlotRoomMenu.getInstance(this,UiStage.getInstance());
		}
	}
	
	@Override
	public String  getId()
	{
		// replaceAll reads its first argument as a regex; this one has no special characters, so
		// every occurrence of the prefix is removed.
		return id.replaceAll("slotroom_", "");
	}
	
	
	public static boolean  isSlotRoomActivity(Config.ActivityName name)
	{
		switch (name)
		{
			case SPINSLOT:
			case WINGOLDSINGLE:
			case WINGOLDCUM:
			case WINSILVERSINGLE:
			case WINSILVERCUM:
			case WINCRYSTALSINGLE:
			case WINCRYSTALCUM:
			case WINLPSINGLE:
			case WINLPCUM:
			case PLAYSLOT:
				return true;
		}
		
		// Any activity not listed above falls through to false.
		return false;
	}
	
	/**
	 * A slot room can never be sold from its menu.
	 */
	public boolean enableSellButton(){
		return false;
	}
	
}
