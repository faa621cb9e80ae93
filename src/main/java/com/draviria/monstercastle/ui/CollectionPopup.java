/*
 * Shows a popup for a collection event and keeps its countdown current. The static factory builds
 * the popup and returns the result of update. When the base class agrees to show it, update fills
 * the title, description and button text, and picks the first-day or last-day table by event type
 * and by whether the purchase start time is already before server time. Each draw recomputes the
 * time left until the collection's end time and hides the popup once it reaches zero. Button
 * clicks open the market or pan to the romance room, then hide.
 */
package com.draviria.monstercastle.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.ui.tablelayout.Table;
import com.draviria.general.Config;
import com.draviria.general.GameSound;
import com.draviria.monstercastle.assets.FixedGameAsset;
import com.draviria.monstercastle.db.Collection;
import com.draviria.monstercastle.stage.GameStage;
import com.draviria.monstercastle.stage.UiStage;

/**
 * 
 * Class for showing the collection popup.
 *
 */
public class CollectionPopup extends CommonLEPopup {
	
	private static final String DAY_LABEL = "day";
	private static final String HOURS_LABEL = "hr";
	private static final String MINUTES_LABEL = "min";
	private static final String SECONDS_LABEL = "sec";
	private static final String CLOSE = "close";
	private static final String SHOP = "shop";
	private static final String START_BREEDING = "startbreeding";
	private static final String DESCRIPTION = "description";
	private static final String TITLE = "title";
	private static final String BUTTON_TEXT = "buttonText";
	
	/**
	 * the collection object by which popup is shown
	 */
	private Collection collection = null;

	/**
	 * Private so popups are only made through getInstance; the collection must be non-null,
	 * because its fields are read in the super call before the field is assigned.
	 */
	private CollectionPopup(Collection collection) {
		super(null, collection.popupTitle, "layouts/popups/collectionPopup", collection.firstDayText, collection.getImagePath());
		this.collection = collection;
	}
	
	/**
	 * Returns true only when update decides the popup is shown; a null collection gives false and
	 * no popup is created.
	 */
	public static boolean getInstance(Collection collection) {
		if(collection != null) {
			CollectionPopup collectionPopup = new CollectionPopup(collection);
			return collectionPopup.update();
		}
		return false;
	}
	
	@Override
	protected boolean update() {
		boolean showPopup = super.update();
		
		if(showPopup) {
			Table firstDayTable=(Table) this.getCell("firstDayStack").getWidget();
			Table lastDayTable=(Table) this.getCell("lastDayStack").getWidget();
			// The end event shows the last day table; the start event shows the first day table.
			switch (collection.event) {
			case END:
				replaceLabel(TITLE, collection.popupTitle);
				replaceLabelAlignCenter(DESCRIPTION, collection.lastDayText);
				replaceLabelTextResizing(BUTTON_TEXT, "COMPLETE COLLECTION", "bold_18", FixedGameAsset.NEW_SKIN);
				firstDayTable.visible=false;
				lastDayTable.visible=true;
				break;
				
			case START: 
				Gdx.app.log("GOT PURCHASE TIME",collection.getPurchaseStartTime()+"");
				Gdx.app.log("GOT Server TIME",GameStage.getServerTime()+"");
				// A START event whose purchase start time is already earlier than server time
				// shows the breeding-over text. click repeats this same comparison, so the
				// button's action matches the text shown.
				if(collection.getPurchaseStartTime() < GameStage.getServerTime()) {
					replaceLabel(TITLE, "BREEDING OVER!");
					replaceLabelAlignCenter(DESCRIPTION, collection.breedingOverText);
					replaceLabelTextResizing(BUTTON_TEXT, "COMPLETE COLLECTION!", "bold_18", FixedGameAsset.NEW_SKIN);
				} else {
					replaceLabel(TITLE, collection.popupTitle);
					replaceLabelAlignCenter(DESCRIPTION, collection.firstDayText);
					replaceLabelTextResizing(BUTTON_TEXT, "GET STARTED!", "bold_18", FixedGameAsset.NEW_SKIN);
				}
				firstDayTable.visible=true;
				lastDayTable.visible=false;
				break;
				
			}
		}
		
		return showPopup;
	}
	
	@Override
	public void draw(SpriteBatch batch, float parentAlpha) {
		if (isShown && collection !=null) {
			
			tAsset.onDraw();
			
			long serverTime = GameStage.getServerTime();
			long expiryTime = collection.getEndTime();
			long timeRemaining = expiryTime - serverTime;
			
			// Zero or negative time left hides the popup instead of showing a negative countdown.
			if(timeRemaining<=0){
				this.hide();
			}						
			else{
				String timeConvertString = UiHelper.convertSecondsToString(timeRemaining);
				// The string is read as three colon-separated fields, with the first taken as
				// total hours; for example, 50 hours becomes 2 days and 2 hours.
				String[] timeArray = timeConvertString.split(":");
				int hours 			= Integer.parseInt(timeArray[0]);
				int days   		    = hours/24;
				hours 				= hours%24;
				
				replaceLabel(DAY_LABEL,days);
				replaceLabel(HOURS_LABEL, hours);
				replaceLabel(MINUTES_LABEL, timeArray[1]);
				replaceLabel(SECONDS_LABEL, timeArray[2]);
			}
		}
		
		super.draw(batch, parentAlpha);
	}
	
	@Override
	protected void setDimensions() {
		pad(0);
		// The width comes from shared config and the height is fixed at 600; resetCoordinates runs
		// after both are set, so it sees the new size.
		width = Config.CONGRATS_POPUP_WIDTH;
		height = 600;
		resetCoordinates();
	}

	@Override
	public void click(String buttonName) {
		if (isShown) {
			if(buttonName.equals(CLOSE)) {
				GameSound.getSound("TAP").playSound();
				hide();
			} else if(buttonName.equals(START_BREEDING) || buttonName.equals(SHOP)) {
				GameSound.getSound("TAP").playSound();
				// END events, and START events whose purchase start has already passed, open the
				// monsters tab of the market. Other START events pan to the romance room, and
				// scroll to its market item when panning returns false.
				if(collection.event.equals(Collection.DAY_EVENT.END) || ((collection.event.equals(Collection.DAY_EVENT.START)) &&
						(collection.getPurchaseStartTime() < GameStage.getServerTime()))) {
					UiStage.marketTable.show();
					UiStage.marketTable.changeTab("monsters");
				} else if(collection.event.equals(Collection.DAY_EVENT.START)) {
					boolean shortcutOut = GameStage.panToRomanceRoom();
					if(!shortcutOut) { 
						MarketTable.scrollToRomanceRoomMarketItem();
					}
				}
				// Runs after whichever branch was taken, so both buttons always close the popup.
				hide();
			}
		}
	}
}
