/*
 * Holds one push message's text, link, delay and id. The getters are what the scheduler reads, so
 * subclasses override them to reformat the text and derive ids.
 */
package com.draviria.monsterpark.notifications;

public class PushNotification {
	
	public int delay = 10;
	public int id = -1;
	public String message;
	public String title;
	public String url;
	
	public PushNotification(String msg, String title){
		message = msg;
		this.title = title;
	}
	
	public String getNotificationTitle(){
		return title;
	}
	
	public String getNotificationMessage(){
		return message;
	}
	
	public String getNotificationUrl(){
		return url;
	}
	
	public int getNotificationId(){
		// -1 means no id was supplied. The fallback is the clock truncated to int, so each such
		// notification gets a fresh, possibly negative id.
		return (id != -1) ? id : (int) System.currentTimeMillis();
	}
}
