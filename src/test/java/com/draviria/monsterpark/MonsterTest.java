package com.draviria.monsterpark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.draviria.monstercastle.actors.Monster;
import com.draviria.monstercastle.actors.Nursery;
import com.draviria.monstercastle.actors.Room;
import com.draviria.monstercastle.db.user.ResourceType;
import com.draviria.monstercastle.db.user.UserResource;
import com.draviria.monstercastle.stage.GameStage;
import com.draviria.monstercastle.ui.NurseryJamPopup;
import com.draviria.monstercastle.ui.Popup;
import com.draviria.monstercastle.user.User;
import com.draviria.stub.server.GameServerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A monster bought in the market is put in the nursery (PURCHASE), hatches after its
 * incubation time, and MOVE from the congratulation popup puts it in the park's room
 * (MOVE_MONSTER with that room).
 */
@RunWith(RobolectricTestRunner.class)
public class MonsterTest {

	@Test
	public void buyHatchAndHouseAMonster() throws Exception {
		GameHarness harness = new GameHarness();
		assertTrue("park loaded", harness.runUntilLoaded(120));
		Nursery nursery = (Nursery) GameStage.nurseriesGroup.getActors().get(0);
		Room room = findRoom(GameStage.gameStage.getRoot(), "forestkingdom");
		// Silver is captured before buying, so the Cyclos price of 200 is checked as an exact
		// difference.
		long silver = UserResource.get(ResourceType.SILVER);

		Monster monster = buyHatchAndHouse(harness, "Cyclos", room);
		assertEquals("paid", silver - 200, (long) UserResource.get(ResourceType.SILVER));
		assertTrue("in the room", room.monsters.contains(monster));
		assertTrue("nursery empty", nursery.monsters.isEmpty());
		assertEquals("hatched", "1", monster.state.name);

		GameServerStandIn.UserState server = GameServerStandIn.getUser(User.getUserId());
		// The test waits only for move_monster; the purchase entry is then checked right away,
		// without a wait of its own.
		assertTrue(harness.runUntil(() -> server.actions.stream().anyMatch(a -> a.startsWith("move_monster ")), 20));
		assertTrue(server.actions.stream().anyMatch(a -> a.startsWith("purchase ") && a.contains("asset_id=Cyclos")));
		assertEquals("the server has it in the room", Long.valueOf(room.getId()), server.assets.get(monster.id).get("roomId"));
	}

	/**
	 * Buys the monster in the market, taps the nursery to put the egg there (the nursery then
	 * shows the incubation popup, which is closed), waits out the incubation, taps the nursery
	 * and MOVE, and taps the room.
	 */
	static Monster buyHatchAndHouse(GameHarness harness, String assetId, Room room) {
		// The first actor in nurseriesGroup is always used, however many nurseries the park has.
		Nursery nursery = (Nursery) GameStage.nurseriesGroup.getActors().get(0);
		PurchaseTest.buyInMarket(harness, "monsters", assetId);
		harness.tap(nursery);
		harness.frames(1000);
		assertEquals("an egg in the nursery", 1, nursery.monsters.size());
		Monster monster = nursery.monsters.get(0);
		assertTrue("incubating", Popup.getCurrentPopup() instanceof NurseryJamPopup);
		harness.tap(Popup.getCurrentPopup().findActor("close"));

		// 61,000 ms of game frames waits out the incubation, so the next tap on the nursery finds
		// a popup with a move actor.
		harness.frames(61000);
		harness.tap(nursery);
		harness.frames(1000);
		harness.tap(Popup.getCurrentPopup().findActor("move"));
		harness.frames(1000);
		// No frames run after this tap, so callers inspect the room and nursery lists straight
		// away.
		harness.tap(room);
		return monster;
	}

	/** The park's room of the given asset. */
	static Room findRoom(Group group, String assetId) {
		// The search is depth-first: each child Group is searched fully before later siblings, the
		// first matching Room is returned, and Room is tested before Group, so a Room matches
		// before its own children are searched.
		for (Actor actor : group.getActors()) {
			if (actor instanceof Room && assetId.equals(((Room) actor).marketObj.id))
				return (Room) actor;
			if (actor instanceof Group) {
				Room found = findRoom((Group) actor, assetId);
				if (found != null)
					return found;
			}
		}
		// Null when no room in the tree has that asset id.
		return null;
	}
}
