/*
 * A grid tile holding one inventory item, or null for empty slots. A click toggles the tile in its
 * popup's selection list, or, on the extend-slots tile, asks for the extend confirmation popup.
 */
package com.draviria.monstercastle.inventory;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.ClickListener;
import com.badlogic.gdx.scenes.scene2d.ui.tablelayout.Table;

public class PrizeTable extends Table implements ClickListener{
	public boolean addedByPM = false;
	public boolean isSelected = false;
	public InventoryItem inventoryItem = null;
	private IVaultPopup vaultPopup = null;
	public PrizeTable(String name, InventoryItem iItem, IVaultPopup iVaultPopup) {
		super(name);
		this.inventoryItem = iItem;
		this.vaultPopup = iVaultPopup;
		setClickListener(this);
	}

	@Override
	public void click(Actor actor, float x, float y) {
		// The extend tile is recognised by its name prefix; the cast holds because only
		// InventoryRoomMenu builds that tile.
		if(actor instanceof PrizeTable && actor.name.startsWith(InventoryRoomMenu.EXTEND_SLOTS)) {
			ExtendInventoryConfirmationPopup.getInstance((InventoryRoomMenu)vaultPopup);
		} else if(actor instanceof PrizeTable) {
			// The flag and list membership change together, so a tile is added once and removed
			// once.
			isSelected = !isSelected;
			if(isSelected)
				vaultPopup.getSelectedItems().add(this);
			else
				vaultPopup.getSelectedItems().remove(this);		
		}
	}
}
