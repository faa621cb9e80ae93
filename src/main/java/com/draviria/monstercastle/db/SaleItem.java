/*
 * Loads sale rows from the "sale_items" table into a shared static cache and answers whether an
 * asset, theme, resource or collection is on sale at the current server time. It also computes
 * discounted quantities, switches the named sale widgets on market rows, and picks items for the
 * sale start and expiry popups. The cache is saleItemMap, allSaleItems and currencySaleActive.
 * Most public lookups build it on first use, and dispose resets it. Popup choices are remembered
 * through per-item flags in GamePreference.
 */
package com.draviria.monstercastle.db;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.tablelayout.Table;
import com.esotericsoftware.tablelayout.Cell;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;
import com.draviria.events.EventManager;
import com.draviria.general.GamePreference;
import com.draviria.monstercastle.Game;
import com.draviria.monstercastle.assets.FixedGameAsset;
import com.draviria.monstercastle.assets.GameAssetManager;
import com.draviria.monstercastle.db.market.LabItem;
import com.draviria.monstercastle.db.market.MarketItem;
import com.draviria.monstercastle.db.market.ResourceItem;
import com.draviria.monstercastle.db.user.ResourceType;
import com.draviria.monstercastle.db.user.UserResource;
import com.draviria.monstercastle.stage.GameStage;
import com.draviria.monstercastle.themes.Theme;
import com.draviria.monstercastle.ui.GenericTable;
import com.draviria.monstercastle.ui.MarketTable;
import com.draviria.monstercastle.ui.SalePopup;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

@DatabaseTable(tableName = "sale_items")
public class SaleItem extends BaseDaoEnabled<SaleItem, String> {

	
	/**
	 * One day in seconds, the same unit as getStartTime and getEndTime, which divide the parsed
	 * milliseconds by 1000.
	 */
	private static final long DAY_LENGTH = 86400;
	/**
	 * Cell names looked up with getCell on market rows; a row without a given cell is skipped by
	 * the null checks.
	 */
	private static String LIMITED_EDITION_BANNER = "limitededitionicon";
	public static String CHECK_MARK = "checkmark";
	public static String QUANTITY = "quantity";
	public static String CHECKED_QUANTITY = "checkedquantity";
	private static String SALE_QUANTITY = "salequantity";
	/**
	 * Primary key: an asset id with its digits removed (see getItem), a lowercase resource type
	 * name, or a collection name.
	 */
	@DatabaseField(columnName = "sale_item", id=true)
	public String saleItem;
	/**
	 * Only the value 1 marks an asset sale; any other value is treated as a currency sale in
	 * initializeSaleItems.
	 */
	@DatabaseField(columnName = "is_asset")
	public int isAsset;
	@DatabaseField(columnName = "popup_title")
	public String popupTitle = null;
	/**
	 * Kept as text and parsed lazily into startTimeInt by getStartTime.
	 */
	@DatabaseField(columnName = "start_time")
	private String startTime = null;
	@DatabaseField(columnName = "end_time")
	private String endTime = null;
	/**
	 * A positive value shows a discount. A negative value raises the quantity, e.g. -20 on 10
	 * gives 12 in saleValueOfItem.
	 */
	@DatabaseField(columnName = "sale_percentage")
	public int salePercentage;
	@DatabaseField(columnName = "priority")
	private int priority;
	@DatabaseField(columnName = "image_name")
	public String imageName;
	@DatabaseField(columnName = "first_day_text")
	private String firstDayText = null;
	@DatabaseField(columnName = "last_day_text")
	private String lastDayText = null;
	
	/**
	 * Null means the cache is not loaded yet; lookups use it to decide whether to call
	 * initializeSaleItems.
	 */
	public static Map<String, SaleItem> saleItemMap = null;
	private static List<SaleItem> allSaleItems = null;
	private static String LAST_SHOWN_ITEM = "last_shown_sale_item";
	/**
	 * Preference key prefix followed by the item's saleItem, e.g. "sale_shown_" + name, read by
	 * the start popup selection.
	 */
	private static String SALE_SHOWN = "sale_shown_";
	/**
	 * Preference key prefixes followed by a lowercase resource type name, used by the currency
	 * sale popups.
	 */
	public static String CURRENCY_END_SHOWN = "currency_end_";
	public static String CURRENCY_START_SHOWN = "currency_start_";
	
	/**
	 * Parsed times in seconds; they stay null until the first getter call, then stay fixed.
	 */
	private Long startTimeInt = null; 
	private Long endTimeInt = null;
	
	/**
	 * Set only for non-asset rows that were inside their sale window when the cache was loaded.
	 */
	public ResourceType currencySaleType = null;
	/**
	 * Set true during loading when any currency sale is running, and reset only by dispose, so it
	 * reflects load time rather than now.
	 */
	public static boolean currencySaleActive = false;
	
	public static boolean isCurrencySaleActive(){
		if (saleItemMap == null){
			initializeSaleItems();
		}
		return currencySaleActive;
	}
	
	/**
	 * Filters the loaded rows by the same start-inclusive window as isSaleItem(String). Rows named
	 * gold, silver, crystal or lp never pass, because they are kept out of the map.
	 */
	public static List<SaleItem> getAllValidSaleItems(){
		if (saleItemMap == null){
			initializeSaleItems();
		}
		List<SaleItem> items = new ArrayList<SaleItem>();
		for(SaleItem item: allSaleItems){
			if(isSaleItem(item.saleItem)){
				items.add(item);
			}
		}
		return items;
	}
	
	/**
	 * The map is reused rather than cleared, so a reload overwrites entries with the same key. The
	 * list is replaced by a fresh query.
	 */
	public static void initializeSaleItems(){
		
		if (saleItemMap == null){
			saleItemMap = new HashMap<String, SaleItem>();
		}
		
		allSaleItems = AssetHelper.getAllSaleItems();
		
		for(SaleItem item: allSaleItems){
			
			// These four rows stay in allSaleItems but never enter the map, so key lookups cannot
			// find them.
			if (item.saleItem.equals("gold") || item.saleItem.equals("silver") || item.saleItem.equals("crystal") || item.saleItem.equals("lp")) {
				continue;
			}
			
			if (!(item.isAsset == 1)){
				long time = GameStage.getServerTime();
				
				// Strict bounds here, unlike isSaleItem, which counts the start second as inside
				// the sale.
				if (time > item.getStartTime() && time < item.getEndTime()){
					currencySaleActive = true;
					item.currencySaleType = ResourceType.toResourceType(item.saleItem);
				}
			}
			
			// A repeated key replaces the earlier row, so the last one loaded wins.
			saleItemMap.put(item.saleItem, item);
		}
		
	}
	
	public static boolean isSaleItem(Asset asset){
		if(asset == null){
			return false;
		}
		return isSaleItem(asset.id);
	}
	
	
	public static boolean isSaleItem(Theme theme){
		if(theme == null){
			return false;
		}
		return isSaleItem(theme.themeid);
	}
	
	/**
	 * On sale means start <= now < end. An unparseable end time becomes 0, so that item is never
	 * on sale. A missing start becomes 0, so only the end matters.
	 */
	public static boolean isSaleItem(String assetName){
		if (saleItemMap == null){
			initializeSaleItems();
		}
		
		if(saleItemMap.size() > 0) {
			SaleItem item = getItem(assetName);
			if (item != null && GameStage.getServerTime() >= item.getStartTime() && GameStage.getServerTime() < item.getEndTime()){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Returns server time minus end time, e.g. end 1000 and now 400 give -600. Returns 0 for a
	 * null id or when there is no entry.
	 */
	public static long getRemainingTime(String assetId) {
		if (assetId != null) {
			SaleItem item = getItem(assetId);
			if (item != null) {
				return GameStage.getServerTime() - item.getEndTime();
			}
		}
		return 0;
	}
	
	/**
	 * Date.parse gives milliseconds since the epoch, and dividing by 1000 gives seconds. A null or
	 * unparseable value is cached as 0, so it is never parsed again.
	 */
	public long getStartTime(){
		if (startTimeInt != null){
			return startTimeInt;
		}
		if (startTime != null){
			try{
			startTimeInt = Date.parse(startTime) / 1000;
			return startTimeInt;
			}catch(Exception e){}
		}
		startTimeInt = 0L;
		return startTimeInt;
	}
	
	/**
	 * Same caching and zero fallback as getStartTime, applied to end_time.
	 */
	public long getEndTime(){
		if (endTimeInt != null){
			return endTimeInt;
		}
		if (endTime != null) {
			try {
				endTimeInt = Date.parse(endTime) / 1000;
				return endTimeInt;
			} catch (Exception e) {
			}
		}
		endTimeInt = 0L;
		return endTimeInt;
	}
	
	/**
	 * Nulling both fields makes the next accessor reload from the database.
	 */
	public static void dispose() {
		if(saleItemMap != null){
			saleItemMap.clear();
		}
		if (allSaleItems != null){
			allSaleItems.clear();
		}
		saleItemMap = null;
		allSaleItems = null;
		currencySaleActive = false;
	}
	
	/**
	 * Rounds up after taking the percentage off, e.g. 30% of 25 gives a discount of 7.5, so 17.5
	 * becomes 18.
	 */
	public int saleValueOfItem(int quantity){
		double discount = (double) ((salePercentage * quantity) / 100.0);
		return (int) Math.ceil(quantity - discount);
	}
	
	/**
	 * Returns 0 and leaves the table untouched when the asset is not on sale or mItem is null.
	 */
	public static int handleSaleItems(GenericTable assetTable,  Asset asset, MarketItem mItem){
		int salePrice = 0;
		if(isSaleItem(asset) && mItem != null){
			salePrice = handleSaleItems(assetTable,  asset.id, mItem);
		}
		return salePrice;
	}

	public static int handleSaleItems(GenericTable assetTable, Theme theme, MarketItem mItem) {
		int salePrice = 0;
		if(isSaleItem(theme.themeid) && mItem != null){
			salePrice = handleSaleItems(assetTable, theme.themeid, mItem);
		}
		return salePrice;
	}
	
	/**
	 * When the item is on sale, it sets the sale icon and red check. A positive percentage shows
	 * the original and discounted labels and hides the normal one. A negative percentage shows the
	 * raised quantity in the normal label. A zero percentage changes only the icons and returns
	 * the unchanged quantity. When not on sale, it restores the normal view and returns 0.
	 */
	public static int handleSaleItems(GenericTable assetTable, String assetId, MarketItem mItem){
		try{
		Cell limitededIcon = assetTable.getCell(LIMITED_EDITION_BANNER);
		Cell normalQuantity = assetTable.getCell(QUANTITY);
		Cell checkedQuantity = assetTable.getCell(CHECKED_QUANTITY);
		Cell saleQuantity = assetTable.getCell(SALE_QUANTITY);
		Cell checkMark = assetTable.getCell(CHECK_MARK);
		
		int quantity = 0;
		
		if (isSaleItem(assetId)){
			if (limitededIcon != null){
				Image shopIcon = new Image(FixedGameAsset.MONSTERLOG_SKIN.getResource("iconsaleshop", NinePatch.class));
				limitededIcon.setWidget(shopIcon);
			}
			if (checkMark != null){
				Image redTickMark = new Image(FixedGameAsset.MONSTERLOG_SKIN.getResource("saleredcheckmark", NinePatch.class));
				checkMark.setWidget(redTickMark);
			}
			SaleItem item = getItem(assetId);
			
			// getItem cannot return null here, because isSaleItem just found the entry through the
			// same digit-stripping lookup.
			quantity = item.saleValueOfItem(mItem.quantity);
			
			if (item.salePercentage > 0){
				GenericTable.replaceLabelAlignCenter(assetTable, CHECKED_QUANTITY, mItem.quantity);
				((Actor) checkedQuantity.getWidget()).visible = true;
				GenericTable.replaceLabelAlignCenter(assetTable, SALE_QUANTITY, quantity);
				((Actor) saleQuantity.getWidget()).visible = true;
				unsetCell(normalQuantity);
			}
			else if(item.salePercentage < 0){
				GenericTable.replaceLabel(assetTable, QUANTITY, quantity);
				unsetCell(checkedQuantity);
				unsetCell(saleQuantity);
				unsetCell(checkMark);
				setCell(normalQuantity);
			}
		}
		else{
			unsetCell(checkedQuantity);
			unsetCell(saleQuantity);
			unsetCell(checkMark);
			setCell(normalQuantity);
		}
		
		return quantity;
		
	
		}catch(Exception ex){
			
			// Logs with the player's current level taken from UserResource.
			EventManager.logExceptionEvent(ex, true, UserResource.getInt(ResourceType.LEVEL).intValue());
		}
		return 0;
	}
	
	/**
	 * Builds new widgets into costStack instead of toggling existing cells, so each call adds
	 * actors. With a zero percentage only the sale label is added, and the stack gets no quantity
	 * at all.
	 */
	public static int handleSaleItems(Table assetTable, Stack costStack, Asset asset, MarketItem mItem){
		int quantity = 0;
		try{
		String assetId = asset.id;
		Table quantityTable = new Table(FixedGameAsset.NEW_SKIN);
		quantityTable.align(1).padRight(20);
		quantityTable.add(new Label("" + mItem.quantity, new Label.LabelStyle(FixedGameAsset.NEW_SKIN.getFont("regular_14"), Color.WHITE), "quantity"));
		System.out.println("1");
		
		if (isSaleItem(assetId) && isSaleItem(asset) && mItem != null) {
			MarketTable.addSaleLabelToMarketItem(assetTable);
			SaleItem item = getItem(assetId);
			quantity = item.saleValueOfItem(mItem.quantity);
			if (item.salePercentage > 0) {
				MarketTable.addCheckedQuantityToMarketItem(costStack, mItem);
				MarketTable.addCheckmarkToMarketItem(costStack);
				MarketTable.addSaleQuantityToMarketItem(costStack, quantity);
			} else if (item.salePercentage < 0) {
				costStack.addActor(quantityTable);
			}
		}
		else{
			costStack.addActor(quantityTable);
		}	
		}catch(Exception ex){
			EventManager.logExceptionEvent(ex, true, UserResource.getInt(ResourceType.LEVEL).intValue());
			quantity = 0;
		}
		
		return quantity;
		
	}

	/**
	 * Restores the non-sale look on any table with these named cells; missing cells are ignored by
	 * unsetCell and setCell.
	 */
	public static void unsetCells(Table table) {
		Cell normalQuantity = table.getCell(QUANTITY);
		Cell checkedQuantity = table.getCell(CHECKED_QUANTITY);
		Cell saleQuantity = table.getCell(SALE_QUANTITY);
		Cell checkMark = table.getCell(CHECK_MARK);
		unsetCell(checkedQuantity);
		unsetCell(saleQuantity);
		unsetCell(checkMark);
		setCell(normalQuantity);
		
	}
	
	
	/**
	 * Decorates a resource purchase row and returns 0 on every path.
	 */
	public static int handleSaleItems(GenericTable assetTable, ResourceItem rItem) {

		Cell limitededIcon = assetTable.getCell(LIMITED_EDITION_BANNER);
		Cell mark = assetTable.getCell(CHECK_MARK);

		ResourceType type = rItem.type;
		// For combo plans, the first ResourceType in declaration order with a running sale
		// replaces the item's own type.
		if (rItem.noPlanItems > 1) {

			for (ResourceType rType : ResourceType.values()) {
				if (getResourceSaleItem(rType) != null) {
					type = rType;
					break;
				}
			}
		}

		// The bonus-quantity and lower-price badges depend only on the item's own numbers, not on
		// whether a sale row is active.
		if (rItem.saleOfferedQuantity > rItem.quantity) {
			Cell checkMark = assetTable.getCell(CHECK_MARK);
			Image badge = new Image(FixedGameAsset.MONSTERLOG_SKIN.getResource("iconsaleresourceamount", NinePatch.class));
			checkMark.setWidget(badge);

			assetTable.replaceLabel("singleSaleDescription", rItem.singleSaleDescription);
			assetTable.replaceLabel("amount", "$" + rItem.amount);
		} else if (rItem.discountedAmount < rItem.amount) {
			Cell checkMark = assetTable.getCell("salecheck");
			Image badge = new Image(FixedGameAsset.MONSTERLOG_SKIN.getResource("saleredcheckmark", NinePatch.class));
			checkMark.setWidget(badge);

			assetTable.replaceLabel("origAmount", "$" + rItem.amount);
			assetTable.replaceLabel("discAmount", "$" + rItem.discountedAmount);
			((Actor) assetTable.getCell("amount").getWidget()).visible = false;
		}
		// The shop icon and sale descriptions need a running sale for the chosen type and a
		// non-Tapjoy offer.
		if (getResourceSaleItem(type) != null && !rItem.isTapjoyOffer) {

			if (limitededIcon != null) {
				Image shopIcon = new Image(FixedGameAsset.MONSTERLOG_SKIN.getResource("iconsaleshop", NinePatch.class));
				limitededIcon.setWidget(shopIcon);
			}
			if (rItem.noPlanItems < 2) {

				assetTable.replaceLabel("singleSaleDescription", rItem.singleSaleDescription);
				if (mark != null) {
					Image badge = new Image(FixedGameAsset.MONSTERLOG_SKIN.getResource("iconsaleresourceamount", NinePatch.class));
					mark.setWidget(badge);
				}
			} else {
				assetTable.replaceLabel("comboSaleDescription", rItem.comboSaleDescription);
			}
		}
		return 0;
	}
	
	
	
	/**
	 * Only the visibility flag changes, so the cell stays in the table; null cells and empty cells
	 * are ignored.
	 */
	private static void unsetCell(Cell cell){
		if (cell != null && cell.getWidget() != null){
			((Actor) cell.getWidget()).visible = false;
		}
	}
	
	private static void setCell(Cell cell){
		if (cell != null && cell.getWidget() != null){
			((Actor) cell.getWidget()).visible = true;
		}
	}
	
	/**
	 * Returns the first loaded row with less than a day left, e.g. 3600 s remaining qualifies and
	 * exactly 86400 does not. Its asset must be unlocked, have an image on disk, survive the lab
	 * remapping, and have a category item of type GOLD. No shown flag is checked.
	 */
	public static SaleItem getItemForExpiryPopup(){
		if (saleItemMap == null || allSaleItems == null){
			initializeSaleItems();
		}
		
		
		if(allSaleItems.size() > 0) {
			Iterator<SaleItem> iterator = allSaleItems.iterator();
			while(iterator.hasNext()){
			SaleItem item = iterator.next();
			
			long diff = item.getEndTime() - GameStage.getServerTime();
			if (diff > 0 && diff < DAY_LENGTH){
				Asset asset = AssetHelper.getAsset(item.saleItem);
				if (asset != null && !asset.isLocked() && item.isImageExisting()){
					asset = getUpdatedAsset(asset, item.saleItem);
					if(asset != null && MarketTable.getCategoryItem(asset).type.equals(ResourceType.GOLD)){
						return item;
					}
				}
			}
			}
		}
		
		return null;
	}
	
	/**
	 * Lab assets are swapped for the entry in the lab asset map, which may be null. A "gameroom"
	 * is dropped once gameroomcount reaches 2. Other categories pass through unchanged.
	 */
	private static Asset getUpdatedAsset(Asset asset, String assetName){
		if (asset.getAssetCategory().id.equals("labs")) {
			Map<String, Asset> labAssetMap = LabItem.getLabsAssets();
			if ("gameroom".equals(assetName) && LabItem.gameroomcount >= 2) {
				asset = null;
			} else {
				asset = labAssetMap.get(assetName);
			}
		}
		return asset;
	}
	
	public static SaleItem getItemForStartPopup(){
		if (saleItemMap == null || allSaleItems == null){
			initializeSaleItems();
		}
		boolean saleRunning = false;
		
		
		if(allSaleItems.size() > 0) {
			Iterator<SaleItem> iterator = allSaleItems.iterator();
			while(iterator.hasNext()){
			SaleItem item = iterator.next();
			
			boolean isShown = GamePreference.getPreferences().getBoolean(SALE_SHOWN + item.saleItem, false);
			
			long timeDiff = item.getEndTime() - GameStage.getServerTime();
			long startDiff = GameStage.getServerTime() - item.getStartTime();
			// E.g. start 1000, end 100000 and now 5000 give startDiff 4000 and timeDiff 95000 >
			// 86400, so the item is inside the window. At now 20000 only 80000 remains, so it
			// falls into the expiry window instead.
			boolean inStartWindow = startDiff >= 0 && timeDiff > DAY_LENGTH;
			// Counts every row in its window, even ones already shown or failing the asset checks,
			// so flags are cleared only when no sale is in this phase.
			saleRunning |= inStartWindow;
			if (!isShown && inStartWindow){
				Asset asset = AssetHelper.getAsset(item.saleItem);
				if (asset != null && !asset.isLocked() && item.isImageExisting()){
					asset = getUpdatedAsset(asset, item.saleItem);
					if(asset != null && MarketTable.getCategoryItem(asset).type.equals(ResourceType.GOLD)){
						return item;
					}
				}
			}
			}
		}
		// When no sale is inside its start popup window, every "shown" flag is cleared, so the same
		// items can trigger the start popup again during a later sale.
		if (!saleRunning){
			clearAllShownFlags();
		}
		return null;
	}
	
	public static SaleItem getItemForCurrencySalePopup(){
		if (saleItemMap == null || allSaleItems == null){
			initializeSaleItems();
		}
		
		if (currencySaleActive){
			ResourceType[] resourceTypes = ResourceType.values();
			for(ResourceType type: resourceTypes){
				// Locale.ENGLISH keeps the key independent of the device's default locale rules
				// for lowercasing.
				String typeStr = type.toString().toLowerCase(Locale.ENGLISH);
				SaleItem item = saleItemMap.get(typeStr);
				// Returns the first type in declaration order with more than a day left whose
				// start flag is unset.
				if(item != null && item.getEndTime() - GameStage.getServerTime() > DAY_LENGTH && !GamePreference.getPreferences().getBoolean(CURRENCY_START_SHOWN + typeStr, false)){
					return item;
				}
			}
		}
		return null;
	}
	
	public static SaleItem getItemForCurrencySaleExpiryPopup(){
		if (saleItemMap == null || allSaleItems == null){
			initializeSaleItems();
		}
		
		if (currencySaleActive){
			ResourceType[] resourceTypes = ResourceType.values();
			for(ResourceType type: resourceTypes){
				String typeStr = type.toString().toLowerCase(Locale.ENGLISH);
				SaleItem item = saleItemMap.get(typeStr);
				if(item != null){
					long diff = item.getEndTime() - GameStage.getServerTime();
					// Expiry phase: strictly between 0 and one day left, and the end flag for this
					// type is not yet set.
					if (diff > 0 && diff < DAY_LENGTH && !GamePreference.getPreferences().getBoolean(CURRENCY_END_SHOWN + typeStr, false)){
						return item;
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * Writes false for both flags of every resource type rather than removing the keys.
	 */
	public static void clearCurrencySaleFlags(){
		GamePreference pref = GamePreference.getPreferences();
		
		ResourceType[] resourceTypes = ResourceType.values();
		for(ResourceType type: resourceTypes){
			String typeStr = type.toString().toLowerCase(Locale.ENGLISH);
			pref.putBoolean(CURRENCY_END_SHOWN + typeStr, false);
			pref.putBoolean(CURRENCY_START_SHOWN + typeStr, false);
		}
		
		
	}
	
	/**
	 * Removes the key of every loaded row; allSaleItems must already be loaded, as it is when
	 * called from getItemForStartPopup.
	 */
	private static void clearAllShownFlags(){
		if(allSaleItems.size() > 0) {
			GamePreference pref = GamePreference.getPreferences();
			Iterator<SaleItem> iterator = allSaleItems.iterator();
			while(iterator.hasNext()){
			SaleItem item = iterator.next();
			pref.remove(SALE_SHOWN + item.saleItem);
			}
		}
	}
	

	
	public String getStartText(){
		return firstDayText;
	}
	
	public String getExpiryText(){
		return lastDayText;
	}
	
	/**
	 * Returns the first row in load order, with no check that its sale is running.
	 */
	public static SaleItem getFirstSaleItem(){
		if (saleItemMap == null || allSaleItems == null){
			initializeSaleItems();
		}
		return allSaleItems.get(0);
	}

	/**
	 * Sets the flag that getItemForStartPopup checks, so the item is skipped until
	 * clearAllShownFlags runs.
	 */
	public static void setItemShown(SaleItem item) {
		GamePreference pref = GamePreference.getPreferences();
		pref.putBoolean(SALE_SHOWN + item.saleItem, true);
	}
	
	/**
	 * Asks the notification manager for a SALE_ITEM_AVAILABLE reminder about this item; sEvent is
	 * not read.
	 */
	public void scheduleNotifications(SalePopup.SaleEvent sEvent) {
		Game.getNotificationManager().scheduleSaleItemNotification(this, ReminderNotification.Type.SALE_ITEM_AVAILABLE);
	}
	
	// Sale entries are keyed by the asset name without its digits
	public static SaleItem getItem(String assetName){
		// Every digit is removed wherever it appears, e.g. "tower12" and "tower1" both become
		// "tower".
		assetName = assetName.replaceAll("[0-9]", "");
		SaleItem item = saleItemMap.get(assetName);
		return item;
	}
	
	/**
	 * Looks the asset up by the full saleItem and builds storagePath/category/imageName. It
	 * collapses doubled slashes before asking the asset manager to resolve the path.
	 */
	public boolean isImageExisting(){
		Asset asset = AssetHelper.getAsset(saleItem);
		String path = Game.storagePath + "/" + asset.assetCategory.id + "/" + imageName;
		return GameAssetManager.assetManager.resolve(path.replaceAll("//", "/"));
		
	}
	
	/**
	 * Needs currencySaleType, which is set only for currency rows running at load time.
	 */
	public String getCurrencySaleImagePath(){
		return (Game.storagePath + "/collections/sale" + currencySaleType.toString().toLowerCase() + ".png").replaceAll("//", "/");
	}
	
	/**
	 * Keys are lowercase English type names. It uses strict window bounds, the same as
	 * initializeSaleItems.
	 */
	public static SaleItem getResourceSaleItem(ResourceType resourceType) {

		if (resourceType == null)
			return null;
		if (saleItemMap == null) {
			initializeSaleItems();
		}

		String rType = resourceType.toString().toLowerCase(Locale.ENGLISH);
		SaleItem item = saleItemMap.get(rType);
		long time = GameStage.getServerTime();
		if (item != null && time > item.getStartTime() && time < item.getEndTime()) {
			return item;
		}
		return null;
	}
	
	/**
	 * Unlike isSaleItem, the name is used as given, with no digit stripping, and the start second
	 * counts as inside the sale.
	 */
	public static SaleItem getResourceCollectionItem(String collectionName) {
		
		if (collectionName == null){
			return null;
		}
		
		if (saleItemMap == null) {
			initializeSaleItems();
		}

		if(saleItemMap.size() > 0) {
			SaleItem item = saleItemMap.get(collectionName);
			if (item != null && GameStage.getServerTime() >= item.getStartTime() && GameStage.getServerTime() < item.getEndTime()) {
				return item;
			}
		}
		return null;
	}
	
	
	
	
}
