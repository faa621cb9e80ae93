/*
 * Takes a theme through preview, purchase and apply in the market's expansions tab, reopening the
 * market each time with openThemes. Config.PREVIEW_MODE and ThemeAsset.getCurrentTheme show the
 * game's state. Tiles are found by actor names made of the theme name plus PREVIEW, BUY, APPLY or
 * APPLIED. The server's themes map and action log are checked last.
 */
package com.draviria.monsterpark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.draviria.general.Config;
import com.draviria.monstercastle.db.user.ResourceType;
import com.draviria.monstercastle.db.user.UserResource;
import com.draviria.monstercastle.stage.UiStage;
import com.draviria.monstercastle.themes.ThemeAsset;
import com.draviria.monstercastle.ui.MarketTable;
import com.draviria.monstercastle.ui.Popup;
import com.draviria.monstercastle.ui.SmallPopupOneButton;
import com.draviria.monstercastle.user.User;
import com.draviria.stub.server.GameServerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A theme in the market's expansions tab is previewed until its preview ends, then bought and applied. */
@RunWith(RobolectricTestRunner.class)
public class ThemesTest {

	@Test
	public void previewBuyAndApplyATheme() throws Exception {
		GameHarness harness = new GameHarness();
		assertTrue("park loaded", harness.runUntilLoaded(120));

		Actor preview = openThemes(harness).findActor("themewinterPREVIEW");
		// Tapping preview switches the game into preview mode with the theme shown at once, before
		// any frames run.
		harness.tap(preview);
		assertTrue("previewing", Config.PREVIEW_MODE);
		assertEquals("themewinter", ThemeAsset.getCurrentTheme());
		assertNotNull("preview banner shown", UiStage.getInstance().findActor("previewTheme"));
		// Over a minute of frames lets the preview run out, after which the one-button popup must
		// be on top.
		harness.frames(62000);
		Popup end = Popup.getCurrentPopup();
		assertTrue("preview end popup", end instanceof SmallPopupOneButton);
		harness.tap(end.findActor("okay"));
		// Confirming with okay ends preview mode and puts the default theme back.
		assertFalse("preview over", Config.PREVIEW_MODE);
		assertEquals("themedefault", ThemeAsset.getCurrentTheme());

		long gold = UserResource.get(ResourceType.GOLD);
		// The purchase charges 5 gold at the tap itself, with no frames in between.
		harness.tap(openThemes(harness).findActor("themewinterBUY"));
		assertEquals("gold spent", gold - 5, (long) UserResource.get(ResourceType.GOLD));
		harness.tap(UiStage.marketTable.findActor("themewinterAPPLY"));
		// The 3000 frames let the apply take effect before the current theme and the applied tile
		// are checked.
		harness.frames(3000);
		assertEquals("themewinter", ThemeAsset.getCurrentTheme());
		assertNotNull("applied tile", UiStage.marketTable.findActor("themewinterAPPLIED"));

		GameServerStandIn.UserState server = GameServerStandIn.getUser(User.getUserId());
		// Polls, in bounded rounds, until the server holds 1 under key 1; the old key 0 must then
		// hold 2.
		for (int i = 0; i < 300 && !Long.valueOf(1).equals(server.themes.get("1")); i++) {
			harness.frames(100);
			Thread.sleep(10);
		}
		// The failure message includes the server's action log.
		assertEquals("server has the theme applied " + server.actions, Long.valueOf(1), server.themes.get("1"));
		assertEquals("server has the old theme deactivated", Long.valueOf(2), server.themes.get("0"));
		assertTrue(server.actions.stream().anyMatch(a -> a.startsWith("preview_theme ")));
		assertTrue(server.actions.stream().anyMatch(a -> a.startsWith("purchase_theme ")));
	}

	/** Opens the market on its themes and expansions tab. */
	private static MarketTable openThemes(GameHarness harness) {
		harness.tap(UiStage.getInstance().findActor("mchudshop"));
		harness.frames(1000);
		// The expansions tab is found through the market table's cell named by
		// MarketTable.EXPANSIONS.
		harness.tap(UiStage.marketTable.getCell(MarketTable.EXPANSIONS).getWidget());
		harness.frames(1000);
		return UiStage.marketTable;
	}
}
