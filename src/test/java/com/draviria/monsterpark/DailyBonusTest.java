/*
 * Gives the new user a bonus day 1 entry and checks that tapping the lobby opens the daily bonus
 * popup and that its okay pays 100 silver. A second lobby tap must open nothing. The server must
 * receive daily_bonus_update and end up holding 2100 silver.
 */
package com.draviria.monsterpark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.draviria.monstercastle.actors.Lobby;
import com.draviria.monstercastle.db.user.ResourceType;
import com.draviria.monstercastle.db.user.UserResource;
import com.draviria.monstercastle.ui.DailyBonusPopup;
import com.draviria.monstercastle.ui.Popup;
import com.draviria.monstercastle.user.User;
import com.draviria.stub.server.GameServerStandIn;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A session that starts on bonus day 1 puts the bonus floater on the lobby; tapping the lobby
 * opens the daily bonus popup, whose okay pays the day's 100 silver and sends DAILY_BONUS_UPDATE.
 */
@RunWith(RobolectricTestRunner.class)
public class DailyBonusTest {

	@Test
	public void tapTheLobbyToCollectTheDailyBonus() throws Exception {
		// The list is added before the harness is created, so the new user starts with it.
		GameServerStandIn.NEW_USER_LISTS.put("userDailyBonus", JsonParser.parseString("[{\"day\":1}]").getAsJsonArray());
		GameHarness harness = new GameHarness();
		assertTrue("park loaded", harness.runUntilLoaded(120));
		// Checking for no popup first makes sure the popup found after the tap came from the tap.
		assertNull("no popup before the lobby is tapped", Popup.getCurrentPopup());

		harness.tap(Lobby.lobby);
		harness.frames(1000);
		Popup popup = Popup.getCurrentPopup();
		assertTrue("daily bonus popup", popup instanceof DailyBonusPopup);
		long silver = UserResource.get(ResourceType.SILVER);
		harness.tap(popup.findActor("okay"));
		harness.frames(1000);
		assertEquals("day 1 bonus", silver + 100, (long) UserResource.get(ResourceType.SILVER));
		assertNull("popup closed", Popup.getCurrentPopup());

		harness.tap(Lobby.lobby);
		harness.frames(1000);
		// A second tap that opens no popup shows the bonus can't be collected twice in one
		// session.
		assertNull("the floater is gone: no second bonus", Popup.getCurrentPopup());
		GameServerStandIn.UserState server = GameServerStandIn.getUser(User.getUserId());
		assertTrue("DAILY_BONUS_UPDATE sent", QuestsTest.waitFor(harness, server, "daily_bonus_update "));
		// 2100 is the server's total after the 100-silver bonus, so it expects the new user to
		// have started with 2000.
		assertEquals(Long.valueOf(2100), server.resources.get("silver"));
	}
}
