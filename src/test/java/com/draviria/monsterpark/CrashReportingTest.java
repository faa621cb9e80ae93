package com.draviria.monsterpark;

import static org.junit.Assert.assertTrue;

import com.draviria.monstercastle.Game;
import com.draviria.stub.server.GameServerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A handled exception reported through the game's crash logger reaches the logger server with
 * the lines logged before it; an uncaught exception goes through the handler the game installed,
 * which logs the exception event and registers the crash close, then through ACRA, whose report
 * reaches the logger server before it hands the crash on to the system's handler.
 */
@RunWith(RobolectricTestRunner.class)
public class CrashReportingTest {

	@Test
	public void handledAndUncaughtExceptionsAreReported() throws Exception {
		GameHarness harness = new GameHarness();
		assertTrue("park loaded", harness.runUntilLoaded(120));

		Game.app.getCustomLogger().log("Shop", "market opened");
		Game.app.getCustomLogger().handleException(new IllegalStateException("price missing"));
		// The report is sent while the game runs, so runUntil keeps re-evaluating the lookup with
		// 30 as its limit instead of checking once.
		assertTrue("the report reached the logger server", harness.runUntil(() -> report("price missing") != null, 30));
		Map<String, String> report = report("price missing");
		// CUSTOM_DATA goes through String.valueOf, so a missing key becomes the text "null". The
		// assertion then fails with the whole report in its message rather than throwing a
		// NullPointerException.
		assertTrue(report.toString(), String.valueOf(report.get("CUSTOM_DATA")).contains("custom_log"));
		assertTrue(report.toString(), String.valueOf(report.get("CUSTOM_DATA")).contains("Shop: market opened"));

		// This is checked before the crash, so a handler that was never installed fails here with
		// a clear message.
		assertTrue("the game installed its handler", Thread.getDefaultUncaughtExceptionHandler() instanceof MCExceptionHandler);
		Thread crashing = new Thread(() -> {
			throw new ArithmeticException("divide by zero");
		});
		crashing.start();
		// join returns only after the thread has died, and by then its uncaught-exception handler
		// has run.
		crashing.join();
		assertTrue("exception event", harness.runUntil(() -> event("app_exceptions", "exception_name", "java.lang.ArithmeticException") != null, 20));
		// The value is compared as the string "1" with the constant first, so an event without an
		// "unhandled" key gives false rather than an exception.
		assertTrue("fatal", "1".equals(event("app_exceptions", "exception_name", "java.lang.ArithmeticException").get("unhandled")));
		assertTrue("crash close", harness.runUntil(() -> event("session_length", "close_mode", "CRASH") != null, 20));
		assertTrue("the crash report reached the logger server", harness.runUntil(() -> report("divide by zero") != null, 30));
	}

	/**
	 * Returns the first recorded crash report whose STACK_TRACE contains the text, or null when
	 * none has arrived yet.
	 */
	private static Map<String, String> report(String text) {
		synchronized (GameServerStandIn.class) {
			for (Map<String, String> report : GameServerStandIn.crashReports)
				if (String.valueOf(report.get("STACK_TRACE")).contains(text))
					return report;
		}
		return null;
	}

	private static Map<String, String> event(String name, String key, String value) {
		List<Map<String, String>> events;
		synchronized (GameServerStandIn.class) {
			// The events are copied while the lock is held and scanned after it is released. This
			// keeps the lock only for the copy, unlike report, which scans while holding it.
			events = new ArrayList<Map<String, String>>(GameServerStandIn.events);
		}
		for (Map<String, String> event : events)
			if (name.equals(event.get("event")) && value.equals(event.get(key)))
				return event;
		return null;
	}
}
