package com.draviria.ads;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.draviria.stub.adserver.AdServerStandIn;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Starts the ad server stand-in on a free port, points the setting at it, and runs the main
 * looper while the library works on its own threads.
 */
final class AdServerHarness {

	static final String SETTING = "monsterpark.adserver";

	private AdServerHarness() {
	}

	static void start() throws Exception {
		AdServerStandIn.start(0);
		AdServerStandIn.clear();
		System.setProperty(SETTING, AdServerStandIn.baseUrl());
		// Tests share one process: a sync that an earlier test's Adlooper left running (or that
		// failed with its activity gone) would still hold the library's single sync slot, which a
		// fresh launch starts with free.
		Field updateInProgress = BackendAsyncUpdate.class.getDeclaredField("updateInProgress");
		updateInProgress.setAccessible(true);
		// The field is static, so the target object passed here is null.
		updateInProgress.setBoolean(null, false);
	}

	static void stop() {
		AdServerStandIn.stop();
		System.clearProperty(SETTING);
	}

	/** Runs the main looper (50 ms of its clock a step) until the condition holds, at most 20 s. */
	static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		waitFor(what, condition, 20);
	}

	static void waitFor(String what, Callable<Boolean> condition, int seconds) throws Exception {
		// The deadline is in real time, not looper time: waitFor with 20 seconds gives up after
		// about 20 s of wall clock, however far the looper clock has moved.
		long end = System.nanoTime() + seconds * 1_000_000_000L;
		while (System.nanoTime() < end) {
			// Each step moves the looper clock 50 ms forward and runs whatever falls due, then
			// checks the condition; the 20 ms sleep that follows gives background threads time to
			// work.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("timed out waiting for " + what);
	}

	/** Waits until this launch's sync with the ad server is done and the suppliers are built. */
	static void waitForSync() throws Exception {
		waitFor("the configuration", () -> requested("/customdiff")
				&& AdPreferences.getString(AdConfig.LAST_UPDATE_TIME_KEY) != null);
		// The always-true condition still idles the looper once, so tasks the sync posted to the
		// main looper run before this returns.
		waitFor("the suppliers", () -> true);
	}

	static boolean requested(String path) {
		for (String request : AdServerStandIn.requests()) {
			// This is a prefix match, so "/customdiff" also matches the same path with a query
			// string.
			if (request.startsWith(path)) {
				return true;
			}
		}
		return false;
	}

	/** Whether the events endpoint got an event with this name for this ad unit type (null: any). */
	static boolean eventReceived(String event, String adType) {
		List<Map<String, String>> events = AdServerStandIn.events();
		for (Map<String, String> fields : events) {
			// event.equals is called on the argument, so a record with no event field gives false;
			// event itself must not be null.
			if (event.equals(fields.get("event")) && (adType == null || adType.equals(fields.get("ad_type")))) {
				return true;
			}
		}
		return false;
	}
}
