/*
 * String constants naming a private preference file and the keys under which two user identifiers
 * are stored.
 */
package com.draviria.games.common;

public class AndroidConfig {

	public static final String KIWI_ID_KEY = "kiwiUser";
	public static final String USER_ID_KEY = "mocUser";
	public static final String APP_SHARED_PREF_FILE="mocPrefs_490403";
}
