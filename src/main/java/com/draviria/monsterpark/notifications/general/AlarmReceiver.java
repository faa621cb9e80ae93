/*
 * Turns a fired notification alarm into a start of NotificationService. It holds a partial wake
 * lock, shared through NotificationService.wakeLock, so the device stays awake while the service
 * starts. The lock times out on its own after thirty seconds.
 */
package com.draviria.monsterpark.notifications.general;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

/**
 * Receives the alarms that AndroidNotificationManager schedules and has NotificationService post
 * the notification they carry. The device is kept awake until the service has run, for at most
 * WAKE_TIME_MILLIS.
 */
public class AlarmReceiver extends BroadcastReceiver {
	private static final long WAKE_TIME_MILLIS = 30 * 1000;

	@Override
	public void onReceive(Context context, Intent intent) {
		// The class lock ensures that two alarms arriving together create only one shared wake
		// lock.
		synchronized (AlarmReceiver.class) {
			if (NotificationService.wakeLock == null) {
				PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
				NotificationService.wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "monsterpark:notification");
				// The lock is not reference counted, so repeated acquires do not stack: each alarm
				// restarts the timeout and a single release frees it.
				NotificationService.wakeLock.setReferenceCounted(false);
			}
			NotificationService.wakeLock.acquire(WAKE_TIME_MILLIS);
		}
		Intent service = new Intent(context, NotificationService.class);
		// The action and extras are copied so the service sees the same notification data the
		// alarm carried.
		service.setAction(intent.getAction());
		if (intent.getExtras() != null) {
			service.putExtras(intent.getExtras());
		}
		context.startService(service);
	}
}
