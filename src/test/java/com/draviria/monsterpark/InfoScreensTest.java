/*
 * Walks the HUD's info buttons one after another in a single new session. Each time it taps, runs
 * frames so the popup lays out and shows, reads its labels by actor name, and closes it before
 * moving on, because Popup.getCurrentPopup reports only the top popup. The last step raises
 * popularity on the server only, then pauses and resumes the game so the client takes up the
 * change. The type change popup comes through QueuedPopup, so it is polled for.
 */
package com.draviria.monsterpark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.draviria.monstercastle.stage.UiStage;
import com.draviria.monstercastle.ui.MonsterLog;
import com.draviria.monstercastle.ui.PopularityMenuPopup;
import com.draviria.monstercastle.ui.PopularityTypeChangePopup;
import com.draviria.monstercastle.ui.Popup;
import com.draviria.monstercastle.ui.QueuedPopup;
import com.draviria.monstercastle.ui.XpMenuPopup;
import com.draviria.monstercastle.user.User;
import com.draviria.stub.server.GameServerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The HUD's XP button shows the XP still needed for the next level, the popularity meter shows
 * the score (its buy button leads to the market's decorations), and the Monster Log lists the
 * market's monsters in both tabs; popularity past the low cap brings the type change popup.
 */
@RunWith(RobolectricTestRunner.class)
public class InfoScreensTest {

	@Test
	public void xpPopularityAndMonsterLog() throws Exception {
		GameHarness harness = new GameHarness();
		assertTrue("park loaded", harness.runUntilLoaded(120));

		harness.tap(UiStage.getInstance().findActor("xpbtn"));
		harness.frames(1000);
		Popup xp = Popup.getCurrentPopup();
		assertTrue("XP menu", xp instanceof XpMenuPopup);
		// A new player is level 1 and needs 10 XP for level 2, which is why label2 reads 10.
		assertEquals("LEVEL 1!", text(xp, "heading"));
		assertEquals("XP to level 2", "10", text(xp, "label2"));
		assertEquals("LEVEL 2", text(xp, "label3"));
		harness.tap(xp.findActor("okay"));
		harness.frames(1000);
		// The XP menu must be closed first; otherwise the next getCurrentPopup would still return
		// it.
		assertNull("XP menu closed", Popup.getCurrentPopup());

		harness.tap(UiStage.getInstance().findActor("popularitybtn2"));
		harness.frames(1000);
		Popup popularity = Popup.getCurrentPopup();
		assertTrue("popularity menu", popularity instanceof PopularityMenuPopup);
		// A new park starts with popularity 0.
		assertEquals("0", text(popularity, "label2"));
		harness.tap(popularity.findActor(PopularityMenuPopup.BUY_BUTTON));
		harness.frames(1000);
		// The market is a table checked through its own isShown field, not through
		// Popup.getCurrentPopup, and it is closed with its own close actor.
		assertTrue("market opened on decorations", UiStage.marketTable.isShown);
		harness.tap(UiStage.marketTable.findActor("close"));
		harness.frames(1000);

		harness.tap(UiStage.getInstance().findActor("monsterlog"));
		harness.frames(1000);
		Popup log = Popup.getCurrentPopup();
		assertTrue("monster log", log instanceof MonsterLog);
		assertNotNull("Cyclos listed", log.findActor("Cyclos"));
		// Both tabs are searched for the same actor name, so the check needs the tab switch to
		// list Cyclos again.
		harness.tap(log.findActor("babynatedtab"));
		harness.frames(500);
		assertNotNull("babynated tab lists it too", log.findActor("Cyclos"));
		harness.tap(log.findActor("close"));
		harness.frames(1000);
		assertNull("log closed", Popup.getCurrentPopup());

		// popularity past the park's low cap: the type change popup, whose SHOP opens the decorations
		GameServerStandIn.grantResources(User.getUserId(), "tapjoy", "popularity", 25);
		// pause().resume() is what makes the client fetch the server-side grant; the queued popup
		// is then polled until it is current and has finished showing.
		harness.controller.pause().resume();
		assertTrue("type change shown", harness.runUntil(() -> QueuedPopup.getCurrentPopup() instanceof PopularityTypeChangePopup
				&& QueuedPopup.getCurrentPopup().isShown, 20));
		Popup change = QueuedPopup.getCurrentPopup();
		assertEquals("Congratulations! Your Popularity has risen from", text(change, "message1"));
		harness.tap(change.findActor("shop"));
		harness.frames(1000);
		assertEquals("decorations", UiStage.uiStage.getMarketSelectedTab());
	}

	/**
	 * Reads a named child as a Label; it throws ClassCastException if that actor is not a Label
	 * and NullPointerException if no actor has the name.
	 */
	private static String text(Popup popup, String label) {
		return ((Label) popup.findActor(label)).getText().toString();
	}
}
