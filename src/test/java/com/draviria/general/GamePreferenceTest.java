/*
 * Tests GamePreference against real Android shared preferences. It does this by replacing Gdx.app
 * with a proxy whose only real answer is getPreferences, which wraps the named SharedPreferences
 * file of the Robolectric application. Setup keeps the previous Gdx.app, and teardown puts it back
 * and clears User.userPreferences. Because of that, the user preference object the referrer test
 * installs does not reach other tests.
 */
package com.draviria.general;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidPreferences;
import com.draviria.games.common.AndroidUserPreference;
import com.draviria.monstercastle.user.User;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules on the game's preferences: clearing the neighbour visit marks, and the referrer's source. */
@RunWith(RobolectricTestRunner.class)
public class GamePreferenceTest {

	private Application savedApp;

	@Before
	public void engineWithPreferences() {
		// Kept so restore can put back whatever engine was installed before this test.
		savedApp = Gdx.app;
		final Context context = RuntimeEnvironment.getApplication();
		Gdx.app = (Application) Proxy.newProxyInstance(Application.class.getClassLoader(),
				new Class<?>[] { Application.class }, new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) {
						if (method.getName().equals("getPreferences")) {
							// args[0] is the name given to getPreferences, and mode 0 is
							// Context.MODE_PRIVATE. Every call wraps the same named store, so
							// values written through one GamePreference can be read through the
							// next.
							return new AndroidPreferences(context.getSharedPreferences((String) args[0], 0));
						}
						// Every other Application method answers null, so a call with a primitive
						// return type would fail on unboxing.
						return null;
					}
				});
	}

	@After
	public void restore() {
		Gdx.app = savedApp;
		// GamePreference reads this field for the referrer, so a value left here would change the
		// next test's "organic" default.
		User.userPreferences = null;
	}

	@Test
	public void removeNeighborDetailsDropsOnlyTheVisitMarks() {
		GamePreference pref = GamePreference.getPreferences();
		pref.putBoolean("neighbor1", true);
		pref.putBoolean("neighbor2", true);
		pref.putString("download_path", "/x");
		GamePreference.removeNeigborDetails();
		assertFalse(pref.contains("neighbor1"));
		assertFalse(pref.contains("neighbor2"));
		// The unrelated key keeps its value, so the removal is selective and does not clear the
		// whole store.
		assertEquals("/x", pref.getString("download_path"));
	}

	@Test
	public void referrerComesFromTheUserPreferencesElseOrganic() {
		// While User.userPreferences is still null, the source falls back to "organic".
		assertEquals("organic", GamePreference.getPreferences().getReferrerDetails("utm_source"));
		AndroidUserPreference userPref = AndroidUserPreference.getInstance(true, RuntimeEnvironment.getApplication());
		User.userPreferences = userPref;
		assertEquals("organic", GamePreference.getPreferences().getReferrerDetails("utm_source"));
		// The stored "tap joy" is read back as "tap_joy", with the space turned into an
		// underscore.
		userPref.put("utm_source", "tap joy");
		assertEquals("tap_joy", GamePreference.getPreferences().getReferrerDetails("utm_source"));
	}
}
