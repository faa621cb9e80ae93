/*
 * Builds the text for a neighbor-request push from the parsed user_name argument: "Ann Lee" gives
 * the title "Welcome Ann with a gift!" and the message "Ann Lee added you as a neighbor!".
 */
package com.draviria.monsterpark.notifications;

public class NeighborInviteNotification extends SocialPushNotification {
	
	public NeighborInviteNotification(String msg, String title){
		super(msg, title);
		socialNotificationType = PushNotificationTypes.NEIGHBOR_REQUEST;
	}
	
	@Override
	public String getNotificationTitle() {
		return "Welcome " + getFirstName(passedArguments.get(USER_NAME)) + " with a gift!";
	}

	@Override
	public String getNotificationMessage() {
		String description = "";
		if(passedArguments.get(USER_NAME) != null){
			description += passedArguments.get(USER_NAME) + " added you as a neighbor!";
		}
		return description;
	}
	
}
