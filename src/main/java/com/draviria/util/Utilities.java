/*
 * Holds static settings that start-up code sets once and other code reads: the server sync's
 * network settings, download-manager limits written into Config, storage roots with a default
 * download listener, and the start of logging and events. The rest are stateless helpers for the
 * advertising id, URL encoding, stack traces and case conversion that ignores the device locale.
 * The init methods only store the values they are given and nothing checks the order of calls, so
 * they must run before any code that reads these fields.
 */
package com.draviria.util;

import android.content.Context;

import com.draviria.Log.LOG_LEVEL;
import com.draviria.Log.Log;
import com.draviria.backend.NetworkMonitor;
import com.draviria.events.EventManager;
import com.draviria.notifications.GameNotificationManager;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URLEncoder;
import java.util.Locale;

/**
 * Start-up wiring of the shared library (events, network, downloads, storage) and small helpers.
 */
public class Utilities {

	/**
	 * getGoogleAdId returns this prefix on failure, so a caller can tell a real id from a reason,
	 * for example NOTFOUND_IOException.
	 */
	public static final String NOT_FOUND_PREFIX = "NOTFOUND_";

	public static GameNotificationManager notificationManager;

	// Network settings for the server sync (initNetworkConfig).
	public static NetworkMonitor networkMonitor;
	public static int connectionTimeout;
	public static int maxRetries;
	public static boolean batchingEnabled;
	public static String batchRequestsUrl;

	// Storage roots for downloads (setupStoragePath).
	public static String rootPath;
	public static String downloadPath;

	public static void initNetworkConfig(NetworkMonitor monitor, int timeout, int retries, boolean batching,
			String batchUrl) {
		// Stores the values as given, with no checks; calling this again overwrites all five.
		networkMonitor = monitor;
		connectionTimeout = timeout;
		maxRetries = retries;
		batchingEnabled = batching;
		batchRequestsUrl = batchUrl;
	}

	/** Milliseconds on the backup server, then failed files in a row before leaving the primary one. */
	public static void initDownloadManagerConfig(int backupServerTime, int maxPrimaryFailures) {
		// The values go into Config rather than into this class, so the download code must read
		// them from Config.
		Config.maxTimeOnSecondaryServer = backupServerTime;
		Config.maxConsecutiveFailuresOnPrimaryServer = maxPrimaryFailures;
	}

	public static void setupStoragePath(String root, String download) {
		rootPath = root;
		downloadPath = download;
		// The download service names each file by its path under the download folder.
		if (Config.downloadListener == null) {
			Config.downloadListener = new Config.DownloadListener() {
				public String getAssetsRootPath() {
					return downloadPath;
				}

				public void onDownloadComplete(String urlTail) {
					Log.d(Config.DOWNLOAD_TAG, "downloaded " + urlTail);
				}

				public void onDownloadFailed(String urlTail, Enum<?> status) {
					Log.w(Config.DOWNLOAD_TAG, "download failed: " + urlTail + " " + status);
				}

				public void onUnzip(String filePath) {
				}
			};
		}
	}

	/**
	 * Starts the event library: events go to eventsUrl while sendEvents is set, the log prints at
	 * logLevel, and fileLogging also writes the log to "game.log" in the app's files folder.
	 */
	public static void initializeKiwiLibrary(String eventsUrl, String userId, String appVersion, String packageName,
			boolean fileLogging, LOG_LEVEL logLevel, String payerFlag, boolean sendEvents, UserPreference pref,
			Object context) {
		// The level is set before EventManager.init, so anything init logs is already filtered at
		// the requested level.
		Log.setLogLevel(logLevel);
		// File logging needs an Android Context for getFilesDir. If context is null or any other
		// object, the flag is ignored and only the console log runs.
		if (fileLogging && context instanceof Context) {
			Log.enableFileLogging(new File(((Context) context).getFilesDir(), "game.log").getPath());
		}
		EventManager.init(eventsUrl, userId, appVersion, packageName, payerFlag, sendEvents);
	}

	public static void setIsPayer(UserPreference pref) {
		if (pref != null) {
			// Stores the string "1", not a boolean, under payer_flag. A null pref does nothing.
			pref.put("payer_flag", "1");
		}
	}

	/** The advertising id, or NOTFOUND_ and the reason when Play services cannot give one. */
	public static String getGoogleAdId(Context context) {
		try {
			// This call can block and can throw. Any exception is caught and turned into NOTFOUND_
			// followed by the exception's simple class name.
			AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
			if (info != null && info.getId() != null) {
				return info.getId();
			}
			// A missing info or id gives the text NOTFOUND_null, not a null reference.
			return NOT_FOUND_PREFIX + "null";
		} catch (Exception e) {
			return NOT_FOUND_PREFIX + e.getClass().getSimpleName();
		}
	}

	public static boolean getIsLimitedTrackingEnabled(Context context) {
		try {
			AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
			// Any failure reads as false (tracking not limited), so a caller cannot tell an error
			// from a real false.
			return info != null && info.isLimitAdTrackingEnabled();
		} catch (Exception e) {
			return false;
		}
	}

	/** The Play services version the app is built against ("unknown": none is bundled). */
	public static String getGooglePlayServicesVersion() {
		return "unknown";
	}

	public static String encodeForURL(String value) {
		try {
			// URLEncoder turns "a b&c" into "a+b%26c". A null value throws inside the try and
			// comes back as null; the catch also returns the input unencoded for any other
			// failure.
			return URLEncoder.encode(value, "UTF-8");
		} catch (Exception e) {
			return value;
		}
	}

	public static String stackToString(Throwable t) {
		StringWriter writer = new StringWriter();
		// Produces the same text printStackTrace prints, including causes. t must not be null.
		t.printStackTrace(new PrintWriter(writer));
		return writer.toString();
	}

	/** Locale-independent, so enum names convert the same on every device. */
	public static String toLowerCase(String value) {
		// With a Turkish default locale, "TITLE" would lower to a dotless-i form; with ENGLISH it
		// is always "title".
		return value == null ? null : value.toLowerCase(Locale.ENGLISH);
	}

	public static String toUpperCase(String value) {
		// In the same way, "title" under a Turkish locale would upper with a dotted capital I;
		// ENGLISH always gives "TITLE".
		return value == null ? null : value.toUpperCase(Locale.ENGLISH);
	}
}
