/*
 * Persistent record of a scheduled notification, stored by ORMLite in notification_tasks and keyed
 * by notificationId. Besides the no-argument constructor that ORMLite needs, it offers a full
 * constructor, a field-by-field copy constructor and a check that every column is filled.
 */
package com.draviria.monstercastle.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "notification_tasks")
public class NotificationTask extends BaseDaoEnabled<NotificationTask, Integer> {

	@DatabaseField
	public String notificationTitle;
	
	@DatabaseField
	public String notificationMessage;
	
	
	@DatabaseField
	public String notificationKey;
	
	/**
	 * Marks the row's identity, so two tasks with the same value refer to the same stored record.
	 */
	@DatabaseField(id = true)
	public Integer notificationId;
	
	@DatabaseField
	public Long scheduledDelay;
	
	@DatabaseField
	public Long finalDelay;
	
	
	@DatabaseField
	public Long startTime;
	
	@DatabaseField
	public Long updateTime;
	
	@DatabaseField
	public String actorId;
	
	public NotificationTask() {
		
	}
	
	public NotificationTask(String notificationTitle,
							String notificationMessage,
							String notificationKey, 
							Integer notificationId, 
							Long scheduledDelay,
							Long finalDelay,
							Long startTime,
							Long updateTime,
							String actorId) {
		this.notificationTitle = notificationTitle;
		this.notificationMessage = notificationMessage;
		this.notificationKey = notificationKey;
		this.notificationId = notificationId;
		this.scheduledDelay = scheduledDelay;
		this.finalDelay = finalDelay;
		this.startTime = startTime;
		this.updateTime = updateTime;
		this.actorId = actorId;
	}
	
	/**
	 * True only when all nine fields are non-null, so a task missing any single value, for example
	 * actorId, is reported invalid.
	 */
	public boolean isValidNotificationTask() {
		return !(notificationTitle == null ||
				notificationMessage == null ||
				notificationKey == null ||
				notificationId == null ||
				scheduledDelay == null ||
				finalDelay == null ||
				startTime == null ||
				updateTime == null ||
				actorId == null);
	}

	/**
	 * Copies each of the nine field references from task, which must not be null.
	 */
	public NotificationTask(NotificationTask task) {
		this.notificationTitle = task.notificationTitle;
		this.notificationMessage = task.notificationMessage;
		this.notificationKey = task.notificationKey;
		this.notificationId = task.notificationId;
		this.scheduledDelay = task.scheduledDelay;
		this.finalDelay = task.finalDelay;
		this.startTime = task.startTime;
		this.updateTime = task.updateTime;
		this.actorId = task.actorId;
	}
}
