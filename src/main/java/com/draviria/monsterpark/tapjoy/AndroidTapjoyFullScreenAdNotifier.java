/*
 * Callback for Tapjoy full-screen ads: when an ad response arrives it asks the shared
 * TapjoyConnect instance to show the ad, and on failure it only logs an error.
 */
package com.draviria.monsterpark.tapjoy;

import android.util.Log;

import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyFullScreenAdNotifier;

public class AndroidTapjoyFullScreenAdNotifier implements TapjoyFullScreenAdNotifier {

	public void getFullScreenAdResponse() {
		Log.d("Tapjoy", "Displaying Feautured app on completion of quest");
		TapjoyConnect.getTapjoyConnectInstance().showFullScreenAd();
	}
	
	public void getFullScreenAdResponseFailed(int error) {
		Log.e("Tapjoy", "Failed to return featured apps");
	}
	
}
