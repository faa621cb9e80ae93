/*
 * Passes every install broadcast on to two other receivers, first the external app install
 * receiver and then the ad install receiver, each given the same context and intent.
 */
package com.draviria.monsterpark.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.draviria.ads.service.AdInstallReceiver;
import com.draviria.receiver.ExternalAppInstallReceiver;

public class InstallReceiver extends BroadcastReceiver {
  @Override
  public void onReceive(Context context, Intent intent) {
    
	  System.out.println("CENTRALXPROMO: I am in InstallReciever");
	  ExternalAppInstallReceiver extAppInsRcvr = new ExternalAppInstallReceiver();
	  extAppInsRcvr.onReceive(context, intent);
	  AdInstallReceiver adInstallRcvr = new AdInstallReceiver();
	  adInstallRcvr.onReceive(context, intent);
  }
}
