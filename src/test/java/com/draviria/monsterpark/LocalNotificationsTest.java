/*
 * Checks the local reminder path from pause to reopening the game. Pausing the activity controller
 * must schedule an alarm whose intent action ends in .GAME_REMINDER at least 23 hours ahead.
 * Firing that alarm must start NotificationService, which the test then builds and runs itself
 * from the captured intent. The notification posted under id 1 is checked for its text. Its
 * content intent, delivered to the activity as a new intent, must fill the Config fields that mark
 * a launch from a notification.
 */
package com.draviria.monsterpark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.draviria.general.Config;
import com.draviria.monsterpark.notifications.general.NotificationService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * Leaving the game schedules the reminder; when its alarm goes off the reminder is in the
 * status bar, and tapping it brings the game back with the notification's details.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalNotificationsTest {

	@Test
	public void pausingSchedulesTheReminderWhichReopensTheGame() throws Exception {
		GameHarness harness = new GameHarness();
		assertTrue("park loaded", harness.runUntilLoaded(120));
		harness.controller.pause();

		AlarmManager alarms = (AlarmManager) harness.activity.getSystemService(Context.ALARM_SERVICE);
		ShadowAlarmManager.ScheduledAlarm reminder = null;
		// Every scheduled alarm is scanned, and when several match, the last one wins.
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms())
			if (shadowOf(alarm.operation).getSavedIntent().getAction().endsWith(".GAME_REMINDER"))
				reminder = alarm;
		assertNotNull("the pause scheduled the reminder", reminder);
		// 23 * 3600 * 1000L is 82,800,000 ms, so any trigger time at least 23 hours out passes,
		// including one a little under a full day.
		assertTrue("a day ahead", reminder.triggerAtTime >= System.currentTimeMillis() + 23 * 3600 * 1000L);

		reminder.operation.send(); // the alarm goes off: the manifest's AlarmReceiver gets it
		harness.frames(100);
		// Started services are queued, so entries without a component or for another class are
		// skipped until the NotificationService intent is found or the queue runs out.
		Intent started = shadowOf(harness.activity.getApplication()).getNextStartedService();
		while (started != null && (started.getComponent() == null
				|| !NotificationService.class.getName().equals(started.getComponent().getClassName())))
			started = shadowOf(harness.activity.getApplication()).getNextStartedService();
		assertNotNull("the receiver started the notification service", started);
		// Robolectric only records started services, so the service is built from the captured
		// intent and its start command is called with flags 0 and start id 1.
		Robolectric.buildService(NotificationService.class, started).create().startCommand(0, 1);

		NotificationManager bar = (NotificationManager) harness.activity.getSystemService(Context.NOTIFICATION_SERVICE);
		// Id 1 agrees with the notificationId of "1" that the activity is expected to receive
		// below.
		Notification shown = shadowOf(bar).getNotification(1);
		assertNotNull("the reminder is in the status bar", shown);
		assertEquals("Your monsters miss you!", shadowOf(shown).getContentText().toString());

		Intent open = shadowOf(shown.contentIntent).getSavedIntent();
		assertEquals(GameActivity.class.getName(), open.getComponent().getClassName());
		// The activity reads the notification's extras into Config only when the content intent
		// arrives as a new intent and the activity resumes.
		harness.controller.newIntent(open).resume();
		assertTrue(Config.fromNotification);
		assertEquals("Monster Park", Config.notificationTitle);
		assertEquals("Your monsters miss you!", Config.notificationMessage);
		assertEquals("1", Config.notificationId);
	}
}
