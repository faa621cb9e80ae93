/*
 * Forwards each package broadcast to every receiver class named in this receiver's manifest
 * meta-data, and then handles it here. It refreshes the configured URLs for the host package and
 * reports the installed or removed package name to Aggregator.
 */
package com.draviria.ads.service;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.draviria.ads.AdConfig;
import com.draviria.ads.Aggregator;
import com.draviria.ads.Utility;

import java.util.Set;

public class AdInstallReceiver extends BroadcastReceiver {

	public static final String CLASS_PATH = "com.draviria.ads.service.AdInstallReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			PackageManager pm = context.getPackageManager();
			ComponentName component = new ComponentName(context,
					AdInstallReceiver.CLASS_PATH);
			ActivityInfo ai = pm.getReceiverInfo(component,
					PackageManager.GET_META_DATA);
			Bundle bundle = ai.metaData;
			// Without meta-data there is nothing to forward, and execution goes on to the handling
			// below.
			if (bundle != null) {
				Set<String> keys = bundle.keySet();
				for (String metaDataName : keys) {
					// Each meta-data value must name a BroadcastReceiver class with a no-argument
					// constructor; an exception from any entry skips the remaining entries,
					// because the catch sits outside the loop.
					String fullClassPath = bundle.getString(metaDataName);
					BroadcastReceiver receiver = (BroadcastReceiver) Class
							.forName(fullClassPath).newInstance();
					receiver.onReceive(context, intent);
					Log.i("PASS INTENT TO...", fullClassPath);
				}
			}

		} catch (PackageManager.NameNotFoundException e) {
			Log.i(getClass().getSimpleName(),
					"NameNotFoundException while getting the meta data from ReceiverInfo");
			e.printStackTrace();
		} catch (Exception e) {
			Log.i(getClass().getSimpleName(),
					"Exception while getting the meta data from ReceiverInfo");
			if (AdConfig.DEBUG) {
				e.printStackTrace();
			}
		}

		
		
		Uri packageUri = intent.getData();
		String packageName;
		if (packageUri != null) {
			// The data URI looks like "package:com.example.app", so stripping the scheme prefix
			// leaves "com.example.app".
			packageName = packageUri.toString().replaceFirst("package:", "");
		} else {
			packageName = "UnKnown";
		}

		AdConfig.updateUrls(Utility.getCurrentPkgName(context));

		if (AdConfig.DEBUG) {
			Log.d("AdInstallReceiver", " Intent received for package: "
					+ packageName + ", and action is " + intent.getAction());
		}

		// Actions other than added and removed are only logged, with no Aggregator call.
		if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {

			Aggregator.onAdInsallReceiver(context.getApplicationContext(),
					packageName);

		} else if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {

			Aggregator.onAdUnInstallReceiver(context.getApplicationContext(),
					packageName);
		}
	}

}
