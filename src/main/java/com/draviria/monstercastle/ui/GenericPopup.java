/*
 * Builds and shows a full-screen promotional popup from a GenericPopupItem: an image loaded from
 * Game.storagePath under "generic/", a title, button text, and content text in one of two layouts
 * chosen by popupType. getInstance prepares the shared background texture, constructs the popup
 * and calls updateTable, which either returns false without showing anything or shows the popup
 * and records the item as shown. draw then runs each frame: it holds back the close button for
 * three seconds, counts down to the item's endDate, and hides the popup once that time passes.
 * click routes the goto button by buttonType to a lab room, a market item or the shop's resources
 * tab.
 */
package com.draviria.monstercastle.ui;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.tablelayout.Table;
import com.draviria.general.GamePreference;
import com.draviria.general.GameSound;
import com.draviria.monstercastle.Game;
import com.draviria.monstercastle.actors.Babynator;
import com.draviria.monstercastle.actors.CrystalGenerator;
import com.draviria.monstercastle.actors.GameRoom;
import com.draviria.monstercastle.actors.Nursery;
import com.draviria.monstercastle.actors.RomanceRoom;
import com.draviria.monstercastle.actors.Room;
import com.draviria.monstercastle.assets.AssetType;
import com.draviria.monstercastle.assets.FixedGameAsset;
import com.draviria.monstercastle.assets.GameAssetManager;
import com.draviria.monstercastle.db.Asset;
import com.draviria.monstercastle.db.DbObjectCache;
import com.draviria.monstercastle.db.GenericPopupItem;
import com.draviria.monstercastle.db.market.LabItem;
import com.draviria.monstercastle.db.market.MarketItem;
import com.draviria.monstercastle.slots.SlotRoom;
import com.draviria.monstercastle.stage.GameStage;
import com.draviria.monstercastle.stage.UiStage;
import com.draviria.monstercastle.user.User;
import com.draviria.util.UserPreference;

import java.util.Date;

public class GenericPopup extends Popup implements IClickListener {

	private static final int POPUP_WIDTH = 480;
	private static final int POPUP_HEIGHT = 800;


	private static final String SOURCE = "GenericPopup";
	private static final String TITLE = "title";
	private static final String TEXT = "text";
	private static final String IMAGE = "image";
	private static final String BG = "bg";
	private static final String BG_NEW = "bgnew";
	private static final String TITLE_BG = "titleimage";
	private static final String COUNTDOWN_BG = "countdownimage";
	private static final String DAY_LABEL = "day";
	private static final String HOURS_LABEL = "hr";
	private static final String MINUTES_LABEL = "min";
	private static final String SECONDS_LABEL = "sec";
	

	private static final String BG_IMAGE = "ui/NewFixedAsset/bgcontents.png";
	private static final String BG_NEW_IMAGE = "ui/NewFixedAsset/bgcontents_newfeature.png";  
	private static final String TITLE_IMAGE = "ui/NewFixedAsset/titlefullsizesale.png";
	private static final String COUNTDOWN_IMAGE = "ui/NewFixedAsset/bgfullsizetimer.png"; 

	private static final String GOTO = "goto";
	private static final String GOTO_TEXT = "gotoText";
	private static final String CLOSE = "close";
	private static final String CLOSE_TEXT = "closeText";
	private static final String MOREDEALS = "moredeals";
	private static final String LATER = "later";
	

	private static final int BG_WIDTH = 460;
	private static final int BG_HEIGHT = 154;
	
	private static final int IMAGE_WIDTH = 470;
	private static final int IMAGE_HEIGHT = 320;

	// title background image
	private static final int TITLE_IMAGE_WIDTH = 447;
	private static final int TITLE_IMAGE_HEIGHT = 101;

	private static final int COUNTDOWN_IMAGE_WIDTH = 452;
	private static final int COUNTDOWN_IMAGE_HEIGHT = 49;

	private static final int BG_NEW_WIDTH = 460;
	private static final int BG_NEW_HEIGHT = 208;

	/**
	 * These widget references and the start time are static, so they are shared by every instance;
	 * each updateTable call overwrites them with the newest popup's widgets.
	 */
	private static Table closeButton = null;
	private static Label closeLabel = null;
	/**
	 * Zero means the popup has not been drawn yet; draw replaces it with the server time in
	 * milliseconds on the first shown frame.
	 */
	private static long popupStart = 0;
	
	// only one of these tables is visible, chosen by the popup type
	private static Table newTable = null;
	private static Table countdownTable = null;
	
	/**
	 * Assigned only when buttonType is "lab", and read only on that path in click; being static,
	 * it otherwise keeps the value from an earlier popup.
	 */
	private static LabItemName lName = null;
	
	GenericPopupItem gpItem = null;
	
	private enum LabItemName{
		ROMANCE_ROOM,
		NURSERY,
		GAME_ROOM,
		BABYNATOR,
		CRYSTAL_GENERATOR,
		GOLD_CRYSTAL_GENERATOR,
		SLOT_ROOM,
		NONE
	}
	
	/**
	 * Private, so instances come only from getInstance, which must create
	 * FixedGameAsset.GENERICPOPUP first because the super call takes it; setListener routes this
	 * popup's button presses to click.
	 */
	private GenericPopup(GenericPopupItem gpItem) {
		super(FixedGameAsset.NEW_SKIN, "layouts/popups/genericPopup", FixedGameAsset.GENERICPOPUP);
		setListener(this);
		this.gpItem = gpItem;
	}

	private boolean updateTable() {
		
		boolean status = false;
		
		String imagePath = Game.storagePath + "generic/" + gpItem.fileName + ".png";
		// Returns before any widget is changed, before show and before the preference is written,
		// so a missing image leaves no trace and the caller gets false.
		if(!GameAssetManager.assetManager.resolve(imagePath)){
			return false;
		}
		
		UiHelper.setNonTwoImageToCell(getCell(IMAGE), imagePath, IMAGE_WIDTH, IMAGE_HEIGHT);
		UiHelper.setNonTwoImageToCell(getCell(TITLE_BG), TITLE_IMAGE, TITLE_IMAGE_WIDTH, TITLE_IMAGE_HEIGHT);
		((Button) getCell(GOTO).getWidget()).setStyle(FixedGameAsset.MONSTERLOG_SKIN.getStyle(MOREDEALS,	Button.ButtonStyle.class));
		((Button) getCell(CLOSE).getWidget()).setStyle(FixedGameAsset.MONSTERLOG_SKIN.getStyle(LATER,	Button.ButtonStyle.class));
	
		// set up title dynamically
		replaceLabelTextResizing(TITLE, gpItem.title, "bold_32", FixedGameAsset.NEW_SKIN);
		replaceLabelTextResizing(GOTO_TEXT, gpItem.buttonTitle, "bold_32", FixedGameAsset.NEW_SKIN);
		

		// Maps the action string to a lab room; for example "nursery" gives NURSERY, and an
		// unrecognised string gives NONE, which makes panToLab report no match so click falls back
		// to the market.
		if ("lab".equals(gpItem.buttonType)){
			if ("romanceroom".equals(gpItem.buttonAction)){
				lName = LabItemName.ROMANCE_ROOM;
			} else if ("nursery".equals(gpItem.buttonAction)){
				lName = LabItemName.NURSERY;
			} else if ("gameroom".equals(gpItem.buttonAction)){
				lName = LabItemName.GAME_ROOM;
			} else if ("crystalgenerator".equals(gpItem.buttonAction)){
				lName = LabItemName.CRYSTAL_GENERATOR;
			} else if ("goldcrystalgenerator".equals(gpItem.buttonAction)){
				lName = LabItemName.GOLD_CRYSTAL_GENERATOR;
			} else if ("babynator".equals(gpItem.buttonAction)){
				lName = LabItemName.BABYNATOR;
			} else {
				lName = LabItemName.NONE;
			}
		}
		
		// popuptype1, then display countdown table, else display new table  
		if(gpItem.popupType == 1){
			countdownTable = (Table) getCell("countdownTable").getWidget();
			countdownTable.visible = true;
			newTable = (Table) getCell("newTable").getWidget();
			newTable.visible = false;
			
			replaceLabelTextResizing("content", gpItem.text, "regular_24", FixedGameAsset.NEW_SKIN, gpItem.noOfLines);
		
			UiHelper.setNonTwoImageToCell(getCell(COUNTDOWN_BG), COUNTDOWN_IMAGE, COUNTDOWN_IMAGE_WIDTH, COUNTDOWN_IMAGE_HEIGHT);
			UiHelper.setNonTwoImageToCell(getCell(BG), BG_IMAGE, BG_WIDTH, BG_HEIGHT);
		}else{
			countdownTable = (Table) getCell("countdownTable").getWidget();
			countdownTable.visible = false;
			newTable = (Table) getCell("newTable").getWidget();
			newTable.visible = true;
			replaceLabelTextResizing("contentnew", gpItem.text, "regular_24", FixedGameAsset.NEW_SKIN, gpItem.noOfLines);
			UiHelper.setNonTwoImageToCell(getCell(BG_NEW), BG_NEW_IMAGE, BG_NEW_WIDTH, BG_NEW_HEIGHT);
		}
		closeButton = (Table) getCell(CLOSE).getWidget();
		closeLabel = (Label)getCell(CLOSE_TEXT).getWidget();
		// Resetting to zero restarts the three-second close-button delay for this popup.
		popupStart = 0;
		show();
		
		status = true;
		
		GamePreference pref = GamePreference.getPreferences();
		
		// Written only after show succeeds; for example item id 7 stores "1" under the key
		// "genericpopupsshown7".
		pref.putString("genericpopupsshown" + gpItem.id, "1");
		
		return status;
	}
	
	@Override
	public void click(String buttonName) {
		if (buttonName != null) {
			if (buttonName.equals(CLOSE)) {
				GameSound.getSound("TAP").playSound();
				hide();
			} else if (buttonName.equals(GOTO)) {
				
				if ("lab".equals(gpItem.buttonType)){
					// panToLab returns true when GameStage.roomsGroup is null, so in that case
					// there is no market fallback and the popup simply closes.
					boolean status = panToLab(lName);
					if (!status){
						scrollToMarketItem(gpItem.buttonAction);
					}
				}else if ("market".equals(gpItem.buttonType)){
					scrollToMarketItem(gpItem.buttonAction);
				}else if ("shop".equals(gpItem.buttonType)){
					// Opens the market on its resources tab and, when buttonAction is non-empty,
					// passes it to updateResourceTabContent.
					UiStage.marketTable.show();
					UiStage.marketTable.changeTab("resources");
					if (gpItem.buttonAction != null && !gpItem.buttonAction.equals("")){
						UiStage.marketTable.updateResourceTabContent(gpItem.buttonAction);
					}
				}
				// Runs after every goto press, including a buttonType that matches none of the
				// branches.
				hide();
			}            
		}
	}

	/**
	 * Opens the market tagged with this popup as source, looks up the asset whose id is
	 * buttonAction, then picks a target: an unlocked asset is scrolled to directly; otherwise the
	 * tab comes from the item's category, or failing that from the asset's own category id.
	 */
	private void scrollToMarketItem(String buttonAction) {
		MarketItem mItem = null;
		
		UiStage.marketTable.setSource(SOURCE);
		UiStage.uiStage.showMarket();
		
		Asset asset = DbObjectCache.getInstance(Asset.class, buttonAction);
		mItem = new MarketItem(asset);

		if (mItem == null){
			return;
		}else{
			if(mItem.asset != null && !mItem.asset.isLocked()){
				UiStage.marketTable.scrollMarketTab(mItem.asset); 
			}else if (mItem.category != null){
				UiStage.marketTable.changeTab(mItem.category);
			}else if(mItem.asset != null && mItem.asset.assetCategory != null){
				UiStage.marketTable.changeTab(mItem.asset.assetCategory.id);
			}
		}
	}
	
	// returns false only when the rooms exist but none matches the given lab item
	public static boolean panToLab(LabItemName lName){
		
		boolean status = true;
		
		// Checks groups in order and, inside each, takes the first actor of the wanted room class;
		// both crystal generator names match any CrystalGenerator, and NONE never matches.
		if(GameStage.roomsGroup != null) {
			for(Group group : GameStage.roomsGroup.getGroups()){
				Actor lActor = null;
				for(Actor actor : group.getActors()){
					switch (lName) {
					case ROMANCE_ROOM: 
						if (actor instanceof RomanceRoom){
							lActor = actor;	
						}
						break;
					case NURSERY: 
						if (actor instanceof Nursery){
							lActor = actor;	
						}
						break;
					case BABYNATOR: 
						if (actor instanceof Babynator){
							lActor = actor;	
						}
						break;
					case CRYSTAL_GENERATOR:
						if (actor instanceof CrystalGenerator){
							lActor = actor;	
						}
						break;
					case GOLD_CRYSTAL_GENERATOR:
						if (actor instanceof CrystalGenerator){
							lActor = actor;	
						}
						break;
					case GAME_ROOM:
						if (actor instanceof GameRoom){
							lActor = actor;	
						}
						break;
					case SLOT_ROOM:
						if (actor instanceof SlotRoom){
							lActor = actor;	
						}
						break;
					case NONE:
						lActor = null;
						break;
					default:
						break;
					}
					if(lActor != null) {
						// Stops scanning this group's actors once a match is found, so the first
						// matching actor is the one panned to.
						break;
					}
				}
				if(lActor != null) {
					Room room = (Room)lActor;
					room.panToRoom();
					return status;
				}
			}
			status = false;
		}
		
		return status;
	}

	
	/**
	 * Does nothing when the market table does not exist yet or no lab asset is found for the
	 * current romance room count; otherwise opens the market scrolled to that asset.
	 */
	public static void scrollToRomanceRoomMarketItem() {
		
		if (UiStage.marketTable != null){
			Asset asset = LabItem.getLabAsset("romanceroom", LabItem.romanceroomcount);
			if (asset != null){
				UiStage.marketTable.show();
				UiStage.marketTable.scrollMarketTab(asset);
			}
		}
	}

	@Override
	public void draw(SpriteBatch batch, float parentAlpha) {
		// All work, including the countdown and expiry, happens only while the popup is shown.
		if (isShown) {
			// Both are hidden again on every frame and re-shown below only once the delay has
			// passed.
			if(closeButton != null) {
				closeButton.visible = false;
			}
			if(closeLabel != null) {
				closeLabel.visible = false;
			}
			if(popupStart == 0){
				popupStart = GameStage.getServerTimeInMillis();
			}

			// the close button only appears three seconds after the popup is first drawn
			if(GameStage.getServerTimeInMillis() > popupStart + 3000) {
				if(closeButton != null) {
					closeButton.visible = true;
				}
				if(closeLabel != null) {
					closeLabel.visible = true;
				}
			}

			long currentTime = GameStage.getServerTime();
			// endDate is parsed to milliseconds and divided by 1000 to compare in seconds with
			// getServerTime.
			long endTime = Date.parse(gpItem.endDate)/1000;
			long timeLeft = endTime - currentTime ;

			// On expiry the popup hides, the static widget references are cleared, and super.draw
			// is skipped so nothing is drawn this frame.
			if (timeLeft <= 0){
				hide();
				if(countdownTable != null) {
					countdownTable = null;
				}
				if(newTable != null) {
					newTable = null;
				}
				if(closeButton != null) {
					closeButton = null;
				}
				if(closeLabel != null) {
					closeLabel = null;
				}
			}else{
				// The first field is read as a total hour count and split into days; for example
				// 50 hours gives 2 days and 2 hours, while minutes and seconds are shown as
				// returned.
				String str = UiHelper.convertSecondsToString(timeLeft);
				String[] strArray = str.split(":");  
				int hours =Integer.parseInt(strArray[0]);
				int days = hours/24;
				hours = hours%24;
				
				replaceLabel(DAY_LABEL, days);
				replaceLabel(HOURS_LABEL, hours);
				replaceLabel(MINUTES_LABEL, strArray[1]);
				replaceLabel(SECONDS_LABEL, strArray[2]);

				// The popup body is drawn only while time remains.
				super.draw(batch, parentAlpha);
			}
		}
	}

	@Override
	protected void setDimensions() {
		// Fixes the popup at 480 by 800 with no padding, matching the background texture built in
		// getInstance.
		pad(0);
		width = POPUP_WIDTH;
		height = POPUP_HEIGHT;
		resetCoordinates();
	}

	@Override
	protected float getMarginX() {
		return 0;
	}
	
	public static boolean getInstance(UiStage uiStage, GenericPopupItem item) {
		// The shared background texture is created once on first use and reused by every later
		// popup.
		if (FixedGameAsset.GENERICPOPUP == null) {
			FixedGameAsset.GENERICPOPUP = new GameAssetManager.TextureAsset(UiHelper.getBackgroundForFullScreenPopups(), 0, 0, POPUP_WIDTH, POPUP_HEIGHT, AssetType.GAMEASSET); 
		}
		GenericPopup genericPopup = new GenericPopup(item);
		// Returns true only when the popup was actually shown.
		return genericPopup.updateTable();
	}
}
