/*
 * Lets game code log for crash reports through one interface; getBulkLog returns the kept messages
 * as one string to attach to a report.
 */
package com.draviria.crashreport;

/**
 * Crash-report logging: recent messages kept for the next report, custom values sent with it,
 * and handled exceptions reported.
 */
public interface ICustomLogger {

	void log(String message);

	void log(String tag, String message);

	void logKeyValuePair(String key, String value);

	String getBulkLog();

	void handleException(Throwable throwable);
}
