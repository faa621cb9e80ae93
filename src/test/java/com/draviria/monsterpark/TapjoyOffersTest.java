/*
 * Opens the offer wall from the not-enough popup's FREE button and checks TapjoyConnect's recorded
 * calls. The server then grants 7 gold under the tapjoy source, and the controller is paused and
 * resumed. Two polling loops wait, first for the gold and then for the send_resources_to_server
 * action.
 */
package com.draviria.monsterpark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.draviria.monstercastle.db.user.ResourceType;
import com.draviria.monstercastle.db.user.UserResource;
import com.draviria.monstercastle.user.User;
import com.draviria.stub.server.GameServerStandIn;
import com.tapjoy.TapjoyConnect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The free offer of the not-enough-gold popup opens the Tapjoy offer wall; when the player
 * comes back, the reward arrives in the RESOURCES_DIFF answer, is added, toasted and sent back.
 */
@RunWith(RobolectricTestRunner.class)
public class TapjoyOffersTest {

	@Test
	public void offerWallRewardArrivesThroughResourcesDiff() throws Exception {
		GameHarness harness = new GameHarness();
		assertTrue("park loaded", harness.runUntilLoaded(120));
		// The gold total before the reward; it is the baseline for the plus 7 checked later.
		long gold = UserResource.get(ResourceType.GOLD);

		harness.tap(NotEnoughResourcesTest.jamPopup(harness).findActor("FREE"));
		harness.frames(1000);
		// The failure message includes the recorded calls, so a wrong call is visible in the
		// output.
		assertTrue("offer wall opened in gold " + TapjoyConnect.getCalls(), TapjoyConnect.getCalls().stream().anyMatch(c -> c.startsWith("offers tapjoy-gold-id|")));
		assertTrue("connected with the app id", TapjoyConnect.getCalls().contains("connect 00000000-0000-0000-0000-000000000000"));

		GameServerStandIn.grantResources(User.getUserId(), "tapjoy", "gold", 7);
		// Pausing and resuming the controller stands for the player coming back, the moment the
		// reward is expected to arrive.
		harness.controller.pause().resume();
		// Each of up to 300 rounds runs 100 frames and sleeps 10 ms, ending early once the reward
		// is in.
		for (int i = 0; i < 300 && UserResource.get(ResourceType.GOLD) < gold + 7; i++) {
			harness.frames(100);
			Thread.sleep(10);
		}
		assertEquals("reward added", gold + 7, (long) UserResource.get(ResourceType.GOLD));
		assertTrue("reward shown", ShadowToast.getTextOfLatestToast().contains("7 gold"));
		GameServerStandIn.UserState server = GameServerStandIn.getUser(User.getUserId());
		// The same bounded loop waits for the server to log the resources being sent back.
		for (int i = 0; i < 300 && server.actions.stream().noneMatch(a -> a.startsWith("send_resources_to_server ")); i++) {
			harness.frames(100);
			Thread.sleep(10);
		}
		assertTrue("resources sent back", server.actions.stream().anyMatch(a -> a.startsWith("send_resources_to_server ")));
	}
}
