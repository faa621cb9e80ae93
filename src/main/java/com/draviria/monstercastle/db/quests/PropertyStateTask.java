/*
 * Tracks, as a quest task stored through ORMLite, how many assets are in a given property state,
 * with the target stored as "name-value". getInitialQuantity seeds progress from GameStage's
 * current count when countAll is positive. getMarketItem resolves and caches the matching market
 * item by trying monster, then decoration, then lab items. notifyQuestTask reports a state change
 * once for each name-value pair of an item's asset properties. The activation and completion hooks
 * do nothing.
 */
package com.draviria.monstercastle.db.quests;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;
import com.draviria.monstercastle.db.AssetProperty;
import com.draviria.monstercastle.db.IActivityTask;
import com.draviria.monstercastle.db.market.DecorationItem;
import com.draviria.monstercastle.db.market.LabItem;
import com.draviria.monstercastle.db.market.MarketItem;
import com.draviria.monstercastle.db.market.MonsterItem;
import com.draviria.monstercastle.stage.GameStage;

@DatabaseTable(tableName="property_state_tasks")
public class PropertyStateTask extends BaseDaoEnabled<PropertyStateTask, Integer> implements IActivityTask<String, String> {
	@DatabaseField(columnName = "property_state_task_id", id=true)
	private int id;
	
	@DatabaseField(columnName = "property_state_id")
	private String propertyStateName;
	
	@DatabaseField(columnName = "property_value")
	private String propertyValue;

	@DatabaseField
	private Integer countAll;
	
	/**
	 * Not a database column, so it is only known after setQuestTask is called.
	 */
	private QuestTask questTask;
	
	@Override
	public String getTarget() {
		return propertyValue;
	}

	@Override
	public String getAction() {
		return propertyStateName;
	}

	@Override
	public int getInitialQuantity() {
		int quantity=0;
		// A null or non-positive countAll starts progress at zero. Otherwise a value such as
		// "color-red" passes "color" and "red" to GameStage.
		if(countAll!=null&&countAll>0){
			String[] se=propertyValue.split("-");
			quantity=GameStage.getPropertyStateCount(propertyStateName, se[0], se[1]);
		}
		return quantity;
	}

	@Override
	public QuestTask.TaskMap<String, String> getNewTaskMap() {
		return new QuestTask.TaskMap<String, String>();
	}

	@Override
	public void activate(ActivityTaskType type, int changeQuantity) {
		
	}

	@Override
	public void onComplete(ActivityTaskType type) {
		
	}

	@Override
	public void onFinish(int changeQuantity) {
		
	}
	
	@Override
	public ActivityTaskType getBaseActivityTaskType() {
		return ActivityTaskType.PROPERTY_STATE;
	}
	
	// Cached result of the market item lookup
	private MarketItem currMarketItem=null;
	@Override
	public MarketItem getMarketItem(){
		if(currMarketItem!=null)
			return currMarketItem;
		
		String[] se=propertyValue.split("-");
		MarketItem mi=null;
		// Any value without exactly one hyphen leaves mi null. A null result is stored but fails
		// the cache check, so the lookup is retried on the next call.
		if(se.length==2){
			String propertyName = se[0];
			// This local hides the field for the rest of the block.
			String propertyValue = se[1];
			mi=MonsterItem.getMarketItem(propertyName, propertyValue);
			if(mi==null)
				mi=DecorationItem.getMarketItem(propertyName, propertyValue);
			if(mi==null)
				mi=LabItem.getMarketItem(propertyName, propertyValue);
		}
		
		currMarketItem=mi;
		return currMarketItem;
	}

	public static void notifyQuestTask(MarketItem mi, String propertyState){
		for(AssetProperty ap : mi.asset.properties){
			// A comma-separated value gives one notification per entry. For example, "color" with
			// "red,blue" sends "color-red" and then "color-blue", in the same format getTarget
			// returns.
			String[] sv = ap.value.split(",");
			for(String v: sv){
				String action = ap.name+"-"+v;
				QuestTask.notifyAction(ActivityTaskType.PROPERTY_STATE, action, propertyState);
			}
		}
	}

	@Override
	public QuestTask getQuestTask() {
		return questTask;
	}

	@Override
	public void setQuestTask(QuestTask task) {
		this.questTask=task;
	}
}
