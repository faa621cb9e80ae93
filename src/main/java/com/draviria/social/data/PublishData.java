/*
 * Plain holder that the caller fills and passes to getPublishHandler.
 */
package com.draviria.social.data;

/**
 * A wall post: its message and the link shown with it.
 */
public class PublishData {
	public String messsage;
	public String linkTitle;
	public String linkURL;
	public String iconURL;
}
