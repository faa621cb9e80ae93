/*
 * Boots just the Robolectric application and checks that it is MPApplication with package
 * com.draviria.monsterpark, as the packaged manifest declares.
 */
package com.draviria.monsterpark;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Application;

/** Proves the Android pipeline: the packaged manifest names the application class. */
@RunWith(RobolectricTestRunner.class)
public class ManifestTest {

	@Test
	public void applicationComesFromThePackagedManifest() {
		Application app = RuntimeEnvironment.getApplication();
		assertEquals(MPApplication.class, app.getClass());
		assertEquals("com.draviria.monsterpark", app.getPackageName());
	}
}
