/*
 * Holds one location property from the server and stores it in AdPreferences under keys built from
 * adPropertyId and triggerParamId.
 */
package com.draviria.ads;

public class LocationProperty {
	public int id;
	public int adPropertyId;
	public int triggerParamId;
	public int eligible;
	public int disabled;
	public int caching;
	public int order;
	public int allocation;
	public int version;

	public void update() {
		// For adPropertyId 12 and triggerParamId 3 the key part is 12#3, so properties that differ
		// in either id never share a key.
		String adPropertyStr = Integer.toString(adPropertyId) + "#" + Integer.toString(triggerParamId);
		AdPreferences.getInstance().cache(AdConfig.getAdEligibleKey(adPropertyStr), 			 	 	 eligible);
	  	// disabled and caching are stored as booleans, any non-zero value meaning true; eligible
	  	// stays an int, and order and allocation are stored as strings.
	  	AdPreferences.getInstance().cache(AdConfig.getAdDisableKey(adPropertyStr),  				 	 disabled != 0);
		AdPreferences.getInstance().cache(AdConfig.getAdCachingKey(adPropertyStr),  				 	 caching != 0);
		
		 // An order above 1000 turns the shared is_new_ctr_algo flag on; nothing here turns it
		 // off.
		 if(order > 1000) {
	         AdPreferences.getInstance().cache("is_new_ctr_algo",  				 true);
		 }
		AdPreferences.getInstance().cache(AdConfig.getAdOrderKey(adPropertyStr),  					 	 order + "");
		AdPreferences.getInstance().cache(AdConfig.getAdAllocationKey(adPropertyStr),  				 	 allocation + "");
	}
}
