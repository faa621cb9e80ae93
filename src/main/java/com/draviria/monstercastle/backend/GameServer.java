/*
 * Builds the user-creation url from the User's device fields, parses the server's JSON answer with
 * Gson, and checks it before handing it back.
 */
package com.draviria.monstercastle.backend;

import com.draviria.backend.GameResponse;
import com.draviria.backend.ServerSyncManager;
import com.draviria.backend.Utility;
import com.draviria.monstercastle.user.User;
import com.google.gson.Gson;

/**
 * Direct (unqueued) calls to the game server.
 */
public class GameServer {

	/**
	 * Asks the server for a new user; its answer's itemId is the new numeric user id. Null when the
	 * server cannot be reached or answers something else.
	 */
	public static GameResponse generateUserId(User user) {
		// Every field except sdkVersion goes through ServerSyncManager.encode.
		String url = ServerConfig.SERVER_BASE_URL + "/user/create?device_id=" + enc(user.deviceId)
				+ "&email=" + enc(user.email) + "&app_version=" + enc(user.appVersion)
				+ "&os_id=" + user.sdkVersion + "&package_name=" + enc(user.packageName)
				+ "&manufacturer=" + enc(user.manufacturer) + "&device_model=" + enc(user.deviceModel)
				+ "&android_id=" + enc(user.androidID);
		try {
			GameResponse response = new Gson().fromJson(Utility.readFromUrl(url, null), GameResponse.class);
			if (response == null || !response.isOk() || response.itemId == null) {
				return null;
			}
			// Whitespace is trimmed, so " 42 " becomes "42".
			response.itemId = response.itemId.trim();
			// The result is unused: a non-numeric id throws NumberFormatException, caught below,
			// so the caller gets null instead of a bad id.
			Long.parseLong(response.itemId);
			return response;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private static String enc(String value) {
		return ServerSyncManager.encode(value);
	}
}
