/*
 * Sets up a game room and a level-11 monster in the starting room, enters the monster into the
 * game room and checks that the entry fee is paid. It restarts the game to confirm that the entry
 * and its end time survive. Then it advances the game clock past the end, collects the prize and
 * opens the prize list. Last, it polls GameServerStandIn for the participate and end actions and
 * restarts again to see the monster back home.
 */
package com.draviria.monsterpark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.draviria.monstercastle.actors.GameRoom;
import com.draviria.monstercastle.db.GameroomPrize;
import com.draviria.monstercastle.db.user.ResourceType;
import com.draviria.monstercastle.db.user.UserResource;
import com.draviria.monstercastle.stage.GameStage;
import com.draviria.monstercastle.ui.GameRoomMenu;
import com.draviria.monstercastle.ui.Popup;
import com.draviria.monstercastle.ui.PrizeMenu;
import com.draviria.monstercastle.ui.PrizeWonPopup;
import com.draviria.monstercastle.user.User;
import com.draviria.stub.server.GameServerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** An adult monster competes in the game room, wins a prize when the event ends, and the prize is listed. */
@RunWith(RobolectricTestRunner.class)
public class GameRoomTest {

	/** The game room, then a level-11 monster in the starting room. */
	private final List<Long> ids = new ArrayList<Long>();

	@Test
	public void competeAndWinAPrize() throws Exception {
		GameServerStandIn.setNewUserSetup(user -> {
			if (!ids.isEmpty())
				return; // the player's park only, not the default neighbour's
			// Takes the largest numeric asset key in the new park as the starting room. getAsLong
			// throws if the park has no assets.
			long room = user.assets.keySet().stream().mapToLong(Long::parseLong).max().getAsLong();
			ids.add(user.addAsset(22, 14, 4));
			ids.add(user.addAsset(58, 0, 0, "roomId", room));
		});
		GameHarness harness = new GameHarness();
		assertTrue("park loaded", harness.runUntilLoaded(120));
		GameRoom gameRoom = (GameRoom) GameStartTest.findById(GameStage.gameStage.getRoot(), "" + ids.get(0));

		harness.tap(gameRoom);
		harness.frames(1000);
		Popup menu = Popup.getCurrentPopup();
		assertTrue("game room menu", menu instanceof GameRoomMenu);
		long silver = UserResource.get(ResourceType.SILVER);
		// Selects the monster by its id-named actor before COMPETE. Each tap already runs 50 ms of
		// frames.
		harness.tap(menu.findActor("" + ids.get(1)));
		harness.tap(menu.findActor("compete"));
		// Entry costs 100 silver.
		assertEquals("entry paid", silver - 100, (long) UserResource.get(ResourceType.SILVER));
		assertEquals("the monster competes", 1, gameRoom.monsters.size());
		// The end time is compared in whole seconds across the restart.
		long ends = gameRoom.getFinalTimeForLoading() / 1000;
		// Both the harness and the room are looked up again, because the old actors belonged to
		// the destroyed activity.
		harness = harness.restart();
		gameRoom = (GameRoom) GameStartTest.findById(GameStage.gameStage.getRoot(), "" + ids.get(0));
		assertEquals("still competing after a restart", 1, gameRoom.monsters.size());
		assertEquals(ends, gameRoom.getFinalTimeForLoading() / 1000);

		// Advances the game clock to 2 s past the end. If the end is 60000 ms ahead of server
		// time, that is 62000 ms of frames.
		harness.frames(gameRoom.getFinalTimeForLoading() - GameStage.getServerTimeInMillis() + 2000);
		harness.tap(gameRoom);
		harness.frames(1000);
		Popup won = Popup.getCurrentPopup();
		assertTrue("prize won", won instanceof PrizeWonPopup);
		assertEquals(1, GameroomPrize.getAllPrizes().size());
		harness.tap(won.findActor("close"));
		harness.frames(1000);

		harness.tap(gameRoom);
		harness.frames(1000);
		harness.tap(Popup.getCurrentPopup().findActor("prize"));
		harness.frames(1000);
		Popup prizes = Popup.getCurrentPopup();
		assertTrue("prize list", prizes instanceof PrizeMenu);
		Label level = (Label) prizes.findActor("level");
		assertNotNull(level);
		// The level shown matches the level-11 monster that competed.
		assertEquals("Level 11", level.getText().toString());
		harness.tap(prizes.findActor("close"));
		harness.frames(1000);
		assertFalse("close shuts the prize list", prizes.isShown);
		Popup room = Popup.getCurrentPopup();
		assertTrue(room instanceof GameRoomMenu);
		harness.tap(room.findActor("close"));
		harness.frames(1000);
		assertFalse("close shuts the game room menu", room.isShown);

		GameServerStandIn.UserState server = GameServerStandIn.getUser(User.getUserId());
		assertTrue("the event end reached the server", harness.runUntil(() -> has(server, "gameevent_end "), 20));
		assertTrue(has(server, "gameevent_participate "));

		harness = harness.restart();
		assertEquals("the monster stays home after a restart", 0, ((GameRoom) GameStartTest.findById(GameStage.gameStage.getRoot(), "" + ids.get(0))).monsters.size());
	}

	private static boolean has(GameServerStandIn.UserState server, String action) {
		// Uses the same lock as the other readers of the server's actions list.
		synchronized (GameServerStandIn.class) {
			return server.actions.stream().anyMatch(a -> a.startsWith(action));
		}
	}
}
