/*
 * Builds a park with both romance rooms and two breedable monsters through the new-user hook, then
 * breeds twice. After the first start, a restart must keep the breeding and its finish time. A tap
 * on the gold room must then be refused, because both monsters are busy. startBreeding picks the
 * two monsters by their spinners and checks the price. finishBreeding advances time, moves the
 * baby into the first nursery with room and closes the popup. The server log must end with two
 * breedings and two completions, and a restart must show both rooms empty.
 */
package com.draviria.monsterpark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.draviria.monstercastle.actors.Nursery;
import com.draviria.monstercastle.actors.RomanceRoom;
import com.draviria.monstercastle.db.user.ResourceType;
import com.draviria.monstercastle.db.user.UserResource;
import com.draviria.monstercastle.stage.GameStage;
import com.draviria.monstercastle.ui.Popup;
import com.draviria.monstercastle.ui.RomanceRoomMenu;
import com.draviria.monstercastle.ui.SellConfirmMenu;
import com.draviria.monstercastle.user.User;
import com.draviria.stub.server.GameServerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Two monsters bred in the romance room and in the gold romance room; each baby goes to a nursery. */
@RunWith(RobolectricTestRunner.class)
public class BreedingTest {

	/** Romance room, gold romance room, then two level-6 monsters in the starting room. */
	private final List<Long> ids = new ArrayList<Long>();

	@Test
	public void breedInBothRomanceRooms() throws Exception {
		GameServerStandIn.setNewUserSetup(user -> {
			if (!ids.isEmpty())
				return; // the player's park only, not the default neighbour's
			// The largest numeric asset id is taken as the starting room, and the two monsters are
			// tied to it through the roomId pair.
			long room = user.assets.keySet().stream().mapToLong(Long::parseLong).max().getAsLong();
			ids.add(user.addAsset(16, 14, 4));
			ids.add(user.addAsset(18, 12, 5));
			ids.add(user.addAsset(53, 0, 0, "roomId", room));
			ids.add(user.addAsset(69, 0, 0, "roomId", room));
			// Its id isn't kept; nothing below looks this asset up by id.
			user.addAsset(14, 15, 2);
		});
		GameHarness harness = new GameHarness();
		assertTrue("park loaded", harness.runUntilLoaded(120));
		RomanceRoom romance = (RomanceRoom) GameStartTest.findById(GameStage.gameStage.getRoot(), "" + ids.get(0));
		RomanceRoom gold = (RomanceRoom) GameStartTest.findById(GameStage.gameStage.getRoot(), "" + ids.get(1));

		startBreeding(harness, romance);
		// Kept in whole seconds, so the comparison after the restart ignores sub-second
		// differences.
		long bred = romance.getFinalTimeForLoading() / 1000;
		harness = harness.restart();
		romance = (RomanceRoom) GameStartTest.findById(GameStage.gameStage.getRoot(), "" + ids.get(0));
		gold = (RomanceRoom) GameStartTest.findById(GameStage.gameStage.getRoot(), "" + ids.get(1));
		assertTrue("the breeding goes on after a restart", romance.breedingInProgress());
		assertEquals(bred, romance.getFinalTimeForLoading() / 1000);
		harness.tap(gold);
		harness.frames(1000);
		Popup refusal = Popup.getCurrentPopup();
		// The refusal comes as a SellConfirmMenu whose label text is checked, not as a romance
		// room menu.
		assertTrue("no two breedable monsters left: told so", refusal instanceof SellConfirmMenu);
		assertTrue(((Label) refusal.findActor("label")).getText().toString().contains("at least 2 Monsters"));
		harness.tap(refusal.findActor("close"));
		// Finishing the first breeding frees both monsters, so the gold room can take them next.
		finishBreeding(harness, romance);
		startBreeding(harness, gold);
		finishBreeding(harness, gold);

		GameServerStandIn.UserState server = GameServerStandIn.getUser(User.getUserId());
		// Waits up to 20 seconds for exactly two completions, one per room.
		assertTrue("breedings reached the server", harness.runUntil(() -> count(server, "breeding_complete ") == 2, 20));
		assertEquals(2, count(server, "breed_monster "));

		harness = harness.restart();
		// Indices 0 and 1 of ids are the two romance rooms.
		for (int i = 0; i < 2; i++)
			assertEquals("the parents stay home after a restart", 0, ((RomanceRoom) GameStartTest.findById(GameStage.gameStage.getRoot(), "" + ids.get(i))).monsters.size());
	}

	private void startBreeding(GameHarness harness, RomanceRoom room) {
		harness.tap(room);
		harness.frames(1000);
		Popup menu = Popup.getCurrentPopup();
		assertTrue("romance room menu", menu instanceof RomanceRoomMenu);
		long silver = UserResource.get(ResourceType.SILVER);
		// A left spinner on one monster and a right spinner on the other fill the room's two
		// places. The tap on breedbutton must then take 400 silver.
		harness.tap(menu.findActor(ids.get(2) + "/leftspinner"));
		harness.tap(menu.findActor(ids.get(3) + "/rightspinner"));
		harness.tap(menu.findActor("breedbutton"));
		assertEquals("breeding cost taken", silver - 400, (long) UserResource.get(ResourceType.SILVER));
		assertEquals("both monsters in the room", 2, room.monsters.size());
		// Two seconds of frames after the start before the caller restarts or goes on.
		harness.frames(2000);
	}

	private void finishBreeding(GameHarness harness, RomanceRoom room) {
		// Remaining time plus two seconds. For example, a finish 30000 ms ahead gives 32000 ms of
		// frames.
		harness.frames(room.getFinalTimeForLoading() - GameStage.getServerTimeInMillis() + 2000);
		harness.tap(room);
		Nursery nursery = null;
		// Takes the first nursery that reports capacity; if none has room, nursery stays null.
		for (Object actor : GameStage.nurseriesGroup.getActors())
			if (nursery == null && ((Nursery) actor).hasCapacity())
				nursery = (Nursery) actor;
		harness.tap(nursery);
		assertEquals("the baby is in the nursery", 1, nursery.monsters.size());
		assertEquals("the parents left the romance room", 0, room.monsters.size());
		harness.frames(1000);
		// Closes whatever popup the move left open, without checking its type.
		harness.tap(Popup.getCurrentPopup().findActor("close"));
		harness.frames(1000);
	}

	/**
	 * Counts under the same GameServerStandIn class lock as the other readers of the action list.
	 */
	private static long count(GameServerStandIn.UserState server, String action) {
		synchronized (GameServerStandIn.class) {
			return server.actions.stream().filter(a -> a.startsWith(action)).count();
		}
	}
}
