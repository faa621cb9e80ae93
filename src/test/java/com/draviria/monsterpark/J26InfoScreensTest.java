package com.draviria.monsterpark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.draviria.monstercastle.stage.UiStage;
import com.draviria.monstercastle.ui.MonsterLog;
import com.draviria.monstercastle.ui.PopularityMenuPopup;
import com.draviria.monstercastle.ui.Popup;
import com.draviria.monstercastle.ui.XpMenuPopup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * J26: the HUD's XP button shows the XP still needed for the next level, the popularity meter shows
 * the score (its buy button leads to the market's decorations), and the Monster Log lists the
 * market's monsters in both tabs.
 */
@RunWith(RobolectricTestRunner.class)
public class J26InfoScreensTest {

	@Test
	public void xpPopularityAndMonsterLog() throws Exception {
		GameHarness harness = new GameHarness();
		assertTrue("park loaded", harness.runUntilLoaded(120));

		harness.tap(UiStage.getInstance().findActor("xpbtn"));
		harness.frames(1000);
		Popup xp = Popup.getCurrentPopup();
		assertTrue("XP menu", xp instanceof XpMenuPopup);
		assertEquals("LEVEL 1!", text(xp, "heading"));
		assertEquals("XP to level 2", "10", text(xp, "label2"));
		assertEquals("LEVEL 2", text(xp, "label3"));
		harness.tap(xp.findActor("okay"));
		harness.frames(1000);
		assertNull("XP menu closed", Popup.getCurrentPopup());

		harness.tap(UiStage.getInstance().findActor("popularitybtn1"));
		harness.frames(1000);
		Popup popularity = Popup.getCurrentPopup();
		assertTrue("popularity menu", popularity instanceof PopularityMenuPopup);
		assertEquals("0", text(popularity, "label2"));
		harness.tap(popularity.findActor(PopularityMenuPopup.BUY_BUTTON));
		harness.frames(1000);
		assertTrue("market opened on decorations", UiStage.marketTable.isShown);
		harness.tap(UiStage.marketTable.findActor("close"));
		harness.frames(1000);

		harness.tap(UiStage.getInstance().findActor("monsterlog"));
		harness.frames(1000);
		Popup log = Popup.getCurrentPopup();
		assertTrue("monster log", log instanceof MonsterLog);
		assertNotNull("Cyclos listed", log.findActor("Cyclos"));
		harness.tap(log.findActor("babynatedtab"));
		harness.frames(500);
		assertNotNull("babynated tab lists it too", log.findActor("Cyclos"));
		harness.tap(log.findActor("close"));
		harness.frames(1000);
		assertNull("log closed", Popup.getCurrentPopup());
	}

	private static String text(Popup popup, String label) {
		return ((Label) popup.findActor(label)).getText().toString();
	}
}
