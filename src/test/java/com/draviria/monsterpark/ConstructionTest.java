/*
 * Buys forestkingdom in the market and places it with PurchaseTest's helpers, lets 61 seconds of
 * game time pass, and taps it to finish the construction. It checks the finished state and 10 XP
 * locally, then the HARVEST entry and the asset's state on the server. Level 2 must still hold
 * after a restart.
 */
package com.draviria.monsterpark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.draviria.monstercastle.actors.Room;
import com.draviria.monstercastle.db.user.ResourceType;
import com.draviria.monstercastle.db.user.UserResource;
import com.draviria.monstercastle.user.User;
import com.draviria.stub.server.GameServerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A room bought and placed is under construction for its maturity period; tapped once it is
 * over, it is finished, gives its XP (and the state's other rewards) and the server gets HARVEST;
 * the XP reach level 2, which the next start of the game shows too.
 */
@RunWith(RobolectricTestRunner.class)
public class ConstructionTest {

	@Test
	public void finishAConstructionAndCollectItsXp() throws Exception {
		GameHarness harness = new GameHarness();
		assertTrue("park loaded", harness.runUntilLoaded(120));
		Room room = PurchaseTest.buyInMarket(harness, "rooms", "forestkingdom");
		PurchaseTest.place(harness, room, 300, 0);
		assertFalse("under construction", room.isLoaded());
		long xp = UserResource.get(ResourceType.XP);

		// 61000 ms of frames must outlast the room's maturity period for the tap to finish it.
		harness.frames(61000);
		harness.tap(room);
		harness.frames(1000);
		assertTrue("finished", room.isLoaded());
		assertEquals("finished", room.state.name);
		assertEquals("the construction's XP", xp + 10, (long) UserResource.get(ResourceType.XP));
		GameServerStandIn.UserState server = GameServerStandIn.getUser(User.getUserId());
		assertTrue("HARVEST reached the server", harness.runUntil(() -> server.actions.stream().anyMatch(a -> a.startsWith("harvest ") && a.contains("user_asset_id=" + room.id)), 20));
		// The server stores the asset's state under assetStateId, which must equal the local
		// finished state's id.
		assertEquals("the server has it finished", (long) room.state.id, server.assets.get(room.id).get("assetStateId"));
		// The 10 XP bring the new player to level 2.
		assertEquals("the XP reach level 2", 2, (int) UserResource.getInt(ResourceType.LEVEL));
		harness = harness.restart();
		assertEquals("level 2 next session", 2, (int) UserResource.getInt(ResourceType.LEVEL));
	}
}
