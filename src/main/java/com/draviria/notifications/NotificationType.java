/*
 * Kinds of notification, with helpers that map a kind to an alarm index and convert between
 * constants and their lower-case names.
 */
package com.draviria.notifications;

import com.draviria.util.Utilities;

public enum NotificationType {
	PUSH_NOTIFICATION,
	GAME_REMINDER,
	LIMITED_TIME_GAME_REMINDER,
	GAME_PLAY,
	GAME_PRE_PROGRAM,
	DAILY_BONUS,
	SESSION_EVENT,
	CLIENT_SALE_EVENT;

	public static final int GAME_REMINDER_NOTIFICATION_ID = 1;
	public static final int LIMITED_REMINDER_NOTIFICATION_ID = 2;
	public static final int PUSH_NOTIFICATION_ID = 3;

	/**
	 * Only the two reminder kinds get fixed indexes (1 and 2); every other kind, PUSH_NOTIFICATION
	 * included, gets the caller's default.
	 */
	public static int setAlarmIndex(NotificationType nType, int defaultValue){

		if(nType.equals(NotificationType.GAME_REMINDER)){
			return GAME_REMINDER_NOTIFICATION_ID;
		}
		else if(nType.equals(NotificationType.LIMITED_TIME_GAME_REMINDER)){
			return LIMITED_REMINDER_NOTIFICATION_ID;
		}
		return defaultValue;
	}

	public String getName(){
		return Utilities.toLowerCase(name());
	}

	/**
	 * Passes the name through Utilities.toUpperCase before valueOf; a name with no matching
	 * constant makes valueOf throw IllegalArgumentException.
	 */
	public static NotificationType getValue(String name){
		return valueOf(Utilities.toUpperCase(name));
	}

}
