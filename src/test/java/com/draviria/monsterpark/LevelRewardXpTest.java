/*
 * Gives the new player one quest and a level-2 reward of 5 XP, completes the quest, and checks the
 * level and XP on the client. It then runs more frames and counts LEVEL_UPDATE actions on the
 * server, so a repeated level-up would have had time to send a second one.
 */
package com.draviria.monsterpark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.draviria.monstercastle.db.user.ResourceType;
import com.draviria.monstercastle.db.user.UserResource;
import com.draviria.monstercastle.stage.UiStage;
import com.draviria.monstercastle.user.User;
import com.draviria.stub.server.GameServerStandIn;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A level whose rewards include XP is granted once, and the reward's XP counts toward the next
 * level (adding it started the same level-up again, without end).
 */
@RunWith(RobolectricTestRunner.class)
public class LevelRewardXpTest {

	@Test
	public void xpInALevelRewardGrantsTheLevelOnce() throws Exception {
		// Both static tables are filled before the harness boots so the player's quests and the
		// market come from them.
		GameServerStandIn.NEW_USER_LISTS.put("userQuests", JsonParser.parseString("[{\"questId\":\"1\"}]").getAsJsonArray());
		GameServerStandIn.MARKET_ROWS.put("levelRewards",
				JsonParser.parseString("[{\"id\":23,\"level\":{\"id\":2},\"resource\":{\"id\":\"xp\"},\"quantity\":5}]").getAsJsonArray());
		GameHarness harness = new GameHarness();
		assertTrue("park loaded", harness.runUntilLoaded(120));

		harness.tap(UiStage.hud.questIcons.get(0)); // the quest's 10 XP reach level 2
		harness.frames(1000);
		assertEquals(2, (int) UserResource.getInt(ResourceType.LEVEL));
		// 10 + 5 = 15 while the level stays 2: the reward's XP is added without setting off level
		// 2 again.
		assertEquals("the quest's 10 XP and the level's 5", 15, (int) UserResource.getInt(ResourceType.XP));
		GameServerStandIn.UserState server = GameServerStandIn.getUser(User.getUserId());
		assertTrue("LEVEL_UPDATE sent", QuestsTest.waitFor(harness, server, "level_update "));
		// Two more seconds of game time give any repeated level-up a chance to send its action
		// before the count.
		harness.frames(2000);
		synchronized (GameServerStandIn.class) {
			assertEquals("level 2 granted once", 1, server.actions.stream().filter(a -> a.startsWith("level_update ")).count());
		}
	}
}
