/*
 * A database-mapped quest task that tracks player level-ups. Its target is the quest resource type
 * of the linked Resource row, its action is the fixed string "levelUp", and its initial quantity
 * is the player's current level read from UserResource. notifyAction passes level-up events to
 * QuestTask under the LEVEL_UP type with that same action. activate, onFinish and onComplete do
 * nothing, and no market item is offered.
 */
package com.draviria.monstercastle.db.quests;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;
import com.draviria.monstercastle.db.IActivityTask;
import com.draviria.monstercastle.db.Resource;
import com.draviria.monstercastle.db.market.MarketItem;
import com.draviria.monstercastle.db.user.ResourceType;
import com.draviria.monstercastle.db.user.UserResource;

@DatabaseTable(tableName="level_up_tasks")
public class LevelUpTask extends BaseDaoEnabled<LevelUpTask, Integer> implements IActivityTask<ResourceType, String> {
	/** The id. */
	
	@DatabaseField(columnName="level_up_task_id",id=true)
	private int id;
	
	/** The Resource. */		
	@DatabaseField(columnName="resource_id",foreign = true)
	private Resource resource;
	
	private QuestTask questTask;

	/** The Constant LEVEL_UP_ACTION. */
	private static String LEVEL_UP_ACTION = "levelUp";

	public LevelUpTask() {
	}

	public LevelUpTask(int id, Resource resource) {
		this.id = id;
		this.resource = resource;
	}

	@Override
	public QuestTask getQuestTask() {
		return questTask;
	}

	@Override
	public void setQuestTask(QuestTask questTask) {
		this.questTask = questTask;
	}

	/**
	 * Requires the foreign resource to be set; a null resource throws NullPointerException.
	 */
	private ResourceType getResource()
	{
		return this.resource.getResourceTypeForQuest();
	}
		
	@Override
	public ResourceType getTarget() {
		return getResource();
	}

	@Override
	public String getAction() {
		return LEVEL_UP_ACTION;
	}

	@Override
	public int getInitialQuantity() {
		// Starts from the player's current LEVEL value, for example 7 for a level 7 player, rather
		// than from zero.
		int level = UserResource.getInt(ResourceType.LEVEL);
		return level;
	}	

	@Override
	public com.draviria.monstercastle.db.quests.QuestTask.TaskMap<ResourceType, String> getNewTaskMap() {
		return new QuestTask.TaskMap<ResourceType, String>();	
	}
	
	/**
	 * Notifies quest tasks of a level up.
	 */
	public static void notifyAction(Resource resource, int quantity)
	{
		// Sends the Resource itself as the target, while getTarget reports its ResourceType.
		QuestTask.notifyAction(ActivityTaskType.LEVEL_UP, resource, LEVEL_UP_ACTION, quantity);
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
		return ActivityTaskType.LEVEL_UP;
	}
	@Override
	public MarketItem getMarketItem() {
		return null;
	}
	
	
}
