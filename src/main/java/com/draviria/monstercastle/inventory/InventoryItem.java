/*
 * Contract for items that can move between the inventory vault and the park.
 */
package com.draviria.monstercastle.inventory;

public interface InventoryItem {
	public boolean moveToPark();
	public boolean addToVault(InventoryRoom iRoom);
	public String getImagePath();
	public String getName();
	public void afterMovedToPark();
}
