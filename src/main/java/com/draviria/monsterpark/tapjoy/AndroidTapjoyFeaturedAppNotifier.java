/*
 * Answers Tapjoy featured-app lookups. A successful response shows the featured app as a
 * full-screen ad through the shared TapjoyConnect instance, and a failure only logs an error.
 */
package com.draviria.monsterpark.tapjoy;

import android.util.Log;

import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyFeaturedAppNotifier;
import com.tapjoy.TapjoyFeaturedAppObject;

public class AndroidTapjoyFeaturedAppNotifier implements
		TapjoyFeaturedAppNotifier {

	@Override
	public void getFeaturedAppResponse(TapjoyFeaturedAppObject featuredAppObject) {
		Log.d("Tapjoy","Displaying Feautured app on completion of quest");
		TapjoyConnect.getTapjoyConnectInstance().showFeaturedAppFullScreenAd();
	}

	@Override
	public void getFeaturedAppResponseFailed(String error) {
		Log.e("Tapjoy", "Failed to return featured apps");
	}

}
