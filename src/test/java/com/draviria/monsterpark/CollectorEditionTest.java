/*
 * Raises a fresh player to level 2 with granted XP and gold, which arrive when the activity is
 * paused and resumed. It then clears the bundle sale and the level-up popup, buys Goldhorn from
 * the market and puts the egg in the first nursery. It checks the egg's rank, that the edition's
 * remaining count dropped by one, the 30 gold price and the server's purchase entry.
 */
package com.draviria.monsterpark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.draviria.monstercastle.actors.Monster;
import com.draviria.monstercastle.actors.Nursery;
import com.draviria.monstercastle.db.user.CollectorEdition;
import com.draviria.monstercastle.db.user.ResourceType;
import com.draviria.monstercastle.db.user.UserResource;
import com.draviria.monstercastle.stage.GameStage;
import com.draviria.monstercastle.stage.UiStage;
import com.draviria.monstercastle.ui.BundleSalePopup;
import com.draviria.monstercastle.ui.LevelUpPopup;
import com.draviria.monstercastle.ui.Popup;
import com.draviria.monstercastle.user.User;
import com.draviria.stub.server.GameServerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The collector edition monster unlocks at level 2; the player buys it in the market and
 * the egg put in the nursery carries its rank among the edition's copies.
 */
@RunWith(RobolectricTestRunner.class)
public class CollectorEditionTest {

	@Test
	public void buyARankedCollectorEdition() throws Exception {
		GameHarness harness = new GameHarness();
		assertTrue("park loaded", harness.runUntilLoaded(120));
		// Both grants wait on the server until the game syncs, which the pause and resume below
		// trigger; the 30 gold cover the price checked later.
		GameServerStandIn.grantResources(User.getUserId(), "tapjoy", "xp", 10);
		GameServerStandIn.grantResources(User.getUserId(), "tapjoy", "gold", 30);
		harness.controller.pause().resume();
		// The bundle sale shows first, and the level-up popup only after it is dismissed.
		Popup bundle = harness.waitForPopup(BundleSalePopup.class);
		harness.frames(3500); // the offer's close button shows after 3 s
		harness.tap(bundle.findActor("later"));
		harness.tap(harness.waitForPopup(LevelUpPopup.class).findActor("close"));
		harness.frames(1000);
		// Read once the level-up is done, as the base for the one-fewer check.
		int left = CollectorEdition.getCollectorEdition("Goldhorn").getRemaining();
		long gold = UserResource.get(ResourceType.GOLD);

		harness.tap(UiStage.getInstance().findActor("mchudshop"));
		harness.frames(1000);
		harness.tap(UiStage.marketTable.findActor("Goldhorn"));
		harness.frames(1000);
		Nursery nursery = (Nursery) GameStage.nurseriesGroup.getActors().get(0);
		harness.tap(nursery); // the egg goes into the nursery
		harness.frames(1000);
		assertEquals("an egg in the nursery", 1, nursery.monsters.size());
		Monster goldhorn = nursery.monsters.get(0);
		// The rank is held as a string.
		assertEquals("its rank", "1", goldhorn.collectorEditionRank);
		assertEquals("one fewer left", left - 1, CollectorEdition.getCollectorEdition("Goldhorn").getRemaining());
		assertEquals("paid", gold - 30, (long) UserResource.get(ResourceType.GOLD));
		GameServerStandIn.UserState server = GameServerStandIn.getUser(User.getUserId());
		// Polls up to 300 times, each pass giving 100 ms of game frames and 10 ms of real time for
		// the sync. A timeout falls through to the failing assertion below.
		for (int i = 0; i < 300 && server.actions.stream().noneMatch(a -> a.startsWith("purchase ") && a.contains("asset_id=Goldhorn")); i++) {
			harness.frames(100);
			Thread.sleep(10);
		}
		assertTrue("bought on the server", server.actions.stream().anyMatch(a -> a.startsWith("purchase ") && a.contains("asset_id=Goldhorn")));
	}
}
