/*
 * Loads the properties once, in the constructor, and answers every lookup from that copy; the
 * environment name serves as a key prefix in getEnvProperty.
 */
package com.draviria.util;

import android.content.Context;

import java.io.InputStream;
import java.util.Properties;

/**
 * Build settings read from the app's assets file "build.properties". The property "env" names the
 * environment (default "development"); getEnvProperty looks a key up as "env.key" first, then as
 * plain "key". Missing keys give null.
 */
public class BuildEnvHelper {

	public static final String PROPERTIES_FILE = "build.properties";
	public static final String ENV_KEY = "env";
	public static final String PRODUCTION = "production";
	public static final String GOOGLE_ANALYTICS_KEY = "google_analytics_code";

	private final Properties properties = new Properties();

	public BuildEnvHelper(Context context) {
		try {
			// Any failure, not only a missing file, leaves the properties empty, so getEnv gives
			// "development" and every key gives null.
			InputStream in = context.getAssets().open(PROPERTIES_FILE);
			try {
				properties.load(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			// no file: development build with no keys
		}
	}

	public BuildEnvHelper(Properties properties) {
		// Copies the entries held directly in the argument; later changes to the argument do not
		// reach this object.
		this.properties.putAll(properties);
	}

	public String getEnv() {
		return properties.getProperty(ENV_KEY, "development");
	}

	public boolean isEnvProduction() {
		// Exact, case-sensitive match: "Production" does not count.
		return PRODUCTION.equals(getEnv());
	}

	public String getProperty(String key) {
		return properties.getProperty(key);
	}

	public String getEnvProperty(String key) {
		// E.g. with env "production" and key "google_analytics_code",
		// "production.google_analytics_code" is tried first, then the bare key.
		String value = properties.getProperty(getEnv() + "." + key);
		return value != null ? value : properties.getProperty(key);
	}

	public String getGoogleAnalyticsCode() {
		return getEnvProperty(GOOGLE_ANALYTICS_KEY);
	}
}
