/*
 * Seeds the new player's resources through GameServerStandIn's static map before the harness
 * boots. It then dismisses the bundle offer that opens in this session and reuses PurchaseTest's
 * helpers to buy the generator and place it, so the buy goes through dragging the labs list to its
 * end.
 */
package com.draviria.monsterpark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.draviria.monstercastle.db.user.ResourceType;
import com.draviria.monstercastle.db.user.UserResource;
import com.draviria.monstercastle.ui.BundleSalePopup;
import com.draviria.stub.server.GameServerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The last tile of the market's longest tab, the gold crystal generator at the end of the labs
 * list, is bought where the list dragged to its end shows it (its own class: a second game boot
 * in one JVM keeps the first test's player).
 */
@RunWith(RobolectricTestRunner.class)
public class LastTileTest {

	@Test
	public void buyTheLastLabAtTheEndOfTheList() throws Exception {
		// a level-3 player with the generator's 20 gold; the session's bundle offer is closed first
		GameServerStandIn.NEW_USER_RESOURCES.put("level", 3L);
		GameServerStandIn.NEW_USER_RESOURCES.put("xp", 30L);
		GameServerStandIn.NEW_USER_RESOURCES.put("gold", 20L);
		GameHarness harness = new GameHarness();
		assertTrue("park loaded", harness.runUntilLoaded(120));
		harness.waitForPopup(BundleSalePopup.class);
		// BACK closes the offer, so the market taps that follow reach the market instead of the
		// popup.
		harness.key(KeyEvent.KEYCODE_BACK);
		harness.frames(1000);
		PurchaseTest.place(harness, PurchaseTest.buyInMarket(harness, "labs", "goldcrystalgenerator"), 300, 0);
		assertEquals("paid in gold", 0, (long) UserResource.get(ResourceType.GOLD));
	}
}
