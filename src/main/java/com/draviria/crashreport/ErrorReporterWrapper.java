/*
 * Joins the app's crash handling to ACRA reports and adds the recent log lines to every report,
 * whether it comes from a crash or from handleException.
 */
package com.draviria.crashreport;

import org.acra.ACRA;
import org.acra.ErrorReporter;

/**
 * The process-wide uncaught-exception handler installed by AndroidCustomLogger.init. It runs the
 * app's own handler first, attaches the buffered log lines to the report ("custom_log"), then
 * lets ACRA report; ACRA hands the crash on to the handler that was installed before it.
 */
public class ErrorReporterWrapper implements Thread.UncaughtExceptionHandler {

	public static final String CUSTOM_LOG_KEY = "custom_log";

	private static ErrorReporterWrapper instance;

	/**
	 * Creates one shared instance on first use; synchronized so two threads cannot each create
	 * one.
	 */
	public static synchronized ErrorReporterWrapper getInstance() {
		if (instance == null) {
			instance = new ErrorReporterWrapper();
		}
		return instance;
	}

	public void uncaughtException(Thread thread, Throwable throwable) {
		ICustomExceptionHandler custom = AndroidCustomLogger.customExceptionHandler;
		if (custom != null) {
			// The custom handler runs before attachLog reads the buffer, so anything it writes to
			// AndroidCustomLogger can appear in the report.
			try {
				custom.handleException(thread, throwable);
			} catch (Throwable t) {
				// the crash report still goes out
			}
		}
		// Custom data is set before ACRA builds the report, which is when that data is read.
		attachLog();
		ACRA.getErrorReporter().uncaughtException(thread, throwable);
	}

	/** Reports a handled exception (null sends a report with no exception), with the buffered log. */
	public void handleException(Throwable throwable) {
		attachLog();
		ErrorReporter reporter = ACRA.getErrorReporter();
		reporter.handleException(throwable);
	}

	private void attachLog() {
		try {
			// Each call replaces the custom_log value with the whole current buffer rather than
			// adding to it.
			ACRA.getErrorReporter().putCustomData(CUSTOM_LOG_KEY, AndroidCustomLogger.getInstance().getBulkLog());
		} catch (Exception e) {
			// ACRA not started: nothing to attach to
		}
	}
}
