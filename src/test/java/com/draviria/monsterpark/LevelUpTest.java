/*
 * Completes the player's only quest and checks the resource deltas right away. It then presses
 * BACK through the popup stack until the LevelUpPopup is current, confirms it, and finally waits
 * for the server to hold the new level.
 */
package com.draviria.monsterpark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.draviria.monstercastle.db.user.ResourceType;
import com.draviria.monstercastle.db.user.UserResource;
import com.draviria.monstercastle.stage.UiStage;
import com.draviria.monstercastle.ui.BundleSalePopup;
import com.draviria.monstercastle.ui.LevelUpPopup;
import com.draviria.monstercastle.ui.Popup;
import com.draviria.monstercastle.ui.QueuedPopup;
import com.draviria.monstercastle.user.User;
import com.draviria.stub.server.GameServerStandIn;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The first quest's 10 XP reach level 2, which pays the level's gold and silver, sends
 * LEVEL_UPDATE, opens the level-2 bundle offer and shows the level-up popup with what level 2
 * unlocks.
 */
@RunWith(RobolectricTestRunner.class)
public class LevelUpTest {

	@Test
	public void questXpRaisesTheLevel() throws Exception {
		GameServerStandIn.NEW_USER_LISTS.put("userQuests", JsonParser.parseString("[{\"questId\":\"1\"}]").getAsJsonArray());
		GameHarness harness = new GameHarness();
		assertTrue("park loaded", harness.runUntilLoaded(120));
		assertEquals(1, (int) UserResource.getInt(ResourceType.LEVEL));
		// Both balances are read after loading, so the checks below are deltas: +1 gold, and 200
		// silver from the quest plus 200 from the level.
		long gold = UserResource.get(ResourceType.GOLD), silver = UserResource.get(ResourceType.SILVER);

		// The park already has the quest's room, so opening the quest completes it: 10 XP, 200 silver.
		harness.tap(UiStage.hud.questIcons.get(0));
		harness.frames(1000);
		assertEquals(10, (int) UserResource.getInt(ResourceType.XP));
		assertEquals("level 2", 2, (int) UserResource.getInt(ResourceType.LEVEL));
		assertEquals("level reward gold", gold + 1, (long) UserResource.get(ResourceType.GOLD));
		assertEquals("quest and level silver", silver + 200 + 200, (long) UserResource.get(ResourceType.SILVER));

		assertTrue("level 2 opens the bundle sale offer " + Popup.openedPopups,
				Popup.openedPopups.stream().anyMatch(p -> p instanceof BundleSalePopup));
		// Back closes the open popups, then the queued quest-complete popup, until the level-up popup.
		for (int i = 0; i < 6 && !(QueuedPopup.getCurrentPopup() instanceof LevelUpPopup); i++) {
			harness.key(KeyEvent.KEYCODE_BACK);
			harness.frames(1000);
		}
		LevelUpPopup levelUp = (LevelUpPopup) QueuedPopup.getCurrentPopup();
		// One more second so its pop-in finishes before isShown is checked.
		harness.frames(1000);
		assertTrue("level-up popup shown", levelUp.isShown);
		assertEquals("You have unlocked", ((Label) levelUp.findActor("Unlockmessage")).getText().toString());
		harness.tap(levelUp.findActor("okay"));
		harness.frames(1000);
		// Another queued popup may follow, so the check is only that this one is no longer
		// current.
		assertTrue("closed", QueuedPopup.getCurrentPopup() != levelUp);

		GameServerStandIn.UserState server = GameServerStandIn.getUser(User.getUserId());
		assertTrue("LEVEL_UPDATE sent", QuestsTest.waitFor(harness, server, "level_update "));
		// The server keeps the level as a Long, hence Long.valueOf.
		assertEquals(Long.valueOf(2), server.resources.get("level"));
	}
}
