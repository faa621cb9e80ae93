/*
 * Started service that turns a scheduled notification's extras into a status-bar notification and
 * then stops itself. handleCommand reads the title, message, URL and id from the start intent and
 * wraps them in a NotificationTask. showNotification builds the tap target, which is the URL in a
 * viewer or otherwise GameActivity, and posts the notification under the given id. It then logs
 * the event through EventManager when user preferences can be read.
 */
package com.draviria.monsterpark.notifications.general;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.draviria.events.EventManager;
import com.draviria.monstercastle.db.AssetHelper;
import com.draviria.monstercastle.user.User;
import com.draviria.monsterpark.GameActivity;
import com.draviria.monsterpark.db.DynamicAssetsDbHelper;
import com.draviria.util.UserPreference;

public class NotificationService extends Service {

	public static PowerManager.WakeLock wakeLock;
	
	private static final String		TAG 			= NotificationService.class.getSimpleName();
	public static final String 		PUSH_NOTIFICATION_ID = "push_notification_id";
	public static final String 		FROM_NOTIFICATION = "from_notification";
	public static final String 		REGISTRATION_ID = "registration_id";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate(){
		super.onCreate();
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
	}
	
	@Override
	public void onRebind(Intent intent){
		super.onRebind(intent);
	}
	
	@Override
	public void onStart(Intent intent, int startId){
		super.onStart(intent, startId);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId){
		handleCommand(intent, startId);
		// START_NOT_STICKY means a killed process doesn't restart the service with a null intent.
		// This matters because handleCommand dereferences the intent directly.
		return START_NOT_STICKY;
	}
	
	private void handleCommand(Intent intent, int startId){
		Log.v(TAG, "Handle command");
		String notificationTitle = intent.getStringExtra(AndroidNotificationManager.NOTIFICATION_TITLE);
		String notificationMessage = intent.getStringExtra(AndroidNotificationManager.NOTIFICATION_MESSAGE);
		String notificationUrl = intent.getStringExtra(AndroidNotificationManager.NOTIFICATION_URL);
		// A missing id falls back to 0, so all such notifications share one slot and replace each
		// other.
		int notificationId = intent.getIntExtra(AndroidNotificationManager.NOTIFICATION_ID, 0);
		
		NotificationTask notificationTask; 
		if(notificationUrl != null){
			notificationTask = new NotificationTask(notificationTitle, notificationMessage, notificationUrl);
		} else {
			notificationTask = new NotificationTask(notificationTitle, notificationMessage);
		}
		showNotification(notificationTask, notificationId);
		// The notification is already posted by this point, so the service stops after every
		// start.
		stopSelf();
	}
	
	private void showNotification(NotificationTask notificationTask, int notificationId) {
		
		if(notificationTask != null) {
				
			String notificationTitle 	= notificationTask.notificationTitle;
			String notifyUrl 			= notificationTask.notificationUrl;

			Intent notificationIntent = null; 
			// A URL opens in whatever handles ACTION_VIEW for it; otherwise a tap returns to the
			// game.
			if (notifyUrl != null) {
				notificationIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(notifyUrl));
			} else {
				notificationIntent = new Intent(this, GameActivity.class);
			}		 
			
			// These extras are added to either target, reusing the same keys as the scheduling
			// intent.
			notificationIntent.putExtra(FROM_NOTIFICATION, true);
			// passing it back
			notificationIntent.putExtra(AndroidNotificationManager.NOTIFICATION_MESSAGE, notificationTask.notificationMessage);
			notificationIntent.putExtra(AndroidNotificationManager.NOTIFICATION_TITLE, notificationTask.notificationTitle);
			notificationIntent.putExtra(AndroidNotificationManager.NOTIFICATION_ID, notificationId);
			
			// what happens when the notification is clicked
			PendingIntent contentIntent = PendingIntent.getActivity(
					this, 
					0,
					notificationIntent, 
					0
			);
			
			NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			CharSequence contentTitle = notificationTitle;
			CharSequence contentText = notificationTask.notificationMessage;

			long when = System.currentTimeMillis();
			Notification notification = new Notification(notificationTask.getIcon(), notificationTask.notificationMessage, when);
			// setLatestEventInfo fills the expanded view's title and text and attaches the tap
			// target.
			notification.setLatestEventInfo(this, contentTitle, contentText, contentIntent);

			// show as default
			notification.defaults |= Notification.DEFAULT_SOUND;
			notification.defaults |= Notification.DEFAULT_VIBRATE;

			// Auto-cancel removes the notification when tapped. Calling notify with an existing id
			// replaces that notification instead of adding another.
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			mNotificationManager.notify(notificationId, notification);
			
			// track the event
			UserPreference prefs = null;
			
			// If reading the user's preferences throws, AssetHelper is pointed at the dynamic
			// assets database and the read is retried once. A second failure leaves prefs null and
			// skips logging.
			try{
				prefs = User.userPreferences;
			} catch(Exception e){
				OrmLiteSqliteOpenHelper dynamicHelper = DynamicAssetsDbHelper.getHelper(getApplicationContext());
				ConnectionSource	connectionSource = dynamicHelper.getConnectionSource();
				AssetHelper.setConnectionSource(connectionSource);
				try{
					prefs = User.userPreferences;
				} catch(Exception exception){}
			}
			
			if(prefs != null){
				// The id is logged as a string; the remaining arguments are fixed as null and 0.
				EventManager.logNotificationEvent(notificationTask.notificationTitle, notificationId + "", notificationTask.notificationMessage, null, 0, prefs);
			}
		}		
	}
	
	/**
	 * Carries the three strings from handleCommand to showNotification; notificationUrl is null
	 * when the intent had none.
	 */
	private class NotificationTask {
		public String notificationTitle, notificationMessage, notificationUrl;
		
		NotificationTask(String notificationTitle, String notificationMessage) {
			this.notificationTitle = notificationTitle;
			this.notificationMessage = notificationMessage;
			this.notificationUrl = null;
		}
		NotificationTask(String notificationTitle, String notificationMessage, String notificationUrl) {
			this.notificationTitle = notificationTitle;
			this.notificationMessage = notificationMessage;
			this.notificationUrl = notificationUrl;
		}

		public int getIcon() {
			// Every notification uses the launcher icon.
			return GameActivity.getLauncherIcon();
		}

	}
	
	@Override
	public boolean onUnbind(Intent intent){
		return super.onUnbind(intent);
	}
}
