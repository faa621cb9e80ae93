/*
 * Shows a popup for a limited-edition market item at one of three stages: first day, last breeding
 * day or last day. The static getDay picks the stage from server time and the user's seen-flags.
 * getInstance keeps one shared instance in the static field and fills it through setItem, which
 * marks that stage as seen on the user and shows the popup. While shown, draw refreshes the
 * countdown labels every frame and click handles the buttons, while hide clears the shared
 * instance; scheduleNotifications queues the reminders on its own.
 */
package com.draviria.monstercastle.ui;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.tablelayout.Table;
import com.esotericsoftware.tablelayout.Cell;
import com.draviria.general.Config;
import com.draviria.general.GameSound;
import com.draviria.general.SpriteAnimator;
import com.draviria.monstercastle.Game;
import com.draviria.monstercastle.actors.RomanceRoom;
import com.draviria.monstercastle.assets.FixedGameAsset;
import com.draviria.monstercastle.assets.GameAssetManager;
import com.draviria.monstercastle.db.Asset;
import com.draviria.monstercastle.db.LeActive;
import com.draviria.monstercastle.db.ReminderNotification;
import com.draviria.monstercastle.db.market.LabItem;
import com.draviria.monstercastle.db.market.MarketItem;
import com.draviria.monstercastle.db.market.MonsterItem;
import com.draviria.monstercastle.db.user.ResourceType;
import com.draviria.monstercastle.db.user.UserResource;
import com.draviria.monstercastle.stage.GameStage;
import com.draviria.monstercastle.stage.UiStage;
import com.draviria.monstercastle.user.User;

public class LimitedEditionPopup extends Popup implements IClickListener {
	
	/**
	 * Shared instance, created lazily by getInstance and cleared by dispose and hide, so a later
	 * call after hiding builds a fresh popup.
	 */
	public static LimitedEditionPopup popup = null;
	private static final String LIMITED_EDITION_IMAGE = "leimage";
	private static final String BUY = "BUY";
	private static final String BUTTON_TEXT = "buttonText";
	private static final String TITLE = "title";
	private static final String DESCRIPTION = "description";
	
	/**
	 * Size of the region cut from the top-left of the limited edition texture for the image cell.
	 */
	public static final int LIMITED_EDITION_WIDTH = 415;
	public static final int LIMITED_EDITION_HEIGHT = 213;
	
	private MarketItem item = null;
	private Day day = null;
	public GameAssetManager.TextureAsset tAsset;
	private Image image = null;
	private static final String QUANTITY = "quantity";
	private static final String HOURS_LABEL = "hr";
	private static final String MINUTES_LABEL = "min";
	private static final String SECONDS_LABEL = "sec";
	private static final String DAY_LABEL = "day";
	private static final String SHOP = "shop";
	private static final String START_BREEDING = "startbreeding";
	
	private static final String LE_POPUP = "le_popup";
	
	public static enum Day {
		FIRST_DAY, LAST_BREEDING_DAY, LAST_DAY
	}

	// Animation
	private SpriteAnimator loadingAnimator = null;
	private static final float LOADING_ANIMATOR_X = 0;
	private static final float LOADING_ANIMATOR_Y = 90;

	private LimitedEditionPopup() {
		super(FixedGameAsset.NEW_SKIN, "layouts/popups/limitededitionPopup", FixedGameAsset.LEVEL_UP_POPUP, "limitededitionpopup");
		setListener(this);
	}
	
	public static void dispose() {
		popup = null;
	}
	
	/**
	 * Returns false without creating anything when either argument is null; otherwise reuses any
	 * existing instance and reports whether setItem actually showed it.
	 */
	public static boolean getInstance(MarketItem item, Day day) {		
		if(item == null || day == null) {
			return false;
		}
		if (popup == null) {
			popup = new LimitedEditionPopup();
		}
		return popup.setItem(item, day);
	}
	
	@Override
	protected void setDimensions() {
		pad(0);
		
		width  = Config.CONGRATS_POPUP_WIDTH;
		height = Config.NURSERY_JAM_POPUP_HEIGHT;
		
		resetCoordinates();
	}
	
	/**
	 * Returns false, without showing or setting any seen-flag, when the image path does not
	 * resolve or the loaded texture is null; item and day are already stored by then. If the
	 * texture is not loaded yet, the cell keeps its layout content and the popup still shows.
	 */
	private boolean setItem(MarketItem item, Day day) {
		this.item = item;
		this.day = day;
		boolean shown = false;
		Asset asset = item.asset;
		if(!GameAssetManager.assetManager.resolve(asset.getLimitedEditionImagePath())) {
			return shown;
		}
		replaceLabel(TITLE, item.name);
		
		Cell cell = getCell(LIMITED_EDITION_IMAGE);
		
		if(cell != null) {
			tAsset = GameAssetManager.TextureAsset.getTextureAsset(asset.getLimitedEditionImagePath(), true);
			
			if(tAsset.isLoaded()) {
				if (tAsset.getTexture() == null) {
					return shown;
				}
				image = new Image(new TextureRegion(tAsset.getTexture(), LIMITED_EDITION_WIDTH, LIMITED_EDITION_HEIGHT));
				cell.setWidget(image);
			}
		}
		
		Table firstDayTable = (Table)getCell("firstDayStack").getWidget();
		Table lastDayTable = (Table)getCell("lastDayStack").getWidget();
		
		switch (day) {
		case LAST_DAY:
			// Overwrites the item name set above.
			replaceLabel(TITLE, "BREEDING OVER!");
			replaceLabel(QUANTITY,item.quantity);
			UiHelper.updateSmallCurrencyIcon(this, item.type, FixedGameAsset.NEW_SKIN);
			firstDayTable.visible = false;
			lastDayTable.visible = true;
			replaceLabelAlignCenter(DESCRIPTION, asset.textLastDay);
			User.user.setLastDayLEItem(asset.id);
			break;
		case LAST_BREEDING_DAY:
			firstDayTable.visible = true;
			lastDayTable.visible = false;
			// The cast assumes a MonsterItem on every stage but LAST_DAY; any other item type
			// throws ClassCastException here.
			MonsterItem monsterItem = (MonsterItem) item;
			// As on the first day, the button reads OKAY when the player is below the minimum
			// level.
			if(monsterItem.asset.minLevel > UserResource.get(ResourceType.LEVEL)) {
				replaceLabel(BUTTON_TEXT, "OKAY");
			}
			replaceLabelAlignCenter(DESCRIPTION, monsterItem.breedingLastDayText);
			User.user.setLastBreedingDayLEItem(item.asset.id);
			break;
		// Any other value falls through to the first-day handling.
		default:
		case FIRST_DAY:
			firstDayTable.visible = true;
			lastDayTable.visible = false;
			MonsterItem mItem = (MonsterItem) item;
			if(mItem.asset.minLevel > UserResource.get(ResourceType.LEVEL)) {
				replaceLabel(BUTTON_TEXT, "OKAY");
			}
			replaceLabelAlignCenter(DESCRIPTION, asset.textFirstDay);
			User.user.setFirstDayLEItem(item.asset.id);
			// Records when the first-day popup was shown, in milliseconds.
			User.user.setFirstDayLEPopupShown(System.currentTimeMillis());
			break;
		}
		show();
		shown = true;
		return shown; 
	}
	
	@Override
	public void draw(SpriteBatch batch, float parentAlpha) {
		if(isShown && item != null) {
			tAsset.onDraw();
			long serverTime = GameStage.getServerTime();
			long expiryTime = item.asset.getEndTime();
			// Before the last day, a monster item counts down to its breeding end while breeding
			// is still running, and otherwise to the asset's end time.
			if(!Day.LAST_DAY.equals(day) && item instanceof MonsterItem) {
				MonsterItem mItem = (MonsterItem) item;
				if(serverTime < mItem.breedingEndTime) {
					expiryTime = mItem.breedingEndTime;
				}
			}
			long timeRemaining = expiryTime - serverTime; 
			if (timeRemaining > 0) {
				// The first field is read as total hours and split into days: "50:10:05" gives 2
				// days, 2 hours, minutes "10" and seconds "05". When no time remains the labels
				// keep their previous values.
				String[] str = UiHelper.convertSecondsToString(timeRemaining).split(":");
				int hours = Integer.parseInt(str[0]);
				// This local shadows the day field for the rest of the block.
				int day = hours/24;
				hours = hours % 24;
				replaceLabel(DAY_LABEL, day);
				replaceLabel(HOURS_LABEL, hours);
				replaceLabel(MINUTES_LABEL, str[1]);
				replaceLabel(SECONDS_LABEL, str[2]);
			}
		}
		super.draw(batch, parentAlpha);// super.draw should be at the end
	}

	@Override
	public void click(String buttonName) {
		if (isShown) {
			// Close cancels the reminder matching the stage; the last breeding day has none to
			// cancel.
			if (buttonName.equals("close")) {
				GameSound.getSound("TAP").playSound();
				switch(day) {
				case LAST_DAY:
					Game.getNotificationManager().cancelReminderNotification(ReminderNotification.Type.LIMITED_EDITION_EXPIRES);
					break;
				case FIRST_DAY:
					Game.getNotificationManager().cancelReminderNotification(ReminderNotification.Type.LIMITED_EDITION_AVAILABLE);
					break;
				case LAST_BREEDING_DAY:
					break;
				}
				hide();
			}
			else if(buttonName.equals(START_BREEDING) || buttonName.equals(SHOP)) {
				GameSound.getSound("TAP").playSound();
				MonsterItem mItem = null;
				if(item instanceof MonsterItem) {
					mItem = (MonsterItem) item;
				}
				switch (day) {
					case LAST_DAY:
						// On the last day the button buys the item directly, tagged with this
						// popup as its source and flagged as not bought from the market.
						item.setSource(LE_POPUP);
						item.isPurchasedFromMarket = false;
						item.onPurchase();
						Game.getNotificationManager().cancelReminderNotification(ReminderNotification.Type.LIMITED_EDITION_EXPIRES);  // cancel the last day reminder notification
						break;
					case LAST_BREEDING_DAY:
						// Only players at or above the minimum level are sent to a romance room;
						// below it the button reads OKAY and just hides the popup.
						if(mItem != null && mItem.asset.minLevel <= UserResource.get(ResourceType.LEVEL)) {
							if(panToRomanceRoom() == false) {
								scrollToRomanceRoomMarketItem();
							}
						}
						hide();
						break;
					default:
					case FIRST_DAY:
						if(mItem != null && mItem.asset.minLevel <= UserResource.get(ResourceType.LEVEL)) {
							if(panToRomanceRoom() == false) {
								scrollToRomanceRoomMarketItem();
							}
							// The first-day reminder is cancelled only on this path, when the
							// level requirement is met.
							Game.getNotificationManager().cancelReminderNotification(ReminderNotification.Type.LIMITED_EDITION_AVAILABLE);		// cancel the first day reminder notification
						}
						hide();
						break;
				}
			}
		}
	}
	
	
	
	/**
	 * Pans to the first RomanceRoom found in any room group and returns true; returns false only
	 * when a rooms group exists but holds no romance room.
	 */
	private boolean panToRomanceRoom() {
		if(GameStage.roomsGroup != null) {
			for(Group group : GameStage.roomsGroup.getGroups()) {
				for(Actor actor : group.getActors()) {
					if(actor instanceof RomanceRoom) {
						RomanceRoom room = (RomanceRoom)actor;
						room.panToRoom();
						return true;
					}
				}
			}
			return false;
		}
		// no rooms group loaded: treated as handled, so no market scroll happens
		return true;
	}
	
	private void scrollToRomanceRoomMarketItem() {
		if (UiStage.marketTable != null) {
			// Nothing happens if the market table is absent or no romance room asset is found for
			// the current count.
			Asset asset = LabItem.getLabAsset("romanceroom", LabItem.romanceroomcount);
			if (asset != null) {
				UiStage.marketTable.show();
				UiStage.marketTable.scrollMarketTab(asset);
			}
		}
	}
	
	@Override
	public void hide() {
		super.hide();
		// Clearing the shared reference makes the next getInstance create a new popup.
		popup = null;
	}
	
	/**
	 * Checks if conditions are fulfilled to show any one of the limited edition popups
	 * @param item
	 * @return limited edition popup type to be displayed, or null if none
	 */
	public static Day getDay(MarketItem item) {
		
		Asset asset = item.asset;
		
		// Check availability
		if(asset.isLimitedEdition() && asset.isAvailable()) {
			long serverTime = GameStage.getServerTime();
			long endTime = asset.getEndTime();
			// 86400, one day in the same units as the seconds passed to convertSecondsToString in
			// draw.
			long oneDay = 24 * 3600;
			long breedingTimeLeft = 0;
			if(item instanceof MonsterItem) {
				MonsterItem mItem = (MonsterItem)item; 
				breedingTimeLeft = mItem.breedingEndTime - serverTime;
			}
			long leRemaining = endTime-serverTime;
			boolean fromCollection = false;
			if (item instanceof MonsterItem) {
				MonsterItem mItem = (MonsterItem) item;
				fromCollection = mItem.collectionId != null;
			}
			// Check the first day
			if(breedingTimeLeft > 0 && !User.user.hasSeenFirstDayLEItem(asset.id, fromCollection)) {
				return Day.FIRST_DAY;
			}
			// no further popups for items activated forever
			if(LeActive.isLeActivatedForever(asset.id)) {
				return null;
			}
			// Check for last breeding day
			if(breedingTimeLeft < oneDay && breedingTimeLeft > 0 && !User.user.hasSeenLastBreedingDay(asset.id)) {
				return Day.LAST_BREEDING_DAY;
			}
			// For example, 3600 left (under 86400), last day unseen and not from a collection
			// gives LAST_DAY. Items from a collection never reach it, and for non-monster items
			// breedingTimeLeft stays 0, so LAST_DAY is their only possible stage.
			if(leRemaining < oneDay && !User.user.hasSeenLastDayLEItem(asset.id) && !fromCollection) {
				return Day.LAST_DAY;
			}
		}
		return null;
	}
	
	
	/**
	 * The two checks are independent, so both reminders may be scheduled in one call.
	 */
	public static void scheduleNotifications(MarketItem item) {
		Asset asset = item.asset;
		// Schedule the first day notification if the item has not become available
		if(GameStage.getServerTime() < asset.getStartTime() && !User.user.hasSeenFirstDayLEItem(asset.id, false)) {
			Game.getNotificationManager().scheduleLimitedEditionItemNotification(asset, ReminderNotification.Type.LIMITED_EDITION_AVAILABLE);
		}
		// The expiry reminder is queued while the item has not ended and its last-day popup is
		// unseen.
		if(GameStage.getServerTime() < asset.getEndTime() && !User.user.hasSeenLastDayLEItem(asset.id)) {
			Game.getNotificationManager().scheduleLimitedEditionItemNotification(asset, ReminderNotification.Type.LIMITED_EDITION_EXPIRES);
		}
		
	}
}
