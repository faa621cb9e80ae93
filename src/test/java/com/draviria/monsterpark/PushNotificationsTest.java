/*
 * Starts the game through GameHarness, then feeds C2DM broadcasts to its activity and checks what
 * they cause on GameServerStandIn and in the NotificationManager. On start the game asks for a
 * REGISTER service. A REGISTRATION broadcast carries an id to the server's register endpoint: the
 * first copy is refused with status "error", and the second is kept on the user's state. Each
 * RECEIVE broadcast schedules an alarm. Firing that alarm starts NotificationService, which the
 * test builds and runs itself, and the service posts a notification under the id taken from the
 * message extras.
 */
package com.draviria.monsterpark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.draviria.monsterpark.notifications.general.NotificationService;
import com.draviria.monstercastle.user.User;
import com.draviria.stub.server.GameServerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

/** The push registration reaches the game server, and a pushed message shows in the status bar. */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationsTest {

	@Test
	public void registrationIsSentAndAMessageIsShown() throws Exception {
		GameHarness harness = new GameHarness();
		harness.runUntilLoaded(120);
		// The queue of started services is read in order until the REGISTER intent turns up,
		// skipping any other services the game started. A null means the queue is empty, which
		// ends the loop and fails the assertion.
		Intent registerRequest = shadowOf(harness.activity).getNextStartedService();
		while (registerRequest != null && !"com.google.android.c2dm.intent.REGISTER".equals(registerRequest.getAction()))
			registerRequest = shadowOf(harness.activity).getNextStartedService();
		assertNotNull("the game asked for a push registration", registerRequest);

		// the push service's broadcasts reach the receiver the manifest declares; a registration
		// the server refuses is sent again with the next one
		Intent registration = new Intent("com.google.android.c2dm.intent.REGISTRATION").addCategory("com.draviria.monsterpark");
		registration.putExtra("registration_id", "reg-123");
		// While this status is set, the server answers with it and does not store the id, so
		// pushRegistrationId stays null until the second broadcast.
		GameServerStandIn.answerRegistrationsWith("error");
		harness.activity.sendBroadcast(registration);
		harness.frames(100);
		// C2dmHandler sends each registration on its own thread. Waiting here lets the first
		// request be answered "error" before the hook is cleared; otherwise it could be answered
		// ok.
		Thread.sleep(500);
		GameServerStandIn.answerRegistrationsWith(null);
		harness.activity.sendBroadcast(registration);
		harness.frames(100);
		// Polls for up to 50 × 50 ms = 2.5 s while the second registration's thread reaches the
		// server.
		for (int i = 0; i < 50 && GameServerStandIn.getUser(User.getUserId()).pushRegistrationId == null; i++)
			Thread.sleep(50);
		assertEquals("reg-123", GameServerStandIn.getUser(User.getUserId()).pushRegistrationId);

		Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE");
		message.putExtra("notificationTitle", "NEWS");
		message.putExtra("notificationMessage", "New monsters in the market!");
		// This id, parsed as 77, is the key under which the notification is read back below.
		message.putExtra("notificationId", "77");
		harness.activity.sendBroadcast(message.addCategory("com.draviria.monsterpark"));
		harness.frames(100);
		// The broadcast does not post the notification directly; it schedules an alarm, and the
		// test takes the next one that was scheduled.
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(
				(AlarmManager) harness.activity.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
		alarm.operation.send(); // the alarm goes off
		harness.frames(100);
		Intent started = shadowOf(harness.activity.getApplication()).getNextStartedService();
		// Skips started intents that have no component or belong to another service. If the queue
		// runs out first, getNextStartedService returns null and the loop ends in a
		// NullPointerException.
		while (started.getComponent() == null || !NotificationService.class.getName().equals(started.getComponent().getClassName()))
			started = shadowOf(harness.activity.getApplication()).getNextStartedService();
		// Robolectric does not run started services by itself, so the service is built from the
		// intent that was found and then created and started with flags 0 and start id 1.
		Robolectric.buildService(NotificationService.class, started).create().startCommand(0, 1);

		NotificationManager notifications = (NotificationManager) harness.activity.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification shown = shadowOf(notifications).getNotification(77);
		assertNotNull(shown);
		assertEquals("New monsters in the market!", shadowOf(shown).getContentText().toString());

		// a message with no title is a plain push notification too (the receiver threw on it)
		Intent untitled = new Intent("com.google.android.c2dm.intent.RECEIVE");
		// There is no notificationTitle extra here, unlike the first message.
		untitled.putExtra("notificationMessage", "Your park misses you!");
		untitled.putExtra("notificationId", "78");
		harness.activity.sendBroadcast(untitled.addCategory("com.draviria.monsterpark"));
		harness.frames(100);
		shadowOf((AlarmManager) harness.activity.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm().operation.send();
		harness.frames(100);
		started = shadowOf(harness.activity.getApplication()).getNextStartedService();
		while (started.getComponent() == null || !NotificationService.class.getName().equals(started.getComponent().getClassName()))
			started = shadowOf(harness.activity.getApplication()).getNextStartedService();
		Robolectric.buildService(NotificationService.class, started).create().startCommand(0, 1);
		// Only the content text is checked, under the id parsed from "78".
		assertEquals("Your park misses you!", shadowOf(shadowOf(notifications).getNotification(78)).getContentText().toString());
	}
}
