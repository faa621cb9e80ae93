/*
 * Holds one parsed server configuration and writes it to local storage. update records the client
 * IP, then calls update on each parameter array in a fixed order, skipping null arrays. It
 * finishes by caching the version and calling commitCache.
 */
package com.draviria.ads;

import android.util.Log;

public class MarketWrapper {
	public GameParameter[] 			gameParams;
	public TriggerParameter[] 		triggerParams;
	public Creative[] 				creatives;
	public Campaign[] 				campaigns;
	public AppAdSupplier[] 			appAdSuppliers;
	public LocationProperty[] 		locationProperties;
	public CommonParam[] 			commonParams;
	public String ip;
	public int version;

	public MarketWrapper(AdPreferences ap) {
	}

	public void display() {
	}
	
	public void update() {
        if(AdConfig.DEBUG){
            Log.d("LOADING_TAG", "Update START");
        }
		if (AdConfig.DEBUG) {
			Log.d("LOADING_TAG", "............ CLIENT IP : " + ip + " ...............");
		}
		if (ip != null && !ip.isEmpty()) {
			String publicIp = ip;
			// the server may send a comma separated list; the second entry is used
			if (ip.contains(",")) {
				String[] ipList = ip.split(",");
				// trim removes the space after the comma, so x, y stores y.
				publicIp = ipList[1].trim();
			}
			if (AdConfig.DEBUG) {
				Log.d("LOADING_TAG", "............ Setting the CLIENT IP as : " + publicIp + " ...............");
			}
			AdPreferences.setString("client_ip_key", 	publicIp);
			Aggregator.setPublicIpAdress(publicIp);
		}

		if(gameParams != null)
		for (GameParameter gameParam : gameParams) {
			gameParam.update();
		}

		if(triggerParams != null){
			// The location list is cleared only when trigger parameters arrive, so a null array
			// keeps the earlier list.
			TriggerParameter.clearLocationList();
			for (TriggerParameter tParam : triggerParams) { 
				tParam.update();
			}
		}
		
		if(creatives != null){
			// creative_pkg is reset before the creatives are updated, again only when the array is
			// present.
			AdPreferences.setString("creative_pkg", null);
			for (Creative tCreative : creatives) {
				tCreative.update();
			}
		}

		if(campaigns != null)
		for (Campaign tCampaign : campaigns) {
			tCampaign.update();
		}

		if(appAdSuppliers != null)
		for (AppAdSupplier tSupplier : appAdSuppliers) {
			if(AdConfig.DEBUG){
				Log.d("MarketWrapper","AppAdSupplier: " + tSupplier.toString() + " getting updated in Market Wrapper");
			}
			tSupplier.update();
		}

		if(locationProperties != null)
		for (LocationProperty tProperty : locationProperties) {
			tProperty.update();
		}

		if(commonParams != null)
		for (CommonParam cParam : commonParams) {
			if(AdConfig.DEBUG){
				Log.d("MarketWrapper","GETCOMMONPARAMSLIST: CommonParam: " + cParam.toString() + " is being set");
			}
			cParam.update();
		}
		// The values put with cache here and in LocationProperty.update are followed by
		// commitCache; app_ids_present is set only after everything else has been applied.
		AdPreferences.getInstance().cache("market_version", 			 version);
		AdPreferences.getInstance().commitCache();
		AdPreferences.setBoolean("app_ids_present", true);
        if(AdConfig.DEBUG){
            Log.d("LOADING_TAG", "Update END");
        }
	}
}
