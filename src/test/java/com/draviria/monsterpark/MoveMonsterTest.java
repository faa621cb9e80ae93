/*
 * Builds a second forestkingdom room, bought and placed 300 stage units to the right, and houses a
 * hatched Cyclos in the park's first room. It then moves the monster through the room menu, the
 * monster menu and the roomswitch button into the second room. The test checks the rooms' monster
 * lists, the logged move_monster with the new room id, and a save_unharvested_coins entry for the
 * old room. After a restart, the old room's generated coins must equal what it banked. Helpers
 * from MonsterTest, PurchaseTest and GameStartTest do the buying, placing and lookup.
 */
package com.draviria.monsterpark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.draviria.monstercastle.actors.Monster;
import com.draviria.monstercastle.actors.Room;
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
 * With a monster in the park's room and a second room built, the room menu's monster tile
 * opens the monster menu, whose MOVE button lets the player tap the other room: the monster
 * moves there (MOVE_MONSTER with the new room) and the old room banks its coins.
 */
@RunWith(RobolectricTestRunner.class)
public class MoveMonsterTest {

	@Test
	public void moveAMonsterToAnotherRoom() throws Exception {
		GameHarness harness = new GameHarness();
		assertTrue("park loaded", harness.runUntilLoaded(120));
		Room first = MonsterTest.findRoom(GameStage.gameStage.getRoot(), "forestkingdom");
		Room second = PurchaseTest.buyInMarket(harness, "rooms", "forestkingdom");
		PurchaseTest.place(harness, second, 300, 0);
		Monster monster = MonsterTest.buyHatchAndHouse(harness, "Cyclos", first);
		harness.tap(second);
		harness.frames(1000);
		// Tapping the placed room after the monster is housed, followed by a second of frames,
		// finishes its construction.
		assertTrue("second room built", second.isLoaded());
		// the level reached with the XP brings popups
		for (int i = 0; i < 10 && UiStage.isPopupOpened(); i++) {
			harness.key(KeyEvent.KEYCODE_BACK);
			harness.frames(1000);
		}
		// 60,000 ms of frames lets the first room earn coins while the monster lives there, which
		// is why the banked amount below must be above zero.
		harness.frames(60000); // a minute's coins

		harness.tap(first);
		harness.frames(1000);
		assertTrue(Popup.getCurrentPopup() instanceof RoomMenu);
		harness.tap(Popup.getCurrentPopup().findActor("Cyclos"));
		harness.frames(1000);
		assertTrue(Popup.getCurrentPopup() instanceof MonsterMenu);
		harness.tap(Popup.getCurrentPopup().findActor("roomswitch"));
		harness.frames(1000);
		harness.tap(second);
		assertTrue("moved out", first.monsters.isEmpty());
		assertTrue("moved in", second.monsters.contains(monster));

		GameServerStandIn.UserState server = GameServerStandIn.getUser(User.getUserId());
		// The prefix fixes the user, asset and room fields in the order they are logged, so the
		// match fails if that order or any value differs.
		String moved = "move_monster {user_id=" + User.getUserId() + ", user_asset_id=" + monster.id + ", room_id=" + second.getId();
		assertTrue("MOVE_MONSTER reached the server", harness.runUntil(() -> server.actions.stream().anyMatch(a -> a.startsWith(moved)), 20));
		assertEquals(Long.valueOf(second.getId()), server.assets.get(monster.id).get("roomId"));
		assertTrue("the old room banked its coins", server.actions.stream()
				.anyMatch(a -> a.startsWith("save_unharvested_coins ") && a.contains("user_asset_id=" + first.id)));

		// The amount is read on the old session's room object; after the restart, the room is
		// found again by the same id and its generated coins are compared.
		int banked = first.unharvestedCoins;
		assertTrue("some coins banked", banked > 0);
		harness = harness.restart();
		assertEquals("the banked coins after a restart", banked, ((Room) GameStartTest.findById(GameStage.gameStage.getRoot(), first.id)).getGeneratedCoins());
	}
}
