/*
 * A database-mapped quest task keyed on an asset property: its target is a "name-value" string and
 * its action is a property activity name. notifyQuestTask builds the same "name-value" targets
 * from every value of every property on a market item's asset. It sends one PROPERTY_ACTIVITY
 * notification per value, with the state name as the action. getMarketItem resolves the target
 * string back to a market item for display and caches it, and getImagePath picks an icon for a few
 * special cases. The lifecycle callbacks do nothing and the initial quantity is zero.
 */
package com.draviria.monstercastle.db.quests;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;
import com.draviria.monstercastle.Game;
import com.draviria.monstercastle.db.AssetCategory;
import com.draviria.monstercastle.db.AssetHelper;
import com.draviria.monstercastle.db.AssetProperty;
import com.draviria.monstercastle.db.IActivityTask;
import com.draviria.monstercastle.db.market.DecorationItem;
import com.draviria.monstercastle.db.market.LabItem;
import com.draviria.monstercastle.db.market.MarketItem;
import com.draviria.monstercastle.db.market.MonsterItem;

@DatabaseTable(tableName="property_activity_tasks")
public class PropertyActivityTask extends BaseDaoEnabled<PropertyActivityTask, Integer> implements IActivityTask<String, String> {
	/** The id. */
	@DatabaseField(columnName="property_activity_task_id",id=true)
	private int id;

	/** The property activity name. */
	@DatabaseField(columnName="property_activity_id")
	private String propertyActivityName;

	/** The property value. */
	@DatabaseField(columnName="property_value")
	private String propertyValue;

	private QuestTask questTask;
	
	/**
	 * Cache for getMarketItem; a null result is not kept, so resolution is retried on each call.
	 */
	private MarketItem currMarketItem = null;
	
	
	@Override
	public QuestTask getQuestTask() {
		return questTask;
	}

	@Override
	public void setQuestTask(QuestTask questTask) {
		this.questTask = questTask;
	}
	
	@Override
	public String getTarget() {
		return this.propertyValue;
	}

	@Override
	public String getAction() {
		return this.propertyActivityName;
	}

	@Override
	public int getInitialQuantity() {
		return 0;
	}	

	@Override
	public com.draviria.monstercastle.db.quests.QuestTask.TaskMap<String, String> getNewTaskMap()
	{
		return new QuestTask.TaskMap<String, String>();	
	}

	@Override
	public void activate(ActivityTaskType type, int quantity) {
	}

	@Override
	public void onFinish(int quantity) {
		
	}

	@Override
	public void onComplete(ActivityTaskType type) {
		
	}
	
	@Override
	public ActivityTaskType getBaseActivityTaskType() {
		return ActivityTaskType.PROPERTY_ACTIVITY;
	}

	@Override
	public MarketItem getMarketItem() {
		if(currMarketItem != null) {
			return currMarketItem;
		}
		MarketItem marketItem = null;
		// split into property name and value
		String[] property = propertyValue.split("-");
		String value= null;
		
		// With two parts, for example "species-dragon", the lookup tries monsters, then
		// decorations, then lab items by name and value. If all three miss, it uses the default
		// item of the "monsters" category, so this branch never returns null.
		if(property.length == 2){
			value = property[1];
			marketItem = MonsterItem.getMarketItem(property[0], value);
			if(marketItem == null)
				marketItem = DecorationItem.getMarketItem(property[0], value);
			if(marketItem == null)
				marketItem = LabItem.getMarketItem(property[0], value);
			
			//If still marketItem is null then show default monster item.
			if(marketItem == null){
				AssetCategory assetCategory = new AssetCategory();
				assetCategory.id = "monsters";
				marketItem = MarketItem.getDefaultCategoryItem(assetCategory);
			}
		}
		
		//Gameroom quest
		if(property.length == 1){
			// A one-part target resolves only for "gameroom". Any other single part, or a target
			// with three or more parts such as "a-b-c", leaves the result null.
			if(property[0].equals("gameroom")){
				marketItem = LabItem.getInstance(AssetHelper.getAsset("gameroom"));
			}
		}

		currMarketItem = marketItem;
		return marketItem;
	}
	
	/**
	 * A property "color" with value "red,blue" produces targets "color-red" and "color-blue",
	 * giving two notifications that both carry stateName as the action.
	 */
	public static void notifyQuestTask(MarketItem item, String stateName) {

		for(AssetProperty property: item.asset.properties) {
			String[] valuesAsString = property.value.split(",");

			for(String value: valuesAsString) {
				String target = property.name+"-"+value;
				QuestTask.notifyAction(
						ActivityTaskType.PROPERTY_ACTIVITY,target,stateName);
			}

		}
	}
	
	/**
	 * A value of "neighborgift", in any case, gives storagePath + "social/" + that value + ".png";
	 * otherwise the three prize actions give their quest icon. Everything else returns null.
	 */
	public String getImagePath(){
		String[] target = propertyValue.split("-");
		String itemId= null;
		if(target.length==2){
			itemId = target[1];
		}
		
		if((itemId != null) && (itemId.equalsIgnoreCase("neighborgift")))
			return Game.storagePath + "social/" + itemId+".png";
		else if("firstprize".equals(getAction())
				|| "secondprize".equals(getAction())
				|| "thirdprize".equals(getAction()))
			return Game.storagePath + "quests/quest_icons/" + getAction()+".png";
		else return null;
	}
	
	
	
}
