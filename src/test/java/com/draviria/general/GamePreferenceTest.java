package com.draviria.general;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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

/** The game's preference file and the device-wide user preferences, written and read back. */
@RunWith(RobolectricTestRunner.class)
public class GamePreferenceTest {

	private Application savedApp;

	@Before
	public void engineWithPreferences() {
		savedApp = Gdx.app;
		final Context context = RuntimeEnvironment.getApplication();
		Gdx.app = (Application) Proxy.newProxyInstance(Application.class.getClassLoader(),
				new Class<?>[] { Application.class }, new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) {
						if (method.getName().equals("getPreferences")) {
							return new AndroidPreferences(context.getSharedPreferences((String) args[0], 0));
						}
						return null;
					}
				});
	}

	@After
	public void restore() {
		Gdx.app = savedApp;
		User.userPreferences = null;
	}

	@Test
	public void valuesWrittenThroughOneAreReadThroughAnother() {
		GamePreference.getPreferences().putString("mocUser", "42");
		GamePreference.getPreferences().putLong("level", 7L);
		GamePreference.getPreferences().putBoolean("neighbor123", true);
		GamePreference.getPreferences(Config.PREFERENCE_FILE_NAME).putInteger("mocPayerFlag", 1);

		GamePreference pref = GamePreference.getPreferences();
		assertEquals("42", pref.getString("mocUser"));
		assertEquals(7L, pref.getLong("level", 0));
		assertTrue(pref.getBoolean("neighbor123", false));
		assertEquals(1, pref.getInteger("mocPayerFlag", 0));
		assertEquals("none", pref.getString("missing", "none"));
		pref.remove("mocUser");
		assertEquals("", GamePreference.getPreferences().getString("mocUser", ""));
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
		assertEquals("/x", pref.getString("download_path"));
	}

	@Test
	public void referrerComesFromTheUserPreferencesElseOrganic() {
		assertEquals("organic", GamePreference.getPreferences().getReferrerDetails("utm_source"));
		AndroidUserPreference userPref = AndroidUserPreference.getInstance(true, RuntimeEnvironment.getApplication());
		User.userPreferences = userPref;
		assertEquals("organic", GamePreference.getPreferences().getReferrerDetails("utm_source"));
		userPref.put("utm_source", "tap joy");
		assertEquals("tap_joy", GamePreference.getPreferences().getReferrerDetails("utm_source"));
	}

	@Test
	public void userPreferenceRoundTrip() {
		AndroidUserPreference userPref = AndroidUserPreference.getInstance(true, RuntimeEnvironment.getApplication());
		userPref.put("system_updates", "OFF");
		userPref.put("payer", true);
		AndroidUserPreference again = AndroidUserPreference.getInstance(true, RuntimeEnvironment.getApplication());
		assertEquals("OFF", again.getString("system_updates", "ON"));
		assertEquals("", again.getString("unknown"));
		assertTrue(again.getBoolean("payer"));
		assertFalse(again.getBoolean("unknown"));
	}
}
