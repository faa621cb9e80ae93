/*
 * Holds a saved quest task's id and its saved progress count.
 */
package com.draviria.monstercastle.db.user;

public class UserQuestTask {
	private String questTaskId;
	private int currentCount;

	public String getQuestTaskId() {
		return questTaskId;
	}

	public int getCurrentCount() {
		return currentCount;
	}
}
