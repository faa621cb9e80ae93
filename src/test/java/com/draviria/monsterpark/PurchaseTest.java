package com.draviria.monsterpark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.draviria.monstercastle.actors.Room;
import com.draviria.monstercastle.db.user.ResourceType;
import com.draviria.monstercastle.db.user.UserResource;
import com.draviria.monstercastle.stage.GameStage;
import com.draviria.monstercastle.stage.UiStage;
import com.draviria.monstercastle.ui.NotEnoughResourcePopup;
import com.draviria.monstercastle.ui.Popup;
import com.draviria.monstercastle.user.User;
import com.draviria.stub.server.GameServerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

/**
 * A room, a lab and a decoration are bought in the market, dragged off the taken tiles and
 * placed with DONE; silver is spent, the server gets PURCHASE and the item keeps the server's id.
 * With the silver left too little for another room, the not-enough-resources popup opens instead
 * (in the same test: static game state survives a second boot in one JVM).
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

	@Test
	public void buyARoomALabAndADecorationAndPlaceThemUntilTheSilverRunsShort() throws Exception {
		GameHarness harness = new GameHarness();
		assertTrue("park loaded", harness.runUntilLoaded(120));
		// the babynator (2000 silver) unlocks at level 3: its BUY lies under the lock bar and buys nothing
		long start = UserResource.get(ResourceType.SILVER);
		// buyInMarket returns GameStage.selectedRoom, so null proves no item entered placement.
		assertNull("a locked item is not bought", buyInMarket(harness, "labs", "babynator"));
		assertEquals(start, (long) UserResource.get(ResourceType.SILVER));
		// The market is closed so the loop below starts from the park.
		harness.tap(UiStage.marketTable.findActor("close"));
		harness.frames(1000);
		// tab, asset, price in silver, drag (stage units) from the park's middle to free tiles
		Object[][] buys = { { "rooms", "forestkingdom", 500, 300, 0 }, { "labs", "nursery1", 1000, 300, -200 },
				{ "decorations", "flowerbed", 50, 0, 300 } };
		// Columns index as buy[0] tab, buy[1] asset id, buy[2] price, buy[3] dx and buy[4] dy; the
		// three prices sum to 1550.
		GameServerStandIn.UserState server = GameServerStandIn.getUser(User.getUserId());
		Map<String, Long> started = new HashMap<String, Long>();
		for (Object[] buy : buys) {
			// getServerTime is compared below with stateStartTime / 1000, so both are taken in the
			// same unit, seconds.
			long silver = UserResource.get(ResourceType.SILVER), bought = GameStage.getServerTime();
			Room item = buyInMarket(harness, (String) buy[0], (String) buy[1]);
			place(harness, item, (Integer) buy[3], (Integer) buy[4]);
			assertEquals(buy[1] + " paid", silver - (Integer) buy[2], (long) UserResource.get(ResourceType.SILVER));
			assertTrue("PURCHASE reached the server", harness.runUntil(() -> server.assets.containsKey(item.id), 20));
			assertTrue(server.actions.stream().anyMatch(a -> a.startsWith("purchase ") && a.contains("user_asset_id=" + item.id)));
			// Finding the same object by id in the scene shows the placed actor is the one handed
			// out by buyInMarket.
			assertEquals("the item stands where it was put", item, GameStartTest.findById(GameStage.gameStage.getRoot(), item.id));
			assertEquals((long) item.mapX, server.assets.get(item.id).get("xpos"));
			// Start times are kept in seconds per item id for the comparison after the restart.
			started.put(item.id, item.stateStartTime / 1000);
			assertTrue("built from the purchase on", started.get(item.id) >= bought);
		}

		// 450 silver left: another room (500) is too dear
		long silver = UserResource.get(ResourceType.SILVER);
		// Too little silver means no item enters placement, so null comes back and the popup opens
		// instead.
		assertNull("nothing to place", buyInMarket(harness, "rooms", "forestkingdom"));
		assertTrue("not enough silver popup", Popup.getCurrentPopup() instanceof NotEnoughResourcePopup);
		assertEquals(silver, (long) UserResource.get(ResourceType.SILVER));

		harness = harness.restart();
		// The reloaded scene is searched by each id, and the build start must match to the second.
		for (String id : started.keySet())
			assertEquals("built from the same time after a restart", started.get(id), (Long) (((Room) GameStartTest.findById(GameStage.gameStage.getRoot(), id)).stateStartTime / 1000));
	}

	/** Drags the item being placed by (dx, dy) stage units onto free tiles and taps DONE. */
	static void place(GameHarness harness, Room item, int dx, int dy) {
		// Both points are 10 units in from the item's local origin, so the drag starts on the item
		// and moves it by exactly dx and dy.
		Vector2 from = GameHarness.toScreen(item, 10, 10), to = GameHarness.toScreen(item, 10 + dx, 10 + dy);
		// the finger stays on the view: an item dragged to its edge scrolls the park
		harness.drag(from.x, from.y, Math.min(to.x, Gdx.graphics.getWidth() - 8), Math.min(to.y, Gdx.graphics.getHeight() - 8));
		harness.frames(500);
		// The DONE button is touchable only while the item lies on free tiles, so this confirms
		// the drag found a valid spot.
		assertTrue(item.marketObj.id + " on free tiles", UiStage.editModeUi.doneButton.touchable);
		harness.tap(UiStage.editModeUi.doneButton);
		harness.frames(1000);
	}

	/** Opens the market on the tab and taps the asset's BUY button; the item being placed, if any. */
	static Room buyInMarket(GameHarness harness, String tab, String assetId) {
		harness.tap(UiStage.getInstance().findActor("mchudshop"));
		harness.frames(1000);
		harness.tap(UiStage.marketTable.findActor(tab));
		harness.frames(1000);
		scrollIntoView(harness, UiStage.marketTable.findActor(assetId));
		harness.tap(UiStage.marketTable.findActor(assetId));
		harness.frames(1000);
		// Null when the tap put nothing into placement, for example a locked item or too little
		// silver.
		return GameStage.selectedRoom;
	}

	/** Drags the market's list until the actor lies in its view (a drag flings on about three times its length). */
	static void scrollIntoView(GameHarness harness, Actor actor) {
		Actor pane = UiStage.marketTable.findActor("marketpane");
		for (int i = 0; i < 10; i++) {
			// Fresh vectors are made each round, because localToStage converts them in place and
			// the list has moved since the last round.
			Vector2 at = new Vector2(actor.width / 2, actor.height / 2), mid = new Vector2(pane.width / 2, pane.height / 2);
			Group.localToStage(actor, at);
			Group.localToStage(pane, mid);
			// The actor counts as visible once its centre lies within half the pane height, less
			// 20 units, of the pane's centre.
			if (Math.abs(at.y - mid.y) < pane.height / 2 - 20)
				return;
			// The drag is a quarter of the offset, capped at a third of the pane height, because a
			// drag flings about three times its length; for a 600-unit pane and an actor 900 off
			// centre, 900/4 = 225 is capped to 200 and flings about 600.
			float dy = Math.max(-pane.height / 3, Math.min(pane.height / 3, (mid.y - at.y) / 4));
			Vector2 from = GameHarness.toScreen(pane, pane.width / 2, pane.height / 2), to = GameHarness.toScreen(pane, pane.width / 2, pane.height / 2 + dy);
			harness.drag(from.x, from.y, to.x, to.y);
			harness.frames(2000);
		}
	}
}
