/*
 * Formats a gift push from the parsed user_name, gift_quantity and gift_name arguments. For
 * example, "user_name:Ann Lee,user_id:42,gift_quantity:5,gift_name:gold" yields "Collect Ann's
 * gift before it expires!" and "Ann Lee sent you 5 Gold!".
 */
package com.draviria.monsterpark.notifications;

public class SocialGiftNotification extends SocialPushNotification {
	
	private static final String GIFT_NAME = "gift_name";
	private static final String GIFT_QUANTITY = "gift_quantity";
	
	public SocialGiftNotification(String msg, String title){
		super(msg, title);
		socialNotificationType = PushNotificationTypes.SOCIAL_GIFT;
	}
	
	@Override
	public String getNotificationTitle() {
		return "Collect " + getFirstName(passedArguments.get(USER_NAME)) + "'s gift before it expires!";
	}

	@Override
	public String getNotificationMessage() {
		String description = "";
		if(passedArguments.get(USER_NAME) != null){
			description += passedArguments.get(USER_NAME) + " sent you ";
		}
		// The gift part depends only on the quantity being present; an unknown or missing gift
		// name leaves just the number followed by a space.
		if(passedArguments.get(GIFT_QUANTITY) != null){
			description += passedArguments.get(GIFT_QUANTITY) + " " + getResourceName(passedArguments.get(GIFT_NAME));
		}
		return description;
	}
	
	private String getResourceName(String name){
		if(name == null){
			return "";
		}
		
		// Matching ignores case, so "GOLD" and "gold" both give "Gold!". Any other name maps to an
		// empty string.
		if(name.equalsIgnoreCase("gold")){
			return "Gold!";
		} else if(name.equalsIgnoreCase("lp")){
			return "Love Potion!";
		} else if(name.equalsIgnoreCase("silver")){
			return "Silver.";
		} else if(name.equalsIgnoreCase("crystal")){
			return "Crystals.";
		}
		
		return "";
	}

}
