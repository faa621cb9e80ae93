/*
 * Builds and registers wall-clock wakeup alarms for game notifications. scheduleEvent packs every
 * notification setting into an intent for AlarmReceiver and wraps it in a broadcast PendingIntent
 * keyed by the notification id. reschedule forwards to scheduleEvent with
 * DEFAULT_MAX_NOTIFICATIONS.
 */
package com.draviria.notifications;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.draviria.util.UserPreference;

/**
 * Schedules notification alarms: after the delay, AlarmReceiver gets an intent with action
 * {@code <package>.<NotificationType>} and the notification's extras, which the notification
 * service reads back to decide whether to show it. One alarm per notification id and type; a new
 * one replaces the old.
 */
public class GameNotificationManager {
	private static final int DEFAULT_MAX_NOTIFICATIONS = 100;

	private final Context context;

	/** The preferences (counters, quiet hours) are read by the notification service when the alarm fires. */
	public GameNotificationManager(Context context, UserPreference preference) {
		this.context = context;
	}

	/** Schedules the notification again after delaySeconds, with the default maximum count. */
	public void reschedule(int notificationID, NotificationType notificationType, String notificationTitle,
			String notificationString, String notificationSubType, String notificationPayLoad, int delaySeconds,
			int notificationMinTime, int notificationThrottleTime, int notificationVolume, int notificationIcon) {
		scheduleEvent(notificationID, notificationType, notificationTitle, notificationString, notificationSubType,
				notificationPayLoad, delaySeconds, notificationMinTime, notificationThrottleTime, notificationVolume,
				notificationIcon, DEFAULT_MAX_NOTIFICATIONS);
	}

	public void scheduleEvent(int notificationID, NotificationType notificationType, String notificationTitle,
			String notificationString, String notificationSubType, String notificationPayLoad, int delaySeconds,
			int notificationMinTime, int notificationThrottleTime, int notificationVolume, int notificationIcon,
			int maxNotifications) {
		Intent intent = new Intent(context, AlarmReceiver.class);
		// The action uses name(), while the notificationType extra uses getName(). The receiving
		// side matches services by the action.
		intent.setAction(context.getPackageName() + "." + notificationType.name());
		intent.putExtra("ID", notificationID);
		intent.putExtra("notificationTitle", notificationTitle);
		intent.putExtra("notificationString", notificationString);
		intent.putExtra("notificationType", notificationType.getName());
		intent.putExtra("notificationSubType", notificationSubType);
		intent.putExtra("notificationPayload", notificationPayLoad);
		intent.putExtra("notificationMinTime", notificationMinTime);
		intent.putExtra("throttleTime", notificationThrottleTime);
		intent.putExtra("volume", notificationVolume);
		intent.putExtra("notificationIcon", notificationIcon);
		intent.putExtra("max_game_reminder_notifications", maxNotifications);

		// The request code is the notification id. With FLAG_UPDATE_CURRENT, a later call with the
		// same id and action reuses the PendingIntent and overwrites its extras, and setting an
		// alarm on it replaces the earlier alarm. A different type gives a different action and so
		// its own alarm.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, notificationID, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// Negative delays are clamped so the alarm fires now. Multiplying by 1000L keeps the
		// product in long; for example, 90 seconds fires at now + 90000 ms.
		alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + Math.max(0, delaySeconds) * 1000L,
				pendingIntent);
	}
}
