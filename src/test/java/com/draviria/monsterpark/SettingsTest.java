/*
 * Checks the settings screen's volume sliders and its "system updates" toggle. Slider drags are
 * mapped to screen coordinates and sent through GameHarness, and the volumes are read back from
 * GameMusic and GameSound. Pausing the controller saves the volumes and the toggle to the
 * preferences and schedules, or skips, the reminder alarms; these are found through Robolectric's
 * shadow AlarmManager. After resuming, turning the toggle back on makes the next pause schedule a
 * reminder.
 */
package com.draviria.monsterpark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.math.Vector2;
import com.draviria.general.GameMusic;
import com.draviria.general.GamePreference;
import com.draviria.general.GameSound;
import com.draviria.monstercastle.stage.UiStage;
import com.draviria.monstercastle.ui.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * The HUD's settings button opens Settings; the sliders set the music and sound volumes,
 * which the pause keeps in the preferences; with "system updates" off no reminder is scheduled
 * when the player leaves, and with it on again the next leave schedules them.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@Test
	public void slidersAndTogglesAreKept() throws Exception {
		GameHarness harness = new GameHarness();
		assertTrue("park loaded", harness.runUntilLoaded(120));
		Settings settings = openSettings(harness);

		slide(harness, Settings.musicSlider, 0.25f);
		slide(harness, Settings.fxSlider, 0.75f);
		// A drag lands on whole pixels, so the volume is compared within 0.02.
		assertEquals(0.25f, GameMusic.getVolume(), 0.02f);
		assertEquals(0.75f, GameSound.getVolume(), 0.02f);

		Label systemUpdates = (Label) settings.findActor("systemupdates");
		assertEquals("ON", systemUpdates.getText().toString());
		// The button is found by Settings.SYSTEM_UPDATES, while its text is read from the separate
		// "systemupdates" label.
		harness.tap(settings.findActor(Settings.SYSTEM_UPDATES));
		assertEquals("OFF", systemUpdates.getText().toString());

		harness.controller.pause();
		// Saved as whole percentages, within 2 of 25; the default -1 makes a missing key fail.
		assertEquals(25, GamePreference.getPreferences().getInteger(GameMusic.VOLUME, -1), 2);
		assertEquals(75, GamePreference.getPreferences().getInteger(GameSound.VOLUME, -1), 2);
		assertEquals("OFF", GamePreference.getPreferences().getString("system_updates", ""));
		assertFalse("no reminder scheduled", reminderScheduled(harness));

		// back in the game, the toggle turned on again schedules the reminders on the next leave
		harness.controller.resume();
		assertTrue("park back", harness.runUntilLoaded(120));
		// Settings may still be open after the resume; if not, it is opened again.
		settings = Settings.getInstance() != null ? Settings.getInstance() : openSettings(harness);
		harness.tap(settings.findActor(Settings.SYSTEM_UPDATES));
		assertEquals("ON", ((Label) settings.findActor("systemupdates")).getText().toString());
		harness.controller.pause();
		assertTrue("a reminder scheduled", reminderScheduled(harness));
	}

	/**
	 * The settings button is inside the "menuname" menu, so the menu is opened first.
	 */
	private static Settings openSettings(GameHarness harness) {
		harness.tap(UiStage.getInstance().findActor("menuname"));
		harness.frames(1000);
		harness.tap(UiStage.getInstance().findActor("settingsbutton"));
		harness.frames(1000);
		Settings settings = Settings.getInstance();
		assertNotNull("settings open", settings);
		assertTrue(settings.isShown);
		return settings;
	}

	/**
	 * Drags at mid-height from the slider's centre to the fraction `to` of its width, after
	 * mapping both points from slider-local to screen coordinates. On a slider 200 wide, 0.25 ends
	 * at local x 50.
	 */
	private static void slide(GameHarness harness, Slider slider, float to) {
		Vector2 from = GameHarness.toScreen(slider, slider.width / 2, slider.height / 2);
		Vector2 end = GameHarness.toScreen(slider, slider.width * to, slider.height / 2);
		harness.drag(from.x, from.y, end.x, end.y);
	}

	/**
	 * A reminder counts as scheduled if any alarm's saved intent has an action ending in
	 * "GAME_REMINDER".
	 */
	private static boolean reminderScheduled(GameHarness harness) {
		ShadowAlarmManager alarms = shadowOf((AlarmManager) harness.activity.getSystemService(Context.ALARM_SERVICE));
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms())
			if (shadowOf(alarm.operation).getSavedIntent().getAction().endsWith("GAME_REMINDER"))
				return true;
		return false;
	}
}
