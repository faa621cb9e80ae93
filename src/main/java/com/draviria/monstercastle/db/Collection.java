/*
 * Represents a timed item collection loaded through AssetHelper, and decides which collection's
 * start or expiry popup to show. All collections are cached in static fields, and a name-keyed map
 * is built from that list on first lookup. Each instance converts its start, purchase-start and
 * end date strings to epoch seconds on first use and caches them; game server time is compared
 * against those values. Whether a popup was already shown is stored in GamePreference under a
 * per-collection, per-event key holding a millisecond timestamp.
 */
package com.draviria.monstercastle.db;

import com.badlogic.gdx.Gdx;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;
import com.draviria.general.GamePreference;
import com.draviria.monstercastle.Game;
import com.draviria.monstercastle.assets.GameAssetManager;
import com.draviria.monstercastle.db.market.MonsterItem;
import com.draviria.monstercastle.stage.GameStage;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

@DatabaseTable(tableName="collections")
public class Collection extends BaseDaoEnabled<Collection, String>{
	public static enum DAY_EVENT {START, END};
	private static HashMap<String, Collection> collectionMap;
	public static List<Collection> allCollections;
	/**
	 * Compared with server-time differences, which are in seconds like the parsed start and end
	 * times.
	 */
	public static int DAY_LENGTH = 24*60*60;  // In seconds
	
	/**
	 * Rebuilds only when the map or the list is null; the map is keyed by collectionName, so
	 * duplicate names keep the last entry.
	 */
	public static void initializeCollections(){
		if((collectionMap == null) || (allCollections == null)){
			if(collectionMap == null){
				collectionMap = new HashMap<String, Collection>();
			}
			if(allCollections == null){
				allCollections = AssetHelper.getAllCollections();
			}
			
			for(Collection collection: allCollections){
				collectionMap.put(collection.collectionName, collection);
			}
			
		}
	}
	
	/**
	 * Returns null for an unknown id.
	 */
	public static Collection getCollection(String collectionId){
		initializeCollections();
		return collectionMap.get(collectionId);		
	}
	
	
	@DatabaseField(id=true, columnName="collection_name")
	public String collectionName;
	
	@DatabaseField(columnName="items")
	public String items = null;
	
	@DatabaseField(columnName="start_time")
	private String startTime = null;
	
	@DatabaseField(columnName="purchase_start_time")
	public String purchaseStartTime;
	
	@DatabaseField(columnName="end_time")
	private String endTime = null;
	
	@DatabaseField(columnName="name")
	public String name;
	
	@DatabaseField(columnName="image_name")
	public String imageName;
	
	@DatabaseField(columnName="first_day_text")
	public String firstDayText = null;
	
	@DatabaseField(columnName="popup_title")
	public String popupTitle = null;
	
	@DatabaseField(columnName="last_day_text")
	public String lastDayText = null;
	
	
	@DatabaseField(columnName="breedingOverText")
	public String breedingOverText;
	
	/**
	 * Lazily filled by getAllAssets and kept for the life of the instance.
	 */
	public List<Asset> allItems = null;
	
	/**
	 * Cached epoch-second forms of the date strings; 0 marks a missing or unparseable value.
	 */
	private Long startTimeInt = null;
	private Long endTimeInt = null;
	private Long purchaseStartTimeInt = null;
	
	
	/**
	 * Splits the comma-separated items string, trims each name and keeps only names AssetHelper
	 * resolves. A null items string yields an empty list, and that list is cached, so later
	 * changes to items are not picked up.
	 */
	public List<Asset> getAllAssets(){
		if(this.allItems != null){
			return this.allItems;
		}
		String[] itemNames = null;
		if(this.allItems == null){
			this.allItems = new ArrayList<Asset>();
			if(items != null){
				itemNames = items.split(",");			
			}
			
		}
		if(itemNames!= null){		
			for (String itemName : itemNames) {
				Asset asset = AssetHelper.getAsset(itemName.trim());
				if(asset != null){
					this.allItems.add(asset);
				}
			}
		}
		return allItems;
	}
	
	/**
	 * Both bounds are strict, so a collection whose times fell back to 0 is never valid: with end
	 * 0, currentTime < 0 fails.
	 */
	public static List<Collection> getAllValidCollections(){		
		long currentTime = GameStage.getServerTime();
		initializeCollections();
		List<Collection> collections = new ArrayList<Collection>();
		for(Collection collection: allCollections){			
			if(currentTime > collection.getStartTime() && currentTime< collection.getEndTime()){
				collections.add(collection);
			}
		}		
		return collections;
	}
	
	
	public long getStartTime(){
		if(startTimeInt != null){
			return this.startTimeInt;
		}
		if(startTime != null){
			try {
				// Date.parse gives milliseconds since the epoch; dividing by 1000 gives seconds to
				// match server time. Any exception falls through to 0.
				this.startTimeInt = Date.parse(startTime) / 1000;
				return this.startTimeInt;
			} catch (Exception e) {
			}
		}
		this.startTimeInt = (long) 0;
		return this.startTimeInt;
	}
	
	
	public long getEndTime(){
		if(endTimeInt != null){
			return this.endTimeInt;
		}
		if(endTime != null){
			try {
				this.endTimeInt = Date.parse(endTime) / 1000;
				return this.endTimeInt;
			} catch (Exception e) {
			}
		}
		this.endTimeInt = (long) 0;
		return this.endTimeInt ;
	}
	
	public String getImagePath(){
		// Collapses doubled slashes, e.g. a storagePath ending in "/" plus "/collections/".
		return (Game.storagePath + "/collections/" + this.imageName).replaceAll("//", "/");
	}
	
	public boolean isImageExisting(){
		return GameAssetManager.assetManager.resolve(getImagePath());
	}
	
	/**
	 * Returns the first collection, in list order, with between 0 exclusive and one day inclusive
	 * left, no END preference stored yet and its image on disk. With end 1,000,000 and server time
	 * 950,000 the difference is 50,000 ≤ 86,400, so it qualifies. Needs allCollections to be
	 * loaded, as getCollectionToShow does.
	 */
	public static Collection getExpiryCollectionToShow(){
		Collection collection = null;
		for (Iterator<Collection> iterator = Collection.allCollections.iterator(); iterator.hasNext();) {
			collection = iterator.next();
			long difference = collection.getEndTime() - GameStage.getServerTime();
			if (difference > 0) {
				if (difference <= Collection.DAY_LENGTH) {
					if (GamePreference
							.getPreferences()
							.getString(
									collection
											.getPrefKey(Collection.DAY_EVENT.END),
									"").equals("")) {
						if (collection.isImageExisting())
							return collection;
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * Picks the first collection that has started, has more than one day left, has a resolvable
	 * image and is not yet marked as shown for START.
	 */
	public static Collection getStartCollectionToShow(){
		for (Iterator<Collection> iterator = Collection.allCollections.iterator(); iterator.hasNext();) {
			Collection collection = iterator.next();
			long serverTime = GameStage.getServerTime();
			long difference = collection.getEndTime() - serverTime;
			if (serverTime >= collection.getStartTime() && difference > Collection.DAY_LENGTH
					&& !collection.isShown(Collection.DAY_EVENT.START)){
				if(collection.isImageExisting())
					return collection;
				
			}				
		}
		return null;
	}
	/**
	 * An empty or non-numeric stored value counts as not shown. For START while the purchase
	 * window is open, the popup counts as unshown again once a day has passed since it was stored.
	 * A stored value of 1,000,000 ms and a clock of 87,400,000 ms give a difference of 86,400 s,
	 * so it returns false.
	 */
	private boolean isShown(DAY_EVENT event) {
		String strValue = GamePreference.getPreferences().getString(getPrefKey(event), "");
		if (strValue.equals("")) return false;
		
		try {
			long value = Long.parseLong(strValue);
			Gdx.app.log("GOT", "lastShown value is"+strValue);
			
			if (Collection.DAY_EVENT.START.equals(event)) {
				if (hasPurchaseTimeStarted()) {
					long diff = System.currentTimeMillis() - value;
					diff = diff / 1000;
					if (diff >= Collection.DAY_LENGTH) {
						return false;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Gdx.app.log("GOT", "returning false");
			return false;
		}
		return true;
	}
	/**
	 * Open while purchase start < server time < end; a purchase start of 0 from a failed parse
	 * counts as already started.
	 */
	private boolean hasPurchaseTimeStarted() {
		return (getPurchaseStartTime() < GameStage.getServerTime() && 
				getEndTime() > GameStage.getServerTime());
	}
	/**
	 * Loads only the list, not the name map, since both show methods iterate allCollections
	 * directly.
	 */
	public static Collection getCollectionToShow(DAY_EVENT event){
		if(Collection.allCollections == null){
			Collection.allCollections = AssetHelper.getAllCollections();
		}
		return (event.equals(Collection.DAY_EVENT.START)) ? getStartCollectionToShow() : getExpiryCollectionToShow();
	}
	
	/**
	 * Stores the current time in milliseconds under the key for the event field, which isShown
	 * later subtracts from the clock.
	 */
	public void setPopupShown(){
		GamePreference.getPreferences().putString(getPrefKey(event), String.valueOf(System.currentTimeMillis()));
	}
	
	public DAY_EVENT event;
	
	/**
	 * For example, START with collectionName "spring" gives "collection_START_spring".
	 */
	public String getPrefKey(DAY_EVENT event){
		return ("collection_" + event.toString() + "_" + this.collectionName);
	}
	
	/**
	 * A 0 end time means unset, so such a collection is never reported as expired; hasStarted
	 * treats a 0 start time the same way.
	 */
	public boolean isExpired(){
		return (getEndTime() != 0 && getEndTime() < GameStage.getServerTime());
	}
	
	public boolean hasStarted(){
		return (getStartTime() != 0 && getStartTime() < GameStage.getServerTime());
	}
	
	public String getMonsterLogBarPath(){
		//storagePath/collections/monsterlogcollection_name.png
		return (Game.storagePath + "/collections/" + "monsterlog" + this.collectionName + ".png").replaceAll("//", "/");
	}
	
	public boolean isMonsterLogBarExisting(){
		return GameAssetManager.assetManager.resolve(getMonsterLogBarPath());
	}
	
	/**
	 * Tags every monster-category asset listed in items with this collection's name on its shared
	 * MonsterItem instance.
	 */
	public void updateMonsterItems(){
		if(items == null){
			return;
		}
		String itemsArr[] = items.split(",");
		
		for(String item : itemsArr){
			Asset asset = DbObjectCache.getInstance(Asset.class, item.trim());
			
			if("monsters".equals(asset.assetCategory.id)){
				MonsterItem itemInst = MonsterItem.getInstance(asset);
				itemInst.collectionId = this.collectionName;
			}
		}
	}
	
	/**
	 * Only collections inside their start/end window are tagged.
	 */
	public static void initializeMonsterItemsInCollection(){
		List<Collection> collections = getAllValidCollections();
		for(Collection collection : collections){
			collection.updateMonsterItems();
		}
	}
	
	public long getPurchaseStartTime(){
		if(purchaseStartTimeInt != null){
			return this.purchaseStartTimeInt;
		}
		if(purchaseStartTimeInt == null){
			try {
				// Parses without a null check; a missing purchase_start_time ends in the catch and
				// caches 0.
				this.purchaseStartTimeInt = Date.parse(purchaseStartTime) / 1000;
				return this.purchaseStartTimeInt;
			} catch (Exception e) {
			}
		}
		this.purchaseStartTimeInt = (long) 0;
		return this.purchaseStartTimeInt;
	}
}
