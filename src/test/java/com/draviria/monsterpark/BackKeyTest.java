/*
 * Walks BACK through each layer of popups. It opens Settings, stops the server and pauses and
 * resumes the activity, so the resumed sync fails with the connection error, which BACK must leave
 * open. Restarting the server on the same port and resuming again lets the granted XP arrive and
 * raise the level. BACK then closes the opened popups from the top, then the queued level-up
 * popups one by one. With nothing left open, BACK brings the exit question, whose okay finishes
 * the activity.
 */
package com.draviria.monsterpark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.draviria.monstercastle.db.user.ResourceType;
import com.draviria.monstercastle.db.user.UserResource;
import com.draviria.monstercastle.stage.UiStage;
import com.draviria.monstercastle.ui.ConnectionErrorPopup;
import com.draviria.monstercastle.ui.ExitGamePopup;
import com.draviria.monstercastle.ui.Popup;
import com.draviria.monstercastle.ui.QueuedPopup;
import com.draviria.monstercastle.ui.Settings;
import com.draviria.monstercastle.user.User;
import com.draviria.stub.server.GameServerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URI;

/**
 * A connection-error popup stays open on BACK; otherwise BACK closes the open popup, then
 * the shown queued popup, and with neither open asks to exit, where "okay" closes the game.
 */
@RunWith(RobolectricTestRunner.class)
public class BackKeyTest {

	@Test
	public void backClosesPopupsThenExits() throws Exception {
		GameHarness harness = new GameHarness();
		assertTrue("park loaded", harness.runUntilLoaded(120));

		harness.tap(UiStage.getInstance().findActor("menuname"));
		harness.frames(1000);
		harness.tap(UiStage.getInstance().findActor("settingsbutton"));
		harness.frames(1000);
		assertTrue(Popup.getCurrentPopup() instanceof Settings);

		// an offer wall's 10 XP wait on the server, which can't be reached when the player comes back to the game
		GameServerStandIn.grantResources(User.getUserId(), "tapjoy", "xp", 10);
		// The port is read before stopping, so the server can come back at the address the game
		// already uses.
		int port = URI.create(System.getProperty("monsterpark.server")).getPort();
		GameServerStandIn.stop();
		// Pausing and resuming the activity is what makes the game sync with the server again.
		harness.controller.pause().resume();
		assertTrue("connection error", harness.runUntil(() -> Popup.getCurrentPopup() == ConnectionErrorPopup.popup, 30));
		harness.frames(1000);
		harness.key(KeyEvent.KEYCODE_BACK);
		harness.frames(1000);
		assertEquals("the connection error stays", ConnectionErrorPopup.popup, Popup.getCurrentPopup());
		// back on line, the player leaves the game and comes back: the error is hidden and the sync goes again
		GameServerStandIn.start(port);
		harness.controller.pause().resume();
		assertTrue("the XP reach level 2", harness.runUntil(() -> UserResource.getInt(ResourceType.LEVEL) == 2, 30));
		harness.frames(1000);

		// the level-up popup waits in the queue; popups the level-up opens lie over the settings:
		// each BACK closes the top one
		for (int i = 0; i < 10 && Popup.getCurrentPopup() != null; i++) {
			Popup top = Popup.getCurrentPopup();
			harness.key(KeyEvent.KEYCODE_BACK);
			harness.frames(1000);
			// Checks that the popup really left openedPopups, not just that another one is now on
			// top.
			assertFalse("closed " + top, Popup.openedPopups.contains(top));
		}
		assertNull("settings closed", Settings.getInstance());
		assertNotNull("then the queued level-up popup shows", QueuedPopup.getCurrentPopup());
		// Queued popups are compared by identity: each BACK must replace the current one.
		for (int i = 0; i < 10 && QueuedPopup.getCurrentPopup() != null; i++) {
			QueuedPopup<?> top = QueuedPopup.getCurrentPopup();
			harness.key(KeyEvent.KEYCODE_BACK);
			harness.frames(1000);
			assertTrue("closed " + top, QueuedPopup.getCurrentPopup() != top);
		}
		// After both loops nothing is open, so the next BACK reaches the exit question.
		assertNull(Popup.getCurrentPopup());

		harness.key(KeyEvent.KEYCODE_BACK);
		harness.frames(1000);
		Popup exit = Popup.getCurrentPopup();
		assertTrue("asked to exit", exit instanceof ExitGamePopup);
		harness.tap(exit.findActor("okay"));
		harness.frames(1000);
		// isFinishing becomes true once the activity's finish() has been called.
		assertTrue("the game closed", harness.activity.isFinishing());
	}
}
