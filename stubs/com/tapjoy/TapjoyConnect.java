// Stand-in for the Tapjoy SDK (TapjoyConnect era). There is no instance until requestTapjoyConnect
// is called. Ad requests answer later on the main looper through the notifiers, with a blank ad;
// the offer wall earns nothing. What the app asked for is kept, readable by tests (getCalls()).
package com.tapjoy;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TapjoyConnect {
	private static TapjoyConnect instance;
	private static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

	private String userId;

	/**
	 * Only the app id is recorded, and no connection is made, unlike Tapjoy's connect call, which
	 * contacts its server.
	 */
	public static void requestTapjoyConnect(Context context, String appId, String secretKey) {
		if (instance == null) {
			instance = new TapjoyConnect();
		}
		calls.add("connect " + appId);
	}

	public static TapjoyConnect getTapjoyConnectInstance() {
		return instance;
	}

	/** Test hook: what the app asked of Tapjoy so far ("connect <app>", "action <id>", "offers <currency>|<user>", ...). */
	public static List<String> getCalls() {
		synchronized (calls) {
			return new ArrayList<String>(calls);
		}
	}

	/** Test hook: drops the connection, as before requestTapjoyConnect. */
	public static void reset() {
		instance = null;
		calls.clear();
	}

	public void actionComplete(String actionId) {
		calls.add("action " + actionId);
	}

	public void setUserID(String userId) {
		this.userId = userId;
	}

	public void showOffersWithCurrencyID(String currencyId, boolean enableCurrencySelector) {
		calls.add("offers " + currencyId + "|" + userId);
	}

	/**
	 * The failure callback is never called here, whereas Tapjoy reports a missing featured app
	 * through getFeaturedAppResponseFailed.
	 */
	public void getFeaturedApp(final TapjoyFeaturedAppNotifier notifier) {
		post(new Runnable() {
			public void run() {
				notifier.getFeaturedAppResponse(new TapjoyFeaturedAppObject());
			}
		});
	}

	public void getFullScreenAd(final TapjoyFullScreenAdNotifier notifier) {
		post(new Runnable() {
			public void run() {
				notifier.getFullScreenAdResponse();
			}
		});
	}

	public void showFeaturedAppFullScreenAd() {
		calls.add("featuredApp");
	}

	/**
	 * This only records the call; Tapjoy's method displays the full-screen ad.
	 */
	public void showFullScreenAd() {
		calls.add("fullScreenAd");
	}

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}
}
