/*
 * A single static method that checks flags in AdPreferences, lists packages with the package
 * manager, sends them through DownloadHelper and records the time of the send.
 */
package com.draviria.ads.backend;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.util.Log;

import com.draviria.ads.AdConfig;
import com.draviria.ads.AdPreferences;
import com.draviria.ads.DownloadHelper;

import java.net.URLEncoder;
import java.util.List;

/**
 * Reports the apps installed on the device to the ad server, so that it promotes none of them.
 */
public class KiwiPromotion {

	private static final String TAG = KiwiPromotion.class.getSimpleName();

	/**
	 * Sends the user-installed packages as one comma-separated list when the server enables it
	 * (send_installed_apps_flag) and its interval (seconds, send_installed_apps_interval) has
	 * passed since the last report; the list is also kept as the packages known on the client.
	 */
	public static void sendInstalledApps(Context context, String serverBaseUrl, String userId) {
		if (!AdPreferences.getBoolean(AdConfig.SEND_INSTALLED_APPS_FLAG)) {
			return;
		}
		// Seconds since the epoch, the same unit as the stored time and the interval.
		long now = System.currentTimeMillis() / 1000;
		// The interval is stored as text; a value that is not a number throws
		// NumberFormatException here, outside the try, to the caller.
		long interval = Long.parseLong(AdPreferences.getString(AdConfig.SEND_INSTALLED_APPS_INTERVAL, "0"));
		// Example: a last send at 1000 and an interval of 86400 allow the next send from 87400 on.
		if (now < AdPreferences.getLong(AdConfig.LAST_SEND_INSTALLED_APPS_LOG_TIME) + interval) {
			return;
		}
		StringBuilder packages = new StringBuilder();
		List<PackageInfo> installed = context.getPackageManager().getInstalledPackages(0);
		for (PackageInfo info : installed) {
			// System apps are skipped; a package without applicationInfo is kept.
			if (info.applicationInfo != null && (info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
				continue;
			}
			// Commas go only between names, giving for example "a.b,c.d".
			if (packages.length() > 0) {
				packages.append(',');
			}
			packages.append(info.packageName);
		}
		try {
			String url = serverBaseUrl + "/users/installed_apps?user_id=" + userId + "&installed_apps="
					+ URLEncoder.encode(packages.toString(), "utf-8");
			DownloadHelper.readFromUrl(url);
			// Both preferences are written only after readFromUrl returns without throwing, so a
			// failed send is tried again on the next call.
			AdPreferences.setString(AdConfig.INSTALLED_APP_DATA_ON_CLIENT, packages.toString());
			AdPreferences.setLong(AdConfig.LAST_SEND_INSTALLED_APPS_LOG_TIME, now);
		} catch (Exception e) {
			if (AdConfig.DEBUG) {
				Log.d(TAG, "Installed apps not sent: " + e.getMessage());
			}
		}
	}
}
