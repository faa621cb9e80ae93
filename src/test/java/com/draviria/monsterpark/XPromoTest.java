/*
 * Drives the whole game through GameHarness under Robolectric, so every check passes through the
 * real popups, GameServerStandIn and Android's shadowed package manager and activity launcher.
 * GameServerStandIn's static fields are filled before the harness is built, because the park's
 * load is what reads the campaign and the new user's quests. From then on the test only taps named
 * actors and steps frames. It reads the results from recorded state: XpromoServerApi's reports,
 * the next started activity, the user's gold and AdServerStandIn's events. Each step builds on
 * what the one before left behind, above all the installed package.
 */
package com.draviria.monsterpark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.draviria.monstercastle.Game;
import com.draviria.monstercastle.db.user.ResourceType;
import com.draviria.monstercastle.db.user.UserResource;
import com.draviria.monstercastle.stage.UiStage;
import com.draviria.monstercastle.ui.Popup;
import com.draviria.monstercastle.ui.QuestCompletePopup;
import com.draviria.monstercastle.ui.QuestTasksMenu;
import com.draviria.monstercastle.ui.XPromoPopup;
import com.draviria.monstercastle.ui.XPromoThankYouPopup;
import com.draviria.monstercastle.user.User;
import com.draviria.stub.adserver.AdServerStandIn;
import com.draviria.stub.server.GameServerStandIn;
import com.google.gson.JsonParser;
import com.kiwiup.promotion.XpromoServerApi;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The campaign the game server offers at load opens the cross-promotion popup, whose INSTALL
 * opens the store link; once the game is installed the server's reward for it brings the thank-you
 * popup with its gold, and the next campaign for it offers GO, which launches it. Closing the quest
 * complete popup shows the quest_complete ad.
 */
@RunWith(RobolectricTestRunner.class)
public class XPromoTest {
	/**
	 * The campaign's packageName and the PackageInfo installed below both use this name, and the
	 * launch intent at the end is checked to contain it.
	 */
	private static final String GAME = "org.example.puzzlegrove";

	@Test
	public void crossPromotionAndTheQuestCompleteAd() throws Exception {
		System.setProperty("monsterpark.server.assets", "src/main/assets"); // the server serves the campaign's images
		// The grant further down names the same gameId and deal (kiwi:7:install), and its 5 gold
		// matches the offer text and thanksText.
		GameServerStandIn.xpromoCampaign = "{\"gameId\":7,\"deal\":\"install\",\"gameName\":\"Puzzle Grove\",\"packageName\":\"" + GAME
				+ "\",\"installLink\":\"http://127.0.0.1/puzzlegrove\",\"popupTitle\":\"Puzzle Grove\",\"offerText\":\"Install it for 5 gold\","
				+ "\"thanksTitle\":\"Thanks!\",\"thanksText\":\"5\",\"encodedRewards\":\"gold:5\",\"announcerImage\":\"generic/lepreactive.png\","
				+ "\"gameNameImage\":\"starter_packs/starterpack.png\",\"resourceImage\":\"generic/lereactive.png\"}";
		// Gives the new user quest 2, whose actors 2_task, 2_skip and 2_close the last steps tap.
		GameServerStandIn.NEW_USER_LISTS.put("userQuests", JsonParser.parseString("[{\"questId\":\"2\",\"dependsonCompletedCount\":1}]").getAsJsonArray());
		GameHarness harness = new GameHarness();
		assertTrue("park loaded", harness.runUntilLoaded(120));

		Popup promo = harness.waitForPopup(XPromoPopup.class);
		// The fetched copy keeps the campaign's gameNameImage path under xpromo, so
		// starter_packs/starterpack.png lands at storagePath/xpromo/starter_packs/starterpack.png.
		assertTrue("its image fetched", new File(Game.storagePath, "xpromo/starter_packs/starterpack.png").isFile());
		// Before the package is installed the response label reads INSTALL; at the second
		// campaign, after the install, the same actor reads GO.
		assertEquals("INSTALL", ((Label) promo.findActor("response")).getText().toString());
		harness.tap(promo.findActor("install"));
		// last() gives an empty string when there are no reports, so a missing report fails this
		// assertion instead of throwing.
		assertTrue("install reported", last(XpromoServerApi.getReports()).endsWith("|true"));
		// The data of the intent the tap started must be the campaign's installLink.
		assertEquals("store link opened", "http://127.0.0.1/puzzlegrove", shadowOf(harness.activity).getNextStartedActivity().getDataString());

		PackageInfo installed = new PackageInfo();
		installed.packageName = GAME;
		shadowOf(harness.activity.getPackageManager()).installPackage(installed);
		// Read before the grant, so the check below compares a difference of 5 whatever gold the
		// new user starts with.
		long gold = UserResource.get(ResourceType.GOLD);
		GameServerStandIn.grantResources(User.getUserId(), "kiwi:7:install", "gold", 5);
		// Pausing and resuming the controller takes the game through its resume path, after which
		// the thank-you popup is awaited.
		harness.controller.pause().resume();
		Popup thanks = harness.waitForPopup(XPromoThankYouPopup.class);
		assertEquals("the promoted game's gold", gold + 5, (long) UserResource.get(ResourceType.GOLD));
		harness.tap(thanks.findActor("okay"));

		UserResource.processXPromoCampaign(UserResource.getInt(ResourceType.LEVEL)); // the next load's campaign
		promo = harness.waitForPopup(XPromoPopup.class);
		assertEquals("GO", ((Label) promo.findActor("response")).getText().toString());
		harness.tap(promo.findActor("install"));
		Intent launch = shadowOf(harness.activity).getNextStartedActivity();
		// The intent is flattened with toUri(0) and only has to mention GAME somewhere in it.
		assertTrue("the installed game launched", launch.toUri(0).contains(GAME));
		harness.frames(1000);

		// Opens the quest from its HUD icon, opens and skips task 2, confirms the skip, then
		// closes the task menu; the frames between taps let each popup appear.
		harness.tap(UiStage.hud.questIcons.get(0));
		harness.frames(1000);
		harness.tap(Popup.getCurrentPopup().findActor("2_task"));
		harness.frames(1000);
		harness.tap(QuestTasksMenu.popup.findActor("2_skip"));
		harness.frames(1000);
		harness.tap(Popup.getCurrentPopup().findActor("okay"));
		harness.frames(2000);
		harness.tap(QuestTasksMenu.popup.findActor("2_close"));
		Popup complete = harness.waitForPopup(QuestCompletePopup.class);
		harness.tap(complete.findActor("okay"));
		// Polls AdServerStandIn's recorded events until one is an ad_impression whose
		// ad_trigger_location is quest_complete, giving up after 20 of runUntil's units.
		assertTrue("quest complete ad shown", harness.runUntil(() -> AdServerStandIn.events().stream()
				.anyMatch(e -> "ad_impression".equals(e.get("event")) && "quest_complete".equals(e.get("ad_trigger_location"))), 20));
	}

	private static String last(List<String> reports) {
		return reports.isEmpty() ? "" : reports.get(reports.size() - 1);
	}
}
