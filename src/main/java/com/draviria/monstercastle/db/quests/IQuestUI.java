/*
 * View actions a quest screen offers: refreshing the quest queue, progress animation, and the
 * complete, task and intro popups.
 */
package com.draviria.monstercastle.db.quests;

public interface IQuestUI {

	public void populateQuestQueueUI();

	public void showProgressAnimation();
	
	public void showQuestCompletePopup();
	
	public void showQuestTaskPopup();
	
	public void showQuestIntroPopup();
}
