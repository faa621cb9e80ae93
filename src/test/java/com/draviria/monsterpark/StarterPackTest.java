/*
 * Sets up a level-2 user who owns starter pack 1, dismisses the bundle sale popup that opens
 * first, and buys the pack twice through buyFromIcon. MarketBillingService decides whether a
 * purchase is paid. waitFor polls GameHarness.actions for the resulting server action, first the
 * failure and then the success. Balances, the pack's user data entry and its HUD icon are checked
 * last.
 */
package com.draviria.monsterpark;

import static com.draviria.monsterpark.GameHarness.actions;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.vending.billing.MarketBillingService;
import com.draviria.monstercastle.db.UserDataWrapper;
import com.draviria.monstercastle.db.user.ResourceType;
import com.draviria.monstercastle.db.user.UserResource;
import com.draviria.monstercastle.stage.UiStage;
import com.draviria.monstercastle.ui.Popup;
import com.draviria.monstercastle.ui.StarterPackPopup;
import com.draviria.stub.server.GameServerStandIn;
import com.google.gson.JsonParser;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A level-2 user buys the starter pack from its popup (opened from its HUD icon); the store
 * stand-in answers unpaid and nothing is credited; once paid, the pack's resources arrive once,
 * the server hears of the purchase and the pack's entry, and the pack and its icon are gone.
 */
@RunWith(RobolectricTestRunner.class)
public class StarterPackTest {

	@Test
	public void theStarterPackIsCreditedOnlyWhenPaid() throws Exception {
		// These static maps shape the user the server creates when the harness starts, so they are
		// filled before GameHarness is built.
		GameServerStandIn.NEW_USER_RESOURCES.put("level", 2L);
		GameServerStandIn.NEW_USER_RESOURCES.put("xp", 10L);
		// One starter pack entry with id 1, the same key later checked in userStarterPackMap.
		GameServerStandIn.NEW_USER_LISTS.put("userStarterPacks", JsonParser.parseString("[{\"starterPackId\":1}]").getAsJsonArray());
		GameHarness harness = new GameHarness();
		assertTrue("park loaded", harness.runUntilLoaded(120));
		harness.frames(4000); // the bundle sale's turn this session; its LATER shows after 3 s
		// Dismissing the sale with later clears the way for the starter pack icon.
		harness.tap(Popup.getCurrentPopup().findActor("later"));
		harness.frames(1000);
		long gold = UserResource.get(ResourceType.GOLD), silver = UserResource.get(ResourceType.SILVER);

		buyFromIcon(harness);
		// The trailing space keeps the prefix apart from longer action names. "purchase_plan "
		// does not match "purchase_plan_failure ", because an underscore follows the shared part.
		waitFor(harness, "purchase_plan_failure ", 1);
		assertEquals("unpaid: nothing credited", gold, (long) UserResource.get(ResourceType.GOLD));

		// With the product marked paid, the same popup flow runs again and must now succeed.
		MarketBillingService.markPaid("starter_pack");
		buyFromIcon(harness);
		waitFor(harness, "purchase_plan ", 1);
		// The extra frames give any duplicate credit time to appear before the totals are checked.
		harness.frames(2000);
		assertEquals("the pack's gold, once", gold + 20, (long) UserResource.get(ResourceType.GOLD));
		assertEquals("the pack's silver, once", silver + 5000, (long) UserResource.get(ResourceType.SILVER));
		assertEquals(1, actions("purchase_plan ").size());
		// Only update entries that carry status=3 are counted.
		assertEquals("starter pack entry bought", 1, actions("update_user_starter_pack ").stream().filter(a -> a.contains("status=3")).count());
		assertFalse("pack gone", UserDataWrapper.userStarterPackMap.containsKey(1L));
		assertNull("icon gone", UiStage.hud.packIconsTable.findActor("starter_pack"));
	}

	private static void buyFromIcon(GameHarness harness) {
		harness.tap(UiStage.hud.packIconsTable.findActor("starter_pack"));
		harness.frames(1000);
		assertTrue("starter pack popup", Popup.getCurrentPopup() instanceof StarterPackPopup);
		harness.tap(Popup.getCurrentPopup().findActor("buy"));
	}

	private static void waitFor(GameHarness harness, String prefix, int count) throws Exception {
		// Polls up to 300 rounds of 100 frames plus 10 ms of real time. It stops once enough
		// actions are seen, then asserts the exact count, so extra actions fail too.
		for (int i = 0; i < 300 && actions(prefix).size() < count; i++) {
			harness.frames(100);
			Thread.sleep(10);
		}
		assertEquals(prefix + "sent", count, actions(prefix).size());
	}

}
