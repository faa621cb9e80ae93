/*
 * Runs the vault's round trip in one session. A vault asset is added to the new player's park
 * through the server's new-user hook, then its menu is opened, a room goes in and back out, two
 * slots are bought, and each add button's picker is opened and closed. Client state is checked
 * right after each step. Actions reach the server asynchronously, so the server checks come last:
 * they wait for add_extra_slots, then read the recorded actions and asset fields while holding
 * GameServerStandIn.class.
 */
package com.draviria.monsterpark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.draviria.monstercastle.actors.Room;
import com.draviria.monstercastle.db.user.ResourceType;
import com.draviria.monstercastle.db.user.UserResource;
import com.draviria.monstercastle.inventory.ExtendInventoryConfirmationPopup;
import com.draviria.monstercastle.inventory.InventoryRoom;
import com.draviria.monstercastle.inventory.InventoryRoomMenu;
import com.draviria.monstercastle.inventory.PopulateInventoryPopup;
import com.draviria.monstercastle.inventory.PrizeTable;
import com.draviria.monstercastle.stage.GameStage;
import com.draviria.monstercastle.stage.UiStage;
import com.draviria.monstercastle.ui.Popup;
import com.draviria.monstercastle.user.User;
import com.draviria.stub.server.GameServerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A room is stored in the vault, taken out to the park again, the vault gets extra slots for gold, and the vault menu and its picker close with their close buttons. */
@RunWith(RobolectricTestRunner.class)
public class InventoryTest {

	/**
	 * Id of the vault asset created for the player, 0 until the hook first runs; it is used to
	 * look up the InventoryRoom and the server's asset map.
	 */
	private long vaultId;

	@Test
	public void storeTakeOutAndExtend() throws Exception {
		// Registered before GameHarness is created, so the hook is in place when the player's user
		// is made.
		GameServerStandIn.setNewUserSetup(user -> {
			if (vaultId == 0) // the player's park only, not the default neighbour's
				vaultId = user.addAsset(34, 15, 2);
		});
		GameHarness harness = new GameHarness();
		assertTrue("park loaded", harness.runUntilLoaded(120));
		// Looked up by the asset id as a string, the same key form that the server's asset map
		// uses at the end.
		InventoryRoom vault = InventoryRoom.getInstance("" + vaultId);
		// The vault lies hidden and untouchable in the park and no widget in the tree opens it, so the
		// menu is opened through the call the game itself makes (EditModeUi's cancel).
		vault.showPopup();
		harness.frames(1000);
		Popup menu = Popup.getCurrentPopup();
		assertTrue("vault menu", menu instanceof InventoryRoomMenu);
		harness.tap(menu.findActor("addroom"));
		harness.frames(1000);
		Popup picker = Popup.getCurrentPopup();
		assertTrue("the rooms that can be stored", picker instanceof PopulateInventoryPopup);
		// The Room is taken from the tile before any tap, so the same object can later be checked
		// in currentInventory and in the park.
		Room room = (Room) ((PrizeTable) picker.findActor("Forest Kingdom")).inventoryItem;
		// The first tap only selects the tile; movetovault then stores whatever is selected.
		harness.tap(picker.findActor("Forest Kingdom"));
		harness.tap(picker.findActor("movetovault"));
		harness.frames(1000);
		assertTrue("stored", vault.currentInventory.contains(room) && room.vaulted);
		assertNull("gone from the park", GameStartTest.findById(GameStage.gameStage.getRoot(), room.id));
		// Re-read because the picker was on top; after the move, the menu is current again.
		menu = Popup.getCurrentPopup();
		assertNotNull("shown in the vault", menu.findActor("Forest Kingdom0"));

		harness.tap(menu.findActor("Forest Kingdom0"));
		harness.tap(menu.findActor("movetopark"));
		harness.frames(1000);
		// Taking the room out puts it in edit mode, where a touchable done button means its
		// current spot is free; the tap confirms the placement.
		assertTrue("free place", UiStage.editModeUi.doneButton.touchable);
		harness.tap(UiStage.editModeUi.doneButton);
		harness.frames(1000);
		assertFalse("taken out", vault.currentInventory.contains(room) || room.vaulted);
		assertNotNull("back in the park", GameStartTest.findById(GameStage.gameStage.getRoot(), room.id));

		vault.showPopup();
		harness.frames(1000);
		// Gold is read before buying: 5 gold takes totalSlots from 4 to 6, which is why the
		// EXTEND_SLOTS4 button gives way to EXTEND_SLOTS6.
		long gold = UserResource.get(ResourceType.GOLD);
		harness.tap(Popup.getCurrentPopup().findActor("EXTEND_SLOTS4"));
		harness.frames(1000);
		Popup extend = Popup.getCurrentPopup();
		assertTrue("asked to pay for slots", extend instanceof ExtendInventoryConfirmationPopup);
		harness.tap(extend.findActor("togame"));
		harness.frames(1000);
		assertEquals("paid in gold", gold - 5, (long) UserResource.get(ResourceType.GOLD));
		assertEquals("two more slots", 6, vault.totalSlots);
		assertNotNull("the new slots shown", Popup.getCurrentPopup().findActor("EXTEND_SLOTS6"));

		// each add button opens the picker, whose close button closes it; the menu's own close button closes the menu
		menu = Popup.getCurrentPopup();
		// The three other add buttons all lead to the same picker class, so one loop covers them.
		for (String add : new String[] { "addmonster", "adddecoration", "addlab" }) {
			harness.tap(menu.findActor(add));
			harness.frames(1000);
			picker = Popup.getCurrentPopup();
			assertTrue(add + " opens the picker", picker instanceof PopulateInventoryPopup);
			harness.tap(picker.findActor("close"));
			harness.frames(1000);
			// assertSame requires the same menu instance to return, not a rebuilt one.
			assertSame("the picker closed by its close button", menu, Popup.getCurrentPopup());
		}
		harness.tap(menu.findActor("close"));
		harness.frames(1000);
		// openedPopups is checked instead of the current popup, so a menu still open lower in the
		// stack would also fail the check.
		assertFalse("the vault menu closed by its close button", Popup.openedPopups.contains(menu));

		GameServerStandIn.UserState server = GameServerStandIn.getUser(User.getUserId());
		// Only add_extra_slots is polled; the vault and unvault actions are read right after,
		// without waiting.
		assertTrue("the vault reached the server", harness.runUntil(() -> has(server, "add_extra_slots "), 20));
		assertTrue(has(server, "vault_asset ") && has(server, "unvault_asset "));
		// On the server, a room that is out of the vault has no vaultId field in its asset map.
		assertFalse("the server has the room out of the vault", server.assets.get(room.id).containsKey("vaultId"));
		// The server stores extraSlots as the string "2", the count added, not the total of 6.
		assertEquals("the server has the extra slots", "2", server.assets.get("" + vaultId).get("extraSlots"));
	}

	/**
	 * Prefix match on the recorded action strings, run while holding GameServerStandIn.class just
	 * as the other tests do when they read actions.
	 */
	private static boolean has(GameServerStandIn.UserState server, String action) {
		synchronized (GameServerStandIn.class) {
			return server.actions.stream().anyMatch(a -> a.startsWith(action));
		}
	}
}
