/*
 * A stored reminder definition whose delay and units text columns are converted into milliseconds
 * by getDelay.
 */
package com.draviria.monstercastle.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "reminder_notifications")
public class ReminderNotification extends BaseDaoEnabled<ReminderNotification, Integer> {

	@DatabaseField(id = true)
	public int id;
	
	@DatabaseField
	public String delay;
	
	@DatabaseField
	public String units;
	
	@DatabaseField
	public String message;
	
	@DatabaseField
	public String title;
	
	@DatabaseField
	public String type;
	
	public static enum Type {
		DAILY_BONUS,
		NORMAL,
		LIMITED_EDITION_AVAILABLE,
		LIMITED_EDITION_EXPIRES,
		SALE_ITEM_AVAILABLE,
		SALE_ITEM_EXPIRES;		
	}
	
	/**
	 * Any unit other than hours is counted as days, and the seconds are truncated before scaling,
	 * so 1.5 hours gives 5400 seconds and 5,400,000 ms.
	 */
	public long getDelay() {
		Float fdelay = Float.parseFloat(delay);
		
		if (units.equals("hours")) {
			fdelay =  fdelay * 3600.0F;
		} else {
			fdelay =  fdelay * 86400.0F;
		}
		return fdelay.longValue() * 1000L;
	}
}
