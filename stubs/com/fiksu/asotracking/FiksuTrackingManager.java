// Stand-in for the Fiksu tracking SDK: sends nothing; keeps the events it is given, readable by
// tests through getEvents().
package com.fiksu.asotracking;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FiksuTrackingManager {
	private static final List<String> events = Collections.synchronizedList(new ArrayList<String>());

	/** Test hook: the events sent so far ("registration <user>", "purchase <user>|<amount>|<currency>"). */
	public static List<String> getEvents() {
		synchronized (events) {
			return new ArrayList<String>(events);
		}
	}

	public static void uploadRegistrationEvent(Context context, String username) {
		events.add("registration " + username);
	}

	public static void uploadPurchaseEvent(Context context, String username, double price, String currency) {
		events.add("purchase " + username + "|" + price + "|" + currency);
	}
}
