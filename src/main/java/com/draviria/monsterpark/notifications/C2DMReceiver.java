/*
 * Handles C2DM broadcasts according to their action. Registration intents may forward a changed
 * registration id to the server. Message intents become scheduled local notifications. A message's
 * title extra picks the notification class and its delay extra sets the delay. The user's
 * system_updates preference decides only whether neighbor-request and social-gift notifications
 * are shown; every other type is always scheduled.
 */
package com.draviria.monsterpark.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.draviria.general.GamePreference;
import com.draviria.monstercastle.backend.C2dmHandler;
import com.draviria.monstercastle.backend.Utility;
import com.draviria.monstercastle.db.AssetHelper;
import com.draviria.monstercastle.user.User;
import com.draviria.monsterpark.db.DynamicAssetsDbHelper;
import com.draviria.monsterpark.notifications.general.AndroidNotificationManager;

public class C2DMReceiver extends BroadcastReceiver
{
    private static final String REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    private static final String RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    private static final String TAG = C2DMReceiver.class.getSimpleName();

    public C2DMReceiver()
    {
        super();
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        System.out.println("C2dm on receive");
        String action = intent.getAction();
        // Intents with any other action are ignored.
        if (REGISTRATION.equals(action))
            handleRegistration(context, intent);
        else if (RECEIVE.equals(action))
            handleMessage(context, intent);
    }

    public void handleRegistration(Context context, Intent intent)
    {
        String registration = intent.getStringExtra("registration_id");
        String error = intent.getStringExtra("error");
        Log.v(TAG, "C2DM:: registrationId = "+registration+", error = "+error);
        // Goes on only for a successful registration: no error, not an unregistration notice, and
        // an id present.
        if ((error == null) && (intent.getStringExtra("unregistered") == null) && (registration != null))
        {
            String savedReg = GamePreference.getPreferences().getString("c2dm_registration_id");
            // Only an id that differs from the saved one is sent on.
            if (!savedReg.equals(registration)){
                // The id is sent only while a user is loaded, which getUserId depends on, since it
                // dereferences that user.
                if(User.getUser() != null){
                    C2dmHandler.sendRegistrationIdToServer(registration, getUserId());
                }
                Log.v(TAG, "C2DM:: response from server -registration id: "+registration);
            }
        }
    }

    public void handleMessage(Context context, Intent intent)
    {
        String message = intent.getStringExtra("notificationMessage");
        String type = intent.getStringExtra("notificationTitle");
        String delay = intent.getStringExtra("notificationDelay");

        Log.v(TAG, "C2DM:: Received a message " + message);

        // Stays "ON" if both preference reads below fail.
        String userNotificationSetting = "ON";
        try
        {
            userNotificationSetting = (GamePreference.getPreferences().getString("system_updates", "ON"));
        } catch (Exception e){
            // The first read threw, so the shared database helper's connection source is given to
            // AssetHelper and the read is retried. A second failure leaves the default.
            OrmLiteSqliteOpenHelper dbHelper = DynamicAssetsDbHelper.getHelper(context);
            ConnectionSource cs = dbHelper.getConnectionSource();
            AssetHelper.setConnectionSource(cs);
            try
            {
                userNotificationSetting = (GamePreference.getPreferences().getString("system_updates", "ON"));
            } catch (Exception e1){
            }
        }

        boolean turnOnNotifications = Utility.boolify(userNotificationSetting);
        /* DO depending on type*/
        PushNotification pushNotification = null;
        // A missing notificationTitle extra makes type null and falls through to the generic case.
        if (PushNotificationTypes.NEIGHBOR_REQUEST.name().equalsIgnoreCase(type))
        {
            pushNotification = new NeighborInviteNotification(message, type);
        }
        else if(PushNotificationTypes.SOCIAL_GIFT.name().equalsIgnoreCase(type))
        {
            pushNotification = new SocialGiftNotification(message, type);
        }
        else
        {
            pushNotification = new PushNotification(message, type);
            // Generic notifications ignore the user's setting.
            turnOnNotifications = true;
        }

        // Without a delay extra, the notification object's own delay is used. A non-numeric value
        // makes Integer.parseInt throw NumberFormatException out of onReceive.
        if(delay != null)
            pushNotification.delay = Integer.parseInt(delay);
        if(turnOnNotifications)
        {
            AndroidNotificationManager mNotificationManager = new AndroidNotificationManager(context);
            // The raw type string is passed as the last argument.
            mNotificationManager.scheduleNotification(pushNotification.getNotificationTitle(), pushNotification.getNotificationMessage(), pushNotification.delay, pushNotification.getNotificationId(), type);
        }
    }

    /**
     * Requires User.getUser() to be non-null; handleRegistration checks this before calling.
     */
    public String getUserId()
    {
        User u = User.getUser();
        return u.id;
    }
}
