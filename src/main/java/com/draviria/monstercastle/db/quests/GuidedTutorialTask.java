/*
 * A database row for a tutorial sub-step: a type name and index that resolve to another activity
 * task, plus the tutorial text and whether an arrow is shown.
 */
package com.draviria.monstercastle.db.quests;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;
import com.draviria.monstercastle.db.IActivityTask;

import java.util.Locale;

@DatabaseTable(tableName = "guided_tutorial_tasks")
public class GuidedTutorialTask extends BaseDaoEnabled<GuidedTutorialTask, Integer> {
	@DatabaseField(columnName = "guided_tutorial_task_id", id = true)
	private int id;

	@DatabaseField(columnName = "sub_activity_type")
	private String subActivityType;

	@DatabaseField(columnName = "sub_activity_task")
	private int subActivityTask;
	
	@DatabaseField(columnName = "tutorial_string")
	private String tutorialString;
	
	@DatabaseField(columnName = "is_arrow_visible")
	private boolean isArrowVisible;
	
	public GuidedTutorialTask() {
		
	}
	
	/**
	 * Parses the stored name with the English locale on every call, with no caching. An unknown
	 * name makes valueOf throw IllegalArgumentException.
	 */
	public ActivityTaskType getSubTaskType() {
		return ActivityTaskType.valueOf(subActivityType.toLowerCase(Locale.ENGLISH).toUpperCase(Locale.ENGLISH));
	}
	
	public IActivityTask getSubActivityTask() {
		// Resolved fresh each call through the type's lookup; the local variable shadows the int
		// field of the same name.
		IActivityTask subActivityTask = getSubTaskType().getActivityTask(this.subActivityTask);
		return subActivityTask;
	}
	
	public GuidedTutorialTask(int id, String subActivityType, int subActivityTask, String tutorialString, boolean isArrowVisible) {
		this.id = id;
		this.subActivityType = subActivityType;
		this.subActivityTask = subActivityTask;
		this.tutorialString = tutorialString;
		this.isArrowVisible = isArrowVisible;
	}

	public String getTutorialString() {
		return tutorialString;
	}

	public boolean isArrowVisible() {
		return isArrowVisible;
	}

}
