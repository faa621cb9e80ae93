/*
 * Sets the stored times of both the full and the incremental installed-apps report back to zero.
 */
package com.draviria.ads.backend;

import com.draviria.ads.AdConfig;
import com.draviria.ads.AdPreferences;

/**
 * Bookkeeping of the installed-apps report sent to the ad server.
 */
public class SendInstalledAppData {

	/**
	 * Forgets when the list was last sent, so a new user gets the whole list on the next sync.
	 */
	public static void resetPreferencesForInstalledAppData() {
		// A last time of 0 makes the interval check in KiwiPromotion pass on the next call, for
		// any interval shorter than the current epoch time.
		AdPreferences.setLong(AdConfig.LAST_SEND_INSTALLED_APPS_LOG_TIME, 0L);
		AdPreferences.setLong(AdConfig.LAST_SEND_INCREMENTAL_INSTALLED_APPS_LOG_TIME, 0L);
	}
}
