package com.draviria.monsterpark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.draviria.general.Config;
import com.draviria.monstercastle.stage.GameStage;
import com.draviria.monstercastle.stage.UiStage;
import com.draviria.monstercastle.ui.MarketTable;
import com.draviria.monstercastle.user.User;
import com.draviria.stub.adserver.AdServerStandIn;
import com.draviria.stub.server.GameServerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Debug keys (monsterpark.debug=true): R reloads the game (its market lists and sells again), V
 * visits neighbour 531, T returns home, VOLUME_UP shows the default ad.
 */
@RunWith(RobolectricTestRunner.class)
public class DebugKeysTest {

	@Test
	public void debugKeys() throws Exception {
		// The property is set before the harness is created, and the check on Config.DEBUG after
		// loading shows it took effect.
		System.setProperty(Config.DEBUG_PROPERTY, "true");
		GameHarness harness = new GameHarness();
		assertTrue("park loaded", harness.runUntilLoaded(120));
		assertTrue(Config.DEBUG);
		String home = User.getUserId();

		// Only server assets that had an actor before the reload are recorded, so assets the stage
		// never shows can't hold up the check.
		List<String> shownBefore = new ArrayList<String>();
		for (String assetId : GameServerStandIn.getUser(home).assets.keySet())
			if (GameStartTest.findById(GameStage.gameStage.getRoot(), assetId) != null)
				shownBefore.add(assetId);

		harness.key(KeyEvent.KEYCODE_R);
		// This is checked with no frames in between, so the R key must clear gameInitialized right
		// away.
		assertFalse("reloading", GameHarness.game().gameInitialized);
		assertTrue("reloaded", harness.runUntilLoaded(120));
		// Polls up to 100 times with 200 frames each until every recorded asset has an actor
		// again.
		for (int i = 0; i < 100 && !shown(shownBefore); i++)
			harness.frames(200);
		assertTrue("the park is back: " + shownBefore, shown(shownBefore));
		// the reloaded market lists its items and a real-money plan goes to the store (which answers unpaid)
		harness.tap(UiStage.getInstance().findActor("mchudshop"));
		harness.frames(1000);
		// The resources tab is the widget in the MarketTable.RESOURCES cell, not an actor found by
		// name.
		harness.tap(UiStage.marketTable.getCell(MarketTable.RESOURCES).getWidget());
		harness.frames(1000);
		assertNotNull("the resources tab lists its plans", UiStage.marketTable.findActor("1"));
		harness.tap(UiStage.marketTable.findActor("1"));
		// The purchase_plan_failure action on the home user's server record shows the plan reached
		// the store and came back unpaid.
		assertTrue("the store was asked", harness.runUntil(() -> GameServerStandIn.getUser(home).actions.stream().anyMatch(a -> a.startsWith("purchase_plan_failure ")), 20));
		harness.tap(UiStage.marketTable.findActor("close"));
		harness.frames(1000);

		harness.key(KeyEvent.KEYCODE_V);
		assertTrue("visiting", Config.VISITING_NEIGHBOR);
		assertTrue("neighbour's park loaded", harness.runUntilLoaded(120));
		assertEquals("531", GameHarness.game().user.id);

		harness.key(KeyEvent.KEYCODE_T);
		assertTrue("home park loaded", harness.runUntilLoaded(120));
		assertFalse("home", Config.VISITING_NEIGHBOR);

		harness.key(KeyEvent.KEYCODE_VOLUME_UP);
		// Polls with 100 frames and a 50 ms real sleep each round, up to 100 rounds.
		for (int i = 0; i < 100 && !adShown(); i++) {
			harness.frames(100);
			Thread.sleep(50);
		}
		assertTrue("the default ad was shown: " + AdServerStandIn.events(), adShown());
	}

	private static boolean shown(List<String> assetIds) {
		for (String assetId : assetIds)
			if (GameStartTest.findById(GameStage.gameStage.getRoot(), assetId) == null)
				return false;
		return true;
	}

	private static boolean adShown() {
		// Matches on the event map's text, so "ad_impression" in any key or value counts.
		for (Map<String, String> event : AdServerStandIn.events())
			if (event.toString().contains("ad_impression"))
				return true;
		return false;
	}
}
