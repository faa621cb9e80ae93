/*
 * Thread that reports one page view to Google Analytics: the constructor takes the shared tracker,
 * and run starts a session with the given account code and context, tracks the page and dispatches
 * the queued hit. destroyTracker ends that session.
 */
package com.draviria.games.common;

import android.content.Context;
import android.util.Log;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

public class PageTracker extends Thread {
	String page;
	String code;
	Context ctx;
	GoogleAnalyticsTracker tracker;

	public PageTracker(Context ctx, String page, String analyticsCode) {
		this.ctx = ctx;
		this.page = page;
		this.code = analyticsCode;
		tracker = GoogleAnalyticsTracker.getInstance();
	}

	public void destroyTracker() {
		tracker.stopSession();
	}

	@Override
	public void run() {
		tracker.startNewSession(code, ctx);
		tracker.trackPageView(page);
		tracker.dispatch();
		Log.d("GOOGLE_ANALYTICS", "Logged page-open event to google analytics");
	}
}
