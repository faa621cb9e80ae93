/*
 * Puts a gala theme whose whole date range lies in the past into the market, gives the player a
 * gala room, taps it and expects no popup to open.
 */
package com.draviria.monsterpark;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.draviria.monstercastle.stage.GameStage;
import com.draviria.monstercastle.ui.Popup;
import com.draviria.stub.server.GameServerStandIn;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Once the gala theme has ended, the gala room opens no wheel (an ended theme counted as active). */
@RunWith(RobolectricTestRunner.class)
public class GalaEndedTest {

	/**
	 * Stays 0 until the setup lambda runs for the player's park. The check on that 0 keeps the
	 * neighbour's park from overwriting it.
	 */
	private long galaRoomId;

	@Test
	public void anEndedGalaShowsNoWheel() throws Exception {
		// The start and end dates are one week apart, matching themeDuration 7, and both lie
		// before the run.
		GameServerStandIn.MARKET_ROWS.put("galaThemes", JsonParser.parseString("[{\"galaThemeId\":1,\"startDate\":\"2020/01/01 00:00:00 GMT\","
				+ "\"endDate\":\"2020/01/08 00:00:00 GMT\",\"noFreeSpin\":1,\"themeDuration\":7,\"title\":\"Gala\",\"spinGoldCost\":5}]").getAsJsonArray());
		GameServerStandIn.setNewUserSetup(user -> {
			if (galaRoomId == 0) // the player's park only, not the default neighbour's
				galaRoomId = user.addAsset(32, 14, 4);
		});
		GameHarness harness = new GameHarness();
		assertTrue("park loaded", harness.runUntilLoaded(120));
		harness.tap(GameStartTest.findById(GameStage.gameStage.getRoot(), "" + galaRoomId));
		harness.frames(1000);
		assertNull("no gala wheel", Popup.getCurrentPopup());
	}
}
