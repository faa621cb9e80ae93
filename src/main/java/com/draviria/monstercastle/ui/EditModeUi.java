/*
 * Builds and owns the edit-mode controls: a top menu, an item-bought menu and sell, cancel and
 * done buttons. It registers itself as UiStage.editModeUi and adds them to the stage. Each mode
 * (edit, item bought, nursery interaction, room interaction) turns the HUD off, picks a cancel
 * listener and sets the done button's grey state. Leaving a mode goes through disableEditMode,
 * which hides every control, ends GameStage edit mode and turns the HUD back on. Listeners are
 * created once and reused, so the cancel button keeps whichever listener was set last until
 * setButtonDefaultAction restores the defaults.
 */
package com.draviria.monstercastle.ui;

import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.Logger;
import com.draviria.general.Alignment;
import com.draviria.general.Config;
import com.draviria.general.GameSound;
import com.draviria.monstercastle.GuidedTaskGroup;
import com.draviria.monstercastle.actors.CrystalGenerator;
import com.draviria.monstercastle.actors.Monster;
import com.draviria.monstercastle.actors.Nursery;
import com.draviria.monstercastle.actors.VacancyArrow;
import com.draviria.monstercastle.assets.FixedGameAsset;
import com.draviria.monstercastle.db.Activity;
import com.draviria.monstercastle.db.market.MarketItem;
import com.draviria.monstercastle.db.market.MonsterItem;
import com.draviria.monstercastle.db.market.RoomItem;
import com.draviria.monstercastle.db.quests.ActivityTaskType;
import com.draviria.monstercastle.db.quests.QuestTask;
import com.draviria.monstercastle.inventory.InventoryRoom;
import com.draviria.monstercastle.stage.GameStage;
import com.draviria.monstercastle.stage.UiStage;

public class EditModeUi {

	public EditTopMenu editTopMenu ;
	public ItemBoughtMenu itemBoughtMenu ;
	public GenericButton sellButton ;
	public GenericButton cancelButton ;
	public GenericButton doneButton ;
	public static final String OKAY_BUTTON = "okay";

	
	private UiStage uistage;
	public static Logger logger = new Logger(EditModeUi.class.getName());
	/**
	 * Lazily created listeners, kept so each mode reuses the same instance instead of creating a
	 * new one on every switch.
	 */
	private IClickListener defaultCancelClickListener = null;
	private IClickListener defaultDoneClickListener = null;
	private IClickListener nurseryInteractionModeCancelClickListener = null;
	private IClickListener roomInteractionModeCancelClickListener = null;
	

	public EditModeUi(UiStage stage) {
		this.uistage = stage;
		UiStage.editModeUi = this;
		Skin skin = FixedGameAsset.NEW_SKIN;  
		
		//Edit top menu
		editTopMenu= new EditTopMenu(skin,"layouts/edit_mode_items/editTopSelectItem",Alignment.CENTER_TOP);
		editTopMenu.hideAndDeactivate(); 
		
		//Item bought menu
		itemBoughtMenu = new ItemBoughtMenu(skin,"layouts/edit_mode_items/itemBoughtMenu", Alignment.CENTER_TOP);
		itemBoughtMenu.hideAndDeactivate();
		
		//Sell button
		sellButton= new GenericButton(skin,"SELL",Alignment.LEFT_BOTTOM);
		sellButton.deactivate();
	     sellButton.setListener(new IClickListener() {
			@Override
			public void click(String buttonName) {
				GameSound.getSound("TAP").playSound();
				if("button".equals(buttonName)){
					if(GameStage.selectedRoom != null) {
						 // Only the button named button opens the sell confirmation for the
						 // selected room.
						 SellConfirmMenu.getInstance(uistage, GameStage.selectedRoom.getMarketObj());
					}
				}
				// show error popup
				if(GameStage.selectedRoom != null && !GameStage.selectedRoom.isSellable()) {
					if(GameStage.selectedRoom instanceof CrystalGenerator) {
						SellConfirmMenu.showCrystalGenInProgressMessage();
					} else {
						SellConfirmMenu.showMonsterExistMessage();
					}
					
				}
			} 
		});
		
		//Cancel button
		cancelButton=  new GenericButton(skin,"CANCEL",Alignment.LEFT_BOTTOM);
		cancelButton.deactivate();
			
		//Done Button
		doneButton = new GenericButton("editconfirmbutton",skin,"DONE");
		doneButton.align(Alignment.RIGHT_BOTTOM);
		doneButton.deactivate();

		//set default listeners
		setButtonDefaultAction();
	
		uistage.addActor(editTopMenu);
		uistage.addActor(itemBoughtMenu);
		uistage.addActor(sellButton);
		uistage.addActor(doneButton);
		uistage.addActor(cancelButton);
		
	}

	/**
	 * For a paid item, cancelling reopens the market when the item came from it. Otherwise the
	 * item is flagged as a market purchase, for example after a daily news pick.
	 */
	public void defaultCancel() {
		updateDoneButton(false);
		if (GameStage.gameStage.purchasedItem != null && !GameStage.gameStage.purchasedItem.free) {

			// show the market if this item was previously purchased from the market
			if (GameStage.gameStage.purchasedItem.isPurchasedFromMarket) {
				UiStage.marketTable.show();
			} else {
				// item picked outside the market (e.g. daily news): mark it as a
				// market purchase on cancel
				GameStage.gameStage.purchasedItem.isPurchasedFromMarket = true;
			}
		}
		VacancyArrow.removeVacancyArrows();
		GameStage.gameStage.cancelPurchase();
		disableEditMode();
	}
	
	public void defaultDone() {
		// The item is read before confirmPurchase so that notifyPurchase gets the same item even
		// if confirming changes purchasedItem.
		MarketItem item =  GameStage.gameStage.purchasedItem;
		GameStage.gameStage.confirmPurchase();
		GameStage.gameStage.notifyPurchase(item);
		// Restores the cancel button that bundle-sale mode made invisible in enableItemBoughtMode.
		cancelButton.visible= true;
		 disableEditMode();
	}

	/**
	 * Needs both selectedMonster and selectedRoom. The monster leaves its old room before joining
	 * the selected one, and both selections are cleared afterwards.
	 */
	public void moveModeDone(){
		Monster currMonster = GameStage.selectedMonster;
		//if a nursery egg has moved out of the nursery update the monster log
		if (currMonster.room instanceof Nursery) {
			MonsterLog.updateMonstersMap(currMonster.marketObj,
					currMonster.getActualMonsterAge(), 1);
		}
		currMonster.room.removeMonster(currMonster);
		GameSound.getSound("SHUFFLE").playSound();
		GameStage.selectedRoom.addMonster(currMonster);
		// Reports the move for the monster's asset and for its category, so quests on either level
		// count it.
		QuestTask.notifyAction(ActivityTaskType.ASSET_ACTIVITY, currMonster.marketObj.asset,Activity.findActivity(Config.ActivityName.MOVE));
		QuestTask.notifyAction(ActivityTaskType.CATEGORY_ACTIVITY, currMonster.marketObj.asset.assetCategory,Activity.findActivity(Config.ActivityName.MOVE));
		GameStage.selectedMonster = null;
		GameStage.selectedRoom = null;
		disableEditMode();
		GuidedTaskGroup.setDefaultCamPosition();
	}
	
	/**
	 * During the guided first-use flow the menu and cancel button stay hidden. The done button
	 * starts greyed, and dragging is off until edit mode ends.
	 */
	public void enableNurseryInteractionMode() {
		uistage.deactivateHud();
		if (!GuidedTaskGroup.isFueActive()) {
			itemBoughtMenu.show();
			itemBoughtMenu.setTapItemTextNursery();
			cancelButton.activate();
		}
		// set the cancel listener if not already set
		if (nurseryInteractionModeCancelClickListener == null) {
			nurseryInteractionModeCancelClickListener = new IClickListener() {				
				@Override
				public void click(String buttonName) {
					updateDoneButton(false);
					GameStage.selectedMonster = null;
					GameStage.selectedRoom = null;
					VacancyArrow.removeVacancyArrows();
					disableEditMode();
				}
			};
		}
		// Swaps in the nursery cancel listener, which drops both selections and exits without
		// touching a purchase.
		cancelButton.setListener(nurseryInteractionModeCancelClickListener);
		updateDoneButton(true);
		// disable dragging
		GameStage.disableDrag();
	}

	public void enableRoomInteractionMode() {
		uistage.deactivateHud();
		if (GuidedTaskGroup.isFueActive()) {
		} else {
			itemBoughtMenu.show();
			itemBoughtMenu.setText(EditTopMenu.MONSTER_SHIFT_TEXT);
			cancelButton.activate();
		}
		// set cancel listener
		if (roomInteractionModeCancelClickListener == null) {
			roomInteractionModeCancelClickListener = new IClickListener() 
			{
				@Override
				public void click(String buttonName) {
					GameSound.getSound("TAP").playSound();
					updateDoneButton(false);
					// if From inventory
					if (GameStage.selectedMonster.room instanceof InventoryRoom) {
						GameStage.selectedRoom = null;
						GameStage.selectedMonster = null;
						GameStage.disableEditMode();
						InventoryRoom.getInstance().showPopup();
					} else { // if From any room
						UiStage.showRoomMenu(GameStage.selectedMonster.room);
						MonsterMenu.getInstance(uistage,GameStage.selectedMonster);
						// set selected monster and room. this is used while sell.
						Monster tempMonster = GameStage.selectedMonster;
						// Set again through the setters after the menus open, so the monster and
						// its room stay selected.
						GameStage.setSelectedMonster(tempMonster);
						GameStage.setSelectedRoom(tempMonster.room);
					}
					disableEditMode();
					VacancyArrow.removeVacancyArrows();
				}
			};
		}
		cancelButton.setListener(roomInteractionModeCancelClickListener);
		updateDoneButton(true);
		// disable dragging
		GameStage.disableDrag();
	}

	/**
	 * Called on construction and by each standard mode, this puts back the purchase cancel and
	 * done actions after an interaction mode replaced the cancel listener.
	 */
	public void setButtonDefaultAction() {
		//Set the default cancel and done button actions

		if (defaultCancelClickListener == null) {
			defaultCancelClickListener = new IClickListener() {
				@Override
				public void click(String buttonName) {
					GameSound.getSound("TAP").playSound();
					defaultCancel();
				}
			};
		}
		cancelButton.setListener(defaultCancelClickListener);

		if (defaultDoneClickListener == null) {
			defaultDoneClickListener = new IClickListener() {
				@Override
				public void click(String buttonName) {
					GameSound.getSound("TAP").playSound();
					defaultDone();
				}
			};
		}
		doneButton.setListener(defaultDoneClickListener);
	}

	/**
	 * Turns on the sell and done buttons, sets the sell button's grey state from the current
	 * selection and turns off dragging.
	 */
	public void enableEditMode() {
		editTopMenu.show();
		editTopMenu.setDefaultHeading();
		editTopMenu.setTapItemText();
		uistage.deactivateHud();
		sellButton.activate();
		updateSellButton();
		doneButton.activate();

		GameStage.enableEditMode();
		// disable dragging
		GameStage.disableDrag();
		
		setButtonDefaultAction();
	}
	
	public void enableItemBoughtMode(MarketItem item) {
		uistage.deactivateHud();
		// activate the done button for everything except monsters
		if (!(item instanceof MonsterItem)) {
			doneButton.activate();
		}

		// avoid showing in case of trial
		if (!GuidedTaskGroup.isFueActive()) {
			itemBoughtMenu.show(); 
			itemBoughtMenu.setItemBoughtText(item);
			cancelButton.activate();
			// Bundle-sale placement hides cancel completely, so the purchase cannot be cancelled
			// from this menu.
			if(BundleSalePopup.bundleSaleEditmode) {
				cancelButton.deactivate();
				cancelButton.visible = false;
			}
		}

		// grey out the Done button for non-room items, or for a selected room that overlaps
		updateDoneButton(!(item instanceof RoomItem) || GameStage.selectedRoom != null && GameStage.selectedRoom.overlaps);
		setButtonDefaultAction();
	}

	/**
	 * Shared exit for every mode: hides all edit controls, ends GameStage edit mode and brings the
	 * HUD back.
	 */
	private void disableEditMode() {

		editTopMenu.hide();
		itemBoughtMenu.hide();
		sellButton.deactivate();
		doneButton.deactivate();
		// disable edit mode
		cancelButton.deactivate();
		GameStage.cancelEditMode();

		uistage.activateHud();

	}

	public void onRoomTap(boolean dragEnabled) {
		// set the edit menu text
		if (dragEnabled) {
			// show drag message
			editTopMenu.setDragItemText();
		   
		} else {
			// show default tap item message
			editTopMenu.setTapItemText();
		}
		updateSellButton();
	}
	
	public void updateSellButton(){
		// Greyed when nothing is selected or when the selected room does not allow selling.
		boolean status = (GameStage.selectedRoom == null || (GameStage.selectedRoom != null && !GameStage.selectedRoom.enableSellButton()));
		sellButton.greyOutButton(status);
	}
	
	public void updateDoneButton(boolean status){
		// true greys the done button out; false makes it usable.
		doneButton.greyOutButton(status);
	}
	
	public void setTapItemText(){
		editTopMenu.setTapItemText();
	}
}
