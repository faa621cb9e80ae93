/*
 * Feeds one monster three times from its room's menu and checks its crystals and level after each
 * feed. The setup lambda puts a room and a monster in it into the new player's park. The taps go
 * room, then monster, then FEED, so that the monster menu is open. At the end the test polls
 * GameServerStandIn until the feed actions arrive, then checks the server's crystal count and the
 * monster's state.
 */
package com.draviria.monsterpark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.draviria.monstercastle.actors.Monster;
import com.draviria.monstercastle.db.user.ResourceType;
import com.draviria.monstercastle.db.user.UserResource;
import com.draviria.monstercastle.stage.GameStage;
import com.draviria.monstercastle.ui.MonsterMenu;
import com.draviria.monstercastle.ui.NotEnoughResourcePopup;
import com.draviria.monstercastle.ui.Popup;
import com.draviria.monstercastle.ui.RoomMenu;
import com.draviria.monstercastle.user.User;
import com.draviria.stub.server.GameServerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A level-1 monster fed from its room's menu: 3 crystals take it to level 2, 4 more to level
 * 3; with 3 crystals left the 5 the next feed needs open the not-enough-resources popup.
 * FEED_MONSTER reaches the server with the new state.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedMonsterTest {

	@Test
	public void feedAMonsterCrystals() throws Exception {
		// Holds the room's id and then the monster's id. An array is used so the lambda can write
		// to it, and a nonzero first slot shows the setup has already run.
		long[] ids = new long[2];
		GameServerStandIn.setNewUserSetup(user -> {
			if (ids[0] != 0)
				return; // the player's park only, not the default neighbour's
			ids[0] = user.addAsset(4, 14, 4);
			// The "roomId" property places the new monster inside the room just added.
			ids[1] = user.addAsset(48, 0, 0, "roomId", ids[0]);
		});
		GameHarness harness = new GameHarness();
		assertTrue("park loaded", harness.runUntilLoaded(120));
		GameServerStandIn.UserState server = GameServerStandIn.getUser(User.getUserId());
		Monster monster = GameStage.monstersList.get(0);
		assertEquals(10, crystals());

		SellTest.tapAndWait(harness, SellTest.actor(ids[0])); // the first tap collects the silver the monster earned
		SellTest.tapAndWait(harness, SellTest.actor(ids[0]));
		SellTest.tapAndWait(harness, RoomMenu.popup.findActor("Cyclos"));
		// Traced numbers: 10 crystals minus 3 leaves 7 at level 2, minus 4 more leaves 3 at level
		// 3. The next feed needs 5, which is more than the 3 left.
		SellTest.tapAndWait(harness, MonsterMenu.menu.findActor(MonsterMenu.FEED_BUTTON));
		assertEquals(7, crystals());
		assertEquals(2, monster.level);
		SellTest.tapAndWait(harness, MonsterMenu.menu.findActor(MonsterMenu.FEED_BUTTON));
		assertEquals(3, crystals());
		assertEquals(3, monster.level);

		SellTest.tapAndWait(harness, MonsterMenu.menu.findActor(MonsterMenu.FEED_BUTTON));
		assertTrue("not enough crystals", Popup.getCurrentPopup() instanceof NotEnoughResourcePopup);
		assertEquals(3, crystals());
		assertEquals(3, monster.level);

		// Only two feeds are required to arrive, since the third feed was refused on the client.
		assertTrue("both feeds reached the server", harness.runUntil(() -> SellTest.count(server, "feed_monster ") >= 2, 20));
		assertEquals(3L, (long) server.resources.get("crystal"));
		assertEquals(50L, server.assets.get(String.valueOf(ids[1])).get("assetStateId"));
	}

	/**
	 * Reads the client's own resource count, not the server's.
	 */
	static long crystals() {
		return UserResource.get(ResourceType.CRYSTAL);
	}
}
