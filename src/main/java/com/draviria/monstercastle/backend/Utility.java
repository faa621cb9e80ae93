/*
 * Stateless static helpers used across the game: loose parsing of flag strings and case changes
 * that do not depend on the device locale. It also turns the current time into text and text back
 * into epoch seconds, gives where profile pictures live under the game's storage path, and makes a
 * debug copy of the database file into that storage path.
 */
package com.draviria.monstercastle.backend;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import android.content.Context;

import com.draviria.general.Config;
import com.draviria.monstercastle.Game;
import com.draviria.monsterpark.db.DynamicAssetsDbHelper;
import com.draviria.social.data.SocialFriend;
import com.draviria.social.data.SocialNeighbor;

/**
 * Small helpers the game shares: flags read from strings, dates, profile picture paths and a
 * debug copy of the database.
 */
public class Utility {

	public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
	public static final String FB_PROFILE_PIC_FOLDER = "fbprofilepics/";

	/** "true", "1", "yes" and "on" (any case) are true; anything else, null included, is false. */
	public static boolean boolify(String value) {
		if (value == null) {
			return false;
		}
		// Trimmed and lowered with the English locale, so that " YES " matches and the result does
		// not depend on the device language.
		String v = value.trim().toLowerCase(Locale.ENGLISH);
		return v.equals("true") || v.equals("1") || v.equals("yes") || v.equals("on");
	}

	public static String toLowerCase(String value) {
		return value == null ? null : value.toLowerCase(Locale.ENGLISH);
	}

	public static String toUpperCase(String value) {
		return value == null ? null : value.toUpperCase(Locale.ENGLISH);
	}

	public static String getDateAsString() {
		// A new formatter is made on each call because SimpleDateFormat keeps mutable state and
		// cannot be shared between threads; the time is written in the device's default time zone.
		return new SimpleDateFormat(DATE_FORMAT, Locale.ENGLISH).format(new Date());
	}

	/** Seconds since the epoch of a "yyyy-MM-dd HH:mm:ss" time (or any Date.parse form); 0 when absent or unreadable. */
	@SuppressWarnings("deprecation")
	public static int getTimeFromString(String time) {
		if (time == null || time.trim().length() == 0) {
			return 0;
		}
		try {
			// The text is read in the device's default time zone, and the milliseconds are divided
			// by 1000 before the int cast, e.g. 10,500 ms becomes 10 seconds.
			return (int) (new SimpleDateFormat(DATE_FORMAT, Locale.ENGLISH).parse(time.trim()).getTime() / 1000L);
		} catch (ParseException e) {
			try {
				// The fallback gets the untrimmed text; Date.parse throws IllegalArgumentException
				// on text it cannot read, and that ends here as 0.
				return (int) (Date.parse(time) / 1000L);
			} catch (Exception e2) {
				return 0;
			}
		}
	}

	/** Where a neighbour's downloaded profile picture is stored. */
	public static String getFbProfilePicPath(SocialNeighbor neighbor) {
		return Game.storagePath + FB_PROFILE_PIC_FOLDER + neighbor.networkUserId + ".png";
	}

	public static String getFbProfilePicPath(SocialFriend friend) {
		return Game.storagePath + FB_PROFILE_PIC_FOLDER + friend.networkUserId + ".png";
	}

	/**
	 * Debug aid: copies the game database next to the downloaded files when COPY_DATABASE or
	 * DEBUG is set; otherwise does nothing.
	 */
	public static void copyDataBaseDBToSDCard() {
		if (!(ServerConfig.COPY_DATABASE || Config.DEBUG) || Game.app == null || Game.storagePath == null) {
			return;
		}
		Object context = Game.app.getContextObject();
		if (!(context instanceof Context)) {
			return;
		}
		File db = ((Context) context).getDatabasePath(DynamicAssetsDbHelper.NEW_DATABASE_NAME);
		if (!db.exists()) {
			return;
		}
		try {
			InputStream in = new FileInputStream(db);
			// The copy keeps the database file's name and overwrites any earlier copy in the
			// storage path.
			OutputStream out = new FileOutputStream(new File(Game.storagePath, db.getName()));
			try {
				byte[] buffer = new byte[8192];
				int n;
				// read returns -1 at the end of the file, which stops the loop.
				while ((n = in.read(buffer)) > 0) {
					out.write(buffer, 0, n);
				}
			} finally {
				in.close();
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
