/*
 * Holds one game parameter as an id and string value, and caches it in AdPreferences as a boolean
 * when the id is listed in boolValues, otherwise as the raw string.
 */
package com.draviria.ads;

import java.util.Arrays;

public class GameParameter{
	public int version;
	public String gameParamId;
	public String value;
	public String[] boolValues = {"ads_in_order", "global_ads_disabled", "adlooper_post_tax_ordered", "enable_caching", AdConfig.SEND_INSTALLED_APPS_FLAG, "send_ad_network_call", "kdd_compete_in_mediation_switch"};
	
	public GameParameter(){};
	
	public GameParameter(String _id, String _value){
		gameParamId = _id;
		value = _value;
    }
	
	public void update(){
		if (Arrays.asList(boolValues).contains(gameParamId)){
			// Only the exact string "1" caches true, and any other non-null value caches false.
			AdPreferences.getInstance().cache(gameParamId, value.equals("1") ? true : false);
		}
		else{
			AdPreferences.getInstance().cache(gameParamId, value);
		}
	}
}
