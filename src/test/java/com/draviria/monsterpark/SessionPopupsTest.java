/*
 * Checks the session-start promo choice for a level-2 user who has a starter pack and a bundle
 * sale on offer. Seeded resources and lists make the user. Popup.openedPopups and the
 * "packpopupshown" preference show which promo was picked, and the HUD's pack icons table shows
 * the icons. After the pack's popup is closed from its icon, the test waits until the server has
 * its shown time. A restart then checks that the interval keeps the pack's popup away even though
 * it is the pack's turn.
 */
package com.draviria.monsterpark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.draviria.monstercastle.stage.UiStage;
import com.draviria.monstercastle.ui.BundleSalePopup;
import com.draviria.monstercastle.ui.Popup;
import com.draviria.monstercastle.ui.StarterPackPopup;
import com.draviria.monstercastle.user.User;
import com.draviria.stub.server.GameServerStandIn;
import com.draviria.general.GamePreference;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A level-2 user with a starter pack and a bundle sale on offer gets one promo popup at
 * session start, the bundle sale (the two take turns between sessions), and both pack icons on
 * the HUD; the starter pack's icon opens its popup, whose LATER closes it. Next session it is the
 * pack's turn, but it was shown less than its popup interval ago: its popup is not shown again, only
 * its icon.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionPopupsTest {

	@Test
	public void oneStartOfSessionPromoAndThePackIcons() throws Exception {
		// Level 2 with 10 XP; these seed values are not cleared afterwards.
		GameServerStandIn.NEW_USER_RESOURCES.put("level", 2L);
		GameServerStandIn.NEW_USER_RESOURCES.put("xp", 10L);
		GameServerStandIn.NEW_USER_LISTS.put("userStarterPacks", JsonParser.parseString("[{\"starterPackId\":1}]").getAsJsonArray());
		GameHarness harness = new GameHarness();
		assertTrue("park loaded", harness.runUntilLoaded(120));
		harness.frames(1000);

		assertTrue("bundle sale at session start", Popup.getCurrentPopup() instanceof BundleSalePopup);
		// openedPopups holds every popup opened, so a size of 1 means the starter pack's popup was
		// not also opened.
		assertEquals("only one promo popup", 1, Popup.openedPopups.size());
		// The preference records the promo shown last, and the next session picks the other one.
		assertEquals("the starter pack's turn next session", "bundleSale",
				GamePreference.getPreferences().getString("packpopupshown", ""));
		assertNotNull("bundle icon", UiStage.hud.packIconsTable.findActor("bundle_flamewave"));
		harness.frames(4000); // LATER shows after 3 s
		harness.tap(Popup.getCurrentPopup().findActor("later"));
		harness.frames(1000);
		assertNull("closed", Popup.getCurrentPopup());

		// The icon opens the pack's popup on demand, apart from the session-start turn.
		harness.tap(UiStage.hud.packIconsTable.findActor("starter_pack"));
		harness.frames(1000);
		Popup pack = Popup.getCurrentPopup();
		assertTrue("starter pack from its icon", pack instanceof StarterPackPopup);
		harness.tap(pack.findActor("later"));
		harness.frames(1000);
		assertNull("closed", Popup.getCurrentPopup());

		GameServerStandIn.UserState server = GameServerStandIn.getUser(User.getUserId());
		// The restart comes only after the server has the pack's shown time, since the next
		// session's interval check depends on it.
		assertTrue("shown time sent", QuestsTest.waitFor(harness, server, "update_user_starter_pack "));
		harness = harness.restart();
		harness.frames(1000);
		assertTrue("the pack's turn, but its interval has not passed: not shown again",
				Popup.openedPopups.stream().noneMatch(p -> p instanceof StarterPackPopup));
		// The interval hides only the popup, not the HUD icon.
		assertNotNull("its icon", UiStage.hud.packIconsTable.findActor("starter_pack"));
	}
}
