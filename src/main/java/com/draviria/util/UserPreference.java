/*
 * Key-value storage for string and boolean settings, with removal of one key or all of them, plus
 * read-only device and install details that callers read through the same object: the advertising
 * id, the tracking limit, the Play services version, connection details, the account email, the
 * app version and the package name.
 */
package com.draviria.util;

/**
 * The player's device-wide preferences and device details, kept outside the game's own
 * preference file (see games.common.AndroidUserPreference).
 */
public interface UserPreference {

	void put(String key, String value);

	void put(String key, boolean value);

	String getString(String key);

	String getString(String key, String defaultValue);

	boolean getBoolean(String key);

	boolean getBoolean(String key, boolean defaultValue);

	void remove(String key);

	void removeAll();

	boolean clear();

	/** The install referrer value stored under storageKey (utm_source, utm_campaign...). */
	String getReferrerDetails(String storageKey);

	String getADID();

	boolean getIsLimitTrackingEnabled();

	String getGooglePlayServicesVersion();

	String getConnectionDetails();

	String getPrimaryEmail();

	String getAppVersion();

	String getPackageName();
}
