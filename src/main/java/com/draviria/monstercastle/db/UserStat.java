/*
 * Holds a stat id and quantity; fixId strips "resource_" and upper-cases a non-null id.
 */
package com.draviria.monstercastle.db;

import java.util.Locale;

public class UserStat {
	String id;
	long quantity;
	
	public void fixId () {
		id = id.replaceAll("resource_", "").toLowerCase(Locale.ENGLISH).toUpperCase(Locale.ENGLISH);
	}
}
