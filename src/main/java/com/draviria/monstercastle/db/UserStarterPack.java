/*
 * Records a starter pack id with its first and last shown times. The string constants are the
 * status codes for available, used and rejected packs.
 */
package com.draviria.monstercastle.db;

public class UserStarterPack {
	public static final String AVAILABLE = "1";
	public static final String USED = "3";
	public static final String REJECTED = "4";
	public long starterPackId;
	public long firstShownTime;
	public long lastShownTime;
	
	public UserStarterPack(long starterPackId,long firstShownTime, long lastShownTime){
		this.starterPackId = starterPackId;
		this.firstShownTime = firstShownTime;
		this.lastShownTime = lastShownTime;
	
	}
}
