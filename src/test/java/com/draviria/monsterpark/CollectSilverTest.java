/*
 * Buys, hatches and houses a Cyclos in the forestkingdom room through MonsterTest's helpers, lets
 * two minutes of game time pass, and collects through the room menu. The local silver must rise by
 * the collected amount. The HARVEST entry must name the room and the same difference, and the
 * server's silver total must match the local one. After a restart, earning counts from the
 * harvest, so nothing is paid twice.
 */
package com.draviria.monsterpark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.draviria.monstercastle.actors.Room;
import com.draviria.monstercastle.db.user.ResourceType;
import com.draviria.monstercastle.db.user.UserResource;
import com.draviria.monstercastle.stage.GameStage;
import com.draviria.monstercastle.ui.Popup;
import com.draviria.monstercastle.ui.RoomMenu;
import com.draviria.monstercastle.user.User;
import com.draviria.stub.server.GameServerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A monster in the park's room earns silver by the minute; tapping the room opens its menu,
 * whose collect button banks the silver (HARVEST) and empties the room's coins.
 */
@RunWith(RobolectricTestRunner.class)
public class CollectSilverTest {

	@Test
	public void collectTheSilverAMonsterEarned() throws Exception {
		GameHarness harness = new GameHarness();
		assertTrue("park loaded", harness.runUntilLoaded(120));
		Room room = MonsterTest.findRoom(GameStage.gameStage.getRoot(), "forestkingdom");
		MonsterTest.buyHatchAndHouse(harness, "Cyclos", room);
		// 120000 ms of frames; the check below needs at least 10 silver in that time, at least 5 a
		// minute.
		harness.frames(120000);
		assertTrue("two minutes of silver", room.getGeneratedCoins() >= 10);
		long silver = UserResource.get(ResourceType.SILVER);

		harness.tap(room);
		harness.frames(1000);
		assertTrue("room menu", Popup.getCurrentPopup() instanceof RoomMenu);
		harness.tap(Popup.getCurrentPopup().findActor("harvest"));
		// The collected amount is the change in local silver. The same number must appear as
		// diff_silver in the server's HARVEST entry.
		long coins = UserResource.get(ResourceType.SILVER) - silver;
		assertTrue("collected", coins >= 10);
		assertEquals("the room is empty of silver", 0, room.getGeneratedCoins());

		GameServerStandIn.UserState server = GameServerStandIn.getUser(User.getUserId());
		assertTrue("HARVEST reached the server", harness.runUntil(() -> server.actions.stream()
				.anyMatch(a -> a.startsWith("harvest ") && a.contains("user_asset_id=" + room.id) && a.contains("diff_silver=" + coins)), 20));
		assertEquals(UserResource.get(ResourceType.SILVER), server.resources.get("silver"));

		// Read after the harvest: this placement time must come back unchanged after the restart,
		// with no coins waiting.
		long earningStart = room.monsters.get(0).roomPlacementTime / 1000;
		harness = harness.restart();
		Room again = (Room) GameStartTest.findById(GameStage.gameStage.getRoot(), room.id);
		assertEquals("after a restart the room earns from the harvest on", earningStart, again.monsters.get(0).roomPlacementTime / 1000);
		assertEquals("nothing to collect twice", 0, again.getGeneratedCoins());
	}
}
