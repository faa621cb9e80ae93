package com.draviria.ads.suppliers;

/**
 * An enum giving you the different types of 
 * requests needed to be made for ad-network served properly. 
 */
public enum RequestType {
	
	/**
	 * Kinds of request sent to an ad network.
	 */
	GENERAL_AD_REQUEST,
	SESSION_REQUEST,
	SAVE_CLICK_REQUEST;
	
}
