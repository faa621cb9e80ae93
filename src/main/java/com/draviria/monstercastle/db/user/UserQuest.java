/*
 * Matches a saved user quest record to its loaded Quest definition by id, using the saved count of
 * completed prerequisite quests to decide whether the quest is still waiting. isInitialized only
 * reports this. populateQuest also acts on it: a ready quest is activated and its tasks take on
 * saved progress from the user's quest task records, while a waiting quest is handed to
 * Quest.addToInitializedQuest.
 */
package com.draviria.monstercastle.db.user;

import com.badlogic.gdx.Gdx;
import com.draviria.monstercastle.Game;
import com.draviria.monstercastle.db.AssetHelper;
import com.draviria.monstercastle.db.DatabaseLoader;
import com.draviria.monstercastle.db.quests.Quest;
import com.draviria.monstercastle.db.quests.QuestTask;

public class UserQuest {
	private String questId;
	private int dependsonCompletedCount;

	public String getQuestId() {
		return questId;
	}

	public int getDependsOnQuestCompleted() {
		return dependsonCompletedCount;
	}

	public boolean isInitialized(){
		boolean initialized=false;
		Quest quest=AssetHelper.getQuest(getQuestId());
		if(quest!=null)
		{
			Gdx.app.log("QuestTask",getQuestId());
			quest.setNumberOfDependsOnQuestCompleted(getDependsOnQuestCompleted());
			// Waiting means fewer prerequisites completed than the quest depends on; an id with no
			// loaded quest gives false.
			if(quest.getNumDependsOnQuestCompleted()<quest.getDependsOnQuestCount()){
				initialized=true;
			}
		}
		return initialized;
	}

	public void populateQuest() {
		Quest quest=AssetHelper.getQuest(getQuestId());
		if(quest!=null){
			
			quest.setNumberOfDependsOnQuestCompleted(getDependsOnQuestCompleted());
			if(quest.getNumDependsOnQuestCompleted()>=quest.getDependsOnQuestCount()){
				quest.activate(false);
				// The current input processor must be the Game instance, since the cast is the
				// only path to the loaded user data.
				DatabaseLoader dbLoader = ((Game) (Gdx.input.getInputProcessor())).dbLoader;
				if (dbLoader.userData.userQuestTasks != null) {
					for (QuestTask questTask : quest.getQuestTasks()) {
						for (UserQuestTask userQuestTask : dbLoader.userData.userQuestTasks) {
							if (questTask.getId().equals(userQuestTask.getQuestTaskId())) {
								int userQuestTaskQuantity = userQuestTask.getCurrentCount();
								// Only a saved count above the task's current quantity is applied,
								// as the difference: saved 7 and current 3 give
								// setQuantityOnStartup(4), while a saved count of 2 changes
								// nothing.
								if(userQuestTaskQuantity>questTask.currentQuantity){
									questTask.setQuantityOnStartup(userQuestTaskQuantity-questTask.currentQuantity);
								}
							}
						}
					}
				}
				
			}else{
				Quest.addToInitializedQuest(quest);
			}
		}
	}
}
