/*
 * Lists the parameters an ad request can carry, each pairing a key name used in requests with a
 * human-readable description. getRequestParam maps a key name back to its constant through a
 * static map that is built from all constants on the first lookup. The constants' names and
 * descriptions are set once in the constructor and only read afterwards.
 */
package com.draviria.ads.suppliers;

import java.util.HashMap;
import java.util.Map;

/**
 * Parameters that can be placed in ad network requests, each with the
 * key name used for it and a description.
 */
public enum RequestParam {

	APP_ID("appIdValue", "Unique Identifier of the App, given by Ad Network"),  
	BUILD_MODEL("buildModelAndroidValue", "The model of the device. E.g. \"Nexus S 4G\""),
	OS_VERSION("osVersionValue", "The OS Version of the device"),
	CLIENT_IP("clientIpValue", "IP Address of the device"),
	ANDROID_ID("androidIdValue", "Android ID of the device"),
	ANDROID_ID_SHA1("androidIdSHA1Value", "SHA1 of Android ID of the device"),
	DEVICE_ID("deviceIdValue", "Device Id of the device"),
	DEVICE_ID_SHA1("deviceIdSHA1Value", "SHA1  of Device Id of the device"),
	IS_ON_CELLULAR("isOnCellularValue", "A boolean field which tells whether the device is using cell phone data connection or not"),
	PUBLISHER_USER_ID("publisherUserIdValue", "An ID through the Ad Network which uniquely identifies the user"),
	SESSION_ID("sessionIdValue", "ID of the session created with Ad Network to fetch ads"),
	AD_ID("adIdValue", "Id given to the ad content provided by the Ad Network"),
	PUBLISHER_SDK_VERSION("publisherSdkVersionValue","Version of the integrated Sdk on Ad Network, use \"API\" if using API"),
	USER_AGENT("userAgentValue", "User Agent from which the request is made"),
	WIDTH("adWidthValue", "Width of the ad image you want from Ad network"),
	HEIGHT("adHeightValue", "Height of the ad image you want from Ad network"),
	SLOT_ID("slotIdValue", "An Integer which determines the ad dimensions to be requested, InMobi provides this mapping"),
	AD_TYPE("adTypeValue", "A string which determines the ad type to be requested, whether banner or interstitial"),
	MANUFACTURER("manufacturerValue", "The manufacturer of the device. Eg: Samsung"),
	PACKAGE_NAME("packageNameValue", "Package name of the current app"),
	GAID("gaidValue", "Google Ad ID of the device")
	;
	
	/**
	 * Null until the first getRequestParam call fills it from values().
	 */
	private static Map<String, RequestParam> mapping;
	private String name, description;
	private RequestParam(String name, String description) {
		this.name = name;
		this.description = description;
	}
	
	/**
	 * Returns the request key, such as "gaidValue" for GAID, not the constant identifier that
	 * Enum.name() gives.
	 */
	public String getName() {
		return this.name;
	}

	public String getDescription(){
		return this.description;
	}
	
	/**
	 * Looks up by key name, so "gaidValue" yields GAID while "GAID" yields null, as does any
	 * unknown or null name.
	 */
	public static RequestParam getRequestParam(String name) {
		if (mapping == null)
			initMapping();
		
		return mapping.get(name);
	}
	
	private static void initMapping() {
		mapping = new HashMap<>();
		for (RequestParam rp: values()) {
			// Each key name is used by only one constant, so no entry overwrites another; a
			// repeated key would keep only the later constant.
			mapping.put(rp.name, rp);
		}
	}	
}
