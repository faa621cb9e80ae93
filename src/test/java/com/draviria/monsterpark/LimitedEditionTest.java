package com.draviria.monsterpark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.draviria.monstercastle.db.LeActive;
import com.draviria.monstercastle.db.user.ResourceType;
import com.draviria.monstercastle.db.user.UserResource;
import com.draviria.monstercastle.stage.UiStage;
import com.draviria.monstercastle.ui.LeActivateConfirmationPopup;
import com.draviria.monstercastle.ui.Popup;
import com.draviria.monstercastle.user.User;
import com.draviria.stub.server.GameServerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The limited edition monster's activation tile in the market is tapped, the player confirms
 * the gold it costs, and the re-activation reaches the server and is there the next session.
 */
@RunWith(RobolectricTestRunner.class)
public class LimitedEditionTest {

	@Test
	public void reactivateALimitedEditionFromTheMarket() throws Exception {
		GameHarness harness = new GameHarness();
		assertTrue("park loaded", harness.runUntilLoaded(120));
		// The balance is read before any tap, so the later check is an exact difference of 5.
		long gold = UserResource.get(ResourceType.GOLD);
		harness.tap(UiStage.getInstance().findActor("mchudshop"));
		harness.frames(1000);

		harness.tap(UiStage.marketTable.findActor("LEACTIVE_1"));
		harness.frames(1000);
		Popup confirm = Popup.getCurrentPopup();
		assertTrue("confirmation shown", confirm instanceof LeActivateConfirmationPopup);
		harness.tap(confirm.findActor("togame"));
		harness.frames(1000);
		assertEquals("activation paid in gold", gold - 5, (long) UserResource.get(ResourceType.GOLD));

		GameServerStandIn.UserState server = GameServerStandIn.getUser(User.getUserId());
		for (int i = 0; i < 300 && server.actions.stream().noneMatch(a -> a.startsWith("le_reactivation ")); i++) {
			harness.frames(100);
			Thread.sleep(10);
		}
		assertTrue("re-activation sent " + server.actions, server.actions.stream().anyMatch(a -> a.startsWith("le_reactivation ")));
		// From here on only the returned harness is used; the check below reads the state loaded
		// by the next session.
		harness = harness.restart();
		assertTrue("still activated next session", LeActive.purchasedLeActives.containsKey(1));
	}
}
