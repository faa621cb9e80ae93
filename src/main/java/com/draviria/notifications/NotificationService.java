/*
 * Decides, for each alarm intent that reaches it, whether to post a game notification now, push it
 * to a later time, or drop it, and posts shown ones through the system notification manager. The
 * handler reads rate-limit counters from UserPreference, timing limits from the intent's extras,
 * and the device's current hour. It then either shows the notification and updates the counters,
 * or asks the shared Utilities.notificationManager to reschedule it with a delay computed in
 * seconds. Daily counters are kept per notification type under separate preference keys and
 * restart after 86400 seconds. Subclasses supply how the next game reminder is armed.
 */
package com.draviria.notifications;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.PowerManager;

import com.draviria.Log.Log;
import com.draviria.events.EventManager;
import com.draviria.util.Constants;
import com.draviria.util.UserPreference;
import com.draviria.util.Utilities;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Abstract because subclasses must supply scheduleNextGameReminderAlarm. Callers are expected to
 * use the four-argument onStartCommand, since the system-called one does no work.
 */
public abstract class NotificationService extends Service
{
	/**
	 * Fallback small icon, used when the intent carries no notificationIcon extra or carries 0.
	 */
	public static final int BTN_PLUS = android.R.drawable.btn_plus;
	
	private static final String TAG = NotificationService.class.getSimpleName();
	
	/**
	 * Returning null means clients cannot bind; the service only runs through start requests.
	 */
	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
	}

	public static PowerManager.WakeLock wakeLock;
	
	@Override
	public void onDestroy() 
	{
	}
	
	@Override
	public void onRebind(Intent intent)
	{
		super.onRebind(intent);
	}
		


	@Override
	@Deprecated
	public void onStart(Intent intent, int startId)
	{
		super.onStart(intent, startId);
	}
	
	/**
	 * Starts from the system do nothing here. START_NOT_STICKY tells the system not to recreate
	 * the service after it is killed, so an intent delivered only this way is not handled.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) 
	{
		return START_NOT_STICKY;
	}



	/**
	 * Entry point that does the real work, given the preference store the caller has opened.
	 * completeWakefulIntent runs after handling, so it still runs when handleCommandNew returns
	 * early. It does not run when handling throws, for example when a stored counter is not a
	 * number and Integer.parseInt fails.
	 */
	public int onStartCommand(Intent intent, int flags, int startId,
			UserPreference preference) {

		handleCommandNew(intent, startId, preference);
		AlarmReceiver.Wakelockmanager.completeWakefulIntent(intent);
		return START_NOT_STICKY;

	}

	/**
	 * Single-counter variant of the decision logic: one shared daily count and last-shown time for
	 * every rate-limited type, with no hour window and no daily total cap. Game reminders also
	 * count toward current_game_reminder_notifications, which this method only ever increases.
	 */
	private void handleCommand(Intent intent, int startId,
			UserPreference preference) {

		// Without preferences no limit can be checked, so the same intent is re-armed to fire
		// again in 300 seconds.
		if (preference == null) {
			scheduleIntentForNotification(intent, 300);
		} else {

			// Times are whole seconds since the epoch, stored as strings; a missing key reads as
			// 0, meaning never.
			int currentNotificationsShownToday = Integer.parseInt(preference
					.getString("current_game_reminder_notifications", "0"));
			long notificationStartTime = Integer.parseInt(preference.getString(
					"notificationStartTime", "0"));
			int lastNotificationShownTime = Integer.parseInt(preference
					.getString("lastNotificationShownTime", "0"));
			int notificationsShownToday = Integer.parseInt(preference
					.getString("notificationsShownToday", "0"));
			long appCloseTime = Long.parseLong(preference.getString(
					"appCloseTime", "0"));

			// Timing limits travel with the intent: the minimum seconds since the app closed, the
			// seconds required between notifications, and the most notifications per cycle.
			// max_game_reminder_notifications defaults to 100.
			int notificationMinTime = intent.getIntExtra(
					"notificationMinTime", 0);
			int notificationThrottleTime = intent
					.getIntExtra("throttleTime", 0);
			int notificationVolume = intent.getIntExtra("volume", 0);
			int maxNotifications = intent.getIntExtra(
					"max_game_reminder_notifications", 100);
			long timeSinceAppClose;
			long timeDiff;
			long currentTime = System.currentTimeMillis() / 1000;
			// A zero app-close time means no close was recorded, and setting the elapsed time
			// equal to the minimum makes the min-time test pass. The same step below lets a first
			// notification pass the throttle.
			if (appCloseTime == 0) {
				timeSinceAppClose = notificationMinTime;
			} else {
				timeSinceAppClose = currentTime - appCloseTime;
			}
			if (lastNotificationShownTime == 0) {
				timeDiff = notificationThrottleTime;
			} else {
				timeDiff = currentTime - lastNotificationShownTime;
			}

			// If the action's last segment maps to no type, handling ends with nothing shown or
			// scheduled.
			NotificationType notificationType = getActionFromIntent(intent);
			if (notificationType == null) {
				return;
			}
			// Counters run in 86400-second cycles that start at notificationStartTime. Once a
			// cycle has passed, the start moves to now and the count restarts. With no stored
			// start (0), the first call always opens a new cycle.
			if (currentTime - notificationStartTime >= 86400) {
				preference
						.put("notificationStartTime", "" + currentTime);
				preference.put("notificationsShownToday", "0");

				notificationStartTime = currentTime;
				notificationsShownToday = 0;
			}
			String notificationString = intent
					.getStringExtra("notificationString");
			String notificationTitle = intent
					.getStringExtra("notificationTitle");
			String notificationTypeString = intent
					.getStringExtra("notificationType");
			String notificationSubType = intent
					.getStringExtra("notificationSubType");
			String notificationPayLoad = intent
					.getStringExtra("notificationPayload");
			int notificationID = intent.getIntExtra("ID", 0);
			int notificationIcon = intent
					.getIntExtra("notificationIcon", BTN_PLUS);
			if (notificationIcon == 0) {
				notificationIcon = BTN_PLUS;
			}
			Log.d(TAG, "Alarm id=" + notificationID);
			Log.d(TAG, "notificationMinTime=" + notificationMinTime);
			Log.d(TAG, "notificationsShownToday="
					+ notificationsShownToday);
			Log.d(TAG, "notificationVolume=" + notificationVolume);
			Log.d(TAG, "notificationThrottleTime="
					+ notificationThrottleTime);
			Log.d(TAG, "timeSinceAppClose=" + timeSinceAppClose);
			Log.d(TAG, "timeDiff=" + timeDiff);
			switch (notificationType) {
			// Push and sale notifications bypass every limit and counter in this handler.
			case PUSH_NOTIFICATION:
			case CLIENT_SALE_EVENT:
				showNotification(notificationTitle, notificationString,
						notificationTypeString, notificationSubType,
						notificationPayLoad, notificationID, notificationIcon,
						preference,notificationType);
				break;
			case GAME_REMINDER:
			case LIMITED_TIME_GAME_REMINDER:
				// Within the per-cycle volume, a reminder that has passed the throttle is shown
				// and its time and counts are saved. The subclass is then asked for the next
				// reminder while the lifetime count stays below maxNotifications.
				if (notificationsShownToday < notificationVolume) {
					if (timeDiff >= notificationThrottleTime) {
						showNotification(notificationTitle, notificationString,
								notificationTypeString, notificationSubType,
								notificationPayLoad, notificationID,
								notificationIcon, preference,notificationType);
						// The last-shown time is cast to int seconds, matching how it is read back
						// with Integer.parseInt.
						preference
								.put("lastNotificationShownTime",
										""
												+ (int) (System.currentTimeMillis() / 1000));

						notificationsShownToday++;

						preference.put("notificationsShownToday",
								"" + notificationsShownToday);

						currentNotificationsShownToday = currentNotificationsShownToday + 1;

						preference
								.put("current_game_reminder_notifications",
										""
												+ currentNotificationsShownToday);
						if (currentNotificationsShownToday < maxNotifications) {

							Log.d(TAG, "Scheduling next Game reminder");

							scheduleNextGameReminderAlarm(notificationID,
									notificationIcon);

						}

					} else {

						// The shared manager is created on first use and reused by later calls
						// through the static field.
						if (Utilities.notificationManager == null) {
							Utilities.notificationManager = new GameNotificationManager(
									getApplicationContext(), preference);
						}

						if (Utilities.notificationManager != null) {
							// The throttle has not passed yet, so the retry comes one second after
							// it runs out. For example, a throttle of 3600 with 3000 seconds since
							// the last notification gives 601. The retry is always sent as
							// GAME_REMINDER, even for a limited-time reminder.
							Utilities.notificationManager.reschedule(
									notificationID,
									NotificationType.GAME_REMINDER,
									notificationTitle, notificationString,
									notificationSubType, notificationPayLoad, (int) (notificationThrottleTime
											- timeDiff + 1),
									notificationMinTime,
									notificationThrottleTime,
									notificationVolume, notificationIcon);
						}

					}
				} else {
					// Volume reached for this cycle. If the lifetime limit allows, a new event is
					// scheduled for when the cycle ends, start + 86400 - now seconds away.
					if (currentNotificationsShownToday < maxNotifications) {

						if (Utilities.notificationManager == null) {
							Utilities.notificationManager = new GameNotificationManager(
									getApplicationContext(), preference);
						}

						if (Utilities.notificationManager != null) {
							Utilities.notificationManager.scheduleEvent(
									notificationID, notificationType,
									notificationTitle, notificationString,
									notificationSubType, notificationPayLoad,
									(int) (notificationStartTime + 86400 - currentTime),
									notificationMinTime,
									notificationThrottleTime,
									notificationVolume, notificationIcon,
									maxNotifications);

						}
					}
				}
				break;
			// Game-play notifications need both the minimum time since app close and the throttle
			// to have passed.
			case GAME_PLAY:

				if (notificationsShownToday < notificationVolume) {
					if (timeSinceAppClose >= notificationMinTime
							&& timeDiff >= notificationThrottleTime) {

						showNotification(notificationTitle, notificationString,
								notificationTypeString, notificationSubType,
								notificationPayLoad, notificationID,
								notificationIcon, preference,notificationType);
						preference
								.put("lastNotificationShownTime",
										""
												+ (int) (System.currentTimeMillis() / 1000));

						notificationsShownToday++;

						preference.put("notificationsShownToday",
								"" + notificationsShownToday);

					} else {
						Log.d(TAG,
								"time diff and timeSinceAppClose conditions hit");
						// Example for this case: a minimum of 1800 with 600 seconds since the app
						// closed gives a retry in 1200 seconds.
						if (timeDiff >= notificationThrottleTime
								&& timeSinceAppClose < notificationMinTime) {
							// Retry once the minimum time since app close has passed
							if (Utilities.notificationManager == null) {
								Utilities.notificationManager = new GameNotificationManager(
										getApplicationContext(), preference);
							}

							if (Utilities.notificationManager != null) {
								Utilities.notificationManager.reschedule(
										notificationID,
										NotificationType.GAME_PLAY,
										notificationTitle, notificationString,
										notificationSubType, notificationPayLoad, (int) (notificationMinTime - timeSinceAppClose),
										notificationMinTime,
										notificationThrottleTime,
										notificationVolume, notificationIcon);
							}
						} else if (timeDiff < notificationThrottleTime
								&& timeSinceAppClose >= notificationMinTime) {
							// Retry 10 seconds after the throttle time runs out
							
							if (Utilities.notificationManager == null) {
								Utilities.notificationManager = new GameNotificationManager(
										getApplicationContext(), preference);
							}

							if (Utilities.notificationManager != null) {
								// Example: a throttle of 3600 with 3500 seconds since the last
								// notification gives a retry in 110 seconds.
								Utilities.notificationManager.reschedule(
										notificationID,
										NotificationType.GAME_PLAY,
										notificationTitle, notificationString,
										notificationSubType, notificationPayLoad, (int) (notificationThrottleTime - timeDiff+10),
										notificationMinTime,
										notificationThrottleTime,
										notificationVolume, notificationIcon);
							}
						}
					}

				} else {
					// Volume reached: the retry waits until the current cycle ends, when the count
					// is reset.
					Log.d(TAG, "Notification volume hit");

					if (Utilities.notificationManager == null) {
						Utilities.notificationManager = new GameNotificationManager(
								getApplicationContext(), preference);
					}
					if (Utilities.notificationManager != null) {
						Utilities.notificationManager.reschedule(notificationID,
								NotificationType.GAME_PLAY, notificationTitle,
								notificationString, notificationSubType,
								notificationPayLoad, (int) (notificationStartTime + 86400 - currentTime),
								notificationMinTime, notificationThrottleTime,
								notificationVolume, notificationIcon);
					}
				}

				break;
			default:
				break;
			}

		}

	}
	
	/**
	 * Formats a millisecond timestamp as hours and minutes in the default time zone; it is used
	 * only in log lines.
	 */
	private String getReadableTimeStamp(long longTime) {
		SimpleDateFormat  sdf = new SimpleDateFormat("HH:mm");
		Date resultdate = new Date(longTime);

        return sdf.format(resultdate);
	}
	
	/**
	 * The decision logic in use. Unlike handleCommand, it keeps separate counters for the game
	 * reminder, game play and pre-program types. It also enforces an hour window read from
	 * preferences, and caps the total shown across those three types at maxNotificationDaily,
	 * which defaults to 5.
	 */
	private void handleCommandNew(Intent intent, int startId,
			UserPreference preference) {

		Log.d(TAG, "In handle command at " + getReadableTimeStamp(System.currentTimeMillis()));
		// Same fallback as the single-counter handler: without preferences, the intent is re-armed
		// to fire again in 300 seconds.
		if (preference == null) {
			
			scheduleIntentForNotification(intent, 300);
			
		} else {

			NotificationType notificationType = getActionFromIntent(intent);
			if (notificationType != null) {

				// Only GAME_REMINDER, GAME_PLAY and GAME_PRE_PROGRAM have counters; push and sale
				// events keep these zeros.
				long notificationStartTime = 0;
				int lastNotificationShownTime = 0;
				int notificationsShownToday = 0;
				// Allowed hours, inclusive at both ends of HOUR_OF_DAY. With the defaults 10 and
				// 23, notifications may show from 10:00 until 23:59.
				int notificationOffTimeStart = Integer.parseInt(preference.getString("notificationWindowStart", "10"));
				int notificationOffTimeStop = Integer.parseInt(preference.getString("notificationWindowClose", "23"));

				if (notificationType == NotificationType.GAME_REMINDER) {

					notificationStartTime = Integer.parseInt(preference.getString(
							"gameReminderNotificationStartTime", "0"));
					lastNotificationShownTime = Integer.parseInt(preference
							.getString("gameReminderLastNotificationShownTime", "0"));
					notificationsShownToday = Integer.parseInt(preference
							.getString("gameReminderNotificationsShownToday", "0"));
				} else if (notificationType == NotificationType.GAME_PLAY) {

					notificationStartTime = Integer.parseInt(preference.getString(
							"gamePlayNotificationStartTime", "0"));
					lastNotificationShownTime = Integer.parseInt(preference
							.getString("gamePlayLastNotificationShownTime", "0"));
					notificationsShownToday = Integer.parseInt(preference
							.getString("gamePlayNotificationsShownToday", "0"));

				} else if (notificationType == NotificationType.GAME_PRE_PROGRAM) {

					notificationStartTime = Integer.parseInt(preference.getString(
							"preProgramNotificationStartTime", "0"));
					lastNotificationShownTime = Integer.parseInt(preference
							.getString("preProgramLastNotificationShownTime", "0"));
					notificationsShownToday = Integer.parseInt(preference
							.getString("preProgramNotificationsShownToday", "0"));
				}
				

				// Sum of the three per-type counts, used against the daily cap. It is read again
				// after the cycle reset below, because that reset can zero some of the counts.
				int totalNotificationsShownToday = Integer
						.parseInt(preference.getString(
								"gameReminderNotificationsShownToday", "0"))
						+ Integer.parseInt(preference.getString(
								"gamePlayNotificationsShownToday", "0"))
						+ Integer.parseInt(preference.getString(
								"preProgramNotificationsShownToday", "0"));

				Log.d(TAG, "Notification Type: " + notificationType.getName());
				Log.d(TAG, notificationType.getName()
						+ " Counter Start Time: "
						+ getReadableTimeStamp(notificationStartTime));
				Log.d(TAG, notificationType.getName()
						+ " Last Notification Shown Time: "					
						+ getReadableTimeStamp(lastNotificationShownTime*1000));
				
				Log.d(
						TAG,
						"Game Reminder Notifications Shown Today: "
								+ Integer.parseInt(preference.getString(
										"gameReminderNotificationsShownToday",
										"0")));
				Log.d(TAG,
						"Game Play Notifications Shown Today: "
								+ Integer.parseInt(preference.getString(
										"gamePlayNotificationsShownToday", "0")));

				Log.d(TAG,
						"Total Notifications Shown Today: "
								+ totalNotificationsShownToday);

				long appCloseTime = Long.parseLong(preference.getString(
						"appCloseTime", "0"));

				Log.d(TAG, "App close Time: " + getReadableTimeStamp(appCloseTime));

				int notificationMinTime = intent.getIntExtra(
						"notificationMinTime", 0);
				int notificationThrottleTime = intent.getIntExtra(
						"throttleTime", 0);
				int notificationVolume = intent.getIntExtra("volume", 0);

				Log.d(TAG, notificationType.getName()
						+ " Notification min time: " + (notificationMinTime/60) + " min, throttle time: "
						+ (notificationThrottleTime/60) + "min , "+ "Notification Delay: " + 86400/(60*60) + "hours, volume: "
						+ notificationVolume);
				int maxNotifications = intent.getIntExtra(
						"max_game_reminder_notifications", 100);
				
				// Cap on notifications per cycle across the three counted types. The pre-program
				// branch does not check it.
				int maxDailyNotifications = Integer.parseInt(preference.getString("maxNotificationDaily", "5"));
				
				Log.d(TAG, "Max Game Reminder Notifications: " + maxNotifications + ", Max Total Notifications: " + maxDailyNotifications);
								
				long currentTime = System.currentTimeMillis() / 1000;

				long timeSinceAppClose;
				long timeDiff;

				// Missing timestamps are treated as exactly meeting the limits, so a first
				// notification is not held back.
				if (appCloseTime == 0) {
					timeSinceAppClose = notificationMinTime;
				} else {
					timeSinceAppClose = currentTime - appCloseTime;
				}
				if (lastNotificationShownTime == 0) {
					timeDiff = notificationThrottleTime;
				} else {
					timeDiff = currentTime - lastNotificationShownTime;
				}
				
				// The hour comes from the device's local time, while all counters use epoch
				// seconds.
				Calendar c = Calendar.getInstance();
				int hourOfDay = c.get(Calendar.HOUR_OF_DAY);

				Log.d(TAG, "Time since app close: "+timeSinceAppClose/60+" min");
				Log.d(TAG, "Time since last "+ notificationType.getName() +" notification was shown: "+timeDiff/60+" min");				
				Log.d(TAG, "hourOfDay="+hourOfDay);
				
				// Starts a new 86400-second cycle for this type once the old one is over. A new
				// game-reminder cycle also resets the pre-program count and start time. For push
				// and sale types the start stays 0, so this test passes every time, yet no counter
				// is touched.
				if (currentTime - notificationStartTime >= 86400) {
					if (notificationType == NotificationType.GAME_REMINDER) {
						preference.put(
								"gameReminderNotificationStartTime", ""
										+ currentTime);
						preference.put("gameReminderNotificationsShownToday",
								"0");
						preference.put("preProgramNotificationsShownToday", "0");					
						preference
						.put("preProgramNotificationStartTime", "" + currentTime);		
						notificationStartTime = currentTime;
						notificationsShownToday = 0;
					}else if (notificationType == NotificationType.GAME_PLAY) {
						preference
						.put("gamePlayNotificationStartTime", "" + currentTime);
				preference.put("gamePlayNotificationsShownToday", "0");
				notificationStartTime = currentTime;
						notificationsShownToday = 0;
					}else if (notificationType == NotificationType.GAME_PRE_PROGRAM) {

						preference
								.put("preProgramNotificationStartTime", "" + currentTime);
						preference.put("preProgramNotificationsShownToday", "0");
						notificationStartTime = currentTime;
						notificationsShownToday = 0;
					}
					
					Log.d(TAG, "Counter time completed, resetting counter to current time and notifications shown today to zero for "+ notificationType.getName());
				}
				// Recomputed so the daily cap sees counts zeroed by the reset above. For example,
				// 3 reminders plus 2 game plays give 5 before the reset and 2 after a reminder
				// cycle restarts.
				totalNotificationsShownToday = Integer
						.parseInt(preference.getString(
								"gameReminderNotificationsShownToday", "0"))
						+ Integer.parseInt(preference.getString(
								"gamePlayNotificationsShownToday", "0"))
						+ Integer.parseInt(preference.getString(	
								"preProgramNotificationsShownToday", "0"));
				Log.d(TAG, "Recalculting notifications shown today");
				Log.d(
						TAG,
						"Game Reminder Notifications Shown Today: "
								+ Integer.parseInt(preference.getString(
										"gameReminderNotificationsShownToday",
										"0")));
				Log.d(TAG,
						"Game Play Notifications Shown Today: "
								+ Integer.parseInt(preference.getString(
										"gamePlayNotificationsShownToday", "0")));
				Log.d(TAG,
						"Total Notifications Shown Today: "
								+ totalNotificationsShownToday);
				
				String notificationString = intent
						.getStringExtra("notificationString");
				String notificationTitle = intent
						.getStringExtra("notificationTitle");
				String notificationTypeString = intent
						.getStringExtra("notificationType");
				String notificationSubType = intent
						.getStringExtra("notificationSubType");
				String notificationPayLoad = intent
						.getStringExtra("notificationPayload");
				// Defaults to 0. It serves as the notification ID, the pending-intent request code
				// and part of the pre-program end-time key.
				int notificationID = intent.getIntExtra("ID", 0);
				int notificationIcon = intent
						.getIntExtra("notificationIcon", BTN_PLUS);
				if (notificationIcon == 0) {
					notificationIcon = BTN_PLUS;
				}
				Log.d(TAG, "In handle command");
				Log.d(TAG, "Alarm id=" + notificationID);
				Log.d(TAG, "notificationMinTime=" + notificationMinTime);
				Log.d(TAG, "notificationsShownToday="
						+ notificationsShownToday);
				Log.d(TAG, "notificationVolume=" + notificationVolume);
				Log.d(TAG, "notificationThrottleTime="
						+ notificationThrottleTime);
				Log.d(TAG, "timeSinceAppClose=" + timeSinceAppClose);
				Log.d(TAG, "timeDiff=" + timeDiff);
				Log.d(TAG, "hourOfDay="+hourOfDay);
				Log.d(TAG, "Total Notification Shown Today="+totalNotificationsShownToday);				
				
				// Each switch defaults to on when the user has never set it.
				boolean isHarvestOn = preference.getBoolean("isHarvestNotificationsOn", true);
				boolean isReminderOn = preference.getBoolean("isReminderNotificationsOn", true);
				boolean isSocialOn = preference.getBoolean("isSocialNotificationsOn", true);				
				boolean isPreProgOn = preference.getBoolean("isReminderNotificationsOn", true);
				
				// Creates the shared scheduling manager on first use; every branch below that
				// reschedules goes through this static field.
				if(Utilities.notificationManager == null){
					Utilities.notificationManager = new GameNotificationManager(
							getApplicationContext(), preference);
				}
				
				switch (notificationType) {
				case CLIENT_SALE_EVENT:
					
					//Payer
					boolean payer_flag = false;
					int userPayerFlag = 0;
					// The intent marks a sale as meant for paying users when its payer_flag is
					// anything but "0", and the stored payer_flag marks the user as paying in the
					// same way. The intent must carry this extra, since equals is called on it.
					if (!intent.getStringExtra("payer_flag").equals("0")) payer_flag = true;
					String payerFlagString = preference.getString("payer_flag", "0");
					if (!payerFlagString.equals("0")) userPayerFlag = 1;
					
					// A sale not meant for payers is dropped for a paying user. For example,
					// intent flag "0" with stored flag "1" returns here, while every other
					// combination goes on to the push handling.
					if (!payer_flag && (userPayerFlag!=0)) 
					{
						return;
					}
					
					// Control falls through into the push notification case, so
					// the time window check below also applies to sale events.
					// falls through to the push notification time window handling
				case PUSH_NOTIFICATION:
					
					// Outside the window, the notification is re-armed as a push with zero limits,
					// timed for the next start hour. At 3:00 with start 10, (10 - 3 + 24) % 24 = 7
					// hours, or 25200 seconds. With stop 20 at 22:00, the same formula gives 12
					// hours. The delay counts whole hours, so the retry lands at the same minute
					// past the start hour.
					if (hourOfDay>=notificationOffTimeStart && hourOfDay<=notificationOffTimeStop) {
						Log.d(TAG, "work done");
						showNotification(notificationTitle, notificationString, notificationTypeString, notificationSubType, notificationPayLoad, notificationID, notificationIcon, preference, notificationType);
						}
					else{
						Log.d(TAG, "HourOfDay not in Allowed Time" + hourOfDay);
						if (Utilities.notificationManager != null) {							
							Utilities.notificationManager.reschedule(
									notificationID,
									NotificationType.PUSH_NOTIFICATION,
									notificationTitle, notificationString,
									notificationSubType, notificationPayLoad,
									((notificationOffTimeStart - hourOfDay + 24)%24)*3600, 0, 0, 0, notificationIcon);
						}
						}
					break;
				case GAME_REMINDER:
					
					// When reminders are turned off, this alarm is dropped without rescheduling,
					// so no further reminder follows from it.
					if (isReminderOn)
					{
						if (hourOfDay>=notificationOffTimeStart && hourOfDay<=notificationOffTimeStop) {
							
					// Both caps must have room: the total across the three types against
					// maxDailyNotifications, and this type's count against the intent's volume.
					if(totalNotificationsShownToday < maxDailyNotifications && notificationsShownToday <  notificationVolume){
							if (timeSinceAppClose >= notificationMinTime
									&& timeDiff >= notificationThrottleTime) {
								
								Log.d(TAG, "show notification!" + "total=" + totalNotificationsShownToday + "max=" + maxDailyNotifications);								
								// Passes the cycle start and the count this notification will
								// have, for the event log.
								showNotification(notificationTitle,
										notificationString,
										notificationTypeString,
										notificationSubType, notificationPayLoad,
										notificationID, notificationIcon,
										preference,notificationType, notificationStartTime, notificationsShownToday+1);
	
								preference
										.put("gameReminderLastNotificationShownTime",
												""
														+ (int) (System
																.currentTimeMillis() / 1000));
								
								notificationsShownToday++;					
								preference
										.put("gameReminderNotificationsShownToday",
												"" + notificationsShownToday);
								Log.d(TAG, "game reminder last notification tag saved as "
										+ getReadableTimeStamp(System.currentTimeMillis()) + ", no of notifications shown today new total is " + 
										notificationsShownToday);
					
								Log.d(TAG,
										"No of notifications shown today: "
												+ notificationsShownToday + ", volume being: " + notificationVolume);
								// Asks the subclass to arm the next reminder. The count was below
								// the volume before the increment, so this test holds whenever it
								// is reached.
								if(notificationsShownToday<=notificationVolume){
								Log.d(TAG, "Rescheduling another game reminder notification at");
								scheduleNextGameReminderAlarm(
										notificationID,
										notificationIcon);
								}						
							} else {
								// The app closed too recently, so the retry comes when the minimum
								// is reached. For example, a minimum of 1800 with 600 seconds
								// since close gives 1200.
								if(timeDiff >=notificationThrottleTime && timeSinceAppClose < notificationMinTime){
									Log.d(TAG, "timeDiff >=notificationThrottleTime && timeSinceAppClose < notificationMinTime");		
									if (Utilities.notificationManager != null) {							
										Utilities.notificationManager.reschedule(
												notificationID,
												NotificationType.GAME_REMINDER,
												notificationTitle, notificationString,
												notificationSubType, notificationPayLoad,
												(int) (notificationMinTime - timeSinceAppClose), notificationMinTime, notificationThrottleTime, notificationVolume, notificationIcon);						
										Log.d(TAG, "Rescheduling it for "+ (int) (notificationMinTime - timeSinceAppClose)/60 + " min later");
									} 
									
								}else{
									Log.d(TAG, "timeDiff < notificationThrottleTime");		
									if (Utilities.notificationManager != null) {							
										// Every other failed case, including both limits unmet,
										// waits out the throttle plus 10 seconds. For example, a
										// throttle of 3600 with 3000 seconds since the last one
										// gives 610.
										Utilities.notificationManager.reschedule(
												notificationID,
												NotificationType.GAME_REMINDER,
												notificationTitle, notificationString,
												notificationSubType, notificationPayLoad,
												(int)(notificationThrottleTime - timeDiff + 10), notificationMinTime, notificationThrottleTime, notificationVolume, notificationIcon);
										Log.d(TAG, "Rescheduling it for "+ (int)(notificationThrottleTime - timeDiff + 10)/60 + " min later");
									}
								}
							}
							
					}else{
							Log.d(TAG, "Notification volume hit");
							
							if (Utilities.notificationManager != null) {
								// Either cap was reached, so the retry comes when this type's
								// cycle ends. A cycle started 50000 seconds ago gives 36400. This
								// also happens when the daily total, not this type's volume, was
								// the cap that was hit.
								Utilities.notificationManager.reschedule(notificationID,
										NotificationType.GAME_REMINDER, notificationTitle,
										notificationString, notificationSubType,
										notificationPayLoad, (int) (notificationStartTime + 86400 - currentTime),
										notificationMinTime, notificationThrottleTime,
										notificationVolume, notificationIcon);
								Log.d(TAG, "Rescheduling it for "+ (int) (notificationStartTime + 86400 - currentTime)/60 + " min later");
							}
					}
				
					}
					else
					{
						Log.d(TAG, "HourOfDay not in window of "+ notificationOffTimeStart + " to "+ notificationOffTimeStop +" hours");						
						Log.d(TAG, "Rescheduling it for "+ notificationThrottleTime/60 + " min later");								
						
						if (Utilities.notificationManager != null) {							
							// Outside the window, the reminder is retried one throttle period
							// later rather than at the window start, and all checks run again
							// then.
							Utilities.notificationManager.reschedule(
									notificationID,
									NotificationType.GAME_REMINDER,
									notificationTitle, notificationString,
									notificationSubType, notificationPayLoad,
									notificationThrottleTime, notificationMinTime, notificationThrottleTime, notificationVolume, notificationIcon);
	
						}					
					}
				}
					else
				{
					Log.d(TAG, "Show game reminder notification disabled");
					return;
				}
				
					
					
					break;
				case GAME_PLAY:
					
					// Same limits and retries as reminders, with their own counter keys and the
					// isHarvestNotificationsOn switch. Game-play notifications do not arm a
					// follow-up.
					if (isHarvestOn)
					{
					
						if (hourOfDay>=notificationOffTimeStart && hourOfDay<=notificationOffTimeStop) {
					
					if(totalNotificationsShownToday < maxDailyNotifications && notificationsShownToday <  notificationVolume){
							if (timeSinceAppClose >= notificationMinTime
									&& timeDiff >= notificationThrottleTime) {
								
								Log.d(TAG, "show notification!" + "total=" + totalNotificationsShownToday + "max=" + maxDailyNotifications);								
								showNotification(notificationTitle,
										notificationString,
										notificationTypeString,
										notificationSubType, notificationPayLoad,
										notificationID, notificationIcon,
										preference, notificationType, notificationStartTime, notificationsShownToday+1);
	
								preference
										.put("gamePlayLastNotificationShownTime",
												""
														+ (int) (System
																.currentTimeMillis() / 1000));
								
								notificationsShownToday++;					
								preference
										.put("gamePlayNotificationsShownToday",
												"" + notificationsShownToday);
								Log.d(TAG, "game play last notification tag saved as "
										+ getReadableTimeStamp(System.currentTimeMillis()) + ", no of notifications shown today new total is " + 
										notificationsShownToday);
					
								
							} else {
								if(timeDiff >=notificationThrottleTime && timeSinceAppClose < notificationMinTime){
									Log.d(TAG, "timeDiff >=notificationThrottleTime && timeSinceAppClose < notificationMinTime");		
									if (Utilities.notificationManager != null) {							
										Utilities.notificationManager.reschedule(
												notificationID,
												NotificationType.GAME_PLAY,
												notificationTitle, notificationString,
												notificationSubType, notificationPayLoad,
												(int) (notificationMinTime - timeSinceAppClose), notificationMinTime, notificationThrottleTime, notificationVolume, notificationIcon);						
										Log.d(TAG, "Rescheduling it for "+ (int) (notificationMinTime - timeSinceAppClose)/60 + " min later");
									} 
									
								}else{
									Log.d(TAG, "timeDiff < notificationThrottleTime");		
									if (Utilities.notificationManager != null) {							
										// Throttle not passed, or both limits unmet: the retry
										// comes 10 seconds after the throttle runs out.
										Utilities.notificationManager.reschedule(
												notificationID,
												NotificationType.GAME_PLAY,
												notificationTitle, notificationString,
												notificationSubType, notificationPayLoad,
												(int)(notificationThrottleTime - timeDiff + 10), notificationMinTime, notificationThrottleTime, notificationVolume, notificationIcon);
										Log.d(TAG, "Rescheduling it for "+ (int)(notificationThrottleTime - timeDiff + 10)/60 + " min later");
									}
								}
							}
					}else{
							Log.d(TAG, "Notification volume hit");							
							
							if (Utilities.notificationManager != null) {
								// Either cap was reached, so the retry waits until this type's
								// cycle ends.
								Utilities.notificationManager.reschedule(notificationID,
										NotificationType.GAME_PLAY, notificationTitle,
										notificationString, notificationSubType,
										notificationPayLoad, (int) (notificationStartTime + 86400 - currentTime),
										notificationMinTime, notificationThrottleTime,
										notificationVolume, notificationIcon);
								Log.d(TAG, "Rescheduling it for "+ (int) (notificationStartTime + 86400 - currentTime)/60 + " min later");		
							}
					}
					}
					else
					{
						Log.d(TAG, "HourOfDay not in window of "+ notificationOffTimeStart + " to "+ notificationOffTimeStop +" hours");						
						Log.d(TAG, "Rescheduling it for "+ notificationThrottleTime/60 + " min later");						
						if (Utilities.notificationManager != null) {							
							Utilities.notificationManager.reschedule(
									notificationID,
									NotificationType.GAME_PLAY,
									notificationTitle, notificationString,
									notificationSubType, notificationPayLoad,
									notificationThrottleTime, notificationMinTime, notificationThrottleTime, notificationVolume, notificationIcon);
	
						}					
					}
				}
					else
					{
						Log.d(TAG, "Show game play notification disabled");
						return;
					}
				
					
					break;
				case GAME_PRE_PROGRAM:
					if (isPreProgOn)
					{								
					
					// Each pre-program sale stores its end time, in epoch seconds, under
					// preProgSaleEnd followed by the notification ID. A missing entry reads as 0,
					// so the notification is dropped as expired.
					String preProgFeatureEndTimeString = preference.getString("preProgSaleEnd"+notificationID, "0");
					long preProgFeatureEndTime = Long.parseLong(preProgFeatureEndTimeString);					
					if(currentTime>preProgFeatureEndTime){
						Log.d(TAG, "Notification : sale expired notification not shown" + notificationID +"_"+notificationTitle);
						return;	
						
					}

					if (hourOfDay>=notificationOffTimeStart && hourOfDay<=notificationOffTimeStop) {
						
						// Pre-program notifications check only their own volume and throttle: no
						// minimum time since app close and no daily total cap.
						if(notificationsShownToday <  notificationVolume){
							
		
							if(timeDiff >=notificationThrottleTime){
								Log.d(TAG, "timeDiff >=notificationThrottleTime");		
									Log.d(TAG, "show notification!" + "total=" + totalNotificationsShownToday + "max=" + maxDailyNotifications);								
									showNotification(notificationTitle,
											notificationString,
											notificationTypeString,
											notificationSubType, notificationPayLoad,
											notificationID, notificationIcon, preference, notificationType);
		
									preference
											.put("preProgramLastNotificationShownTime",
													""
															+ (int) (System
																	.currentTimeMillis() / 1000));
									
									notificationsShownToday++;					
									preference
											.put("preProgramNotificationsShownToday",
													"" + notificationsShownToday);
							}else{
								   Log.d(TAG,  "GamePreProg otherwise case");
								   if(Utilities.notificationManager != null){																					
										// Throttle not passed: the retry comes 10 seconds after it
										// runs out.
										Utilities.notificationManager.reschedule(notificationID,
												NotificationType.GAME_PRE_PROGRAM, notificationTitle,
												notificationString, notificationSubType,
												notificationPayLoad, (int) (notificationThrottleTime - timeDiff + 10),
												notificationMinTime, notificationThrottleTime,
												notificationVolume, notificationIcon);
									}								
							}							
		
						}else {
							Log.d(TAG, "volume hit!");
							if(Utilities.notificationManager != null){
								// Volume reached: the retry comes when this type's cycle ends.
								Utilities.notificationManager.reschedule(notificationID,
										NotificationType.GAME_PRE_PROGRAM, notificationTitle,
										notificationString, notificationSubType,
										notificationPayLoad, (int) (notificationStartTime + 86400 - currentTime),
										notificationMinTime, notificationThrottleTime,
										notificationVolume, notificationIcon);
							}								
						}						
						}
				else {						
					// The delay is the whole-hour distance from the current hour to the start
					// hour. At 2:00 with start 10 it is 8 hours, or 28800 seconds. Math.abs keeps
					// it positive for hours past the window, so at 22:00 it is 12 hours.
					long scheduleTimeDelta = (Math.abs(notificationOffTimeStart - hourOfDay))*60*60;
					Log.d(TAG, "hourofDay not in window");					
					if(Utilities.notificationManager != null){																
						Utilities.notificationManager.reschedule(notificationID,
								NotificationType.GAME_PRE_PROGRAM, notificationTitle,
								notificationString, notificationSubType,
								notificationPayLoad, (int) scheduleTimeDelta,
								notificationMinTime, notificationThrottleTime,
								notificationVolume, notificationIcon);
					}						
				}
					}
				break;

			}
				}
									
			}
			
		}

	
	/**
	 * Returns null when the intent has no action. Callers treat null as nothing to do.
	 */
	private NotificationType getActionFromIntent(Intent intent) {
		NotificationType notificationType = null;
		String action = intent.getAction();

		if (action != null) {
			// The notification type is the last dot-separated part of the action
			String[] actionParts = action.split("\\.");

			// An action made only of dots splits into an empty array, which this check skips. An
			// action with no dot is used whole.
			if (actionParts.length > 0) {
				String actionString = actionParts[actionParts.length - 1];
				notificationType = NotificationType.getValue(actionString);
			}
		}
		return notificationType;
	}

	/**
	 * Re-arms the intent as a broadcast after the given number of seconds, using the notification
	 * ID as request code. FLAG_UPDATE_CURRENT puts this intent's extras into any matching pending
	 * intent, and setting an alarm with an equal pending intent replaces the earlier alarm.
	 */
	private void scheduleIntentForNotification(Intent intent,
			long timeUntilAlarmSeconds) {
		int notificationID = intent.getIntExtra("ID", 0);
		
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this,
				notificationID, intent,
				PendingIntent.FLAG_ONE_SHOT
						| PendingIntent.FLAG_UPDATE_CURRENT); 

		Calendar wakeUpTime = Calendar.getInstance();
		wakeUpTime.setTimeInMillis(System.currentTimeMillis());
		wakeUpTime.add(Calendar.SECOND, (int) timeUntilAlarmSeconds);

		AlarmManager aManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		// RTC_WAKEUP fires on wall-clock time and wakes the device if it is asleep.
		aManager.set(AlarmManager.RTC_WAKEUP, wakeUpTime.getTimeInMillis(),
				pendingIntent);
	}

	/**
	 * Variant for calls that carry no cycle data; it logs zero for the cycle start and count.
	 */
	private void showNotification(String notificationTitle,
			String notificationString, String notificationType,
			String notificationSubType, String notificationPayLoad,
			int notificationID, int notificationIcon,
			UserPreference preference,NotificationType notificationT) {
		showNotification(notificationTitle,
				notificationString, notificationType,
				notificationSubType, notificationPayLoad,
				notificationID, notificationIcon,
				preference,notificationT,0,0);
	}

	/**
	 * Posts one notification unless one for the same ID is still live. Tapping it opens the game
	 * activity with the notification's fields as extras. A null text shows nothing.
	 */
	private void showNotification(String notificationTitle,
			String notificationString, String notificationType,
			String notificationSubType, String notificationPayLoad,
			int notificationID, int notificationIcon,
			UserPreference preference,NotificationType notificationT,
			long notificationCycleStartTime, int notificationCount) {

		if (notificationString != null) {
			Intent notificationIntent = null;
			// If building the intent throws, nothing is posted or logged as displayed.
			try {
				notificationIntent = new Intent(this,
						getGameActivityClass(preference));
				notificationIntent.putExtra("FROM_NOTIFICATION", true);
				notificationIntent.putExtra("notificationType",
						notificationType);
				notificationIntent.putExtra("notificationTitle",
						notificationTitle);
				notificationIntent.putExtra("notificationString",
						notificationString);
				notificationIntent.putExtra("ID", notificationID);
				notificationIntent.putExtra("notificationSubType",
						notificationSubType);
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}

						/*
			 * Checking if this notification (same request code and intent) is
			 * already displayed, don't make new notification if already
			 * displayed.
			 */

			PendingIntent pi = PendingIntent
					.getActivity(
							this,
							notificationID,
							notificationIntent,
							PendingIntent.FLAG_NO_CREATE);

			// Pending-intent matching ignores extras, so a live one with this ID and activity
			// counts as displayed even if its text differs. The content intent is one-shot, so it
			// is cancelled once sent and frees the ID.
			if (pi == null) {
				Log.d(TAG, "Notification does not exist. creating notification");
				PendingIntent contentIntent = PendingIntent.getActivity(this,
						notificationID, notificationIntent,
						PendingIntent.FLAG_ONE_SHOT
								| PendingIntent.FLAG_UPDATE_CURRENT);
				long when = System.currentTimeMillis();
				// Uses the legacy Notification constructor and setLatestEventInfo to set the icon,
				// ticker text, time and tap target.
				Notification notification = new Notification(
						notificationIcon, notificationString, when);
				CharSequence contentTitle = notificationTitle;
				CharSequence contentText = notificationString;
				notification.setLatestEventInfo(this, contentTitle,
						contentText, contentIntent);
				// Adds the default sound and vibration, and removes the notification when tapped.
				notification.defaults |= Notification.DEFAULT_SOUND;
				notification.defaults |= Notification.DEFAULT_VIBRATE;
				notification.flags |= Notification.FLAG_AUTO_CANCEL;
				displayNotification(notificationID, notification, notificationT);
				// Logged only when a notification was actually posted.
				EventManager.logNotificationEvent(notificationType,
						notificationSubType, notificationPayLoad, "displayed",
						notificationID, preference,notificationCycleStartTime,notificationCount);
			} else {
				Log.d(TAG, "Notification already exists, doing nothing");
			}
		}
	}

	/**
	 * With no stored name, the default is the key text itself, which the caller then passes to
	 * Class.forName as a class name.
	 */
	private String getGameActivityClassName(UserPreference prefs) {
		return prefs.getString("game_activity_class_name",
				"game_activity_class_name");
	}

	/**
	 * Resolves the activity class once and caches it in the static Constants.GAME_ACTIVITY_CLASS.
	 * The name comes from Constants first, then from preferences. A failed lookup is printed and
	 * leaves the cache null, so the next call tries again.
	 */
	private Class<?> getGameActivityClass(UserPreference prefs) {
		if (Constants.GAME_ACTIVITY_CLASS == null) {
			try {
				if (Constants.GAME_ACTIVITY_CLASS_NAME != null
						&& !Constants.GAME_ACTIVITY_CLASS_NAME.equals("")) {
					Constants.GAME_ACTIVITY_CLASS = Class
							.forName(Constants.GAME_ACTIVITY_CLASS_NAME);
				} else {
					String gameActivityClassName = getGameActivityClassName(prefs);
					Constants.GAME_ACTIVITY_CLASS = Class
							.forName(gameActivityClassName);
					android.util.Log
							.d("ATAlarmReceiver",
									"Static variables for Game_ACTIVITY are null");
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return Constants.GAME_ACTIVITY_CLASS;
	}

	private void displayNotification(int ID, Notification notification,
			NotificationType notificationType) {

		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

			// Cancelling first removes any notification with this ID before the new one is posted
			// under the same ID.
			mNotificationManager.cancel(ID);
			mNotificationManager.notify(ID, notification);
		

	}

	@Override
	public boolean onUnbind(Intent intent)
	{
		return super.onUnbind(intent);
	}

	/**
	 * Subclasses arm the next game reminder here. The reminder branches call it with the same ID
	 * and icon after showing one.
	 */
	abstract public void scheduleNextGameReminderAlarm(
			int notificationID, int notificationIcon);





}
