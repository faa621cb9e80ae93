// Stand-in for the Crittercism crash-reporting SDK: sends nothing; keeps the handled exceptions and
// breadcrumbs it is given, readable by tests.
package com.crittercism.app;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Crittercism {
	private static final List<Throwable> exceptions = Collections.synchronizedList(new ArrayList<Throwable>());
	private static final List<String> breadcrumbs = Collections.synchronizedList(new ArrayList<String>());

	/**
	 * Only kept in memory here, while the Crittercism SDK sends handled exceptions to its
	 * crash-reporting service.
	 */
	public static void logHandledException(Throwable t) {
		exceptions.add(t);
	}

	public static void leaveBreadcrumb(String breadcrumb) {
		breadcrumbs.add(breadcrumb);
	}

	/** Test hook: the handled exceptions logged so far. */
	public static List<Throwable> getLoggedExceptions() {
		synchronized (exceptions) {
			return new ArrayList<Throwable>(exceptions);
		}
	}

	/** Test hook: the breadcrumbs left so far. */
	public static List<String> getBreadcrumbs() {
		synchronized (breadcrumbs) {
			return new ArrayList<String>(breadcrumbs);
		}
	}
}
