package com.draviria.monsterpark.notifications;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.draviria.general.Config;
import com.draviria.monstercastle.db.Asset;
import com.draviria.monstercastle.db.AssetHelper;
import com.draviria.monstercastle.db.GameParameter;
import com.draviria.monstercastle.db.NotificationTask;
import com.draviria.monstercastle.db.ReminderNotification;
import com.draviria.monstercastle.db.ReminderNotification.Type;
import com.draviria.monstercastle.db.SaleItem;
import com.draviria.monstercastle.notifications.IGameNotificationManager;
import com.draviria.monstercastle.stage.GameStage;
import com.draviria.monsterpark.notifications.general.AndroidNotificationManager;
import com.draviria.notifications.NotificationType;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.SortedMap;
import java.util.TreeMap;

public class MCAndroidNotificationManager extends AndroidNotificationManager implements IGameNotificationManager {
	private static final String TAG = MCAndroidNotificationManager.class.getSimpleName();

	/* Notification actions */
	private static final String GAME_ACTIVITY_COMPLETE_NOTIFY_ACTION = Config.APP_PACKAGE_NAME + ".GAME_ACTIVITY_COMPLETE_NOTIFY";
	private static final String GAME_REMINDER_ACTION = Config.APP_PACKAGE_NAME + ".GAME_REMINDER";

	/* Notification IDs */
	private static final int GAMEPLAY_NOTIFICATIONS_ID_OFFSET = 100;

	/* Constants */
	private static final Long GAMEPLAY_NOTIFICATIONS_MAX_DELAY = (long) (24 * 60 * 60 * 1000); // 24 hours maximum

	/* Internal members */
	private static Map<String, NotificationTask> notificationKeyToTaskMap = new HashMap<String, NotificationTask>();
	private static List<NotificationTask> notificationTasks = new ArrayList<NotificationTask>();
	private static Map<String, List<ReminderNotification>> reminderNotificationMap = new HashMap<String, List<ReminderNotification>>();

	private static int gameplayNotificationId = 0;

	/* Throttling Parameters */
	private Long minPeriodBetweenNotifications = null;
	private Integer maxNotificationsPerDay = null;
	private Long notificationMinTime = null;

	/* Map between each notification type associated - and if it is enabled */
	private Map<NotificationType, Boolean> typeToEnabledMap = new HashMap<NotificationType, Boolean>();

	public MCAndroidNotificationManager(Context ctx) {
		super(ctx);

		/* All notifications are disabled by default */
		this.typeToEnabledMap.put(NotificationType.GAME_PLAY, false);
		this.typeToEnabledMap.put(NotificationType.GAME_REMINDER, false);
	}

	/*
	 * ==========================================================================
	 * Gameplay Notifications - Start
	 * ==========================================================================
	 */

	@Override
	public void scheduleGameplayNotification(
			String notificationTitle,
			String notificationMessage,
			long delay,
			String actorId) {
		/* Do not schedule notifications if they are disabled */
		if (!this.isEnabled(NotificationType.GAME_PLAY)) {
			Log.v(TAG, "gameplay notifications disabled");
			return;
		}

		Log.v(TAG, "Scheduling notification: key - " + notificationTitle + notificationMessage + actorId);

		/* Set up throttling parameters */
		this.getThrottlingParams();

		/* Build notification key for this task */
		String key = this.getNotificationKey(notificationTitle, notificationMessage, actorId);

		/* Get current time */
		long currentTime = System.currentTimeMillis();

		/* Clear completed notifications from previous runs */
		this.clearCompletedNotificationTasks(currentTime);

		/* See if we have already scheduled this notification, and update if yes */
		NotificationTask currentTask = notificationKeyToTaskMap.get(key);
		if (currentTask == null) {
			/* We do not have a task for this notification yet, generate one and schedule it */

			/* Enforce throttling parameters */
			if ((this.notificationTasks.size() < this.maxNotificationsPerDay) &&
					this.getMaxNotificationDelay(currentTime, delay) <= GAMEPLAY_NOTIFICATIONS_MAX_DELAY) {

				/* Generate notification ID */
				int notificationId = this.generateGameplayNotificationId();

				/* Create the task */
				currentTask = new NotificationTask(
						notificationTitle,
						notificationMessage,
						key,
						notificationId,
						delay,
						this.getMaxNotificationDelay(currentTime, delay),
						currentTime,
						currentTime,
						actorId);
				this.addNotificationTask(currentTask);
			}
		} else {
			/* We already have an existing notification task, update it */
			currentTask.startTime = currentTime;
			currentTask.updateTime = currentTime;
			currentTask.scheduledDelay = delay;

			/* Reschedule tasks to take care of this update */
			this.rescheduleNotificationTasks();
		}
	}

	private void cancelGameplayNotification(String key, boolean delayOtherNotifications) {
		NotificationTask currentTask = notificationKeyToTaskMap.get(key);

		if (currentTask != null) {
			Log.v(TAG, "Cancelling notification: key - " + key + "; taskid - " + currentTask.notificationId);

			/* Remove task */
			this.removeNotificationTask(currentTask, delayOtherNotifications);
		}
	}

	@Override
	public void cancelGameplayNotification(String notificationTitle, String notificationMessage, String actorId) {
		// With no pending tasks there is nothing to cancel, so the throttling and clearing steps
		// are skipped.
		if (this.notificationTasks.size() == 0) {
			return;
		}

		/* Set up throttling parameters */
		this.getThrottlingParams();

		/* Get current time */
		long currentTime = System.currentTimeMillis();

		/* Clear completed notifications from previous runs */
		this.clearCompletedNotificationTasks(currentTime);

		/* Build notification key for this task */
		String key = this.getNotificationKey(notificationTitle, notificationMessage, actorId);

		/* Cancel notification for this task if found */
		this.cancelGameplayNotification(key, true);
	}

	/*
	 * ==========================================================================
	 * Gameplay Notifications - End
	 * ==========================================================================
	 */

	/*
	 * ==========================================================================
	 * Reminder Notifications - Start
	 * ==========================================================================
	 */

	@Override
	public void scheduleGameReminderAlarm() {
		if (!this.isEnabled(NotificationType.GAME_REMINDER)) {
			return;
		}

		/* Set up throttling parameters */
		this.getThrottlingParams();

		/* Get reminder notifications map */
		if (reminderNotificationMap.isEmpty()) {
			this.getReminderNotifications();
		}

		/* Get the plain reminder notifications */
		List<ReminderNotification> reminderNotifications = reminderNotificationMap.get(Type.NORMAL.toString().toLowerCase());
		if (reminderNotifications == null || reminderNotifications.isEmpty()) {
			return;
		}

		// A random rotation pairs each reminder's text with another reminder's delay, so the same
		// message does not always come at the same time.
		int indexShift = (int) (Math.random() * reminderNotifications.size());
		for (int i = 0; i < reminderNotifications.size(); i++) {
			ReminderNotification r = reminderNotifications.get(i);

			/* Cancel previous notifications */
			super.cancelNotification(r.id, GAME_REMINDER_ACTION);

			String notificationTitle = r.title;
			String notificationMessage = r.message;

			/* The delay is taken from a randomly shifted notification of the list */
			ReminderNotification n = reminderNotifications.get((i + indexShift) % reminderNotifications.size());

			long delay = n.getDelay();
			// The reminder delay is pushed past the pending gameplay slots. When it moved, the
			// original delay is added again on top of the pushed value.
			delay = getMaxNotificationDelay(System.currentTimeMillis(), delay);
			if (delay != n.getDelay()) {
				delay += n.getDelay();
			}

			// A reminder is also scheduled when its delay reaches 24 hours, even when the gameplay
			// task count is at the daily maximum.
			if ((this.notificationTasks.size() < this.maxNotificationsPerDay) || (delay >= GAMEPLAY_NOTIFICATIONS_MAX_DELAY)) {
				int notificationId = r.id;
				String action = GAME_REMINDER_ACTION;

				Log.v(TAG, "Scheduling reminder: " +
						"notificationTitle: " + r.title + "; " +
						"notificationMessage: " + r.message + "; " +
						"delay: " + delay);

				/* Schedule the notification */
				super.scheduleNotification(
						notificationTitle,
						notificationMessage,
						delay,
						notificationId,
						action);
			}
		}
	}

	@Override
	public void scheduleDailyBonusReminderAlarm() {
		if (!this.isEnabled(NotificationType.GAME_REMINDER)) {
			return;
		}

		/* Set up throttling parameters */
		this.getThrottlingParams();

		/* Get reminder notifications map */
		if (reminderNotificationMap.isEmpty()) {
			this.getReminderNotifications();
		}

		/* Get the daily bonus reminder notifications */
		List<ReminderNotification> reminderNotifications = reminderNotificationMap.get(Type.DAILY_BONUS.toString().toLowerCase());
		if (reminderNotifications == null || reminderNotifications.isEmpty()) {
			return;
		}

		for (ReminderNotification r : reminderNotifications) {
			String notificationTitle = r.title;
			String notificationMessage = r.message;
			long delay = r.getDelay();
			int notificationId = r.id;
			String action = GAME_REMINDER_ACTION;

			Log.v(TAG, "Scheduling daily bonus reminder: " +
					"notificationTitle: " + r.title + "; " +
					"notificationMessage: " + r.message + "; " +
					"delay: " + delay);

			/* Schedule the notification */
			super.scheduleNotification(
					notificationTitle,
					notificationMessage,
					delay,
					notificationId,
					action);
		}
	}

	@Override
	public void scheduleLimitedEditionItemNotification(Asset limitedEditionItemAsset, Type type) {
		if (!this.isEnabled(NotificationType.GAME_REMINDER)) {
			return;
		}

		/* Set up throttling parameters */
		this.getThrottlingParams();

		/* Get reminder notifications map */
		if (reminderNotificationMap.isEmpty()) {
			this.getReminderNotifications();
		}

		/* Get the reminder notifications of this type */
		List<ReminderNotification> reminderNotifications = reminderNotificationMap.get(type.toString().toLowerCase());
		if (reminderNotifications == null || reminderNotifications.isEmpty()) {
			return;
		}

		for (ReminderNotification r : reminderNotifications) {
			String notificationTitle = r.title;
			// The first bracketed span in the message, from the first '[' to the last ']', is
			// replaced by the item name.
			String notificationMessage = r.message.replaceFirst("\\[.*\\]", limitedEditionItemAsset.name);
			long delay = 0;

			switch (type) {
			case LIMITED_EDITION_AVAILABLE:
				// Start and end times and the server time are in seconds, and the result is in
				// milliseconds.
				delay = (limitedEditionItemAsset.getStartTime() - GameStage.getServerTime()) * 1000L;
				break;
			case LIMITED_EDITION_EXPIRES:
				/* Default value of 12 hours */
				long timeBeforeExpiry = 12 * 60 * 60 * 1000;
				try {
					String timeBeforeExpiryString = GameParameter.getParameterValue("limited_edition_expires_notification_delay");
					// The parameter is in seconds. If it is missing or not a number, the 12 hour
					// default is kept.
					timeBeforeExpiry = Long.parseLong(timeBeforeExpiryString) * 1000;
				} catch (Exception e) {
					e.printStackTrace();
				}
				delay = (limitedEditionItemAsset.getEndTime() - GameStage.getServerTime()) * 1000L - timeBeforeExpiry;
				break;
			}

			// Events already past, or expiry warnings whose time has gone, give a delay of zero or
			// less and are not scheduled.
			if (delay > 0) {
				int notificationId = r.id;
				String action = GAME_REMINDER_ACTION;

				Log.v(TAG, "Scheduling limited edition item notification: " +
						"type: " + r.type.toString() + "; " +
						"notificationTitle: " + r.title + "; " +
						"notificationMessage: " + r.message + "; " +
						"delay: " + delay);

				/* Schedule the notification */
				super.scheduleNotification(
						notificationTitle,
						notificationMessage,
						delay,
						notificationId,
						action);
			}
		}
	}

	@Override
	public void scheduleSaleItemNotification(SaleItem saleItem, Type type) {
		if (!this.isEnabled(NotificationType.GAME_REMINDER)) {
			return;
		}

		/* Set up throttling parameters */
		this.getThrottlingParams();

		/* Get reminder notifications map */
		if (reminderNotificationMap.isEmpty()) {
			this.getReminderNotifications();
		}

		/* Get the reminder notifications of this type */
		List<ReminderNotification> reminderNotifications = reminderNotificationMap.get(type.toString().toLowerCase());
		if (reminderNotifications == null || reminderNotifications.isEmpty()) {
			return;
		}

		for (ReminderNotification r : reminderNotifications) {
			String notificationTitle = r.title;
			String notificationMessage = r.message;
			long delay = 0;

			switch (type) {
				case SALE_ITEM_AVAILABLE:
					delay = (saleItem.getStartTime() - GameStage.getServerTime()) * 1000L;
					break;
				case SALE_ITEM_EXPIRES:
					/* Default value of 12 hours */
					long timeBeforeExpiry = 12 * 60 * 60 * 1000;
					try {
						// The sale expiry warning reads the same parameter as the limited edition
						// warning.
						String timeBeforeExpiryString = GameParameter.getParameterValue("limited_edition_expires_notification_delay");
						timeBeforeExpiry = Long.parseLong(timeBeforeExpiryString) * 1000;
					} catch (Exception e) {
						e.printStackTrace();
					}
					delay = (saleItem.getEndTime() - GameStage.getServerTime()) * 1000L - timeBeforeExpiry;
					break;
			}

			if (delay > 0) {
				int notificationId = r.id;
				String action = GAME_REMINDER_ACTION;

				Log.v(TAG, "Scheduling Sale item notification: " +
						"type: " + r.type.toString() + "; " +
						"notificationTitle: " + r.title + "; " +
						"notificationMessage: " + r.message + "; " +
						"delay: " + delay);

				/* Schedule the notification */
				super.scheduleNotification(
						notificationTitle,
						notificationMessage,
						delay,
						notificationId,
						action);
			}
		}
	}

	private void getReminderNotifications() {
		List<ReminderNotification> reminderNotifications = AssetHelper.getAllReminderNotifications();
		// When nothing is loaded the map stays empty, so every later caller queries the helper
		// again.
		if (reminderNotifications == null || reminderNotifications.isEmpty()) {
			return;
		}

		/* Set up the map */
		for (ReminderNotification notification : reminderNotifications) {
			// Types are lower-cased so that they match the lower-cased enum names used for lookup.
			List<ReminderNotification> notificationList = reminderNotificationMap.get(notification.type.toLowerCase());
			if (notificationList == null) {
				notificationList = new ArrayList<ReminderNotification>();
				reminderNotificationMap.put(notification.type.toLowerCase(), notificationList);
			}
			notificationList.add(notification);
		}
	}

	@Override
	public void cancelReminderNotification(Type type) {
		/* Get reminder notifications map */
		if (reminderNotificationMap.isEmpty()) {
			this.getReminderNotifications();
		}

		/* Get specified reminder notifications */
		List<ReminderNotification> reminderNotifications = reminderNotificationMap.get(type.toString().toLowerCase());
		if (reminderNotifications == null || reminderNotifications.isEmpty()) {
			return;
		}

		for (ReminderNotification r : reminderNotifications) {
			/* Cancel the notification */
			super.cancelNotification(r.id, GAME_REMINDER_ACTION);
		}
	}

	public void cancelReminderNotifications() {
		if (reminderNotificationMap.isEmpty()) {
			this.getReminderNotifications();
		}

		for (List<ReminderNotification> reminderNotifications : reminderNotificationMap.values()) {
			for (ReminderNotification n : reminderNotifications) {
				super.cancelNotification(n.id, GAME_REMINDER_ACTION);
			}
		}

	}

	/*
	 * ==========================================================================
	 * Reminder Notifications - End
	 * ==========================================================================
	 */

	/*
	 * ==========================================================================
	 * General Notification Management - Start
	 * ==========================================================================
	 */

	@Override
	public void clearNotifications() {
		super.clearNotifications();
	}

	private void getThrottlingParams() {
		/* Quit if we have parameters */
		if (this.minPeriodBetweenNotifications != null && this.maxNotificationsPerDay != null) {
			return;
		}

		String value = GameParameter.getParameterValue("notification_throttling_velocity");
		if (this.minPeriodBetweenNotifications == null) {
			// The velocity parameter is in hours and may be fractional. Example: "0.5" gives
			// 1,800,000 ms. With no value, the period is Long.MAX_VALUE, and the additions in the
			// delay maths can then overflow.
			this.minPeriodBetweenNotifications = value != null ? (long) (Float.parseFloat(value) * (60 * 60 * 1000)) : Long.MAX_VALUE;
		}

		value = GameParameter.getParameterValue("notification_throttling_volume");
		if (this.maxNotificationsPerDay == null) {
			// With no volume parameter the daily maximum is 0, so no new gameplay task is ever
			// accepted.
			this.maxNotificationsPerDay = value != null ? Integer.parseInt(value) : 0;
		}

		value = GameParameter.getParameterValue("notification_min_time");
		if (this.notificationMinTime == null) {
			// The minimum time parameter is in seconds. Without it the default is 240 s.
			this.notificationMinTime = value != null ? (Integer.parseInt(value) * 1000L) : (240 * 1000L);
		}
	}

	private void clearCompletedNotificationTasks(long currentTime) {
		List<NotificationTask> removeTaskList = new ArrayList<NotificationTask>();

		/* Find notifications to be removed */
		for (NotificationTask notificationTask : this.notificationTasks) {
			// A task counts as done once its scheduled delay, counted from its start time, has
			// passed, whatever final delay it was later spaced out to.
			if ((currentTime - notificationTask.startTime) >= notificationTask.scheduledDelay) {
				removeTaskList.add(notificationTask);
			}
		}

		/* Remove notifications */
		for (NotificationTask notificationTask : removeTaskList) {
			this.removeNotificationTask(notificationTask, true);
		}
	}

	private long getMaxNotificationDelay(long currentTime, long delay) {
		long maxFinalDelay = delay;
		long maxDelay = 0;

		for (NotificationTask notificationTask : this.notificationTasks) {
			// A task's slot ends at its final delay counted from its last update, not from its
			// start time.
			long remainingTime = (notificationTask.finalDelay + notificationTask.updateTime) - currentTime;
			if (remainingTime > maxDelay) {
				/* Get the final delay for this notification */
				maxDelay = remainingTime;
				// The returned delay is the latest pending slot plus the minimum period, or the
				// requested delay if that is later. With no pending tasks in the future, the
				// requested delay is returned as is.
				maxFinalDelay = Math.max(maxDelay + this.minPeriodBetweenNotifications, delay);
			}
		}

		return maxFinalDelay;
	}

	private int generateGameplayNotificationId() {
		// After the first call the ids only ever increase within this process.
		if (gameplayNotificationId != 0) {
			/* Generate a unique ID next to the last one handed out */
			return ++gameplayNotificationId;
		}

		// Ids start just above the gameplay offset and stay clear of the lower ids used for
		// reminders.
		if (this.notificationTasks.isEmpty()) {
			/* Start numbering after the gameplay notification offset */
			gameplayNotificationId = GAMEPLAY_NOTIFICATIONS_ID_OFFSET;
			return ++gameplayNotificationId;
		}

		/* Continue after the largest notification ID of the restored tasks */
		int maxNotificationId = 0;
		for (NotificationTask notificationTask : this.notificationTasks) {
			maxNotificationId = Math.max(maxNotificationId, notificationTask.notificationId);
		}
		// After a restore, numbering continues above the largest restored id, even if that id is
		// below the offset.
		maxNotificationId++;
		gameplayNotificationId = maxNotificationId;
		return gameplayNotificationId;
	}

	private void rescheduleNotificationTasks() {
		long currentTime = System.currentTimeMillis();

		// Keyed by remaining time, so two tasks with the same remaining time collapse into one
		// entry and the one put first is skipped during this pass.
		SortedMap<Long, NotificationTask> remainingTimeToTaskMap = new TreeMap<Long, NotificationTask>();

		/* Enter all notification tasks into the tree map according to remaining time */
		for (NotificationTask existingTask : this.notificationTasks) {
			long existingRemainingTime = (existingTask.scheduledDelay + existingTask.startTime) - currentTime;
			remainingTimeToTaskMap.put(existingRemainingTime, existingTask);
		}

		/*
		 * Compute new schedules according to the respective delays so we have an
		 * ordered sequence of notifications according to remaining time
		 */
		NotificationTask lastTask = null;
		for (Entry<Long, NotificationTask> entry : remainingTimeToTaskMap.entrySet()) {
			Long key = entry.getKey();
			NotificationTask value = entry.getValue();
			// Each task in remaining-time order fires no earlier than its own remaining time and
			// no sooner than the previous task's slot plus the minimum period. Example: remaining
			// times of 10 and 20 minutes with a 30 minute period give final delays of 10 and 40
			// minutes.
			value.finalDelay = lastTask == null ? key : Math.max(key, lastTask.finalDelay + this.minPeriodBetweenNotifications);
			value.updateTime = currentTime;
			lastTask = value;
		}

		Log.v(TAG, "Rescheduling notifications");

		for (NotificationTask currentTask : this.notificationTasks) {
			Log.v(TAG, "Scheduling notification: " +
					"notificationTitle: " + currentTask.notificationTitle + "; " +
					"notificationMessage: " + currentTask.notificationMessage + "; " +
					"finalDelay: " + currentTask.finalDelay + "; " +
					"notificationId: " + currentTask.notificationId + "; " +
					"actorId: " + currentTask.actorId);
		}
	}

	private void addNotificationTask(NotificationTask notificationTask) {
		this.notificationTasks.add(notificationTask);
		this.notificationKeyToTaskMap.put(notificationTask.notificationKey, notificationTask);
		this.rescheduleNotificationTasks();
	}

	private void removeNotificationTask(NotificationTask notificationTask, boolean delayOtherNotifications) {
		this.notificationTasks.remove(notificationTask);
		this.notificationKeyToTaskMap.remove(notificationTask.notificationKey);

		/* Cancel the current notification for this notification task */
		String action = GAME_ACTIVITY_COMPLETE_NOTIFY_ACTION;
		super.cancelNotification(notificationTask.notificationId, action);

		/* Reschedule tasks if asked to do so */
		if (delayOtherNotifications) {
			this.rescheduleNotificationTasks();
		}
	}

	private String getNotificationKey(String notificationTitle, String notificationMessage, String actorId) {
		// The key is the plain concatenation, so different splits of the same text map to one key.
		// A null actor adds nothing to the key.
		return notificationTitle + notificationMessage + (actorId == null ? "" : actorId);
	}

	@Override
	public void saveGameplayNotifications() {
		/* Set up throttling parameters */
		this.getThrottlingParams();

		/* Ensure tasks have been cleared out */
		this.clearCompletedNotificationTasks(System.currentTimeMillis());

		/* Schedule notifications on alarm manager */
		this.scheduleGameplayNotifications();

		for (NotificationTask notificationTask : notificationTasks) {
			Log.v(TAG, "Saving task: key - " + notificationTask.notificationKey + "; finalDelay: " + notificationTask.finalDelay);
		}

		/*
		 * Get the DAO for notification tasks, and clear off previously saved tasks
		 * before saving notifications
		 */
		Dao<NotificationTask, Integer> notificationTaskDao = AssetHelper.getDao(NotificationTask.class);

		try {
			DeleteBuilder<NotificationTask, Integer> deleteBuilder = notificationTaskDao.deleteBuilder();
			// Every stored task is deleted before the pending set is written, so the table mirrors
			// this session's tasks.
			notificationTaskDao.delete(deleteBuilder.prepare());

			/* Insert pending tasks of this session into the DB */
			for (NotificationTask notificationTask : notificationTasks) {
				notificationTaskDao.createOrUpdate(notificationTask);
			}

		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	private void scheduleGameplayNotifications() {
		Log.v(TAG, "Scheduling gameplay notifications...");

		String action = GAME_ACTIVITY_COMPLETE_NOTIFY_ACTION;

		long currentTime = System.currentTimeMillis();

		// Keyed by remaining time, so tasks that end at the same moment share one entry and only
		// the last one put is scheduled on the alarm manager.
		SortedMap<Long, NotificationTask> remainingTimeToTaskMap = new TreeMap<Long, NotificationTask>();

		/* Enter all notification tasks into the tree map according to remaining time */
		for (NotificationTask existingTask : this.notificationTasks) {
			long existingRemainingTime = (existingTask.finalDelay + existingTask.updateTime) - currentTime;
			remainingTimeToTaskMap.put(existingRemainingTime, existingTask);
		}

		long delayShift = 0;
		for (Entry<Long, NotificationTask> entry : remainingTimeToTaskMap.entrySet()) {
			Long key = entry.getKey();
			NotificationTask value = entry.getValue();

			// The shift is fixed by the earliest task only. If that task is due before the minimum
			// time, every task moves later by the same amount so their spacing is kept. Example: a
			// 240 s minimum and a first task 60 s away give a shift of 180 s for all tasks.
			if (delayShift == 0) {
				delayShift = this.notificationMinTime - key;
			}

			// When the earliest task is already at or beyond the minimum time, the shift is zero
			// or negative and each task keeps its remaining time, counted from now.
			value.finalDelay = key + Math.max(delayShift, 0);
			value.updateTime = currentTime;

			Log.v(TAG, "Scheduling notification: " +
					"notificationTitle: " + value.notificationTitle + "; " +
					"notificationMessage: " + value.notificationMessage + "; " +
					"finalDelay: " + value.finalDelay + "; " +
					"notificationId: " + value.notificationId + "; " +
					"actorId: " + value.actorId);

			/* Schedule the notification */
			super.scheduleNotification(
					value.notificationTitle,
					value.notificationMessage,
					value.finalDelay,
					value.notificationId,
					action);
		}
	}

	@Override
	public void retrieveGameplayNotifications() {
		this.getThrottlingParams();
		/* Load notifications only if notifications are enabled */
		if (this.isEnabled(NotificationType.GAME_PLAY)) {
			/* Make the DAO call to get all pending notification tasks from the database */
			notificationTasks = AssetHelper.getAllNotificationTasks();
			for (NotificationTask notificationTask : notificationTasks) {
				// A single invalid stored task discards the whole set and deletes every stored
				// task. Setting the list to null is safe here because the loop keeps iterating the
				// list it started with.
				if (!notificationTask.isValidNotificationTask()) {
					notificationTasks = null;
					AssetHelper.deleteNotificationTasks();
				}
			}
			if (notificationTasks == null) {
				notificationTasks = new ArrayList<NotificationTask>();
			}

			for (NotificationTask notificationTask : notificationTasks) {
				notificationKeyToTaskMap.put(notificationTask.notificationKey, notificationTask);
			}
		} else {
			/* Create an empty list of notification tasks if notifications are disabled */
			notificationTasks = new ArrayList<NotificationTask>();
		}
	}

	@Override
	public void enableNotifications(boolean enabled, NotificationType type) {
		/* Make sure the throttling parameters are loaded */
		this.getThrottlingParams();
		this.typeToEnabledMap.put(type, enabled);
		if (!enabled) {
			// The throttling parameters are loaded before this because cancelling a gameplay task
			// can reschedule the others, which reads the minimum period.
			this.cancelExistingNotifications(type);
		}
	}

	private boolean isEnabled(NotificationType type) {
		Boolean value = this.typeToEnabledMap.get(type);
		return value != null ? value : false;
	}

	private void cancelExistingNotifications(NotificationType type) {
		switch (type) {
		case GAME_PLAY:
			List<String> removeList = new ArrayList<String>();
			// Keys are copied first because cancelling removes entries from this map while it is
			// being walked.
			for (Entry<String, NotificationTask> notificationTaskEntry : notificationKeyToTaskMap.entrySet()) {
				removeList.add(notificationTaskEntry.getKey());
			}

			for (String key : removeList) {
				this.cancelGameplayNotification(key, false);
			}
			break;
		default:
			// Every type other than gameplay cancels all reminder notifications of every kind.
			this.cancelReminderNotifications();
			break;
		}
	}

	/*
	 * ==========================================================================
	 * General Notification Management - End
	 * ==========================================================================
	 */

}
