/*
 * Lets the player pick items from a given list and put them into the owning InventoryRoomMenu's
 * room. The items are shown as a two-column scrolling grid of PrizeTable tiles, and clicking a
 * tile toggles it in selectedItems through getSelectedItems. The move-to-vault button adds every
 * selected item to the room, refreshes the menu when anything was selected, and then hides, which
 * also clears the selection.
 */
package com.draviria.monstercastle.inventory;

import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.FlickScrollPane;
import com.draviria.general.Config;
import com.draviria.general.TextureAssetImage;
import com.draviria.monstercastle.assets.FixedGameAsset;
import com.draviria.monstercastle.assets.GameAssetManager;
import com.draviria.monstercastle.ui.GenericTable;
import com.draviria.monstercastle.ui.IClickListener;
import com.draviria.monstercastle.ui.Popup;

import java.util.ArrayList;
import java.util.List;

public class PopulateInventoryPopup extends Popup implements IClickListener, IVaultPopup{

	private FlickScrollPane pane;
	private final String PRIZE_BACKGROUND = "shop_thumbnail_grey.png";
	private final String CLOSE_BUTTON = "close";
	private int SCROLLPANE_WIDTH = 420;
	private int SCROLLPANE_HEIGHT = 500;
	private final String MOVE_TO_VAULT_BUTTON = "movetovault";
	private final String MOVE_TO_VAULT_STYLE = "btnmoredeals";
	
	private InventoryRoomMenu inventoryRoomMenu = null;
	
	/**
	 * Replaced by the constructor's list, which must not be null, because populatePane reads its
	 * size.
	 */
	List<InventoryItem> inventoryItems = new ArrayList<InventoryItem>();
	List<PrizeTable> selectedItems = new ArrayList<PrizeTable>();
	
	public PopulateInventoryPopup(List<InventoryItem> items, InventoryRoomMenu roomMenu)
	{
		super(FixedGameAsset.NEW_SKIN, "layouts/menus/populateInventory", FixedGameAsset.BIG_POPUP);
		this.inventoryItems = items;
		this.inventoryRoomMenu = roomMenu;
		initializePane();
		populatePane();
		updateButtons();
		setListener(this);
	}
	
	private void initializePane(){
		pane = new FlickScrollPane();
		pane.width = SCROLLPANE_WIDTH;
	    pane.height = SCROLLPANE_HEIGHT;
	    pane.y = 220;
	    pane.x = 55;
	    pane.setForceOverscroll(false, true);
	    pane.setScrollingDisabled(true, false);     
	}
	
	private void populatePane(){
		GenericTable paneTable = new GenericTable(getClass().getName());
		// Same layout as the room menu: an odd index ends a row, so items pair up left and right.
		for(int i = 0; i < this.inventoryItems.size(); i++) {
			PrizeTable table = getInventoryItemTable(this.inventoryItems.get(i), i);
			// 8 = left alignment
			paneTable.add(table).align(Integer.valueOf(8));
			if(i%2 == 1) {
				paneTable.row();
			}
		}
		
		pane.setWidget((paneTable.padTop(0).padLeft(-70)));
		this.addActor(pane);
	}
	/**
	 * iItem must be non-null; its name alone names the tile, so two items with the same name give
	 * tiles with the same name.
	 */
	private PrizeTable getInventoryItemTable(InventoryItem iItem, int i) {
		PrizeTable prizeTable = new PrizeTable(iItem.getName(), iItem, this);
		prizeTable.add(new TextureAssetImage(GameAssetManager.TextureAsset.getTextureAsset(iItem.getImagePath(), true)));
        prizeTable.padTop(20);
        if(i%2 == 1){
            prizeTable.padLeft(50); 
        }
        return prizeTable;
	}

	private void updateButtons(){
		((Button)getWidget(MOVE_TO_VAULT_BUTTON)).setStyle(FixedGameAsset.getBabynatorSkin().getStyle(MOVE_TO_VAULT_STYLE, Button.ButtonStyle.class));
	}	
	
	@Override
	protected void setDimensions() {
		this.pad(0);
     	width = Config.BABYNATOR_POPUP_WIDTH;
    	height = Config.BABYNATOR_POPUP_HEIGHT;     	
		resetCoordinates();
	}

	@Override
	protected float getMarginX() {
		return 6f;
	}	
	
	@Override
	public void click(String buttonName) {
		if(buttonName.equals(CLOSE_BUTTON))
			hide();
		else if (buttonName.equals(MOVE_TO_VAULT_BUTTON)) {
			for(PrizeTable pTable : selectedItems) {
				inventoryRoomMenu.inventoryRoom.add(pTable.inventoryItem);
			}
			// Skips the menu rebuild when nothing was selected.
			if(!this.selectedItems.isEmpty()) {
				inventoryRoomMenu.refresh();
			}
			hide();
		}
	}

	@Override
	public List<PrizeTable> getSelectedItems() {
		return this.selectedItems;
	}
	
	@Override
	public void hide() {
		super.hide();
		selectedItems.clear();
	}	
	
}
