package com.draviria.monsterpark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.draviria.monstercastle.db.user.ResourceType;
import com.draviria.monstercastle.db.user.UserResource;
import com.draviria.monstercastle.stage.GameStage;
import com.draviria.monstercastle.stage.UiStage;
import com.draviria.monstercastle.ui.MonsterMenu;
import com.draviria.monstercastle.ui.Popup;
import com.draviria.monstercastle.ui.RoomMenu;
import com.draviria.monstercastle.user.User;
import com.draviria.stub.server.GameServerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A room with a monster in it is refused; the monster sold from its room's menu, the emptied
 * room sold from its menu and a flower bed sold with the edit mode's SELL button: silver back, the
 * items gone, SELL sent for each.
 */
@RunWith(RobolectricTestRunner.class)
public class SellTest {

	@Test
	public void sellAMonsterARoomAndADecoration() throws Exception {
		// An array because the setup lambda cannot assign local variables; ids[0] is the room,
		// ids[1] the monster placed in it through "roomId", and ids[2] the flower bed.
		long[] ids = new long[3];
		GameServerStandIn.setNewUserSetup(user -> {
			if (ids[0] != 0)
				return; // the player's park only, not the default neighbour's
			ids[0] = user.addAsset(4, 14, 4);
			ids[1] = user.addAsset(48, 0, 0, "roomId", ids[0]);
			ids[2] = user.addAsset(36, 15, 3);
		});
		GameHarness harness = new GameHarness();
		assertTrue("park loaded", harness.runUntilLoaded(120));
		GameServerStandIn.UserState server = GameServerStandIn.getUser(User.getUserId());
		tapAndWait(harness, actor(ids[0])); // the first tap collects the silver the room's monster earned
		// Baseline taken after the collection tap, so the collected silver is not counted as a
		// refund.
		long silver = silver();

		// a room with a monster in it is not sold
		tapAndWait(harness, actor(ids[0]));
		tapAndWait(harness, RoomMenu.popup.findActor("sell"));
		// The refusal appears in a popup whose message label is named "label".
		Label message = (Label) Popup.getCurrentPopup().findActor("label");
		assertTrue(message.getText().toString().contains("Monsters live here"));
		tapAndWait(harness, Popup.getCurrentPopup().findActor("okay"));
		// Dismissing the refusal leaves silver unchanged: nothing was sold.
		assertEquals(silver, silver());

		// The room menu lists its monster under the monster's name.
		tapAndWait(harness, RoomMenu.popup.findActor("Cyclos"));
		tapAndWait(harness, MonsterMenu.menu.findActor("sell"));
		tapAndWait(harness, Popup.getCurrentPopup().findActor("sell"));
		// 200 × 0.4 = 80.
		assertEquals("0.4 of Cyclos's 200 silver back", silver + 80, silver());
		assertTrue(GameStage.monstersList.isEmpty());

		// New baseline for the room and the flower bed.
		silver = silver();
		tapAndWait(harness, actor(ids[0]));
		tapAndWait(harness, RoomMenu.popup.findActor("sell"));
		tapAndWait(harness, Popup.getCurrentPopup().findActor("sell"));
		// 500 / 2 = 250.
		assertEquals("half the room's 500 silver back", silver + 250, silver());
		assertNull("the room left the park", actor(ids[0]));

		tapAndWait(harness, UiStage.getInstance().findActor("mchudedit"));
		tapAndWait(harness, actor(ids[2]));
		tapAndWait(harness, UiStage.editModeUi.sellButton);
		tapAndWait(harness, Popup.getCurrentPopup().findActor("sell"));
		// The baseline was last set before the room sale, so both refunds are added: 250 + 25.
		assertEquals("half the flower bed's 50 silver back", silver + 250 + 25, silver());
		assertNull("the flower bed left the park", actor(ids[2]));
		tapAndWait(harness, UiStage.editModeUi.doneButton);
		assertFalse(GameStage.gameStage.editModeEnabled);

		// One "sell " action for each of the three items.
		assertTrue("every SELL reached the server", harness.runUntil(() -> count(server, "sell ") == 3, 20));
		for (long id : ids)
			assertFalse("sold " + id, server.assets.containsKey(String.valueOf(id)));
		// The client's silver after all sales must equal the server's.
		assertEquals(silver(), (long) server.resources.get("silver"));
	}

	static long silver() {
		return UserResource.get(ResourceType.SILVER);
	}

	/**
	 * Looks the actor up by its asset id anywhere under the game stage's root; returns null once
	 * the item has left the park.
	 */
	static Actor actor(long id) {
		return GameStartTest.findById(GameStage.gameStage.getRoot(), String.valueOf(id));
	}

	/**
	 * Fails with a plain message when the actor to tap is missing, not with an error from inside
	 * the tap.
	 */
	static void tapAndWait(GameHarness harness, Actor actor) {
		assertNotNull("an actor to tap", actor);
		harness.tap(actor);
		harness.frames(1000);
	}

	/**
	 * Matches actions by prefix and reads the list under the GameServerStandIn class lock.
	 */
	static long count(GameServerStandIn.UserState server, String action) {
		synchronized (GameServerStandIn.class) {
			return server.actions.stream().filter(a -> a.startsWith(action)).count();
		}
	}
}
