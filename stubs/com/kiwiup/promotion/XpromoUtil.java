// Stand-in for the cross-promotion library: where its images live and the names of the user fields.
package com.kiwiup.promotion;

public class XpromoUtil {
	public static String getXpromoSubFolder() {
		return "xpromo";
	}

	public static String getXpromoUserIdKey() {
		return "user_id";
	}

	public static String getXpromoEmailIdKey() {
		return "email";
	}

	public static String getXpromoDeviceIdKey() {
		return "device_id";
	}
}
