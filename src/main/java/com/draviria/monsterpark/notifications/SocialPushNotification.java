/*
 * Parses a social push message of comma-separated key:value pairs into passedArguments. It derives
 * the notification id from the user id and type, so repeats for the same user and type replace
 * each other.
 */
package com.draviria.monsterpark.notifications;

import java.util.HashMap;
import java.util.Map;

public class SocialPushNotification extends PushNotification {
	
	private static final String ARGUMENTS_DELIMITER = ",", KEY_DELIMITER = ":";
	
	// these are arguments used to determine which user this notification is for
	protected static final String USER_NAME = "user_name";
	protected static final String USER_ID = "user_id";
	protected Map<String, String> passedArguments = new HashMap<String, String>();
	protected PushNotificationTypes socialNotificationType;
	
	public SocialPushNotification(String msg, String title){
		super(msg, title);
		
		if(msg != null){
			String[] arguments = msg.split(ARGUMENTS_DELIMITER);
			for(String argument : arguments){
				String[] keyValues = argument.split(KEY_DELIMITER);
				// Pairs that don't split into exactly two parts, such as "note" or "time:10:30",
				// are dropped. A repeated key keeps its last value.
				if(keyValues.length == 2){
					passedArguments.put(keyValues[0], keyValues[1]);
				}
			}
		}
	}
	
	@Override
	public int getNotificationId(){
		// based on the user id and the type of notification
		int userId = Integer.parseInt(passedArguments.get(USER_ID));
		// For user_id 42, SOCIAL_GIFT (ordinal 1) gives 42001 and NEIGHBOR_REQUEST (ordinal 0)
		// gives 42000. user_id must be present and numeric, and socialNotificationType is set by
		// the subclass constructor.
		return userId*1000 + socialNotificationType.ordinal();
	}
	
	public static String getFirstName(String name){
		if(name == null){
			return "";
		}
		
		// Returns the text before the first space: "Ann Lee" gives "Ann".
		String[] names = name.split(" ");
		return names[0];
	}
}
