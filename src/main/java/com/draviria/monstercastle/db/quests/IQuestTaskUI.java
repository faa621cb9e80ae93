/*
 * Callback through which a quest task's view receives its current progress count.
 */
package com.draviria.monstercastle.db.quests;

public interface IQuestTaskUI {

	void updateTaskQuantity( int currentQuantity);
	
}
