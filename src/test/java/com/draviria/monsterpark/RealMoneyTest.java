package com.draviria.monsterpark;

import static com.draviria.monsterpark.GameHarness.actions;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.vending.billing.MarketBillingService;
import com.draviria.monstercastle.db.user.ResourceType;
import com.draviria.monstercastle.db.user.UserResource;
import com.draviria.monstercastle.stage.UiStage;
import com.draviria.monstercastle.ui.BundleSalePopup;
import com.draviria.monstercastle.ui.MarketTable;
import com.draviria.monstercastle.ui.Popup;
import com.draviria.monstercastle.user.User;
import com.draviria.stub.server.GameServerStandIn;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The player taps a gold plan in the market's resources tab; the store stand-in answers
 * unpaid and nothing is credited; once the purchase is paid, the plan's gold arrives. At level 2
 * the bundle offer opens and a paid bundle brings its monster and resources.
 */
@RunWith(RobolectricTestRunner.class)
public class RealMoneyTest {

	@Test
	public void aPlanAndABundleAreCreditedOnlyWhenPaid() throws Exception {
		GameHarness harness = new GameHarness();
		assertTrue("park loaded", harness.runUntilLoaded(120));
		// Baseline for the unpaid and the paid attempt; gold is not read again between them.
		long gold = UserResource.get(ResourceType.GOLD);
		harness.tap(UiStage.getInstance().findActor("mchudshop"));
		harness.frames(1000);
		// The cell's widget is the RESOURCES tab button.
		harness.tap(UiStage.marketTable.getCell(MarketTable.RESOURCES).getWidget());
		harness.frames(1000);

		harness.tap(UiStage.marketTable.findActor("1"));
		// Action prefixes end in a space, so "purchase_plan " never matches "purchase_plan_failure
		// ".
		waitFor(harness, "purchase_plan_failure ");
		assertEquals("unpaid: nothing credited", gold, (long) UserResource.get(ResourceType.GOLD));

		// The same tile "1" is tapped before and after this call, so "goldpile" must be the
		// product that tile buys.
		MarketBillingService.markPaid("goldpile");
		harness.tap(UiStage.marketTable.findActor("1"));
		waitFor(harness, "purchase_plan ");
		harness.frames(2000);
		// The goldpile plan gives 10 gold.
		assertEquals("paid: the plan's gold credited", gold + 10, (long) UserResource.get(ResourceType.GOLD));
		// One paid request and one failure: the unpaid attempt is not retried, and the paid one is
		// sent only once.
		assertEquals(1, actions("purchase_plan ").size());
		assertEquals(1, actions("purchase_plan_failure ").size());
		harness.tap(UiStage.marketTable.findActor("close"));
		harness.frames(1000);

		// Level 2 brings the bundle offer (a Flamewave with resources); the player buys it.
		GameServerStandIn.grantResources(User.getUserId(), "tapjoy", "xp", 10);
		harness.controller.pause().resume();
		Popup bundle = harness.waitForPopup(BundleSalePopup.class);
		long silver = UserResource.get(ResourceType.SILVER);
		MarketBillingService.markPaid("bundle_flamewave");
		harness.tap(bundle.findActor("buy"));
		// Two paid plans in total: the goldpile plan and now the bundle.
		waitForCount(harness, "purchase_plan ", 2);
		assertEquals("the bundle's silver credited", silver + 3000, (long) UserResource.get(ResourceType.SILVER));
		// The bundle's monster arrives through a separate "purchase " action that carries its
		// asset id.
		assertTrue("the bundle's monster bought", actions("purchase ").stream().anyMatch(a -> a.contains("asset_id=Flamewave")));
	}

	/**
	 * Polls for up to 300 rounds, each 100 frames plus a 10 ms sleep so threads outside the frame
	 * loop can run, until at least count actions appear. It then runs 2000 more frames and
	 * requires the count to be exact, so a duplicate sent late still fails.
	 */
	private static void waitForCount(GameHarness harness, String prefix, int count) throws Exception {
		for (int i = 0; i < 300 && actions(prefix).size() < count; i++) {
			harness.frames(100);
			Thread.sleep(10);
		}
		harness.frames(2000);
		assertEquals(prefix + "paid once", count, actions(prefix).size());
	}


	/**
	 * Polls the same way as waitForCount but only needs one matching action and runs no settling
	 * frames, so callers add their own frames before reading balances.
	 */
	private static void waitFor(GameHarness harness, String prefix) throws Exception {
		for (int i = 0; i < 300 && actions(prefix).isEmpty(); i++) {
			harness.frames(100);
			Thread.sleep(10);
		}
		assertTrue(prefix + "sent", !actions(prefix).isEmpty());
	}

}
