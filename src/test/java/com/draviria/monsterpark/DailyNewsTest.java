/*
 * Gives the new user show_news, then checks the news popup that opens at session start. It must
 * list the level-1 offer but not the level-2 one, and DAILY_NEWS_UPDATE must reach the server.
 * After closing, the popup is reopened from the HUD menu's news button, and tapping the offer's
 * buy button closes it and leaves the item picked up for placing. The recursive button helper
 * finds that buy button by name.
 */
package com.draviria.monsterpark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.draviria.monstercastle.stage.GameStage;
import com.draviria.monstercastle.stage.UiStage;
import com.draviria.monstercastle.ui.DailyNewsPopup;
import com.draviria.monstercastle.ui.QueuedPopup;
import com.draviria.monstercastle.user.User;
import com.draviria.stub.server.GameServerStandIn;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The daily news opens at session start (DAILY_NEWS_UPDATE) with the offers of the user's
 * level, closes, opens again from the HUD news button, and its offer leads into buying the item.
 */
@RunWith(RobolectricTestRunner.class)
public class DailyNewsTest {

	@Test
	public void newsAtSessionStartAndFromTheHud() throws Exception {
		GameServerStandIn.NEW_USER_LISTS.put("userDailyNews", JsonParser.parseString("[{\"show_news\":true}]").getAsJsonArray());
		GameHarness harness = new GameHarness();
		assertTrue("park loaded", harness.runUntilLoaded(120));
		// One extra second of frames after loading gives the queued news popup time to open.
		harness.frames(1000);
		DailyNewsPopup news = DailyNewsPopup.getInstance();
		assertEquals("news at session start", news, QueuedPopup.getCurrentPopup());
		assertNotNull("level-1 offer listed", news.findActor("flowerbed"));
		assertNull("level-2 offer left out", news.findActor("icecastle"));
		GameServerStandIn.UserState server = GameServerStandIn.getUser(User.getUserId());
		assertTrue("DAILY_NEWS_UPDATE sent", QuestsTest.waitFor(harness, server, "daily_news_update "));

		harness.tap(news.findActor("close"));
		harness.frames(1000);
		assertNull("closed", QueuedPopup.getCurrentPopup());

		// The news button sits in the menu that tapping menuname opens, so it is tapped second.
		harness.tap(UiStage.getInstance().findActor("menuname"));
		harness.frames(1000);
		harness.tap(UiStage.getInstance().findActor("newsbutton"));
		harness.frames(1000);
		news = DailyNewsPopup.getInstance();
		assertEquals("news from the HUD", news, QueuedPopup.getCurrentPopup());
		// button is used instead of findActor because only actors that are Buttons count.
		// findActor would return the first actor with the name, which can be the row rather than
		// its buy button.
		harness.tap(button(news, "flowerbed"));
		harness.frames(1000);
		assertNull("news closed", QueuedPopup.getCurrentPopup());
		assertNotNull("the offer's item is picked up to place", GameStage.gameStage.purchasedItem);
	}

	/** The offer's buy button, named like its row. */
	static Button button(Group group, String name) {
		// Searches depth-first in child order. A Group that is itself a named Button is returned
		// before its children are searched. Returns null when no Button carries the name.
		for (Actor actor : group.getActors()) {
			if (actor instanceof Button && name.equals(actor.name))
				return (Button) actor;
			if (actor instanceof Group && button((Group) actor, name) != null)
				return button((Group) actor, name);
		}
		return null;
	}
}
