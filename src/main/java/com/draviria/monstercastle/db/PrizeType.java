/*
 * The three placings, each mapped to a short ordinal label, a medal name and a Config activity
 * name through switches over this.
 */
package com.draviria.monstercastle.db;

import com.draviria.general.Config;

public enum PrizeType {

	FIRST   ("1st"),
	SECOND  ("2nd"),
	THIRD   ("3rd");
	
	public String description;
	
	PrizeType(String description) {
		this.description = description;
	}
	
	/**
	 * Upper-cases the label, so FIRST yields 1ST.
	 */
	public String getDescription() {
		return description.toUpperCase();
	}
	
	public String getMedal() {
		String result = "";
		switch(this) {
		case FIRST:
			result = "gold";
			break;
		case SECOND:
			result = "silver";
			break;
		case THIRD:
			result = "bronze";
			break;
		}
		return result;
	}

	public Config.ActivityName getActivityName() {
		Config.ActivityName result = null;
		switch(this) {
		case FIRST:
			result = Config.ActivityName.FIRSTPRIZE;
			break;
		case SECOND:
			result = Config.ActivityName.SECONDPRIZE;
			break;
		case THIRD:
			result = Config.ActivityName.THIRDPRIZE;
			break;
		}
		return result;
	}
}
