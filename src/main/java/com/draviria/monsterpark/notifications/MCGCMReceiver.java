/*
 * Handles two push broadcasts. A registration result is forwarded to the game server when its id
 * differs from the one stored in GamePreference. A message becomes a PushNotification or one of
 * its social subclasses, which AndroidNotificationManager then schedules. The message's title
 * extra serves both as the type selector and as the action string of the scheduled alarm intent.
 * Social types are shown only when the "system_updates" preference allows, and every other message
 * is always scheduled.
 */
package com.draviria.monsterpark.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.draviria.general.GamePreference;
import com.draviria.monstercastle.backend.MCGCMHandler;
import com.draviria.monstercastle.backend.ServerConfig;
import com.draviria.monstercastle.backend.Utility;
import com.draviria.monstercastle.db.AssetHelper;
import com.draviria.monstercastle.user.User;
import com.draviria.monsterpark.db.DynamicAssetsDbHelper;
import com.draviria.monsterpark.notifications.general.AndroidNotificationManager;

public class MCGCMReceiver extends BroadcastReceiver {
	
	private static final String RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	private static final String REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	private static final String TAG = MCGCMReceiver.class.getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent){
		String action = intent.getAction();
	    // Actions other than these two are ignored.
	    if (REGISTRATION.equals(action)) {
	    	handleRegistration(context, intent);
	    } else if (RECEIVE.equals(action)) {
	    	handleMessage(context, intent);
	    }

	}
	
	public void handleRegistration(Context context, Intent intent){
		String registrationId = intent.getStringExtra("registration_id");
	    String error = intent.getStringExtra("error");
	    Log.v(TAG, "C2DM:: registrationId = " + registrationId + ", error = " + error);
	    // Only a successful registration is handled: an error extra or an "unregistered" extra
	    // skips the upload.
	    if ((error == null) && (intent.getStringExtra("unregistered") == null)) {
	        if ((registrationId != null)) {

	            final GamePreference pref = GamePreference.getPreferences();
	            String currentRegId = pref.getString("gcm_registration_id");
	            // The id is sent only when it differs from the one stored under
	            // "gcm_registration_id". The send also needs a current user, because getUserId
	            // reads it without a null check.
	            if (!currentRegId.equals(registrationId)) {
		            // Send to server.
		        	if (User.getUser() != null) {
		        		MCGCMHandler.sendRegistrationIdToServer(User.userPreferences, ServerConfig.SERVER_BASE_URL, registrationId, getUserId());
		        	}
		        	
		        	Log.v(TAG, "C2DM:: response from server -registration id: " + registrationId );
	            }
	        }
	    }

		
	}
	
	public void handleMessage(Context context, Intent intent){
		String message = intent.getStringExtra("notificationMessage");
		String title = intent.getStringExtra("notificationTitle");
		String url = intent.getStringExtra("notificationUrl");
		String delay = intent.getStringExtra("notificationDelay");
		String id = intent.getStringExtra("notificationId");
		
		Log.v(TAG, "C2DM:: Received a message " + message);
		
		// check whether notifications are turned on
		
        String userNotificationSetting = "ON";
		// If reading the preference throws, the fallback below points AssetHelper at the dynamic
		// assets database and retries once. If that also fails, the setting stays "ON".
		try{
			
            userNotificationSetting = GamePreference.getPreferences().getString("system_updates", "ON");
            
    	} catch(Exception e){
    		
			OrmLiteSqliteOpenHelper dynamicHelper = DynamicAssetsDbHelper.getHelper(context);
			ConnectionSource	connectionSource = dynamicHelper.getConnectionSource();
			AssetHelper.setConnectionSource(connectionSource);
			
			try {
		        userNotificationSetting = GamePreference.getPreferences().getString("system_updates", "ON");
			} catch (Exception exception) {}
			
    	}
		
		boolean turnOnNotifications = Utility.boolify(userNotificationSetting);
		
		// social notification types have their own messages; anything else is always shown
		PushNotification notification;
		// The title is compared with the enum names ignoring case, so "social_gift" picks
		// SocialGiftNotification. For social types the message body is then parsed as key:value
		// pairs.
		if(PushNotificationTypes.NEIGHBOR_REQUEST.name().equalsIgnoreCase(title)){
			notification = new NeighborInviteNotification(message, title);
		} else if(PushNotificationTypes.SOCIAL_GIFT.name().equalsIgnoreCase(title)){
			notification = new SocialGiftNotification(message, title);
		} else{
			notification = new PushNotification(message, title);
			// Non-social messages ignore the user's setting.
			turnOnNotifications = true;
		}
		
		// Both extras go through Integer.parseInt, so a non-numeric value throws out of onReceive
		// before anything is scheduled. When an extra is absent, the PushNotification defaults
		// (delay 10, id -1) stay.
		if(delay != null){
			notification.delay = Integer.parseInt(delay);
		}
		
		if(id != null){
			notification.id = Integer.parseInt(id);
		}
		
		if(turnOnNotifications){
			// fire the notification
			AndroidNotificationManager mgr = new AndroidNotificationManager(context);
			// The URL overload also carries the link, which NotificationService later opens
			// instead of the game.
			if(url != null){
				notification.url = url;
				mgr.scheduleNotification(notification.getNotificationTitle(), notification.getNotificationMessage(), notification.getNotificationUrl(), notification.delay, notification.getNotificationId(), title);
			} else{
				mgr.scheduleNotification(notification.getNotificationTitle(), notification.getNotificationMessage(), notification.delay, notification.getNotificationId(), title);
			}
		}
	}
	
	/**
	 * Assumes a current user exists; the only caller checks User.getUser() first.
	 */
	public String getUserId(){
		User user = User.getUser();
		return user.id;
	}
}
