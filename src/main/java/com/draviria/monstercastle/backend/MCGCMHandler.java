/*
 * Forwards a GCM id to C2dmHandler.send, which calls the given server's /gcm/register on a
 * background thread and saves the id under PREF_KEY.
 */
package com.draviria.monstercastle.backend;

import com.draviria.util.UserPreference;

/**
 * Sends a GCM registration id to the game server and remembers it once the server took it.
 */
public class MCGCMHandler {

	public static final String PREF_KEY = "gcm_registration_id";

	public static void sendRegistrationIdToServer(UserPreference userPreference, String serverBaseUrl,
			String registrationId, String userId) {
		C2dmHandler.send(serverBaseUrl + "/gcm/register", PREF_KEY, registrationId, userId);
	}
}
