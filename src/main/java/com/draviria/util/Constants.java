/*
 * Shared names for the activity a notification launches and for the reason a session closed.
 */
package com.draviria.util;

/**
 * Names shared by the game and its notification service.
 */
public class Constants {

	/** How a session ended, as reported in the session events. */
	public enum GAME_CLOSE_MODE {
		CRASH, EXIT, PAUSE
	}

	/** The activity a notification opens, unless the preferences name another. */
	public static final String GAME_ACTIVITY_CLASS_NAME = "com.draviria.monsterpark.GameActivity";
	/**
	 * Null until some code assigns it; nothing here derives it from GAME_ACTIVITY_CLASS_NAME.
	 */
	public static Class<?> GAME_ACTIVITY_CLASS;
}
