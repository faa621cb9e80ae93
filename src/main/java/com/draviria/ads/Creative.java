/*
 * Holds one creative from the server, with its package name, redirect URL and size in dp. update()
 * appends packageName to the creative_pkg preference with the '#' delimiter, the same preference
 * Campaign.update() writes.
 */
package com.draviria.ads;

import android.util.Log;

public class Creative {
	/**
	 * Same key that Campaign uses, so campaign and creative package names end up in one shared
	 * list.
	 */
	public static final String CREATIVE_PKG = "creative_pkg";
	public static final String CREATIVE_PKG_DELIMITER = "#";
	public int id;
	public String name;
	public String packageName;
	public int version;
	public String redirectUrl;
	public int widthDp;
	public int heightDp;

	public Creative(){
	}

	public Creative(int id, String name, String packageName, String redirectUrl, int widthDp, int heightDp){
		this.id = id;
		this.name=name;
		this.packageName=packageName;
		this.redirectUrl=redirectUrl;
		this.widthDp = widthDp;
		this.heightDp = heightDp;
	}


	public void update() {

		// The first entry gets no leading delimiter: packages a then b give "a#b". Repeats are not
		// checked.
		if(AdPreferences.getString(CREATIVE_PKG) != null) {
			AdPreferences.setString(CREATIVE_PKG, AdPreferences.getString(CREATIVE_PKG) + CREATIVE_PKG_DELIMITER + packageName);
		} else {
			AdPreferences.setString(CREATIVE_PKG, packageName);
		}
		if(AdConfig.DEBUG) Log.d("Creative Table", AdPreferences.getString(CREATIVE_PKG));
	}

}
