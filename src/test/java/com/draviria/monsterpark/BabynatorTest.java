/*
 * Seeds the new player's park with a babynator and an adult monster through the new-user hook,
 * then starts the change by tapping through the babynator menu and paying its silver. A restart
 * must keep the monster inside with the same finish time. Frames are then advanced past that time,
 * so tapping shows the congratulation, whose move-home button returns the monster as a teen. The
 * server's action log and a last restart confirm the change was kept. The ids list is filled by
 * the hook and read by the test.
 */
package com.draviria.monsterpark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.draviria.monstercastle.actors.Babynator;
import com.draviria.monstercastle.actors.MonsterAge;
import com.draviria.monstercastle.db.user.ResourceType;
import com.draviria.monstercastle.db.user.UserResource;
import com.draviria.monstercastle.stage.GameStage;
import com.draviria.monstercastle.ui.BabynationCongrats;
import com.draviria.monstercastle.ui.BabynatorMenu;
import com.draviria.monstercastle.ui.Popup;
import com.draviria.monstercastle.user.User;
import com.draviria.stub.server.GameServerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** An adult monster is made a teen again in the babynator; the congratulation shows when it is done. */
@RunWith(RobolectricTestRunner.class)
public class BabynatorTest {

	/** The babynator, then a level-13 monster in the starting room. */
	private final List<Long> ids = new ArrayList<Long>();

	@Test
	public void rejuvenateAMonster() throws Exception {
		// The hook runs for every new user the server builds. The empty check keeps only the first
		// one, the player's park.
		GameServerStandIn.setNewUserSetup(user -> {
			if (!ids.isEmpty())
				return; // the player's park only, not the default neighbour's
			// The starting room is taken as the largest numeric key among the user's asset ids.
			long room = user.assets.keySet().stream().mapToLong(Long::parseLong).max().getAsLong();
			ids.add(user.addAsset(20, 15, 2));
			// The roomId pair ties the monster to that room.
			ids.add(user.addAsset(60, 0, 0, "roomId", room));
		});
		GameHarness harness = new GameHarness();
		assertTrue("park loaded", harness.runUntilLoaded(120));
		Babynator babynator = (Babynator) GameStartTest.findById(GameStage.gameStage.getRoot(), "" + ids.get(0));
		assertEquals(MonsterAge.ADULT, GameStage.getMonsterFromId("" + ids.get(1)).getMonsterAge());

		harness.tap(babynator);
		harness.frames(1000);
		Popup menu = Popup.getCurrentPopup();
		assertTrue("babynator menu", menu instanceof BabynatorMenu);
		long silver = UserResource.get(ResourceType.SILVER);
		// Spinner names are prefixed with the monster's asset id, so this tap selects exactly that
		// monster.
		harness.tap(menu.findActor(ids.get(1) + "/leftspinner"));
		harness.tap(menu.findActor("changebutton"));
		assertEquals("cost taken", silver - 50, (long) UserResource.get(ResourceType.SILVER));
		assertEquals("the monster is in the babynator", 1, babynator.monsters.size());
		// Compared in whole seconds, so sub-second differences after the reload don't fail the
		// check.
		long done = babynator.getFinalTimeForLoading() / 1000;
		harness = harness.restart();
		babynator = (Babynator) GameStartTest.findById(GameStage.gameStage.getRoot(), "" + ids.get(0));
		assertEquals("still babynating after a restart", 1, babynator.monsters.size());
		assertEquals(done, babynator.getFinalTimeForLoading() / 1000);

		// Advances by the remaining time plus two seconds of margin. For example, a finish 60000
		// ms ahead of server time gives 62000 ms of frames.
		harness.frames(babynator.getFinalTimeForLoading() - GameStage.getServerTimeInMillis() + 2000);
		harness.tap(babynator);
		harness.frames(1000);
		Popup congrats = Popup.getCurrentPopup();
		assertTrue("congratulation shown", congrats instanceof BabynationCongrats);
		harness.tap(congrats.findActor("movehome"));
		harness.frames(1000);
		assertEquals("an adult goes back to teen", MonsterAge.TEEN, GameStage.getMonsterFromId("" + ids.get(1)).getMonsterAge());
		assertEquals(0, babynator.monsters.size());

		GameServerStandIn.UserState server = GameServerStandIn.getUser(User.getUserId());
		// The trailing space in each prefix keeps it from matching a longer action name that
		// begins the same way.
		assertTrue("babynating reached the server", harness.runUntil(() -> has(server, "babynating_complete "), 20));
		assertTrue(has(server, "babynate_monster "));

		harness = harness.restart();
		assertEquals("a teen after a restart too", MonsterAge.TEEN, GameStage.getMonsterFromId("" + ids.get(1)).getMonsterAge());
		assertEquals(0, ((Babynator) GameStartTest.findById(GameStage.gameStage.getRoot(), "" + ids.get(0))).monsters.size());
	}

	/**
	 * Holds the GameServerStandIn class lock while streaming the actions, so the read is
	 * serialised with any code that locks the same class.
	 */
	private static boolean has(GameServerStandIn.UserState server, String action) {
		synchronized (GameServerStandIn.class) {
			return server.actions.stream().anyMatch(a -> a.startsWith(action));
		}
	}
}
