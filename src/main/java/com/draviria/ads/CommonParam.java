/*
 * Applies one server-sent common parameter. A name containing _global_check with the value "false"
 * disables that supplier for every location in the '#'-separated location_list. Any other name is
 * cached under its common-param key.
 */
package com.draviria.ads;

import android.util.Log;

public class CommonParam {
	public String paramName;
	public String paramValue;
	public int id;
	public int version;

	public void update() {
		if(AdConfig.DEBUG) Log.d("CommonParam", "CommonParam: update common param from server - " + paramName + ", value: " + paramValue);
		if(paramName.contains("_global_check")) {
			String supplierName = paramName.replace("_global_check", "");
			// Any other value for a _global_check name, including "true", does nothing; a missing
			// location_list does nothing either.
			if(paramValue.equalsIgnoreCase("false")) {
				String locListString = AdPreferences.getString("location_list");
				if(locListString == null) {
					return;
				}
				String[] locList = locListString.split("#");

				for(String location : locList) {
					if(AdConfig.DEBUG) Log.d("CommonParam", "CommonParam: Disabling for location - " + location + ", supplier: " + supplierName);
					String adPropertyStr = getSupplierIdForLocationFromCache(supplierName, location);
					AdPreferences.getInstance().cache(AdConfig.getAdDisableKey(adPropertyStr), true);
				}
			}
		} else {
			AdPreferences.getInstance().cache(AdConfig.getCommonParamKey(paramName), paramValue);
		}
	}

	/**
	 * Joins the two cached ids with '#': supplier id 7 and trigger id 3 give "7#3", which is then
	 * used to build the disable key.
	 */
	public static String getSupplierIdForLocationFromCache(String partner, String location) {
		return AdPreferences.getInstance().getStringFromCache(AdConfig.getSupplierIdKey(partner)) + "#" + AdPreferences.getInstance().getStringFromCache(AdConfig.getTriggerIdKey(location));
	}
}
