/*
 * Holds one event's form parameters and its priority, plus a failure counter that starts at zero
 * and only grows through incrementNumFailures, and a send time that stays zero until setSendTime
 * is called.
 */
package com.draviria.ads.events;

import java.util.List;

import org.apache.http.NameValuePair;

public class EventData {

	

	private List<NameValuePair> payLoad;

	private int priority; // event priority while sending to server

	private int numFailures;

	private int sendTime;

	public EventData(int priority, List<NameValuePair> nameValuePairs) {

		payLoad = nameValuePairs;

		this.priority = priority;

		numFailures = 0;
	}

	public int getPriority() {
		return priority;
	}

	public List<NameValuePair> getPayLoad() {
		return payLoad;
	}

	public void incrementNumFailures() {
		++numFailures;
	}

	public int getNumFailures() {
		return numFailures;
	}

	public int getSendTime() {
		return sendTime;
	}

	public void setSendTime(int time) {
		sendTime = time;
	}

}
