package com.draviria.monsterpark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Process;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.draviria.monstercastle.db.user.ResourceType;
import com.draviria.monstercastle.db.user.UserResource;
import com.draviria.monstercastle.stage.UiStage;
import com.draviria.monstercastle.ui.ConnectionErrorPopup;
import com.draviria.monstercastle.ui.OOMErrorPopup;
import com.draviria.monstercastle.ui.Popup;
import com.draviria.monstercastle.user.User;
import com.draviria.stub.server.GameServerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

/**
 * When the server can't be reached the connection-error popup blocks play, and retry sends
 * what was queued once the server is back; a server that answers an error gets the server-error
 * text, and exit closes the game. The out-of-memory popup's exit kills the game.
 */
@RunWith(RobolectricTestRunner.class)
public class ErrorPopupsTest {

	@Test
	public void errorPopups() throws Exception {
		GameHarness harness = new GameHarness();
		assertTrue("park loaded", harness.runUntilLoaded(120));
		int port = URI.create(System.getProperty("monsterpark.server")).getPort();
		// The action count before the outage is the baseline, and a larger count later means the
		// retried request arrived.
		int sent = GameServerStandIn.getUser(User.getUserId()).actions.size();
		GameServerStandIn.stop();

		// gold from an offer wall, which the game fetches when the player comes back to it
		long gold = UserResource.get(ResourceType.GOLD);
		// The grant waits on the stopped server, and the pause and resume make the game ask for
		// it, which fails and brings up the popup.
		GameServerStandIn.grantResources(User.getUserId(), "tapjoy", "gold", 5);
		harness.controller.pause().resume();
		ConnectionErrorPopup popup = waitForError(harness);
		assertEquals("MONSTERS ARE LOST!", ((Label) popup.findActor("heading")).getText().toString());

		// The server is started again before retry is tapped, so the retry can succeed.
		GameServerStandIn.start(port);
		harness.tap(popup.findActor("retry"));
		// Polls with 100 frames and a 50 ms real sleep each round until the server records a new
		// action, up to 100 rounds.
		for (int i = 0; i < 100 && actions().size() == sent; i++) {
			harness.frames(100);
			Thread.sleep(50);
		}
		assertTrue("the queued request reached the server: " + actions(), actions().size() > sent);
		assertTrue("its gold credited", harness.runUntil(() -> UserResource.get(ResourceType.GOLD) == gold + 5, 30));
		// popup is assigned again further down, so the lambda captures this effectively final copy
		// instead.
		ConnectionErrorPopup shown = popup;
		assertTrue("the popup goes once the batch is through", harness.runUntil(() -> !Popup.openedPopups.contains(shown), 10));

		// a server that answers with an error, seen as the player comes back to the game
		GameServerStandIn.answerBatchesWith(500);
		harness.controller.pause().resume();
		popup = waitForError(harness);
		assertEquals("MONSTER MAYHEM", ((Label) popup.findActor("heading")).getText().toString());
		GameServerStandIn.answerBatchesWith(0);
		harness.tap(popup.findActor("exit"));
		assertTrue("the game closes", harness.activity.isFinishing());

		UiStage.showOOMErrorPopup();
		harness.frames(1000);
		assertTrue(Popup.getCurrentPopup() instanceof OOMErrorPopup);
		assertEquals("Out of Memory", ((Label) OOMErrorPopup.popup.findActor("heading")).getText().toString());
		harness.tap(OOMErrorPopup.popup.findActor("exit"));
		// ShadowProcess records the kill instead of ending the test JVM, so the test can still
		// make this check.
		assertTrue("the game was killed", ShadowProcess.wasKilled(Process.myPid()));
	}

	private static ConnectionErrorPopup waitForError(GameHarness harness) throws Exception {
		// Waits up to 100 rounds of 200 frames and 50 ms of real time for a connection-error popup
		// to become current.
		for (int i = 0; i < 100 && !(Popup.getCurrentPopup() instanceof ConnectionErrorPopup); i++) {
			harness.frames(200);
			Thread.sleep(50);
		}
		assertTrue("the connection error shows", Popup.getCurrentPopup() instanceof ConnectionErrorPopup);
		// One more second of frames runs before the current popup is read again and returned.
		harness.frames(1000);
		return (ConnectionErrorPopup) Popup.getCurrentPopup();
	}

	private static List<String> actions() {
		// Returns a copy of the server actions, so the caller gets a snapshot that doesn't change
		// under it.
		return new ArrayList<String>(GameServerStandIn.getUser(User.getUserId()).actions);
	}
}
