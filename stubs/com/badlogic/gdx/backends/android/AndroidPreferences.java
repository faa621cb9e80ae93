// Stands in for the old libGDX engine's Android backend (0.9.x API): Preferences over SharedPreferences.
// A put is visible at once (applied); flush() commits to storage.
package com.badlogic.gdx.backends.android;

import java.util.Map;

import android.content.SharedPreferences;

import com.badlogic.gdx.Preferences;

public class AndroidPreferences implements Preferences {
	protected final SharedPreferences sharedPrefs;

	public AndroidPreferences (SharedPreferences preferences) {
		this.sharedPrefs = preferences;
	}

	public void putBoolean (String key, boolean val) {
		sharedPrefs.edit().putBoolean(key, val).apply();
	}

	public void putInteger (String key, int val) {
		sharedPrefs.edit().putInt(key, val).apply();
	}

	public void putLong (String key, long val) {
		sharedPrefs.edit().putLong(key, val).apply();
	}

	public void putFloat (String key, float val) {
		sharedPrefs.edit().putFloat(key, val).apply();
	}

	public void putString (String key, String val) {
		sharedPrefs.edit().putString(key, val).apply();
	}

	public void put (Map<String, ?> vals) {
		SharedPreferences.Editor editor = sharedPrefs.edit();
		for (Map.Entry<String, ?> val : vals.entrySet()) {
			Object value = val.getValue();
			if (value instanceof Boolean) editor.putBoolean(val.getKey(), (Boolean)value);
			if (value instanceof Integer) editor.putInt(val.getKey(), (Integer)value);
			if (value instanceof Long) editor.putLong(val.getKey(), (Long)value);
			if (value instanceof String) editor.putString(val.getKey(), (String)value);
			if (value instanceof Float) editor.putFloat(val.getKey(), (Float)value);
		}
		editor.apply();
	}

	public boolean getBoolean (String key) {
		return sharedPrefs.getBoolean(key, false);
	}

	public int getInteger (String key) {
		return sharedPrefs.getInt(key, 0);
	}

	public long getLong (String key) {
		return sharedPrefs.getLong(key, 0);
	}

	public float getFloat (String key) {
		return sharedPrefs.getFloat(key, 0);
	}

	public String getString (String key) {
		return sharedPrefs.getString(key, "");
	}

	public boolean getBoolean (String key, boolean defValue) {
		return sharedPrefs.getBoolean(key, defValue);
	}

	public int getInteger (String key, int defValue) {
		return sharedPrefs.getInt(key, defValue);
	}

	public long getLong (String key, long defValue) {
		return sharedPrefs.getLong(key, defValue);
	}

	public float getFloat (String key, float defValue) {
		return sharedPrefs.getFloat(key, defValue);
	}

	public String getString (String key, String defValue) {
		return sharedPrefs.getString(key, defValue);
	}

	public Map<String, ?> get () {
		return sharedPrefs.getAll();
	}

	public boolean contains (String key) {
		return sharedPrefs.contains(key);
	}

	public void clear () {
		sharedPrefs.edit().clear().apply();
	}

	public void remove (String key) {
		sharedPrefs.edit().remove(key).apply();
	}

	public void flush () {
		sharedPrefs.edit().commit();
	}
}
