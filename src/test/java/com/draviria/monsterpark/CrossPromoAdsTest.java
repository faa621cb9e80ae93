package com.draviria.monsterpark;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.draviria.monstercastle.stage.UiStage;
import com.draviria.monstercastle.ui.BundleSalePopup;
import com.draviria.monstercastle.ui.LevelUpPopup;
import com.draviria.monstercastle.ui.Popup;
import com.draviria.monstercastle.user.User;
import com.draviria.stub.adserver.AdServerStandIn;
import com.draviria.stub.server.GameServerStandIn;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Opening the market shows the shop_open interstitial from the ad server stand-in and
 * closing the market closes it; reaching level 2 and closing the level-up popup shows the
 * level_up interstitial.
 */
@RunWith(RobolectricTestRunner.class)
public class CrossPromoAdsTest {

	@Test
	public void theGameShowsAndClosesItsAds() throws Exception {
		GameHarness harness = new GameHarness();
		assertTrue("park loaded", harness.runUntilLoaded(120));
		// With a null event nothing can match, so this always runs all 30 rounds and lets the game
		// idle after loading before the first tap.
		waitFor(harness, null, null);

		harness.tap(UiStage.getInstance().findActor("mchudshop"));
		assertTrue("shop ad shown", waitFor(harness, "ad_impression", "shop_open"));
		harness.tap(UiStage.marketTable.findActor("close"));
		assertTrue("shop ad closed", waitFor(harness, "ad_dismiss", "shop_open"));

		GameServerStandIn.grantResources(User.getUserId(), "tapjoy", "xp", 10);
		harness.controller.pause().resume();
		// Level 2 also brings the bundle sale offer, which comes first; the player puts it off.
		Popup bundle = harness.waitForPopup(BundleSalePopup.class);
		assertNotNull("bundle offer", bundle);
		harness.frames(3500); // its close button shows after 3 s
		harness.tap(bundle.findActor("later"));
		Popup levelUp = harness.waitForPopup(LevelUpPopup.class);
		assertNotNull("level up popup", levelUp);
		harness.tap(levelUp.findActor("close"));
		assertTrue("level up ad shown", waitFor(harness, "ad_impression", "level_up"));
	}

	/** Runs frames in real time until the ad server stand-in has the event (or 3 s when event is null). */
	private static boolean waitFor(GameHarness harness, String event, String location) throws Exception {
		// Each round first checks the events and only then runs 100 frames and sleeps 20 ms of
		// real time. An event that is already recorded therefore returns at once. A real event is
		// given up to 100 rounds.
		for (int i = 0; i < (event == null ? 30 : 100); i++) {
			if (event != null)
				for (Map<String, String> e : AdServerStandIn.events())
					if (event.equals(e.get("event")) && location.equals(e.get("ad_trigger_location")))
						return true;
			harness.frames(100);
			Thread.sleep(20);
		}
		// Reached after all rounds without a match, and always reached in the null-event case.
		return false;
	}
}
