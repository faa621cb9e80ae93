/*
 * Shows the contents of an InventoryRoom as a vertically scrolling two-column grid of tiles: one
 * tile per stored item, grey placeholders up to totalSlots, then one extra "Add Slots" tile. Each
 * tile is a PrizeTable that adds itself to or removes itself from selectedInventoryItems when
 * clicked. The add buttons open a PopulateInventoryPopup filled with one category's valid items.
 * That popup writes the chosen items back into inventoryRoom and calls refresh to rebuild the
 * grid, while move-to-park takes the first selected tile's item out of the room.
 */
package com.draviria.monstercastle.inventory;

import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.FlickScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.draviria.general.Config;
import com.draviria.general.TextureAssetImage;
import com.draviria.monstercastle.actors.Decoration;
import com.draviria.monstercastle.actors.Lab;
import com.draviria.monstercastle.actors.Monster;
import com.draviria.monstercastle.actors.Room;
import com.draviria.monstercastle.assets.FixedGameAsset;
import com.draviria.monstercastle.assets.GameAssetManager;
import com.draviria.monstercastle.stage.UiStage;
import com.draviria.monstercastle.ui.GenericTable;
import com.draviria.monstercastle.ui.IClickListener;
import com.draviria.monstercastle.ui.Popup;

import java.util.ArrayList;
import java.util.List;

public class InventoryRoomMenu extends Popup implements IClickListener, IVaultPopup{
	/**
	 * Name prefix of the extend-slots tile; PrizeTable.click tests tile names against it with
	 * startsWith, so any tile whose name begins with it is handled as the extend tile.
	 */
	public static String EXTEND_SLOTS = "EXTEND_SLOTS";
	
	private FlickScrollPane pane;
	private final String CLOSE_BUTTON = "close";
	private final String MOVE_TO_PARK_BUTTON = "movetopark";
	private final String MOVE_TO_PARK_STYLE = "btnmoredeals";
	private final String SELL_BUTTON = "sell";
	private final String SELL_STYLE = "movetohome";
	
	/**
	 * Every button whose name starts with this prefix is routed to getAndShowValidInventoryItems,
	 * so the four add button names below must keep it.
	 */
	private final String ADD_PREFIX = "add";
	private final String ADD_MONSTER_BUTTON = "addmonster";
	private final String ADD_ROOM_BUTTON = "addroom";
	private final String ADD_DECORATION_BUTTON = "adddecoration";
	private final String ADD_LAB_BUTTON = "addlab";
	
	private final String PRIZE_BACKGROUND = "shop_thumbnail_grey.png";
	private int SCROLLPANE_WIDTH = 420;
	private int SCROLLPANE_HEIGHT = 500;
	
	/**
	 * Holds the latest picker popup, so that a new add click can clear the previous one before
	 * replacing it.
	 */
	PopulateInventoryPopup populateInventoryPopup = null;
	
	/**
	 * Filled and emptied by PrizeTable clicks through getSelectedItems, and cleared on hide.
	 */
	List<PrizeTable> selectedInventoryItems = new ArrayList<PrizeTable>();
	
	String name = "";
	public InventoryRoom inventoryRoom;
	/**
	 * Order matters: the pane must exist before populatePane fills it, and updateButtons looks up
	 * the buttons by name from the loaded layout.
	 */
	public InventoryRoomMenu(UiStage uiStage, InventoryRoom bedRoom) {
		super(FixedGameAsset.NEW_SKIN, "layouts/menus/inventoryMenu", FixedGameAsset.BIG_POPUP);
		this.inventoryRoom = bedRoom;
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
	    // Only vertical scrolling is enabled, and overscroll is forced on the vertical axis only.
	    pane.setForceOverscroll(false, true);
	    pane.setScrollingDisabled(true, false);     
	}
	
	private void populatePane(){
		GenericTable paneTable = new GenericTable(getClass().getName());
		PrizeTable prizeTable;
		int index = 0;
		for(InventoryItem iItem : this.inventoryRoom.currentInventory) {
			prizeTable = getInventoryItemTable(iItem, index, null);
			// 8 = left alignment
			paneTable.add(prizeTable).align(Integer.valueOf(8));
			// Two columns: an odd index closes a row, so items 0 and 1 share the first row and
			// item 2 starts the second.
			if(index%2 == 1) {
				paneTable.row();
			}
			index++;
		}
		
		// fill the remaining free slots with empty placeholders
		for(int i = this.inventoryRoom.currentInventory.size(); i < this.inventoryRoom.totalSlots; i++) {
			// Placeholders continue the same index sequence, so with 3 items and 6 slots they take
			// indices 3 to 5 and the column parity stays aligned.
			prizeTable = getInventoryItemTable(null, i, null);
			paneTable.add(prizeTable).align(Integer.valueOf(8));
			if( i%2 == 1) {
				paneTable.row();
			}			
		}
		// The extend tile takes the cell after the last slot; with an even totalSlots, that cell
		// is the first column of a new row.
		paneTable.add(addTableToExtendSlots());
		pane.setWidget((paneTable.padTop(0).padLeft(-70)));
		this.addActor(pane);
	}

	private void updateButtons(){
		((Button)getWidget(MOVE_TO_PARK_BUTTON)).setStyle(FixedGameAsset.getBabynatorSkin().getStyle(MOVE_TO_PARK_STYLE, Button.ButtonStyle.class));
		((Button)getWidget(SELL_BUTTON)).setStyle(FixedGameAsset.getBabynatorSkin().getStyle(SELL_STYLE, Button.ButtonStyle.class));
	}
	
	/**
	 * The name argument only matters for empty tiles, because an item's own name overrides it; the
	 * tile is named name plus index, so a placeholder with a null name becomes e.g. "null4" and
	 * the extend tile "EXTEND_SLOTS6".
	 */
	private PrizeTable getInventoryItemTable(InventoryItem iItem, int i, String name) {
		String imagePath = PRIZE_BACKGROUND;
		if(iItem != null) {
			name = iItem.getName();
			imagePath = iItem.getImagePath();
		}
		PrizeTable prizeTable = new PrizeTable(name+i, iItem, this);
        TextureAssetImage imageToShow = new TextureAssetImage(GameAssetManager.TextureAsset.getTextureAsset(imagePath, true));
		imageToShow.setLoadingAsset(FixedGameAsset.LOADING_SHOP_ASSET);
		prizeTable.add(imageToShow);
        prizeTable.padTop(20);
        // Right-column tiles get extra left padding to space the two columns apart.
        if(i%2 == 1){
            prizeTable.padLeft(50); 
        }
        return prizeTable;
	}

	private Stack addTableToExtendSlots(){
		Stack extendSlotsStack = new Stack();
		PrizeTable pTable = getInventoryItemTable(null, this.inventoryRoom.totalSlots, EXTEND_SLOTS);
		// The leading spaces shift the label text inside the stacked tile.
		Label label = new Label("        Add Slots", FixedGameAsset.NEW_SKIN.getStyle("headingblack", Label.LabelStyle.class));
		extendSlotsStack.addActor(pTable);
		extendSlotsStack.addActor(label);		
		return extendSlotsStack;
	}
	
	@Override
	public void click(String buttonName) {
		if(buttonName.equals(CLOSE_BUTTON))
			hide();
		else if(buttonName.startsWith(ADD_PREFIX)) {
			getAndShowValidInventoryItems(buttonName);
		} else if(buttonName.equals(MOVE_TO_PARK_BUTTON)) {
			// Only the first selected tile is handled per click, and its item is removed from the
			// room.
			if(this.selectedInventoryItems.size() > 0) {
				PrizeTable prize = this.selectedInventoryItems.remove(0);
				inventoryRoom.remove(prize.inventoryItem);
			}
				
		}
		else if(buttonName.equals(SELL_BUTTON)) {
		}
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
	
	/**
	 * Called by PopulateInventoryPopup after items are added; empties the current grid table and
	 * builds a fresh one from inventoryRoom.
	 */
	public void refresh() {
		((GenericTable)pane.getWidget()).clear();
		populatePane();
	}
	
	/**
	 * Maps the pressed add button to that category's valid items; any other add-prefixed name
	 * leaves the list null.
	 */
	private void getAndShowValidInventoryItems(String buttonName) {
		List<InventoryItem> inventoryItems = null;
		if(buttonName.equals(ADD_MONSTER_BUTTON)) {
			inventoryItems =  Monster.getValidInventoryItems();
		}
		else if(buttonName.equals(ADD_ROOM_BUTTON)) {
			inventoryItems =  Room.getValidInventoryItems();
		}
		else if(buttonName.equals(ADD_DECORATION_BUTTON)) {
			inventoryItems = Decoration.getValidInventoryItems();
		}
		else if(buttonName.equals(ADD_LAB_BUTTON)) {
			inventoryItems = Lab.getValidInventoryItems();
		}
		
		// The old picker is cleared before being replaced, so only one reference is kept.
		if(populateInventoryPopup != null) {
			populateInventoryPopup.clear();
			populateInventoryPopup = null;
		}
		populateInventoryPopup = new PopulateInventoryPopup(inventoryItems, this);
		populateInventoryPopup.show();
	}
	@Override
	public List<PrizeTable> getSelectedItems() {
		return this.selectedInventoryItems;
	}
	
	@Override
	public void hide() {
		super.hide();
		selectedInventoryItems.clear();
	}	
}
