/*
 * A hidden, untouchable Lab that serves as the player's inventory, with the items moved into it
 * kept in currentInventory. Room items are also vaulted and unvaulted on the server as they enter
 * and leave. The static inventoryRoom holds the most recently constructed instance; dispose clears
 * it, and getInstance(String) falls back to it when the stage lookup fails. Capacity is
 * defaultSlots from GameParameter plus an extra count parsed from generationRateIncrement. A tap
 * either finishes loading or opens a fresh InventoryRoomMenu.
 */
package com.draviria.monstercastle.inventory;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.draviria.monstercastle.actors.Lab;
import com.draviria.monstercastle.actors.Monster;
import com.draviria.monstercastle.actors.Room;
import com.draviria.monstercastle.backend.ServerApi;
import com.draviria.monstercastle.db.AssetState;
import com.draviria.monstercastle.db.GameParameter;
import com.draviria.monstercastle.db.market.LabItem;
import com.draviria.monstercastle.stage.GameStage;
import com.draviria.monstercastle.stage.UiStage;

import java.util.HashSet;
import java.util.Set;

public class InventoryRoom extends Lab {

	public Set<InventoryItem> currentInventory = new HashSet<InventoryItem>();
	
	public InventoryRoom(String name, LabItem labItem, AssetState state, int x,
			int y, long loadingTime, String generationRateIncrement) {
		super(name, labItem, state, x, y, loadingTime);
		// The newest constructed instance becomes the static fallback.
		inventoryRoom = this;
		this.visible = false;			
		this.touchable = false;
		
		int numExtraSlots = 0;
		try{
			// A null or non-numeric string is caught and leaves 0 extra slots; e.g. "5" adds 5.
			numExtraSlots = Integer.parseInt(generationRateIncrement);
		}catch(Exception e){
		}
		
		// totalSlots already equals defaultSlots here, because field initializers run before the
		// constructor body; e.g. 20 default slots plus "5" gives 25.
		this.totalSlots = this.totalSlots + numExtraSlots; 
	}
	
	private static InventoryRoom inventoryRoom = null;
	public static void dispose() {
		inventoryRoom = null;
	}

	public static InventoryRoom getInstance(String inventoryAssetId) {	
		// Looks up the actor named "inventoryroom_" plus the asset id and uses the static instance
		// when that actor is missing or of another type.
		Actor actor = GameStage.gameStage.findActor("inventoryroom_"+inventoryAssetId);
		
		if(actor != null && actor instanceof InventoryRoom){
			actor = (InventoryRoom)actor;
		}else{
			actor = inventoryRoom; 
		}
		return (InventoryRoom)actor;
	}
	public static InventoryRoom getInstance() {
		return inventoryRoom;
	}

	public InventoryRoom(String name, LabItem labItem, int x, int y) {
		// Passes a null state, -5 coordinates, the current server time as loading time and a null
		// increment, so no extra slots are added.
		this(name, labItem, null, -5, -5, GameStage.getServerTimeInMillis(), null);
		this.visible = false;			
		this.touchable = false;
	}
	
	@Override
	public String getId() {
		// Strips the prefix so the result matches the asset id expected by getInstance(String).
		String fbid = id.replaceAll("inventoryroom_", "");		 
		return fbid;
	}

	@Override
	public boolean hasCapacity() {
		// the inventory room always accepts more items
		return true;
	}
	
	/**
	 * The menu from the last showPopup; each new opening clears it and replaces it.
	 */
	InventoryRoomMenu inventoryMenu = null;
	
	@Override
	public void tap(int count) {
		if (GameStage.isActiveMode()) {

			if (!isLoaded()) {
				// A positive loading time shows the finish-time popup; otherwise construction
				// completes at once.
				if (this.loadingTime > 0) {
					GameStage.selectedRoom = this;
					UiStage.showFinishTimePopup(this, state, getFinalTimeForLoading());
				} else {
					completeConstruction();
				}
			} else {
				showPopup();
			}
		}
	}

	public void showPopup(){		
		if(inventoryMenu != null){
			inventoryMenu.clear();
		}
		inventoryMenu = null;
		
		// A new menu is built on each opening, so it shows the current inventory.
		inventoryMenu = new InventoryRoomMenu(UiStage.getInstance(), this);		
		inventoryMenu.show();
	}
	
	@Override
	protected void addAnimation(Monster monster) {
		// do nothing for inventory room
	}

	@Override
	public boolean enableSellButton() {
		return false;
	}

	/*
	 * 
	 * BELOW FEW FUNCTIONS ARE OVERRIDDEN FROM LAB CLASS
	 * 
	 */

	@Override
	public void onRoomGenerationRateChange() {
		//do nothing for inventory room
	}

	@Override
	public void addMonster(Monster monster, boolean updateServer) {
		// add on parent and keep the object here as well.
		super.addMonster(monster, updateServer);
		// currentInventory is a set, so adding the same monster twice keeps one entry.
		currentInventory.add(monster);
	}

	@Override
	public void removeMonster(Monster monster, boolean updateServer) {
		// the server is always updated for inventory monsters
		super.removeMonster(monster, true);
		currentInventory.remove(monster);
	}

	public void add(InventoryItem iItem) {
		// add to vault before updating currentInventory
		iItem.addToVault(this);
		// Room items are also sent to the server as vaulted.
		currentInventory.add(iItem);
		if(iItem instanceof Room){
			ServerApi.vaultAsset(((Room) iItem));
		}
	}

	public void remove(InventoryItem iItem) {
		//moves the item to the park
        iItem.moveToPark();
	}

	public void afterMove(InventoryItem iItem) {
		// to remove the particular item from inventory, and call appropriate backend API if needed.  
		currentInventory.remove(iItem);
		if(iItem instanceof Room){
			ServerApi.unVaultAsset((Room) iItem);
		}
	}
	/**
	 * Read from GameParameter when the object is built, before any constructor body runs.
	 */
	public int defaultSlots = GameParameter.getDefaultSlotsInInventory();
	public int totalSlots = defaultSlots;
}
