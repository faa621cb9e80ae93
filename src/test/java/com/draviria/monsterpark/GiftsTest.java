/*
 * Runs one game session through a gift's whole life with GameHarness: load the park, run game time
 * past the spawn period, find the Gift actor by walking the rooms group, restart, then tap it.
 * After each step the server's side is read from GameServerStandIn's per-user state, which records
 * the actions received and the assets held. The steps must come in this order: spawn, persistence
 * across a restart, reward, then removal.
 */
package com.draviria.monsterpark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.draviria.monstercastle.actors.Gift;
import com.draviria.monstercastle.db.user.ResourceType;
import com.draviria.monstercastle.db.user.UserResource;
import com.draviria.monstercastle.stage.GameStage;
import com.draviria.monstercastle.user.User;
import com.draviria.stub.server.GameServerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Once the gift spawning period (300 s) has passed, a gift box appears on a free tile and
 * ADD_GIFT goes to the server; the next start of the game still has it; a tap gives its rewards
 * (25 silver, 2 XP), removes it and sends REMOVE_GIFT.
 */
@RunWith(RobolectricTestRunner.class)
public class GiftsTest {

	@Test
	public void aGiftAppearsAndGivesItsRewards() throws Exception {
		GameHarness harness = new GameHarness();
		assertTrue("park loaded", harness.runUntilLoaded(120));
		GameServerStandIn.UserState server = GameServerStandIn.getUser(User.getUserId());
		assertNull("no gift yet", findGift(GameStage.roomsGroup));

		// frames takes milliseconds of game time, so this is 310 s: 10 s past the 300 s period,
		// which leaves room for a spawn timer that starts a little after loading.
		harness.frames(310 * 1000);
		Gift gift = findGift(GameStage.roomsGroup);
		assertNotNull("a gift on the map", gift);
		assertEquals("giftbox", gift.state.asset.id);
		// The server call arrives asynchronously, so the count is polled with runUntil; requiring
		// exactly 1 instead of at least 1 also catches a gift that is sent twice.
		assertTrue("ADD_GIFT sent", harness.runUntil(() -> SellTest.count(server, "add_gift ") == 1, 20));
		String id = gift.id;
		// restart returns a new harness, and the old one is replaced so later taps reach the
		// restarted game; the gift is looked up again because the old actor belongs to the
		// previous session.
		harness = harness.restart();
		gift = findGift(GameStage.roomsGroup);
		assertEquals("the gift is there next session", id, gift.id);

		// Balances are read after the restart because the restarted session loads its own values;
		// the checks below compare against these as deltas.
		long silver = UserResource.get(ResourceType.SILVER), xp = UserResource.get(ResourceType.XP);
		// the gift may land off the view or at its edge: the player first scrolls it to the middle
		harness.bringIntoView(gift);
		harness.tap(gift);
		harness.frames(3000);
		assertEquals(silver + 25, (long) UserResource.get(ResourceType.SILVER));
		assertEquals(xp + 2, (long) UserResource.get(ResourceType.XP));
		// The check fails only while the actor is both visible and attached, so either hiding it
		// or detaching it counts as removed.
		assertFalse("the gift is gone", gift.visible && gift.parent != null);
		assertTrue("REMOVE_GIFT sent", harness.runUntil(() -> SellTest.count(server, "remove_gift ") == 1, 20));
		// The server's total must equal the client's new total, not only show a +25 change, so
		// both sides must agree after the tap.
		assertEquals(silver + 25, (long) server.resources.get("silver"));
		assertFalse("gone from the server's park", server.assets.containsKey(id));
	}

	/**
	 * Depth-first search in child order that returns the first Gift found, descending only into
	 * children that are Groups and not Gifts; it returns null when the tree holds none, which the
	 * first check of the test relies on.
	 */
	static Gift findGift(Group group) {
		for (Actor actor : group.getActors()) {
			if (actor instanceof Gift)
				return (Gift) actor;
			if (actor instanceof Group) {
				Gift found = findGift((Group) actor);
				if (found != null)
					return found;
			}
		}
		return null;
	}
}
