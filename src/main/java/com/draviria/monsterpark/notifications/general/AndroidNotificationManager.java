/*
 * Schedules notifications as one-shot RTC_WAKEUP alarms whose broadcast goes to AlarmReceiver.
 * Each alarm carries the title, message, optional URL and id under the extra keys that
 * NotificationService reads. The class also cancels or clears notifications later. An alarm is
 * identified by its notification id, used as the PendingIntent request code, together with the
 * intent's action, so cancelNotification needs the same pair to find it. Scheduling again with the
 * same pair replaces the earlier alarm and its extras.
 */
package com.draviria.monsterpark.notifications.general;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Calendar;

public class AndroidNotificationManager {
	private final NotificationManager mNotificationManager;
	
	/**
	 * These keys are shared with NotificationService and match the extra names MCGCMReceiver reads
	 * from the push.
	 */
	public static final String NOTIFICATION_TITLE = "notificationTitle", NOTIFICATION_MESSAGE = "notificationMessage", NOTIFICATION_URL = "notificationUrl", NOTIFICATION_ID = "notificationId";
	
	private Context ctx;
	private static final String TAG = AndroidNotificationManager.class.getSimpleName();
	
	public AndroidNotificationManager(Context ctx) {
		this.ctx = ctx;
		mNotificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
	}
	
	/** Schedule a notification. */
	public void scheduleNotification(String notificationTitle, String notificationMessage, long delay, int notificationId, String action) {
		Log.v(TAG, "Scheduling notification: notificationTitle: " + notificationTitle + "; notificationMessage: " + notificationMessage + "; delay: " + delay + "; notificationId: " + notificationId + "; action: " + action );
		// delay is read as milliseconds and truncated to whole seconds: 2500 becomes 2, and the
		// default 10 becomes 0, so the alarm is due at once.
		int sec = (int) delay / 1000;
		
		// Use an Alarm Receiever to parse information about, and eventually display the notification 
		Intent intent = new Intent(ctx, AlarmReceiver.class);
		// The action is part of the PendingIntent's identity, so alarms with the same id but
		// different actions coexist.
		intent.setAction(action);
		intent.putExtra(NOTIFICATION_TITLE, notificationTitle);
		intent.putExtra(NOTIFICATION_MESSAGE, notificationMessage);
		intent.putExtra(NOTIFICATION_ID, notificationId);
		
		// FLAG_UPDATE_CURRENT reuses a matching pending intent and overwrites its extras with
		// these.
		PendingIntent	pendingIntent = PendingIntent.getBroadcast(ctx, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT); 

		// generate calendar applicable for the sleep parameter in seconds
		Calendar		c		= Calendar.getInstance();
		c.setTimeInMillis(System.currentTimeMillis());
		c.add(Calendar.SECOND, sec);

		AlarmManager	am		= (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);								
		// set replaces any alarm already registered with an equal pending intent.
		am.set(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), pendingIntent);			
	}
	
	/** Schedule a notification. */
	public void scheduleNotification(String notificationTitle, String notificationMessage, String notificationUrl, long delay, int notificationId, String action) {
		Log.v(TAG, "Scheduling notification: notificationTitle: " + notificationTitle + "; notificationMessage: " + notificationMessage + "; notificationUrl: " + notificationUrl + "; delay: " + delay + "; notificationId: " + notificationId + "; action: " + action );
		
		// Same seconds conversion and scheduling as the overload without a URL; only the added URL
		// extra differs.
		int sec = (int) delay / 1000;
		
		// Use an Alarm Receiever to parse information about, and eventually display the notification 
		Intent intent = new Intent(ctx, AlarmReceiver.class);
		intent.setAction(action);
		intent.putExtra(NOTIFICATION_TITLE, notificationTitle);
		intent.putExtra(NOTIFICATION_MESSAGE, notificationMessage);
		intent.putExtra(NOTIFICATION_URL, notificationUrl);
		intent.putExtra(NOTIFICATION_ID, notificationId);
		
		PendingIntent	pendingIntent = PendingIntent.getBroadcast(ctx, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT); 

		// generate calendar applicable for the sleep parameter in seconds
		Calendar		c		= Calendar.getInstance();
		c.setTimeInMillis(System.currentTimeMillis());
		c.add(Calendar.SECOND, sec);

		AlarmManager	am		= (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);								
		am.set(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), pendingIntent);			
	}
	
	/** Cancel a notification by notificationId. */
	public void cancelNotification(int notificationId, String action) {
		// Removes the notification if it is already showing, then cancels any still-pending alarm
		// for the same id and action.
		mNotificationManager.cancel(notificationId);

		Intent intent = new Intent(ctx, AlarmReceiver.class);
		intent.setAction(action);
		// FLAG_NO_CREATE returns null instead of creating one when nothing was scheduled with this
		// id and action.
		PendingIntent	pendingIntent = PendingIntent.getBroadcast(ctx, notificationId, intent, PendingIntent.FLAG_NO_CREATE);
		
		if (pendingIntent != null) {		    
			// Cancel corresponding pending notifications
			AlarmManager am	= (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
			am.cancel(pendingIntent);
		}
	}
	
	/** Clear all notifications. */
	public void clearNotifications() {
		// Only shown notifications are removed; pending alarms still fire.
		mNotificationManager.cancelAll();
	}

	
	
}
