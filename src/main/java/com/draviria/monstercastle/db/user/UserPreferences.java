/*
 * Declares per-user preference storage keyed by string, plus lookups for the primary email and
 * device id.
 */
package com.draviria.monstercastle.db.user;

public interface UserPreferences {

	boolean getBoolean(String preference);

	String getString(String preference);

	void put(String preference, boolean value);

	void put(String preference, String value);

	String getPrimaryEmail();

	public String getDeviceId();
}
