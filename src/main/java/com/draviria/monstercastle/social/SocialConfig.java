/*
 * Holds static settings for sharing to Facebook: the app key and permissions, the share icon's
 * scale, and the default link, icon and message texts for news-feed posts. Every field is public
 * and, apart from the game-room message, not final, so other code can reassign any of them at run
 * time.
 */
package com.draviria.monstercastle.social;

public class SocialConfig
{
	public static class FacebookConfig
	{
		public static String	APP_KEY	= "YOUR_FACEBOOK_APP_ID";
		public static String[]	PERMISSIONS = {"publish_actions"};
	}

	public static float	SHARE_BUTTON_ICON_SCALE	= 0.38f;

	// static configuration for facebook news feed action
	public static String	NEWS_FEED_DEFAULT_LINK_TITLE	= "Monsterama Park!";
	
	public static String	GP_NEWS_FEED_DEFAULT_LINK_URL	= "http://play.google.com/store/apps/details?id=com.draviria.monsterpark&referrer=utm_source%3Dsocial%26utm_campaign%3Dfacebook%26utm_medium%3Dwall%26utm_content%3D%26utm_term%3D";
	public static String	AMAZON_NEWS_FEED_DEFAULT_LINK_URL	= "http://www.amazon.com/gp/mas/dl/android?p=com.draviria.monsterparkamazon&ref=utm_source%3Dsocial%26utm_campaign%3Dfacebook%26utm_medium%3Dwall%26utm_content%3D%26utm_term%3D";
	
	/**
	 * Starts as the first of the two store links. It must stay declared after that field, because
	 * static fields initialize in textual order. Not being final, it can be switched to the other
	 * store link.
	 */
	public static String NEWS_FEED_DEFAULT_LINK_URL = GP_NEWS_FEED_DEFAULT_LINK_URL;

	public static String	NEWS_FEED_DEFAULT_ICON_URL		= "http://cdn.example/assets/misc/icon.png";
	public static String	NEWS_FEED_MESSAGE_INVITE_FRIENDS= "Come play Monsterama Park with me! It's an awesome game where you get to breed and collect dozens of cool Monsters and build your own Monsterama Park!";
	/**
	 * These messages, like the quest one below, carry '?' markers inside fixed text; the game-room
	 * message also carries '$'.
	 */
	public static String	NEWS_FEED_MESSAGE_XP_LEVELUP	= "I've reached Level ? in Monsterama Park! Monsterama Park is an awesome game where you get to breed and collect dozens of cool Monsters and build your own Monsterama Park!";
	public static String	NEWS_FEED_MESSAGE_QUEST_COMPLETE= "I've just completed the quest '?' in Monsterama Park! Monsterama Park is an awesome game where you get to breed and collect dozens of cool Monsters and build your own Monsterama Park!";
	/**
	 * The only final field here, so it cannot be changed at run time.
	 */
	public static final String	NEWS_FEED_MESSAGE_GAMEROOM		= "I just won ? Prize at $ in Monsterama Park! It's an awesome game where you get to breed and collect dozens of cool Monsters and build an awesome Monsterama Park!";

}
