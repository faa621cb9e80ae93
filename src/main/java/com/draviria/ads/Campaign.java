/*
 * Holds one campaign row from the server. update() appends its packageName to the '#'-separated
 * creative_pkg preference, starting the list when none is stored.
 */
package com.draviria.ads;

import android.util.Log;

public class Campaign {
	public int id;
	public String name;
	public String endTime;
	public int inhouse;
	public int allocation;
	public String country;
	public String packageName;
	public int version;
	public String minOs;
	public String redirectUrl;
	public String startTime;
	
	public Campaign(){
	}
	
	public Campaign(int id, String name, String endTime, int inhouse, String gameTag){
		this.id = id;
		this.name = name;
		this.endTime = endTime;
		this.inhouse = inhouse;
	}
	

	public void update() {
		
		// Each call appends without checking for duplicates, so updating the same campaign twice
		// lists its package twice.
		if(AdPreferences.getString("creative_pkg") != null) {
			AdPreferences.setString("creative_pkg", AdPreferences.getString("creative_pkg") + "#" + packageName);
		} else {
			AdPreferences.setString("creative_pkg", packageName);
		}
		if(AdConfig.DEBUG) Log.d("Campaign Table", AdPreferences.getString("creative_pkg"));
	}

}
