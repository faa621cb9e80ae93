// Stand-in for Google Analytics v1 (GoogleAnalyticsTracker): sends nothing; keeps every hit it is
// given as a line of text, readable by tests through getHits().
package com.google.android.apps.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GoogleAnalyticsTracker {
	private static final GoogleAnalyticsTracker INSTANCE = new GoogleAnalyticsTracker();
	private static final List<String> hits = Collections.synchronizedList(new ArrayList<String>());

	private String accountId;

	public static GoogleAnalyticsTracker getInstance() {
		return INSTANCE;
	}

	/** Test hook: what was tracked so far, oldest first ("session <id>", "pageview /x", "event c|a|l|v", ...). */
	public static List<String> getHits() {
		synchronized (hits) {
			return new ArrayList<String>(hits);
		}
	}

	/** Test hook: forgets the tracked hits. */
	public static void clearHits() {
		hits.clear();
	}

	public synchronized void startNewSession(String accountId, Context context) {
		this.accountId = accountId;
		hits.add("session " + accountId);
	}

	public synchronized void stopSession() {
		if (accountId != null) {
			hits.add("stop " + accountId);
		}
		accountId = null;
	}

	public void trackPageView(String page) {
		hits.add("pageview " + page);
	}

	public void trackEvent(String category, String action, String label, int value) {
		hits.add("event " + category + "|" + action + "|" + label + "|" + value);
	}

	public void addTransaction(Transaction transaction) {
		hits.add("transaction " + transaction);
	}

	public void addItem(Item item) {
		hits.add("item " + item);
	}

	public void trackTransactions() {
		hits.add("trackTransactions");
	}

	public boolean dispatch() {
		hits.add("dispatch");
		return true;
	}
}
