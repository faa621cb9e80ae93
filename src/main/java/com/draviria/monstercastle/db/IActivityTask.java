/*
 * Contract for a quest task that tracks an action on a target, generic over both types. It is
 * bound to a QuestTask and a market item, and receives progress through activate, onComplete and
 * onFinish.
 */
package com.draviria.monstercastle.db;

import com.draviria.monstercastle.db.market.MarketItem;
import com.draviria.monstercastle.db.quests.ActivityTaskType;
import com.draviria.monstercastle.db.quests.QuestTask;

public interface IActivityTask<Target, Action> {
	
	void setQuestTask(QuestTask qt);
	
	QuestTask getQuestTask();
	
	Target getTarget();
	
	Action getAction();
	
	int getInitialQuantity();
	
	QuestTask.TaskMap<Target, Action> getNewTaskMap();
	
	ActivityTaskType getBaseActivityTaskType();
	
	MarketItem getMarketItem();
	
	void activate(ActivityTaskType action, int delta);
	
	void onComplete(ActivityTaskType action);
	
	void onFinish(int quantity);

}
