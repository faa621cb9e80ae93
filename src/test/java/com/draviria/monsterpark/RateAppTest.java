package com.draviria.monsterpark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;

import com.draviria.general.Config;
import com.draviria.monstercastle.db.user.UserResource;
import com.draviria.monstercastle.db.user.ResourceType;
import com.draviria.monstercastle.stage.UiStage;
import com.draviria.monstercastle.ui.BundleSalePopup;
import com.draviria.monstercastle.ui.QueuedPopup;
import com.draviria.monstercastle.ui.RateApplicationPopup;
import com.draviria.monstercastle.user.User;
import com.draviria.stub.server.GameServerStandIn;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * Levelling up (a quest's XP) to the market's first rate level (rate_application_popup_initial_level) queues
 * the five-star popup; its rate button opens the market page and marks the app rated, after which
 * later level-ups leave it out.
 */
@RunWith(RobolectricTestRunner.class)
public class RateAppTest {

	@Test
	public void levelUpAsksForARatingOnce() throws Exception {
		// a level-3 player 10 XP short of level 4, with the first quest open
		GameServerStandIn.NEW_USER_RESOURCES.put("level", 3L);
		GameServerStandIn.NEW_USER_RESOURCES.put("xp", 50L);
		GameServerStandIn.NEW_USER_LISTS.put("userQuests", JsonParser.parseString("[{\"questId\":\"1\"}]").getAsJsonArray());
		GameHarness harness = new GameHarness();
		assertTrue("park loaded", harness.runUntilLoaded(120));
		// The seed maps are static and are read only when a new user is created, so they are
		// cleared once the park has loaded; later new users then get no level 3 or quest list.
		GameServerStandIn.NEW_USER_RESOURCES.clear();
		GameServerStandIn.NEW_USER_LISTS.clear();
		assertEquals(3, (int) UserResource.getInt(ResourceType.LEVEL));
		// The rate popup is expected in the queue only after level 4 is reached; at level 3 it
		// must be absent.
		assertFalse("not asked before level 4", rateQueued());

		// the session opens with the bundle offer, which the player closes; the park has the quest's
		// room, so opening the quest completes it: its 10 XP reach level 4
		harness.waitForPopup(BundleSalePopup.class);
		harness.key(KeyEvent.KEYCODE_BACK);
		harness.frames(1000);
		harness.tap(UiStage.hud.questIcons.get(0));
		harness.frames(1000);
		assertEquals(4, (int) UserResource.getInt(ResourceType.LEVEL));
		assertTrue("asked on level 4", rateQueued());

		// Other popups can sit in front of the queued rate popup. Each round runs a second of
		// frames, then presses BACK if something else is current, for up to 20 rounds. If the rate
		// popup never comes up, the cast or the tap below fails the test.
		for (int i = 0; i < 20 && !(QueuedPopup.getCurrentPopup() instanceof RateApplicationPopup); i++) {
			harness.frames(1000);
			if (!(QueuedPopup.getCurrentPopup() instanceof RateApplicationPopup))
				harness.key(KeyEvent.KEYCODE_BACK);
		}
		RateApplicationPopup rate = (RateApplicationPopup) QueuedPopup.getCurrentPopup();
		harness.frames(1000);
		harness.tap(rate.findActor("rate"));
		// Robolectric's shadow activity records every started intent, so the next one is the
		// market intent that the rate button launched.
		Intent market = shadowOf(harness.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals(Config.APP_MARKET_PAGE, market.getDataString());
		// The rated flag is a string, so the value compared is "true", not a boolean.
		assertEquals("true", User.getUser().getAppRated());

		// XP from an offer wall, which the game fetches when the player comes back to it, reach level 7
		GameServerStandIn.grantResources(User.getUserId(), "tapjoy", "xp", 180);
		// Pausing and resuming makes the game fetch the granted XP, as the comment above says.
		harness.controller.pause().resume();
		// The loop waits for level 7, and only then is the queue checked, so the check covers the
		// level-ups after the rating.
		assertTrue("level 7", harness.runUntil(() -> UserResource.getInt(ResourceType.LEVEL) == 7, 30));
		assertFalse("not asked again once rated", rateQueued());
	}

	/**
	 * The queue maps each popup instance to its pending items; a missing or empty list means the
	 * rate popup is not waiting to show.
	 */
	private static boolean rateQueued() {
		List<Object> items = QueuedPopup.queuedPopups.get(RateApplicationPopup.getInstance());
		return items != null && !items.isEmpty();
	}
}
