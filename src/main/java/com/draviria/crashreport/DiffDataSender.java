/*
 * Handles the raw user data last received from the server. saveDiffDataLocal writes a given copy
 * to a file. sendDiffDataToServer reads User's current id and jsonDiffData and posts them without
 * blocking the caller.
 */
package com.draviria.crashreport;

import com.draviria.Log.Log;
import com.draviria.backend.Utility;
import com.draviria.monstercastle.user.User;
import com.draviria.util.Utilities;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URLEncoder;

/**
 * Keeps a copy of the user data the server sent (/diff) for checking it later: saved to a file
 * on request, or posted to the diff logger when the server asks for it.
 */
public class DiffDataSender {

	private static final String TAG = "DiffDataSender";

	/** Writes the data to diff_<userId>.txt in the storage root (the temp folder before it is set). */
	public static File saveDiffDataLocal(String userId, String diffData) {
		if (diffData == null) {
			return null;
		}
		String dir = Utilities.rootPath != null && Utilities.rootPath.length() > 0 ? Utilities.rootPath
				: System.getProperty("java.io.tmpdir");
		// An existing file of the same name is overwritten; a null userId gives diff_null.txt.
		File file = new File(dir, "diff_" + userId + ".txt");
		try {
			OutputStream out = new FileOutputStream(file);
			try {
				out.write(diffData.getBytes("UTF-8"));
			} finally {
				out.close();
			}
			return file;
		} catch (Exception e) {
			Log.w(TAG, "diff data not saved: " + e);
			// Null also stands for a failed write, so callers check for null rather than catching.
			return null;
		}
	}

	/** Posts the user's last diff data (user_id, diff_data) to url on a background thread. */
	public static void sendDiffDataToServer(final String url) {
		// Both values are read here on the calling thread, so changes made after the call do not
		// alter what is sent.
		final String userId = User.getUserId();
		final String diffData = User.jsonDiffData;
		if (url == null || diffData == null) {
			return;
		}
		new Thread(new Runnable() {
			public void run() {
				try {
					// String.valueOf turns a null user id into "null" before encoding. The post
					// waits at most 10 seconds to connect and 10 to read.
					Utility.postToUrl(url, "user_id=" + URLEncoder.encode(String.valueOf(userId), "UTF-8") + "&diff_data="
							+ URLEncoder.encode(diffData, "UTF-8"), 10000);
				} catch (Exception e) {
					Log.w(TAG, "diff data not sent: " + e);
				}
			}
		}, "DiffDataSender").start();
	}
}
