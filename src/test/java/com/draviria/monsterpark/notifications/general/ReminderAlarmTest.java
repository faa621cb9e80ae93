/*
 * Follows one reminder from scheduling to the status bar without waiting for real time. The alarm
 * the scheduler set is taken from Robolectric's shadow AlarmManager, and its saved intent is
 * handed straight to AlarmReceiver. The service that the receiver starts is then built and run by
 * hand. Each stage's output is the next stage's input, so the notification only appears if all
 * three pass the id and text along.
 */
package com.draviria.monsterpark.notifications.general;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/** A reminder scheduled through AlarmManager shows in the status bar when its alarm fires. */
@RunWith(RobolectricTestRunner.class)
public class ReminderAlarmTest {

	@Test
	public void scheduledReminderPostsItsNotificationWhenItsAlarmFires() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The delay is 3600 * 1000 ms, one hour; 11 is the notification id looked up at the end,
		// and the action is built from the package name.
		new AndroidNotificationManager(app).scheduleNotification("Monster Park", "Your monsters miss you!", 3600 * 1000L,
				11, app.getPackageName() + ".GAME_REMINDER");
		// Scheduling alone posts nothing.
		assertEquals(0, shadowOf(notifications).size());

		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
				.getNextScheduledAlarm();
		assertNotNull(alarm);
		// Calling onReceive with the PendingIntent's saved intent takes the place of the alarm
		// going off.
		new AlarmReceiver().onReceive(app, shadowOf(alarm.operation).getSavedIntent());
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(NotificationService.class.getName(), started.getComponent().getClassName());
		// create() and then startCommand(0, 1) run the service the receiver asked for, and that
		// run posts the notification.
		Robolectric.buildService(NotificationService.class, started).create().startCommand(0, 1);

		Notification shown = shadowOf(notifications).getNotification(11);
		assertNotNull(shown);
		assertEquals("Your monsters miss you!", shown.tickerText.toString());
		assertEquals("Your monsters miss you!", shadowOf(shown).getContentText().toString());
		assertEquals("Monster Park", shadowOf(shown).getContentTitle().toString());
	}
}
