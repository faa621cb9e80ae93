/*
 * A single shared popup that asks the player to confirm selling the selected room, lab, decoration
 * or monster, and is reused to show short notice messages in the same frame. getInstance creates
 * the instance if needed and passes the item to setItem, which fills in the labels and shows it.
 * The static show* methods then change the heading, the text and the widget in the shared button
 * cell, and record which variant is on screen in the static type field. click, the shop button
 * listener and hideClose read type to decide what closing or pressing a button does. hide clears
 * the static instance, so the next getInstance builds a new one.
 */
package com.draviria.monstercastle.ui;

import com.draviria.events.EventManager;
import com.draviria.general.Config;
import com.draviria.general.GameSound;
import com.draviria.monstercastle.actors.Decoration;
import com.draviria.monstercastle.actors.Monster;
import com.draviria.monstercastle.actors.Nursery;
import com.draviria.monstercastle.assets.FixedGameAsset;
import com.draviria.monstercastle.db.GameParameter;
import com.draviria.monstercastle.db.market.DecorationItem;
import com.draviria.monstercastle.db.market.LabItem;
import com.draviria.monstercastle.db.market.MarketItem;
import com.draviria.monstercastle.db.market.MonsterItem;
import com.draviria.monstercastle.db.market.RoomItem;
import com.draviria.monstercastle.db.user.ResourceType;
import com.draviria.monstercastle.db.user.UserResource;
import com.draviria.monstercastle.stage.GameStage;
import com.draviria.monstercastle.stage.UiStage;

public class SellConfirmMenu extends Popup implements IClickListener 
{
	/**
	 * The variant currently on screen, stored in the static type field and checked by hideClose
	 * and the shop listener.
	 */
	public static enum PopupType { SELL_CONFIRM,MONSTER_EXIST,MONSTER_ROMANCING,MONSTER_BABYNATING,NO_ROOM_AVAILABLE,CONFIRM_SKIP_QUEST,NO_MONSTER_FOR_ROMANCE,NO_MONSTER_FOR_BABYNATE,CRYSTAL_GEN_IN_PROGRESS,MONSTER_PARTICIPATING, NO_MONSTER_FOR_GAMEROOM,NO_PRIZES_WON, NO_NURSERY};
	
	/**
	 * Set by setItem. Its subclass decides which sell branch click runs, and the shop listener
	 * passes it to the market's room tab.
	 */
	public MarketItem item;
	/**
	 * Passed to the market table so it knows the market was opened from this popup.
	 */
	protected static final String SOURCE = "SellConfirmMenu";
	private static final String SELL_ROOM_HEADING = "SELL ROOM";
	private static final String SELL_DECORATION_HEADING = "SELL DECORATION";
	private static final String SELL_LAB_HEADING = "SELL LAB";
	private static final String SELL_ROOM_DESC = "Are you sure you want to sell this?";
	
	private static final String SELL_MONSTER_HEADING = "SELL MONSTER";
	private static final String SELL_MONSTER_DESC = "Are you sure you want to sell this?";
	
	private static final String CLOSE_BUTTON = "close";
	private static final String SELL_BUTTON = "sell";
	
	private static final String SELL_BUTTON_WIDGET = "sellWidget";
	private UiStage uistage = null;
	private GenericButton okayWidget = null;
	/**
	 * The sell button from the layout, saved at construction so setItem can put it back after a
	 * message variant has replaced the cell's widget.
	 */
	private Object sellButtonWidget = null;
	private static SellConfirmMenu popup = null;
	/**
	 * This field is static, so it is shared with the static show* methods. Each new instance
	 * resets it to SELL_CONFIRM.
	 */
	private static PopupType type;
	/**
	 * Saved by showConfirmSkipQuestTask and read when the YES (shop) button is pressed.
	 */
	private static String qTaskId = null;
	private GenericButton shopWidget = null;

	/**
	 * Drops the shared reference without hiding the popup or playing a sound.
	 */
	public static void dispose() {
		popup = null;
	}
	public SellConfirmMenu(UiStage uistage )
	{ 
		super(FixedGameAsset.NEW_SKIN,"layouts/edit_mode_items/sellMenu", FixedGameAsset.BIG_POPUP);  
		setListener(this);
		// This must run before any show* method swaps the widget in the same cell.
		sellButtonWidget = getCell(SELL_BUTTON_WIDGET).getWidget();
		// Its button name is "okay", so click sends it to the default branch, which calls
		// hideClose.
		okayWidget = new GenericButton("okay", this.getTableLayout().skin, "OKAY");
		okayWidget.setListener(this);
		shopWidget = new GenericButton("shop", this.getTableLayout().skin, "SHOP");
		// In the skip-quest variant this button is YES: it hides the popup and skips the saved
		// quest task, paying with gold. In every other variant it opens the market on the room tab
		// for the current item. For NO_ROOM_AVAILABLE it first clears the selected room and closes
		// all popups.
		shopWidget.setListener(new IClickListener() {
			
			@Override
			public void click(String buttonName) {
				// Clicks that arrive while the popup is hidden are ignored.
				if(SellConfirmMenu.this.isShown == false) return;
				if(type == PopupType.CONFIRM_SKIP_QUEST) {
					GameSound.getSound("TAP").playSound();
					popup.hide();
					QuestTasksMenu.popup.skipQuestTask(qTaskId, ResourceType.GOLD);
				}
				else {
					if(type == PopupType.NO_ROOM_AVAILABLE){
						GameSound.getSound("TAP").playSound();
						GameStage.selectedRoom = null;
						Popup.hideAll();
					}
					UiStage.marketTable.setSource(SOURCE);
					UiStage.uiStage.showMarket();
					UiStage.marketTable.updateRoomTabContent(item);
				}
			}
		});
		this.uistage = uistage;
		type = PopupType.SELL_CONFIRM;
	}

	@Override
	protected void setDimensions()
	{
		// Uses the small popup size with no padding, then recomputes the position from the new
		// width and height.
		this.pad(0);
		width = Config.SMALL_POPUP_WIDTH;
		height = Config.SMALL_POPUP_HEIGHT;
		resetCoordinates();
	}

	/**
	 * Reuses the live instance or builds a new one. Either way setItem refills the content and
	 * shows it, so every call displays the popup.
	 */
	public static SellConfirmMenu getInstance(UiStage uistage, MarketItem item)
	{
		if (popup == null) {
			popup = new SellConfirmMenu(uistage);
		}
		popup.setItem(item);
		return popup;
	}

	/**
	 * Applies the new skin only to a live instance. If there is none, nothing happens.
	 */
	public static void reInitialize() {
		if (popup != null) {
			popup.setSkin(UiHelper.getSkin("skin/newskin2"));
		}
	}
	public void setItem(MarketItem item)
	{
		this.item = item;
		// Puts the original sell button back in the shared cell, replacing whatever a message
		// variant left there.
		getCell(SELL_BUTTON_WIDGET).setWidget(sellButtonWidget).align(16);
		UiHelper.addMarketImage(this, item);
		UiHelper.updateMidCurrencyIcon(this, ResourceType.SILVER, this.getTableLayout().skin);
		replaceLabel("heading", getHeading(item));
		replaceLabel("label", getDescription(item));
		replaceLabel("buttonlabel", "SELL");
		// Shows the item's resale value next to the silver currency icon set just above.
		replaceLabel("sellcoins", item.resaleValue);
		show();
	}

	/**
	 * Returns the room text for RoomItem instances and the monster text for MonsterItem. Any other
	 * item gets null.
	 */
	private String getDescription(MarketItem item) {
		if (item instanceof RoomItem) {
			return SELL_ROOM_DESC;
		}
		if (item instanceof MonsterItem) { return SELL_MONSTER_DESC; }
		return null;
	}

	/**
	 * LabItem and DecorationItem are tested before RoomItem, so an item that matches more than one
	 * check gets the heading from the first match in this order.
	 */
	private String getHeading(MarketItem item) {
		if (item instanceof LabItem) {
			return SELL_LAB_HEADING;
		}
		if (item instanceof DecorationItem) {
			return SELL_DECORATION_HEADING;
		}
		if (item instanceof RoomItem) {
			return SELL_ROOM_HEADING;
		}
		if (item instanceof MonsterItem) { return SELL_MONSTER_HEADING; }
		return null;
	}

	/**
	 * The "sell" button runs the sale branch that matches the item's type. Any other button name
	 * plays a tap sound and goes to hideClose.
	 */
	@Override
	public void click(String buttonName)
	{
		if(this.isShown == false) return;
		if ( SELL_BUTTON.equals(buttonName))
		{
			GameSound.getSound("SELL").playSound();
			// Before a built decoration is sold, the popularity its state rewards is taken back
			// from the player. Unbuilt decorations, and decorations without a state, skip this
			// step.
			if(item instanceof DecorationItem)
			{
				Decoration room = (Decoration)GameStage.selectedRoom;
				if(room != null && room.isConstructed()  ) {
					if(room.state != null)
						UserResource.consume(ResourceType.POPULARITY, room.state.getRewardQuantity(ResourceType.POPULARITY));
				}
				GameStage.sellRoom();
			}
			else if(item instanceof LabItem)
			{
				((LabItem)item).sellItem();
				GameStage.sellRoom();
			}
			else if(item instanceof RoomItem)
			{
				// Only a loaded room lowers the room count and triggers a popularity update before
				// the sale.
				if(GameStage.selectedRoom.isLoaded()) {
					GameStage.roomsCount --;
					UserResource.onPopularityChange();
				}
				GameStage.sellRoom();
			}
			else if(item instanceof MonsterItem)
			{
				Monster monster = GameStage.selectedMonster;
				if(monster.room instanceof Nursery){
					// The hatch duration in seconds. For example, a server time of 125000 ms and a
					// start of 5000 ms give (125000-5000)/1000 = 120.
					long duration = (GameStage.getServerTimeInMillis()-monster.startHatchTime)/(1000L);
					EventManager.logCompleteHatchEvent(UserResource.getInt(ResourceType.LEVEL), duration, ((MonsterItem)monster.marketObj).id);
				}
				GameStage.sellMonster();
			}
		}
		else 
		{
			GameSound.getSound("TAP").playSound();
			hideClose();
		}
	}
	
	@Override
	public void hideClose() {
		// Monster-away variants clear the selected monster when closed, so the next tap starts
		// from no selection.
		if(type == PopupType.MONSTER_ROMANCING || type == PopupType.MONSTER_PARTICIPATING || type == PopupType.MONSTER_BABYNATING){
			GameStage.setSelectedMonster(null);
		}
		hide();
		// type is static and survives hide, so these checks still see the variant that was just
		// closed.
		if(GameStage.selectedMonster == null && type == PopupType.NO_ROOM_AVAILABLE){
			GameStage.selectedRoom = null;
			Popup.hideAll();
		}
		// Closing the no-nursery notice cancels the romance room's pending purchase.
		if(GameStage.selectedRomanceRoom != null && type == PopupType.NO_NURSERY){
			GameStage.selectedRomanceRoom.cancelPurchase();
		}
	}

	/**
	 * Like the other show* methods, this relabels the current instance and puts the OKAY button in
	 * the shared cell, centred with top padding. It does not call show itself.
	 */
	public static void showMonsterExistMessage() {
		type = PopupType.MONSTER_EXIST;
		popup.replaceLabel("heading", "OH NO!");
		popup.replaceLabel("label","You can't sell this room because Monsters live here.");
		popup.okayWidget.changeStyle("default");
		popup.okayWidget.setText("OKAY");
		popup.getCell("sellWidget").setWidget(popup.okayWidget).align(1).padTop(5);
	}
	public static void showRomancingMessage() {
		type = PopupType.MONSTER_ROMANCING;
		popup.replaceLabel("heading", "NOT HOME!");
		popup.replaceLabel("label","Your Monster is in the Romance Room.");
		popup.okayWidget.changeStyle("default");
		popup.okayWidget.setText("OKAY");
		popup.getCell("sellWidget").setWidget(popup.okayWidget).align(1).padTop(5);
	}
	
	public static void showBabynatingMessage() {
		type = PopupType.MONSTER_BABYNATING;
		popup.replaceLabel("heading", "NOT HOME!");
		// The message text comes from the game parameter "monster_in_babynator" rather than a
		// fixed string.
		popup.replaceLabel("label",GameParameter.getParameterValue("monster_in_babynator"));
		popup.okayWidget.changeStyle("default");
		popup.okayWidget.setText("OKAY");
		popup.getCell("sellWidget").setWidget(popup.okayWidget).align(1).padTop(5);
	}
	
	public static void showCrystalGenInProgressMessage() {
		type = PopupType.CRYSTAL_GEN_IN_PROGRESS;
		popup.replaceLabel("heading", "OH NO!");
		popup.replaceLabel("label","You can't sell the Crystal Farm until you have harvested all the crystals generated");
		popup.okayWidget.changeStyle("default");
		popup.okayWidget.setText("OKAY");
		popup.getCell("sellWidget").setWidget(popup.okayWidget).align(1).padTop(5);
	}
	
	
	public static void showNoRoomAvailable() {
		type = PopupType.NO_ROOM_AVAILABLE;
		popup.replaceLabel("heading", "NO ROOM! ");
		popup.replaceLabel("label","You don't have space for this Monster! Buy a new room from the Shop.");
		popup.shopWidget.changeStyle("default");
		popup.shopWidget.setText("SHOP");
		popup.getCell("sellWidget").setWidget(popup.shopWidget).align(1).padTop(5);
	}
	
	/**
	 * YES is the shop button, which its listener turns into a gold-paid skip. NO is the okay
	 * button, which click sends to hideClose. Both sit side by side in a new table placed in the
	 * shared cell.
	 */
	public static void showConfirmSkipQuestTask(String questTaskID) {
		type = PopupType.CONFIRM_SKIP_QUEST;
		qTaskId = questTaskID;
		popup.replaceLabel("heading","Skip Task ??");
		popup.replaceLabel("label","Do you really want to skip the quest task??");
		popup.okayWidget.setText("NO");
		popup.shopWidget.setText("YES");
		// Both buttons need a container because the shared cell holds only one widget.
		GenericTable buttontable = new GenericTable();
		buttontable.add(popup.shopWidget);
		buttontable.add(popup.okayWidget).padLeft(10);
		popup.getCell("sellWidget").setWidget(buttontable).align(1).padTop(5);
	}
	
	/**
	 * The okay button's text is not set here, so it keeps whatever text it was last given.
	 */
	public static void showNoMonsterforRomRoom() {
		type = PopupType.NO_MONSTER_FOR_ROMANCE;
		popup.replaceLabel("heading","OH NO!");
		popup.replaceLabel("label","To breed Monsters, you need at least 2 Monsters that are level 6 or higher!");
		popup.shopWidget.changeStyle("default");
		popup.getCell("sellWidget").setWidget(popup.okayWidget).align(1).padTop(5);
	}

	public static void showNoMonsterforBabynator() {
		type = PopupType.NO_MONSTER_FOR_BABYNATE;
		popup.replaceLabel("heading","OH NO!");
		popup.replaceLabel("label","To babynate Monsters, you need at least one Monster that is level 13 or higher!");
		popup.shopWidget.changeStyle("default");
		popup.getCell("sellWidget").setWidget(popup.okayWidget).align(1).padTop(5);
	}
	
	/**
	 * The open sound plays before the base class shows the popup.
	 */
	@Override
	public void show() {
		GameSound.getSound("MENU_OPEN").playSound();
		super.show();
	}
	
	/**
	 * Clearing the shared reference means getInstance builds a new popup next time, and the static
	 * show* methods have no instance until then.
	 */
	@Override
	public void hide() {
		GameSound.getSound("MENU_CLOSE").playSound();
		super.hide();
		popup = null;
	}
	
	/**
	 * Closing this variant clears the selected monster in hideClose.
	 */
	public static void showGameRoomMessage() {
		type = PopupType.MONSTER_PARTICIPATING;
		popup.replaceLabel("heading", "NOT HOME!");
		popup.replaceLabel("label", "Your Monster is in a Game Room event.");
		popup.okayWidget.changeStyle("default");
		popup.okayWidget.setText("OKAY");
		popup.getCell("sellWidget").setWidget(popup.okayWidget).align(1).padTop(5);
	}
	
	/**
	 * Only the okay button is shown, and pressing it simply closes the popup.
	 */
	public static void showNoMonsterforGameRoom() {
		type = PopupType.NO_MONSTER_FOR_GAMEROOM;
		popup.replaceLabel("heading","OH NO!");
		popup.replaceLabel("label","You need at least 1 adult Monster to participate in Game Room events");
		popup.shopWidget.changeStyle("default");
		popup.getCell("sellWidget").setWidget(popup.okayWidget).align(1).padTop(5);
	}

	/**
	 * A notice with a single okay button that just closes it.
	 */
	public static void showNoGameroomPrizesWon(){
		type = PopupType.NO_PRIZES_WON;
		popup.replaceLabel("heading","NO PRIZES YET!");
		popup.replaceLabel("label","Enter your Monsters into Game Room events to win prizes!");
		popup.shopWidget.changeStyle("default");
		popup.getCell("sellWidget").setWidget(popup.okayWidget).align(1).padTop(5);
	}

	/**
	 * Closing this variant cancels the romance room's pending purchase in hideClose.
	 */
	public static void showNoMoreNurseryPopup(){
		type = PopupType.NO_NURSERY;
		popup.replaceLabel("heading", "NO FREE NURSERIES!");
		popup.replaceLabel("label", "You have to free up a Nursery before hatching another Monster!");
		popup.shopWidget.changeStyle("default");
		popup.getCell("sellWidget").setWidget(popup.okayWidget).align(1).padTop(5);
	}
}
