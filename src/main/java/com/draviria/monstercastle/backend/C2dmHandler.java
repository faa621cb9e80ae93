package com.draviria.monstercastle.backend;

import com.draviria.backend.GameResponse;
import com.draviria.backend.ServerSyncManager;
import com.draviria.backend.Utility;
import com.draviria.general.GamePreference;
import com.google.gson.Gson;

/**
 * Sends a C2DM registration id to the game server and remembers it once the server took it.
 */
public class C2dmHandler {

	public static final String PREF_KEY = "c2dm_registration_id";

	public static void sendRegistrationIdToServer(String registrationId, String userId) {
		send(ServerConfig.SERVER_BASE_URL + "/c2dm/register", PREF_KEY, registrationId, userId);
	}

	/** The request runs on its own thread, as the callers are broadcast receivers. */
	static void send(final String url, final String prefKey, final String registrationId, final String userId) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					GameResponse response = new Gson().fromJson(Utility.readFromUrl(url + "?user_id=" + ServerSyncManager.encode(userId)
							+ "&registration_id=" + ServerSyncManager.encode(registrationId), null), GameResponse.class);
					if (response == null || !response.isOk()) {
						return;
					}
					GamePreference pref = GamePreference.getPreferences();
					pref.putString(prefKey, registrationId);
					pref.flush();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, "push-registration").start();
	}
}
