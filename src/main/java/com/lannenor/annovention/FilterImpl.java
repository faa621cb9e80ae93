package com.lannenor.annovention;

/**
 * The Class FilterImpl.
 *
 */
public class FilterImpl implements Filter {

	/** The ignored packages. */
	private transient String[] ignoredPackages = { "javax", "java", "sun", "com.sun", "javassist" };

	/**
	 * Accepts.
	 * 
	 * @param filename
	 *            the filename
	 * @return true, if successful
	 */
	@Override
	public final boolean accepts(String filename) {
		// Only ".class" entries pass; a leading slash is dropped and slashes become dots, so
		// "/java/lang/String.class" is checked as "java.lang.String.class" and rejected.
		if (filename.endsWith(".class")) {
			if (filename.startsWith("/")) {
				filename = filename.substring(1);
			}
			filename = filename.replace('/', '.');
			if (!ignoreScan(filename)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Ignore scan.
	 * 
	 * @param className
	 *            the class name
	 * @return true, if successful
	 */
	private boolean ignoreScan(String className) {
		boolean ignore = false;
		for (String ignoredPackage : ignoredPackages) {
			// The trailing dot keeps prefixes exact: "javax.Foo" is ignored, but "javassistx.Foo"
			// is not caught by "javassist".
			if (className.startsWith(ignoredPackage + ".")) {
				ignore = true;
				break;
			}
		}
		return ignore;
	}
}
