/*
 * Finds the starting room, the server asset whose assetStateId is 4, and moves it in edit mode. It
 * is dragged one tile up onto free ground and then down onto the lobby, where it must stay. DONE
 * must leave edit mode, and the DRAG must reach the server with the new coordinates. A flower bed
 * bought in the market and cancelled while being placed must cost nothing and send no PURCHASE.
 */
package com.draviria.monsterpark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.Vector2;
import com.draviria.monstercastle.actors.Room;
import com.draviria.monstercastle.db.user.ResourceType;
import com.draviria.monstercastle.db.user.UserResource;
import com.draviria.monstercastle.stage.GameStage;
import com.draviria.monstercastle.stage.UiStage;
import com.draviria.monstercastle.user.User;
import com.draviria.stub.server.GameServerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * In edit mode the starting room is tapped, dragged one tile up onto free ground and
 * dropped there (DRAG sent); dragged down onto the lobby it does not move; DONE leaves edit mode.
 * A flower bed bought and being placed is taken back with CANCEL: nothing paid, no PURCHASE.
 */
@RunWith(RobolectricTestRunner.class)
public class EditModeTest {

	@Test
	public void dragARoomAndFinish() throws Exception {
		GameHarness harness = new GameHarness();
		assertTrue("park loaded", harness.runUntilLoaded(120));
		GameServerStandIn.UserState server = GameServerStandIn.getUser(User.getUserId());
		// Server asset values are Numbers of varying type, so they are compared as longs. If no
		// asset has assetStateId 4, get throws NoSuchElementException.
		String roomId = server.assets.entrySet().stream().filter(a -> Long.valueOf(4).equals(((Number) a.getValue().get("assetStateId")).longValue()))
				.findFirst().get().getKey();
		Room room = (Room) SellTest.actor(Long.parseLong(roomId));
		assertEquals(12, room.mapX);
		assertEquals(4, room.mapY);

		SellTest.tapAndWait(harness, UiStage.getInstance().findActor("mchudedit"));
		assertTrue(GameStage.gameStage.editModeEnabled);
		SellTest.tapAndWait(harness, room);
		assertSame("the room is picked up", room, GameStage.selectedRoom);
		// 256 stage units moved the room one tile, mapY 4 to 5, with mapX unchanged.
		drag(harness, room, 256);
		assertEquals("dropped a tile up", 5, room.mapY);
		assertEquals(12, room.mapX);

		// The room is tapped again to pick it up before the second drag.
		SellTest.tapAndWait(harness, room);
		// -512 is two tiles down by the same step, from 5 toward 3. The room must stay at 5
		// because those tiles belong to the lobby.
		drag(harness, room, -512);
		assertEquals("the lobby's tiles are taken: it stays", 5, room.mapY);

		SellTest.tapAndWait(harness, UiStage.editModeUi.doneButton);
		assertFalse(GameStage.gameStage.editModeEnabled);
		assertTrue("the room can be tapped again", GameStage.isActiveMode());
		assertTrue("DRAG reached the server", harness.runUntil(() -> SellTest.count(server, "drag ") >= 1, 20));
		assertEquals(5L, ((Number) server.assets.get(roomId).get("ypos")).longValue());
		assertEquals(12L, ((Number) server.assets.get(roomId).get("xpos")).longValue());

		// a flower bed just bought is being placed: CANCEL takes it back, nothing is paid
		long silver = UserResource.get(ResourceType.SILVER);
		SellTest.tapAndWait(harness, UiStage.getInstance().findActor("mchudshop"));
		SellTest.tapAndWait(harness, UiStage.marketTable.findActor("decorations"));
		SellTest.tapAndWait(harness, UiStage.marketTable.findActor("flowerbed"));
		Room bed = GameStage.selectedRoom;
		// A non-null parent means the new bed is on the stage, waiting to be placed.
		assertTrue("placing the flower bed", bed != null && bed.parent != null);
		SellTest.tapAndWait(harness, UiStage.editModeUi.cancelButton);
		assertNull("the flower bed is gone", bed.parent);
		assertNull(GameStage.gameStage.purchasedItem);
		assertEquals(silver, (long) UserResource.get(ResourceType.SILVER));
		assertTrue("back in the market", UiStage.marketTable.isShown);
		// The condition is never true, so this only runs the game for its whole limit of 4. This
		// gives any PURCHASE time to reach the server before the count of zero is checked.
		harness.runUntil(() -> false, 4);
		assertEquals(0, SellTest.count(server, "purchase "));
	}

	/** Drags the room by the given stage units up (negative: down) with a finger on the game's view. */
	static void drag(GameHarness harness, Room room, float dy) {
		// Both points are taken in the room's own coordinates from its centre, then converted to
		// screen positions for the harness's finger drag.
		Vector2 from = GameHarness.toScreen(room, room.width / 2, room.height / 2);
		Vector2 to = GameHarness.toScreen(room, room.width / 2, room.height / 2 + dy);
		harness.drag(from.x, from.y, to.x, to.y);
		// A second of frames lets the drop finish before the caller reads mapX and mapY.
		harness.frames(1000);
	}
}
