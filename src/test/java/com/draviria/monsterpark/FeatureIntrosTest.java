/*
 * Runs one loaded park through a chain of sessions and checks which single start-of-session popup
 * each one shows, in a fixed order. The player's level and resources and the server's market rows
 * are set on GameServerStandIn before the harness starts, so the first load reads them. Between
 * sessions the test writes the popups' art to storage, presses R to reload, and acts on each
 * popup: it closes it, or taps its action button and checks the market or the placed room. expect
 * waits for the popup and checks its exact type, so the order of the steps is the order the game
 * must follow.
 */
package com.draviria.monsterpark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.draviria.general.Config;
import com.draviria.monstercastle.Game;
import com.draviria.monstercastle.gala.GalaIntroPopup;
import com.draviria.monstercastle.slots.SlotRoomIntroPopup;
import com.draviria.monstercastle.stage.GameStage;
import com.draviria.monstercastle.stage.UiStage;
import com.draviria.monstercastle.ui.BabynatorIntroPopup;
import com.draviria.monstercastle.ui.BundleSalePopup;
import com.draviria.monstercastle.ui.GameRoomIntroPopup;
import com.draviria.monstercastle.ui.GenericPopup;
import com.draviria.monstercastle.ui.GoldNurseryIntroPopup;
import com.draviria.monstercastle.ui.GoldRomanceRoomIntroPopup;
import com.draviria.monstercastle.ui.NewAssetPopup;
import com.draviria.monstercastle.ui.Popup;
import com.draviria.monstercastle.ui.SalePopup;
import com.draviria.stub.server.GameServerStandIn;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * A level-7 player gets one start-of-session popup per session: the feature intros, each once;
 * once its art is on storage the server-defined popup, whose button opens the market at its item;
 * then the new monster's popup, once, and the shipped sale's; the game room and gala room intros' SHOP put that room in hand.
 */
@RunWith(RobolectricTestRunner.class)
public class FeatureIntrosTest {

	@Test
	public void oneIntroOrPromoPerSession() throws Exception {
		System.setProperty(Config.DEBUG_PROPERTY, "true"); // R reloads the game: a new session
		// These values must be in place before the GameHarness is built, because the user is
		// created with them during the first load.
		GameServerStandIn.NEW_USER_RESOURCES.put("level", 7L);
		GameServerStandIn.NEW_USER_RESOURCES.put("xp", 240L);
		GameServerStandIn.NEW_USER_RESOURCES.put("silver", 9000L);
		// The row's fileName "flamewave" matches the generic/flamewave.png written later, and its
		// market buttonType with action Flamewave is what step 76 checks as the monsters tab. Its
		// dates span the run.
		GameServerStandIn.MARKET_ROWS.put("genericPopupItems", JsonParser.parseString("[{\"id\":1,\"title\":\"New!\",\"text\":\"Flamewave is back\","
				+ "\"fileName\":\"flamewave\",\"buttonTitle\":\"GO\",\"buttonAction\":\"Flamewave\",\"buttonType\":\"market\",\"popupType\":2,"
				+ "\"noOfLines\":2,\"startDate\":\"2020/01/01 00:00:00 GMT\",\"endDate\":\"2040/01/01 00:00:00 GMT\"}]").getAsJsonArray());
		// The Mixos asset carries newLabel and a first-day text, and its art path
		// monsters/newMixos.png is written together with the server popup's art.
		GameServerStandIn.MARKET_ROWS.put("assets", JsonParser.parseString("[{\"id\":\"Mixos\",\"name\":\"Mixos\",\"description\":\"Mixos\","
				+ "\"assetCategory\":{\"id\":\"monsters\"},\"minLevel\":1,\"displayOrder\":2,\"numTilesX\":1,\"numTilesY\":1,"
				+ "\"startTime\":\"2020/01/01 00:00:00 GMT\",\"newLabel\":1,\"textFirstDay\":\"Meet Mixos!\"}]").getAsJsonArray());
		// Without this call the shipped collector edition would take the first session's promo
		// slot.
		GameHarness.endShippedCollectorEdition();
		GameHarness harness = new GameHarness();
		assertTrue("park loaded", harness.runUntilLoaded(120));
		// The first session has no art on storage yet, so the bundle sale is the popup that
		// appears.
		Popup bundle = expect(harness, BundleSalePopup.class); // the first session's promo
		harness.frames(3500); // its LATER shows after 3 s
		harness.tap(bundle.findActor("later"));
		harness.frames(1000);

		// the server popup's and the new monster's art arrive on storage
		byte[] png = Files.readAllBytes(Paths.get("src/main/assets/iconaftertransmogrifier.png"));
		// The same PNG bytes are written to both paths. mkdirs is needed because the storage
		// subfolders may not exist yet.
		for (String art : new String[] { "generic/flamewave.png", "monsters/newMixos.png" }) {
			new File(Game.storagePath + art).getParentFile().mkdirs();
			Files.write(Paths.get(Game.storagePath + art), png);
		}
		newSession(harness);
		Popup generic = expect(harness, GenericPopup.class);
		harness.frames(3500); // its close button shows after 3 s
		harness.tap(generic.findActor("goto"));
		harness.frames(1000);
		assertTrue("the market opened", UiStage.marketTable.isShown);
		assertEquals("monsters", UiStage.uiStage.getMarketSelectedTab());
		harness.tap(UiStage.marketTable.findActor("close"));
		harness.frames(1000);

		newSession(harness);
		close(harness, expect(harness, NewAssetPopup.class)); // and the server popup is not back

		newSession(harness);
		close(harness, expect(harness, SalePopup.class)); // the shipped sale's start, once

		newSession(harness);
		harness.tap(expect(harness, GameRoomIntroPopup.class).findActor("shop"));
		harness.frames(1000);
		assertEquals("a game room in hand to place", "gameroom", GameStage.gameStage.purchasedItem.asset.id);
		// Each of these intros gets a session of its own, in this order. expect checks the exact
		// class, so changing the order fails the test.
		for (Class<? extends Popup> intro : java.util.Arrays.asList(BabynatorIntroPopup.class, SlotRoomIntroPopup.class,
				GoldNurseryIntroPopup.class, GoldRomanceRoomIntroPopup.class)) {
			newSession(harness);
			close(harness, expect(harness, intro));
		}
		newSession(harness);
		harness.tap(expect(harness, GalaIntroPopup.class).findActor("shop"));
		harness.frames(1000);
		assertEquals("a gala room in hand to place", "galaroom", GameStage.gameStage.purchasedItem.asset.id);

		newSession(harness); // each was shown once
		// The 3 s wait gives any late popup time to appear before the null check.
		harness.frames(3000);
		assertNull(Popup.getCurrentPopup());
	}

	private static void newSession(GameHarness harness) throws Exception {
		harness.key(KeyEvent.KEYCODE_R);
		assertTrue("reloaded", harness.runUntilLoaded(120));
	}

	private static void close(GameHarness harness, Popup popup) {
		harness.tap(popup.findActor("close"));
		harness.frames(1000);
	}

	/** Runs frames until the session's popup is shown, and checks it is of the given type. */
	private static Popup expect(GameHarness harness, Class<? extends Popup> type) throws Exception {
		// The loop runs at most 100 rounds of 100 ms of frames, so about 10 s of game time. The 10
		// ms sleeps give the server threads time to answer. If nothing is shown, the assertion
		// reports "got null".
		for (int i = 0; i < 100 && (Popup.getCurrentPopup() == null || !Popup.getCurrentPopup().isShown); i++) {
			harness.frames(100);
			Thread.sleep(10);
		}
		Popup popup = Popup.getCurrentPopup();
		assertTrue(type.getSimpleName() + " expected, got " + popup, type.isInstance(popup));
		return popup;
	}
}
