/*
 * Contract for a popup that returns the prize table entries the player selected.
 */
package com.draviria.monstercastle.inventory;

import java.util.List;

public interface IVaultPopup {
	
	List<PrizeTable> getSelectedItems();
	
}
