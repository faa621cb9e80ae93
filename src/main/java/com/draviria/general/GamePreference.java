/*
 * Each call of getPreferences makes a new thin wrapper around whatever Gdx.app.getPreferences
 * returns for the name. Writes go straight through and flush; reads go straight through. The
 * device getters do not read the preference file: they take fields of User.getUser(), replace
 * spaces with underscores, and give an empty string when the user or the field is missing.
 * getReferrerDetails likewise reads User.userPreferences rather than this instance's file.
 */
package com.draviria.general;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.draviria.monstercastle.user.User;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The game's preference file (Config.PREFERENCE_FILE_NAME) through the engine's Preferences
 * (Gdx.app.getPreferences). Every write is flushed at once, so a value put through one
 * GamePreference is read back through any other. It also gives the device details and install
 * referrer that the game sends to its server.
 */
public class GamePreference implements Preferences {

	/**
	 * Matched with startsWith, so any key that begins with it, such as "neighbor42", counts as a
	 * visit mark.
	 */
	public static final String NEIGHBOR_PREFIX = "neighbor";

	private final Preferences prefs;

	private GamePreference(Preferences prefs) {
		this.prefs = prefs;
	}

	public static GamePreference getPreferences() {
		return getPreferences(Config.PREFERENCE_FILE_NAME);
	}

	public static GamePreference getPreferences(String name) {
		return new GamePreference(Gdx.app.getPreferences(name));
	}

	/** Forgets which neighbours were visited (the "neighbor<id>" marks). */
	public static void removeNeigborDetails() {
		GamePreference pref = getPreferences();
		// Keys are gathered first and removed afterwards, so the map being iterated is never
		// changed inside the loop.
		List<String> keys = new ArrayList<String>();
		for (String key : pref.get().keySet()) {
			if (key.startsWith(NEIGHBOR_PREFIX)) {
				keys.add(key);
			}
		}
		for (String key : keys) {
			// Removing through the inner object skips the per-key flush of remove(); the single
			// flush below writes every removal at once.
			pref.prefs.remove(key);
		}
		pref.flush();
	}

	/** The referrer value stored under key (utm_source...), "organic" when there is none. */
	public String getReferrerDetails(String key) {
		String referrer = null;
		if (User.userPreferences != null) {
			referrer = User.userPreferences.getReferrerDetails(key);
		}
		// "organic" stands for both a missing user preference object and a missing key.
		return referrer != null ? referrer : "organic";
	}

	public String getConnectionDetails() {
		User user = User.getUser();
		// Spaces become underscores, so "Wi Fi" is sent as "Wi_Fi".
		return user != null && user.connectionDetails != null ? user.connectionDetails.replaceAll(" ", "_") : "";
	}

	public String getDeviceManufacturer() {
		User user = User.getUser();
		return user != null && user.manufacturer != null ? user.manufacturer.replaceAll(" ", "_") : "";
	}

	public String getDeviceModel() {
		User user = User.getUser();
		return user != null && user.deviceModel != null ? user.deviceModel.replaceAll(" ", "_") : "";
	}

	public String getCarrierName() {
		User user = User.getUser();
		return user != null && user.carrierName != null
				? user.carrierName.replaceAll("[^\\p{ASCII}]", "_").replaceAll(" ", "_") : "";
	}

	public void putBoolean(String key, boolean val) {
		prefs.putBoolean(key, val);
		// Every put writes the file at once. Use put(Map) to store several values with one write.
		prefs.flush();
	}

	public void putInteger(String key, int val) {
		prefs.putInteger(key, val);
		prefs.flush();
	}

	public void putLong(String key, long val) {
		prefs.putLong(key, val);
		prefs.flush();
	}

	public void putFloat(String key, float val) {
		prefs.putFloat(key, val);
		prefs.flush();
	}

	public void putString(String key, String val) {
		prefs.putString(key, val);
		prefs.flush();
	}

	/**
	 * Stores all entries of the map and flushes once.
	 */
	public void put(Map<String, ?> vals) {
		prefs.put(vals);
		prefs.flush();
	}

	/**
	 * Reads never flush. Without a default, a missing key gives whatever the engine Preferences
	 * returns for it.
	 */
	public boolean getBoolean(String key) {
		return prefs.getBoolean(key);
	}

	public int getInteger(String key) {
		return prefs.getInteger(key);
	}

	public long getLong(String key) {
		return prefs.getLong(key);
	}

	public float getFloat(String key) {
		return prefs.getFloat(key);
	}

	public String getString(String key) {
		return prefs.getString(key);
	}

	public boolean getBoolean(String key, boolean defValue) {
		return prefs.getBoolean(key, defValue);
	}

	public int getInteger(String key, int defValue) {
		return prefs.getInteger(key, defValue);
	}

	public long getLong(String key, long defValue) {
		return prefs.getLong(key, defValue);
	}

	public float getFloat(String key, float defValue) {
		return prefs.getFloat(key, defValue);
	}

	public String getString(String key, String defValue) {
		return prefs.getString(key, defValue);
	}

	public Map<String, ?> get() {
		return prefs.get();
	}

	public boolean contains(String key) {
		return prefs.contains(key);
	}

	/**
	 * Removes every key of this preference file, neighbour marks included, and writes the result
	 * at once.
	 */
	public void clear() {
		prefs.clear();
		prefs.flush();
	}

	public void remove(String key) {
		prefs.remove(key);
		prefs.flush();
	}

	/**
	 * Writes made through this class are already flushed. This is needed after removals made
	 * directly on the inner object, as in removeNeigborDetails.
	 */
	public void flush() {
		prefs.flush();
	}
}
