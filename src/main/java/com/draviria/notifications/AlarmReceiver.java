/*
 * Routes notification alarms to whichever service in this app declares the alarm's action, and
 * tracks one timed wake lock per routed intent. onReceive resolves the service and calls
 * Wakelockmanager.startWakefulService. That method tags the intent with a fresh id, acquires a
 * lock under that id and starts the service. The service later passes the same intent to
 * completeWakefulIntent to release the lock. A lock whose completion never comes expires after
 * sixty seconds.
 */
package com.draviria.notifications;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.PowerManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Receives the notification alarms (action {@code <package>.<NotificationType>}) and hands each to
 * the app's notification service that declares that action, keeping the device awake until the
 * service calls Wakelockmanager.completeWakefulIntent.
 */
public class AlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// The copy has its component cleared and its package pinned, so resolution matches only
		// this app's services, by action.
		Intent service = new Intent(intent);
		service.setComponent(null);
		service.setPackage(context.getPackageName());
		List<ResolveInfo> services = context.getPackageManager().queryIntentServices(service, 0);
		if (services == null || services.isEmpty()) {
			android.util.Log.w("AlarmReceiver", "No notification service for " + intent.getAction());
			return;
		}
		// When several services declare the action, the first match is used.
		service.setComponent(new ComponentName(context.getPackageName(), services.get(0).serviceInfo.name));
		Wakelockmanager.startWakefulService(context, service);
	}

	/** Wake locks held for intents on their way to a service, released when it is done. */
	public static class Wakelockmanager {
		private static final String EXTRA_WAKE_LOCK_ID = "com.draviria.notifications.wakelockid";
		private static final long WAKE_TIME_MILLIS = 60 * 1000;
		private static final Map<Integer, PowerManager.WakeLock> activeWakeLocks = new HashMap<Integer, PowerManager.WakeLock>();
		/**
		 * Ids start at 1, so 0, the default read back in completeWakefulIntent, never matches a
		 * held lock.
		 */
		private static int nextId = 1;

		public static synchronized void startWakefulService(Context context, Intent intent) {
			int id = nextId++;
			intent.putExtra(EXTRA_WAKE_LOCK_ID, id);
			PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "notifications:" + id);
			wakeLock.setReferenceCounted(false);
			wakeLock.acquire(WAKE_TIME_MILLIS);
			activeWakeLocks.put(id, wakeLock);
			context.startService(intent);
		}

		public static synchronized void completeWakefulIntent(Intent intent) {
			int id = intent.getIntExtra(EXTRA_WAKE_LOCK_ID, 0);
			// An intent without the id, or one already completed, maps to nothing and is ignored,
			// so this path releases each lock at most once.
			PowerManager.WakeLock wakeLock = activeWakeLocks.remove(id);
			if (wakeLock != null) {
				wakeLock.release();
			}
		}
	}
}
