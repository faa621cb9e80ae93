/*
 * Runs the whole game through GameHarness until the park loads, then taps through Settings to
 * About and follows each button there. After each tap that opens or closes a popup,
 * harness.frames(1000) lets the change finish before Popup.getCurrentPopup is read. Started
 * intents come in order from Robolectric's shadow of the harness activity. openAbout reuses
 * Settings when it is already open, and otherwise opens the menu and then Settings.
 */
package com.draviria.monsterpark;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.draviria.general.Config;
import com.draviria.monstercastle.stage.UiStage;
import com.draviria.monstercastle.ui.AboutkiwiPopup;
import com.draviria.monstercastle.ui.FaqPopup;
import com.draviria.monstercastle.ui.Popup;
import com.draviria.monstercastle.ui.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings → About: the FAQ lists the market's visible questions, support opens the support
 * page and info starts a mail to the info address.
 */
@RunWith(RobolectricTestRunner.class)
public class AboutHelpTest {

	@Test
	public void aboutShowsFaqSupportAndMail() throws Exception {
		GameHarness harness = new GameHarness();
		assertTrue("park loaded", harness.runUntilLoaded(120));
		Popup about = openAbout(harness);

		harness.tap(about.findActor(AboutkiwiPopup.FAQ_BUTTON));
		// Lets the popup change finish before the current popup is read.
		harness.frames(1000);
		Popup faq = Popup.getCurrentPopup();
		assertTrue("the FAQ opened", faq instanceof FaqPopup);
		List<String> texts = new ArrayList<String>();
		labels(faq, texts);
		assertTrue(texts.toString(), texts.contains("How do I get more monsters?"));
		assertTrue(texts.contains("Feeding monsters with love potions makes them grow faster."));
		// Only visible FAQ rows are listed, so the hidden row's text must be absent.
		assertTrue("a hidden row stays out", !texts.contains("Old question"));
		// The FAQ's goto button returns to About.
		harness.tap(faq.findActor("goto"));
		harness.frames(1000);

		about = Popup.getCurrentPopup();
		assertTrue("back on About: " + Popup.openedPopups, about instanceof AboutkiwiPopup);
		harness.tap(about.findActor(AboutkiwiPopup.SUPPORT_BUTTON));
		// Support starts a view intent on Config.KIWI_SUPPORT instead of opening a popup.
		Intent support = shadowOf(harness.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, support.getAction());
		assertEquals(Config.KIWI_SUPPORT, support.getDataString());
		harness.frames(1000);

		// Settings.getInstance decides whether the menu and settings taps are needed again or only
		// the About button.
		about = openAbout(harness);
		harness.tap(about.findActor(AboutkiwiPopup.INFO_BUTTON));
		Intent chooser = shadowOf(harness.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the mail intent in EXTRA_INTENT, and that intent is addressed only to
		// Config.KIWI_INFO.
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] { Config.KIWI_INFO }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
	}

	private static Popup openAbout(GameHarness harness) {
		// A null instance means Settings is not open yet, so it is reached through the menu.
		if (Settings.getInstance() == null) {
			harness.tap(UiStage.getInstance().findActor("menuname"));
			harness.frames(1000);
			harness.tap(UiStage.getInstance().findActor("settingsbutton"));
			harness.frames(1000);
		}
		Settings settings = Settings.getInstance();
		harness.tap(settings.findActor(Settings.ABOUT_KIWI));
		harness.frames(1000);
		Popup about = Popup.getCurrentPopup();
		assertTrue("About open", about instanceof AboutkiwiPopup);
		return about;
	}

	/**
	 * Walks the tree depth-first, so labels inside nested groups such as FAQ rows are collected
	 * too.
	 */
	private static void labels(Group group, List<String> texts) {
		for (Actor actor : group.getActors()) {
			if (actor instanceof Label)
				texts.add(((Label) actor).getText().toString());
			if (actor instanceof Group)
				labels((Group) actor, texts);
		}
	}
}
