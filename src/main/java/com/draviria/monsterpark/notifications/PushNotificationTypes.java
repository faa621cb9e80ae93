/*
 * Names the social push types; the title extra is matched against these names, and the ordinal
 * feeds the notification id.
 */
package com.draviria.monsterpark.notifications;

public enum PushNotificationTypes {
	NEIGHBOR_REQUEST,
	SOCIAL_GIFT
}
