/*
 * Confirmation popup that buys extra inventory slots with gold. The cost and slot count come from
 * GameParameter and are filled into the description text. The "togame" button, labelled YES,
 * spends the gold, raises the room's totalSlots, tells the server and refreshes the menu; the
 * close and okay buttons just hide it. getInstance builds a new popup and shows it.
 */
package com.draviria.monstercastle.inventory;

import com.draviria.general.Config;
import com.draviria.general.GameSound;
import com.draviria.monstercastle.assets.FixedGameAsset;
import com.draviria.monstercastle.backend.ServerApi;
import com.draviria.monstercastle.db.GameParameter;
import com.draviria.monstercastle.db.user.ResourceType;
import com.draviria.monstercastle.db.user.UserResource;
import com.draviria.monstercastle.stage.UiStage;
import com.draviria.monstercastle.ui.IClickListener;
import com.draviria.monstercastle.ui.NotEnoughResourcePopup;
import com.draviria.monstercastle.ui.Popup;

public class ExtendInventoryConfirmationPopup extends Popup implements  IClickListener{
	
	protected final String HEADING = "Expand Inventory";
	private final String CLOSE_BUTTON = "close";
	private final String OKAY_BUTTON = "okay";
	private final String BACKTOGAME_BUTTON = "togame";
	/**
	 * The placeholders [resC] and [slotC] are replaced in place by getDescription, which is why
	 * this field is not final.
	 */
	private String DESC = "Are you sure you want to spend [resC] Gold to add [slotC] more slots to Inventory?";	
	/**
	 * Defaults only; the constructor overwrites both from GameParameter.
	 */
	int goldCost = 20;
	int numSlots = 5;
	
	InventoryRoomMenu iRoomMenu;
	
	/**
	 * Private, so it is reached only through getInstance; it reuses the exit-game layout, with
	 * "backText" shown as YES and "exitText" as NO.
	 */
	private ExtendInventoryConfirmationPopup(InventoryRoomMenu iRoomMenu) {
		super(FixedGameAsset.NEW_SKIN, "layouts/popups/exitGamePopup", FixedGameAsset.BIG_POPUP);
		setListener(this);
		
		// Loaded before getDescription runs, so the text shows the configured numbers.
		goldCost = GameParameter.getExtraSlotsCost();
		numSlots =  GameParameter.getNumExtraSlots();
		
		replaceLabelAlignCenter("desc", getDescription());
		replaceLabelAlignCenter("heading", HEADING);
		
		replaceLabelAlignCenter("backText", "YES");
		replaceLabelAlignCenter("exitText", "NO");
		
		this.iRoomMenu = iRoomMenu; 
		
	}
	
	public static void getInstance(InventoryRoomMenu roomMenu) {
		(new ExtendInventoryConfirmationPopup(roomMenu)).show();
	}
	
	public String getDescription() {
		// After the first call no placeholders remain, so later calls return the same text.
		DESC = DESC.replace("[resC]", "" + goldCost);
		DESC = DESC.replace("[slotC]", "" + numSlots);
		return DESC;
	}
	
	@Override
	public void deactivateButtons() {		
	}

	@Override
	public void show() {
		GameSound.getSound("MENU_OPEN").playSound();
		super.show();
	}

	@Override
	protected void setDimensions() {
		pad(0);
		width = Config.SMALL_POPUP_WIDTH;
		height = Config.SMALL_POPUP_HEIGHT;				
		resetCoordinates();
	}
	
	@Override
	public void hide() {
		GameSound.getSound("MENU_CLOSE").playSound();
		super.hide();
	}
	
	@Override
	public void click(String buttonName) {
		// Clicks that arrive after the popup is hidden are ignored.
		if (!isShown) {
			return;
		}
		if (buttonName.equals(CLOSE_BUTTON) || buttonName.equals(OKAY_BUTTON)) {
			GameSound.getSound("TAP").playSound();
			hide();
		} else if (buttonName.equals(BACKTOGAME_BUTTON)) {
			// actual deal is happening here
			GameSound.getSound("TAP").playSound();
			
			// Slots are added only if the gold was taken; the popup hides either way.
			if (consumeResources()) {
				// The room's count is raised before the server call, so the room passed to
				// ServerApi already holds the new total.
				iRoomMenu.inventoryRoom.totalSlots += numSlots;
				ServerApi.addExtraSlots(this.iRoomMenu.inventoryRoom);
				iRoomMenu.refresh();				
			}			
			hide();			
		}

	}
	
	/**
	 * Checks the gold balance before consuming it; when there is too little, it opens
	 * NotEnoughResourcePopup with the inventory source and returns false without spending
	 * anything.
	 */
	public boolean consumeResources() {
		boolean consumed = false;

		if (UserResource.get(ResourceType.GOLD) >= goldCost) {
			consumed = true;
			UserResource.consume(ResourceType.GOLD, goldCost);
		} else {
			NotEnoughResourcePopup.getInstance(UiStage.getInstance(),
					ResourceType.GOLD, goldCost,
					NotEnoughResourcePopup.NotEnoughResourcePopupSource.INVENTORY, "inventoryroom", "", "");
		}

		return consumed;
	}
}
