/*
 * Helpers returning the device's primary email account and its telephony device ID, each replaced
 * by "unknown" when the lookup gives null.
 */
package com.draviria.games.common;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;

public class Util {
     
    public static String getMailId(Context ctx) {
        String email = PrimaryEmailAccount.getPrimaryEmailAccount(ctx);
        if (email == null)
            email = "unknown";
        return email;
    }
     
    public static String getDeviceId(Activity activity) {
        TelephonyManager tm =  (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getDeviceId() == null ? "unknown" : tm.getDeviceId();
    }
}
