/*
 * Opens the not-enough-gold popup three times through jamPopup, once for each choice: close, plan
 * 1 and FREE. jamPopup reopens the market, switches to expansions, scrolls down and taps the gold
 * expansion. The test then checks that Tapjoy recorded an offers call. It also checks that the
 * logged jam_popup actions are a no followed by a yes, that exactly one purchase_plan_failure
 * arrived, and that gold is unchanged. The statically imported GameHarness.actions, called with a
 * prefix, supplies the action lists compared here.
 */
package com.draviria.monsterpark;

import static com.draviria.monsterpark.GameHarness.actions;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.draviria.monstercastle.db.user.ResourceType;
import com.draviria.monstercastle.db.user.UserResource;
import com.draviria.monstercastle.stage.UiStage;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.draviria.monstercastle.ui.MarketTable;
import com.draviria.monstercastle.ui.NotEnoughResourcePopup;
import com.draviria.monstercastle.ui.Popup;
import com.tapjoy.TapjoyConnect;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Buying an expansion that costs more gold than the player has opens the not-enough-resources
 * popup; declining logs JAM_POPUP no, a plan logs JAM_POPUP yes and asks the store (which answers
 * unpaid), and the free offer opens the Tapjoy offer wall.
 */
@RunWith(RobolectricTestRunner.class)
public class NotEnoughResourcesTest {

	@Test
	public void declineBuyOrOpenTheOfferWall() throws Exception {
		GameHarness harness = new GameHarness();
		assertTrue("park loaded", harness.runUntilLoaded(120));
		// Gold is read before any popup, so the last check shows that the unpaid plan credited
		// nothing.
		long gold = UserResource.get(ResourceType.GOLD);

		harness.tap(jamPopup(harness).findActor("close"));
		harness.frames(1000);
		// The actor named 1 is the plan button; the store's answer to it is logged later as
		// purchase_plan_failure.
		harness.tap(jamPopup(harness).findActor("1"));
		harness.frames(1000);
		harness.tap(jamPopup(harness).findActor("FREE"));
		harness.frames(1000);

		assertTrue("offer wall opened", TapjoyConnect.getCalls().stream().anyMatch(c -> c.startsWith("offers ")));
		// The store's answer arrives asynchronously, so this polls at most 300 rounds of 100
		// frames plus a 10 ms sleep before the jam_popup list is read.
		for (int i = 0; i < 300 && actions("purchase_plan_failure ").isEmpty(); i++) {
			harness.frames(100);
			Thread.sleep(10);
		}
		List<String> jams = actions("jam_popup ");
		// Exactly two entries, with FREE tapped third, means that choosing the offer wall logs no
		// jam_popup of its own.
		assertEquals(jams.toString(), 2, jams.size());
		assertTrue(jams.get(0).contains("response=no"));
		assertTrue(jams.get(1).contains("response=yes"));
		assertEquals("the store answered unpaid", 1, actions("purchase_plan_failure ").size());
		assertEquals("nothing credited", gold, (long) UserResource.get(ResourceType.GOLD));
	}

	/** Opens the market afresh, scrolls to the 20-gold expansion and taps it with 10 gold and returns the popup that opens. */
	static Popup jamPopup(GameHarness harness) {
		// A market left open by the previous call is closed first, so the shop tap below opens it
		// from its starting state.
		if (UiStage.marketTable.isShown) {
			harness.tap(UiStage.marketTable.findActor("close"));
			harness.frames(1000);
		}
		harness.tap(UiStage.getInstance().findActor("mchudshop"));
		harness.frames(1000);
		harness.tap(UiStage.marketTable.getCell(MarketTable.EXPANSIONS).getWidget());
		harness.frames(1000);
		Actor pane = UiStage.marketTable.findActor("marketpane");
		// The drag starts 60 units above the pane's bottom and ends 20 below its top, almost its
		// full height, and 2000 ms of frames let the list settle before the tap.
		Vector2 from = GameHarness.toScreen(pane, pane.width / 2, 60), to = GameHarness.toScreen(pane, pane.width / 2, pane.height - 20);
		harness.drag(from.x, from.y, to.x, to.y);
		harness.frames(2000);
		// The outer expansiongold actor is a Group holding a child of the same name, and the child
		// is the one tapped.
		harness.tap(((Group) UiStage.marketTable.findActor("expansiongold")).findActor("expansiongold"));
		harness.frames(1000);
		Popup popup = Popup.getCurrentPopup();
		assertTrue("not enough gold popup " + Popup.openedPopups, popup instanceof NotEnoughResourcePopup);
		return popup;
	}

}
