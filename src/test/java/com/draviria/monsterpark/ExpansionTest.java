/*
 * Gives the new user 100 gold, then buys a silver expansion in the market and puts it on the right
 * wall. An hour later a tap completes it, and the test checks that its wall and map tile are
 * cleared, 20 XP is paid and the server gets CHANGE_ASSET_STATE. The level-up popups this XP
 * brings are cleared before a gold expansion is bought for 20 gold and put on the top wall. The
 * expand helper does the market-to-wall steps for both, and each purchase shows up as the
 * boundary's id appearing in the server's assets.
 */
package com.draviria.monsterpark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.draviria.monstercastle.actors.Boundary;
import com.draviria.monstercastle.db.user.ResourceType;
import com.draviria.monstercastle.db.user.UserResource;
import com.draviria.monstercastle.stage.GameStage;
import com.draviria.monstercastle.stage.UiStage;
import com.draviria.monstercastle.ui.FinishTimePopup;
import com.draviria.monstercastle.ui.BundleSalePopup;
import com.draviria.monstercastle.ui.LevelUpPopup;
import com.draviria.monstercastle.ui.QueuedPopup;
import com.draviria.monstercastle.user.User;
import com.draviria.stub.server.GameServerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A silver expansion bought in the market and put on the park's right wall (1000 silver,
 * PURCHASE); an hour later a tap completes it (CHANGE_ASSET_STATE, 20 XP) and frees its tiles;
 * then a gold expansion (20 gold) on the top wall.
 */
@RunWith(RobolectricTestRunner.class)
public class ExpansionTest {

	@Test
	public void expandWithSilverThenGold() throws Exception {
		// Only the new user's server record is given the gold, so the 20-gold expansion later on
		// is affordable.
		GameServerStandIn.setNewUserSetup(user -> user.resources.put("gold", 100L));
		GameHarness harness = new GameHarness();
		assertTrue("park loaded", harness.runUntilLoaded(120));
		GameServerStandIn.UserState server = GameServerStandIn.getUser(User.getUserId());
		long silver = get(ResourceType.SILVER), xp = get(ResourceType.XP);

		// The expand helper leaves edit mode before returning, so the boundary is still under
		// construction here and its cost is already paid.
		Boundary right = expand(harness, "expansionsilver", "boundary16-2");
		assertEquals(silver - 1000, get(ResourceType.SILVER));
		assertFalse("under construction", right.isLoaded());
		// A finish-time popup comes up after the purchase and has to be closed before play
		// continues.
		SellTest.tapAndWait(harness, FinishTimePopup.popup.findActor("close"));
		// The purchase counts as sent once the server's assets hold the boundary's id.
		assertTrue("PURCHASE sent", harness.runUntil(() -> server.assets.containsKey(right.id), 20));
		assertEquals(39L, ((Number) server.assets.get(right.id).get("assetStateId")).longValue());
		assertNotNull("its walls, for the next load", server.assets.get(right.id).get("direction"));

		// 3601 * 1000 = 3,601,000, one hour and one second of frames, so the construction is
		// finished when the wall is tapped.
		harness.frames(3601 * 1000);
		// The wall is scrolled into view so the tap lands on it on screen.
		harness.bringIntoView(right);
		SellTest.tapAndWait(harness, right);
		harness.frames(5000);
		assertTrue("the expansion opened", right.isLoaded());
		assertNull("its wall is gone", right.parent);
		// The indices match the wall's name, boundary16-2, and 0 there means its tile is free
		// again.
		assertEquals(0, GameStage.Map[16][2]);
		assertEquals(xp + 20, get(ResourceType.XP));
		assertTrue("CHANGE_ASSET_STATE sent", harness.runUntil(() -> SellTest.count(server, "change_asset_state ") >= 1, 20));
		assertEquals(90L, ((Number) server.assets.get(right.id).get("assetStateId")).longValue());
		// the 20 XP reach level 2: its popup is closed like a player does
		for (int i = 0; i < 5 && QueuedPopup.getCurrentPopup() != null; i++) {
			if (QueuedPopup.getCurrentPopup() instanceof LevelUpPopup)
				assertEquals(2, UserResource.getInt(ResourceType.LEVEL).intValue());
			SellTest.tapAndWait(harness, QueuedPopup.getCurrentPopup().findActor("okay"));
		}
		// Level 2 also brings the bundle sale offer, which waitForPopup waits for before it is put
		// off with later.
		SellTest.tapAndWait(harness, harness.waitForPopup(BundleSalePopup.class).findActor("later")); // level 2's offer
		// The level-up popup can come back once the offer is closed, so it is closed again if it
		// is current.
		if (QueuedPopup.getCurrentPopup() instanceof LevelUpPopup) // level 2's popup again, after the offer
			SellTest.tapAndWait(harness, QueuedPopup.getCurrentPopup().findActor("okay"));

		// Gold is read after the level-up rewards, so only the expansion's 20 shows in the
		// difference.
		long gold = get(ResourceType.GOLD);
		Boundary top = expand(harness, "expansiongold", "boundary12-6");
		assertEquals(gold - 20, get(ResourceType.GOLD));
		assertFalse(top.isLoaded());
		assertTrue("PURCHASE sent", harness.runUntil(() -> server.assets.containsKey(top.id), 20));
		assertEquals(41L, ((Number) server.assets.get(top.id).get("assetStateId")).longValue());
	}

	/** Buys the expansion in the market, taps the wall to expand and DONE; the expanding boundary. */
	static Boundary expand(GameHarness harness, String asset, String wall) {
		harness.tap(UiStage.getInstance().findActor("mchudshop"));
		harness.frames(1000);
		harness.tap(UiStage.marketTable.findActor("expansions"));
		harness.frames(1000);
		// the expansion's tile and its BUY button both carry the asset's name; the list is
		// dragged up until the button shows
		Actor buy = ((Group) UiStage.marketTable.findActor(asset)).findActor(asset);
		float w = Gdx.graphics.getWidth(), h = Gdx.graphics.getHeight();
		// Drags at most six times, and only while the button's centre lies past 85% of the screen
		// height. Each drag moves the finger from 75% to 30% of the height.
		for (int i = 0; i < 6 && GameHarness.toScreen(buy, buy.width / 2, buy.height / 2).y > h * 0.85f; i++)
			harness.drag(w / 2, h * 0.75f, w / 2, h * 0.3f);
		// Two seconds of frames let the list settle after dragging before the button is tapped.
		harness.frames(2000);
		SellTest.tapAndWait(harness, buy);
		assertTrue("expansion mode", GameStage.gameStage.expansionModeEnabled);
		Boundary boundary = (Boundary) GameStage.gameStage.findActor(wall);
		assertNotNull(wall, boundary);
		harness.bringIntoView(boundary);
		// Tapping the wall chooses where the expansion goes, and DONE confirms it, which must turn
		// expansion mode off.
		SellTest.tapAndWait(harness, boundary);
		SellTest.tapAndWait(harness, UiStage.editModeUi.doneButton);
		assertFalse(GameStage.gameStage.expansionModeEnabled);
		return boundary;
	}

	/**
	 * Unboxes the resource to a long, so assertEquals compares numbers rather than boxed objects.
	 */
	static long get(ResourceType type) {
		return UserResource.get(type);
	}
}
