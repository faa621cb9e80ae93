/*
 * Every field is static and public and most are not final, so the app can set them at start-up and
 * every later reader in the process sees the change. maxTimeOnSecondaryServer, for instance, is 10
 * * 60 * 1000 = 600000 ms, ten minutes.
 */
package com.draviria.util;

/**
 * Settings of the shared library code: where logging goes, and how downloads are retried, checked
 * and reported.
 */
public class Config {

	/**
	 * MODE holds one of these; its default is ANDROID.
	 */
	public enum RunningMode {
		ANDROID, DESKTOP
	}

	/** Receives the outcome of each download and unzip. */
	public interface DownloadListener {
		String getAssetsRootPath();

		void onDownloadComplete(String urlTail);

		/** status is a services.DownloadManager.DownloadStatus. */
		void onDownloadFailed(String urlTail, Enum<?> status);

		void onUnzip(String filePath);
	}

	/** ANDROID logs through android.util.Log, DESKTOP to standard output (tools run off-device). */
	public static RunningMode MODE = RunningMode.ANDROID;

	/** Preference key of the server's "potential hacker" mark, sent back with each /diff. */
	public static final String POTENTIAL_HACKER = "potential_hacker";

	public static final String DOWNLOAD_TAG = "DownloadManager";
	/** Pause in milliseconds after each finished download before the next one starts. */
	public static long DOWNLOAD_RETRY_INTERVAL = 100;
	/** Free space, in whole megabytes, needed before downloading. */
	public static long MIN_SIZE_FOR_DOWNLOADS = 5;
	/** Files with these endings are copied as they are; anything else is unzipped. */
	public static String[] validFileFormats = { ".png", ".jpg", ".jpeg", ".txt", ".json", ".mp3" };

	/**
	 * Null until the app assigns a DownloadListener implementation.
	 */
	public static DownloadListener downloadListener;
	/** Failed files in a row on the primary server before switching to the backup one. */
	public static int maxConsecutiveFailuresOnPrimaryServer = 2;
	/** Milliseconds spent on the backup server before trying the primary one again. */
	public static long maxTimeOnSecondaryServer = 10 * 60 * 1000L;
	/** Downloads counted before one CDN metrics event is sent. */
	public static int requestCountToSendCDNBiEvent = 10;
}
