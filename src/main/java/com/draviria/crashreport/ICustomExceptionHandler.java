/*
 * Hook for app-specific work when a thread dies from an uncaught exception.
 */
package com.draviria.crashreport;

/**
 * The app's own step on an uncaught exception (for instance recording the session end), run by
 * ErrorReporterWrapper before the crash report is made.
 */
public interface ICustomExceptionHandler {

	void handleException(Thread thread, Throwable throwable);
}
