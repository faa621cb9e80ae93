/*
 * Reacts to package-installed broadcasts by telling CrossPromoGame which package arrived, and logs
 * when that package matched a cross-promoted game.
 */
package com.draviria.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.draviria.Log.Log;
import com.draviria.util.CrossPromoGame;

/**
 * Watches other apps being installed: when a cross-promoted game's package arrives, that game is
 * marked installed. Other broadcasts are ignored.
 */
public class ExternalAppInstallReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Null intents and any other action are dropped before the data URI is read.
		if (intent == null || !Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
			return;
		}
		Uri data = intent.getData();
		// For a package URI, the scheme-specific part is the package name. With no data, null is
		// passed on.
		String pkg = data != null ? data.getSchemeSpecificPart() : null;
		if (CrossPromoGame.onPackageInstalled(pkg) != null) {
			Log.i("ExternalAppInstallReceiver", "cross-promoted game installed: " + pkg);
		}
	}
}
