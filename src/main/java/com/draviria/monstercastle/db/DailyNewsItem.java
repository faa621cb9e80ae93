/*
 * Selects the daily news offers shown for a given time and player level. All rows are loaded once
 * through AssetHelper into a static list; each call keeps the items whose asset exists, is
 * available, is within the player's level and is inside its time window. The result is ordered by
 * expiry time, and dispose drops the cache so the next call reloads it.
 */
package com.draviria.monstercastle.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;
import com.draviria.monstercastle.db.user.ResourceType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

@DatabaseTable(tableName = "daily_news_items")
public class DailyNewsItem extends BaseDaoEnabled<DailyNewsItem, Integer>{
	
	@DatabaseField(columnName = "display_order")
	private int displayOrder;
	
	@DatabaseField(id = true)
	private int id;
	
	@DatabaseField
	private int costSilver;
	
	@DatabaseField
	private int costGold;
	
	@DatabaseField
	public String item;
	
	@DatabaseField
	public boolean isBestDeal;
	
	/**
	 * Same time unit as the currentTime passed to getDailyNewsItemsForTimeAndLevel.
	 */
	@DatabaseField
	public long startTime;
	
	@DatabaseField
	public long expiryTime;
	
	private static List<DailyNewsItem> allDailyNewsItems;
	
	public static List<DailyNewsItem> getDailyNewsItemsForTimeAndLevel(long currentTime, int currentLevel) {		
		if(allDailyNewsItems == null) {
			allDailyNewsItems = AssetHelper.getAllDailyNewsItems();
		}
		List<DailyNewsItem> relevantDailyNewsItems = new ArrayList<DailyNewsItem>();
		for(DailyNewsItem dailyNewsItem : allDailyNewsItems) {
			Asset item = DbObjectCache.getInstance(Asset.class, dailyNewsItem.item);
			// Both time bounds are strict, so an item is excluded exactly at its start or its
			// expiry time.
			if(item != null 
					&& item.isAvailable() 
					&& item.minLevel <= currentLevel 
					&& currentTime > dailyNewsItem.startTime 
					&& currentTime < dailyNewsItem.expiryTime) {
				relevantDailyNewsItems.add(dailyNewsItem);
			}
		}

		// Soonest-expiring first; Collections.sort is stable, so equal expiry times keep their
		// load order.
		Collections.sort(relevantDailyNewsItems, new Comparator<DailyNewsItem>() {
			@Override
			public int compare(DailyNewsItem i1, DailyNewsItem i2) {
				return (i1.expiryTime < i2.expiryTime ? -1 : (i1.expiryTime == i2.expiryTime ? 0 : 1));
			}
		});			
		
		return relevantDailyNewsItems;
	}
	
	/**
	 * Returns the silver cost when nonzero, otherwise the gold cost; getResourceType picks the
	 * currency by the same test.
	 */
	public int getCost() {
		if(costSilver != 0) {
			return costSilver;
		}
		return costGold;
	}
	
	public ResourceType getResourceType() {
		if(costSilver != 0) {
			return ResourceType.SILVER;
		}
		return ResourceType.GOLD;
	}
	
	public static void dispose(){
		allDailyNewsItems = null;
	}
}
