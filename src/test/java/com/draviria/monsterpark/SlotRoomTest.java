/*
 * Drives one player's slot room from start to finish through GameHarness. The new-user setup hook
 * places the room and records its id, and a tap on the room opens its menu. For each spin, spin()
 * records the four resource totals before the start tap and the spinner's chosen prize after it.
 * The server's action log then confirms both spins and that exactly one was free. The menu's
 * controls are checked against the screen bounds, then silver's plus button is tapped, and finally
 * a harness restart reloads the room so its free-spin fields can be compared with those held
 * before.
 */
package com.draviria.monsterpark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.draviria.monstercastle.db.user.ResourceType;
import com.draviria.monstercastle.db.user.UserResource;
import com.draviria.monstercastle.slots.SlotRoom;
import com.draviria.monstercastle.slots.SlotRoomConfirmationPopup;
import com.draviria.monstercastle.slots.SlotRoomMenu;
import com.draviria.monstercastle.slots.SlotSpinner;
import com.draviria.monstercastle.stage.GameStage;
import com.draviria.monstercastle.stage.UiStage;
import com.draviria.monstercastle.ui.Popup;
import com.draviria.monstercastle.ui.UiHelper;
import com.draviria.monstercastle.user.User;
import com.draviria.stub.server.GameServerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.EnumMap;
import java.util.Map;

/**
 * In the slot room the day's one free spin and then, minutes later, a paid spin of another wheel each add their prize;
 * the room's controls, its wheels and NEXT FREE SPIN timer lie on the view, and silver's + opens the resource market.
 */
@RunWith(RobolectricTestRunner.class)
public class SlotRoomTest {

	/**
	 * Holds the id that addAsset returned; it stays 0 until the hook first places the room, and
	 * the hook's guard depends on that.
	 */
	private long slotRoomId;

	@Test
	public void freeSpinThenPaidSpin() throws Exception {
		// The hook runs for every user the server creates, so it can fire more than once in a
		// single start.
		GameServerStandIn.setNewUserSetup(user -> {
			if (slotRoomId == 0) // the player's park only, not the default neighbour's
				slotRoomId = user.addAsset(30, 14, 4);
		});
		GameHarness harness = new GameHarness();
		assertTrue("park loaded", harness.runUntilLoaded(120));
		// Actors are looked up by the decimal string of their id. The 1000 frames after the tap
		// give the menu popup time to open.
		harness.tap(GameStartTest.findById(GameStage.gameStage.getRoot(), "" + slotRoomId));
		harness.frames(1000);
		Popup menu = Popup.getCurrentPopup();
		assertTrue("slot room menu", menu instanceof SlotRoomMenu);

		// The first wheel is tapped directly with no silver cost, so this spin must use up the
		// room's free spin.
		spin(harness, menu, menu.findActor("slot0"), 0);
		assertTrue("the NEXT FREE SPIN timer shows once the free spin is used", menu.findActor("nextSlot").visible);
		// Every listed control is checked after the free spin, while the timer row is also
		// showing.
		for (String name : new String[] { "close", "title", "goldbtn", "goldplusbutton", "silverbtn", "silverplusbutton", "crystalbtn",
				"crystalplusbutton", "lpbtn", "lpplusbutton", "slot0", "slot1", "slot2", "nextSlot", "spin" })
			assertOnView(menu.findActor(name));
		harness.frames(130_000); // over two minutes of game time with the menu open

		// After the long wait, tapping another wheel must still open the confirmation rather than
		// spin for free.
		harness.tap(menu.findActor("slot1"));
		harness.frames(1000);
		Popup confirm = Popup.getCurrentPopup();
		assertTrue("the free spin stays used up: another wheel's spin is paid and asks first", confirm instanceof SlotRoomConfirmationPopup);
		// Confirming with togame starts the paid spin. spin() expects 100 silver to be taken
		// first, so a silver prize of 150 would net 50.
		spin(harness, menu, confirm.findActor("togame"), 100);

		GameServerStandIn.UserState server = GameServerStandIn.getUser(User.getUserId());
		assertTrue("both spins reached the server", harness.runUntil(() -> count(server, "slot_spin ") == 2, 20));
		// Only actions that contain free=true are counted, so the result is 1 only if exactly one
		// of the two spins was sent as free.
		assertEquals("one free spin", 1, server.actions.stream().filter(a -> a.startsWith("slot_spin ") && a.contains("free=true")).count());

		harness.tap(menu.findActor("silverplusbutton"));
		harness.frames(1000);
		assertTrue("silver's + opens the resource market", UiStage.marketTable.isShown);
		assertEquals("resources", UiStage.uiStage.getMarketSelectedTab());

		// The room is taken from the menu before restart because restart rebuilds the harness and
		// stage; the reloaded actor's fields are then compared with it.
		SlotRoom room = ((SlotRoomMenu) menu).slotRoom;
		harness = harness.restart();
		SlotRoom again = (SlotRoom) GameStartTest.findById(GameStage.gameStage.getRoot(), "" + slotRoomId);
		assertEquals("the day's free spin stays used after a restart", room.freeSlotsUsed, again.freeSlotsUsed);
		assertEquals(room.lastUsedFreeSlot, again.lastUsedFreeSlot);
		assertEquals(room.daysPlayed, again.daysPlayed);
	}

	/** Starts a spin with the given tap and stops it with SPIN: the prize, less the silver cost, is added. */
	private void spin(GameHarness harness, Popup menu, Actor start, long silverCost) throws Exception {
		// Each expected value starts as the current amount, with the silver cost already taken
		// off. For example, 500 silver and a cost of 100 gives 400.
		Map<ResourceType, Long> expected = new EnumMap<ResourceType, Long>(ResourceType.class);
		for (ResourceType type : new ResourceType[] { ResourceType.GOLD, ResourceType.SILVER, ResourceType.CRYSTAL, ResourceType.LP })
			expected.put(type, UserResource.get(type) - (type == ResourceType.SILVER ? silverCost : 0));
		harness.tap(start);
		harness.frames(500);
		// The prize is read after 500 frames of spinning but before SPIN stops the wheel, so the
		// expectation is complete before the credit can land.
		SlotSpinner spinner = ((SlotRoomMenu) menu).activeSpinner;
		ResourceType prize = UiHelper.getResourceTypeFromString(spinner.finalParam.giftType);
		expected.put(prize, expected.get(prize) + spinner.finalParam.giftQuantity);
		harness.tap(menu.findActor("spin"));
		// All four totals must match at the same moment, so a prize credited to the wrong
		// resource, or a cost taken twice, fails here.
		assertTrue("the prize is added", harness.runUntil(() -> expected.entrySet().stream()
				.allMatch(e -> e.getValue().equals(UserResource.get(e.getKey()))), 20));
	}

	/** Asserts that the actor lies wholly on the 480x800 view. */
	private static void assertOnView(Actor actor) {
		// Both corners are mapped to screen coordinates. Because the y axis may flip, each pair is
		// reduced with min and max before being compared with the screen size.
		Vector2 low = GameHarness.toScreen(actor, 0, 0), high = GameHarness.toScreen(actor, actor.width, actor.height);
		String at = actor.name + " at x " + low.x + ".." + high.x + ", y " + high.y + ".." + low.y;
		assertTrue(at, Math.min(low.x, high.x) >= 0 && Math.max(low.x, high.x) <= Gdx.graphics.getWidth());
		assertTrue(at, Math.min(low.y, high.y) >= 0 && Math.max(low.y, high.y) <= Gdx.graphics.getHeight());
	}

	/**
	 * Reads the action log inside a lock on GameServerStandIn.class, so the read does not
	 * interleave with any code holding that lock.
	 */
	private static long count(GameServerStandIn.UserState server, String action) {
		synchronized (GameServerStandIn.class) {
			return server.actions.stream().filter(a -> a.startsWith(action)).count();
		}
	}
}
