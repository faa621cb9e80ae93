/*
 * Checks which class-file paths FilterImpl accepts, with and without a leading slash.
 */
package com.lannenor.annovention;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FilterImplTest {

	private final Filter filter = new FilterImpl();

	@Test
	public void acceptsClassFilesOutsideIgnoredPackages() {
		assertTrue(filter.accepts("com/draviria/monstercastle/Game.class"));
		// Accepted although it starts with "java", so ignored packages are matched as whole names,
		// not as text prefixes.
		assertTrue(filter.accepts("/javassistx/Foo.class"));
	}

	@Test
	public void rejectsIgnoredPackagesAndOtherFiles() {
		assertFalse(filter.accepts("/java/lang/String.class"));
		assertFalse(filter.accepts("javax/swing/JFrame.class"));
		assertFalse(filter.accepts("com/draviria/monstercastle/Game.java"));
	}
}
