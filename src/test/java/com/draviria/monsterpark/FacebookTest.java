package com.draviria.monsterpark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.draviria.monstercastle.Game;
import com.draviria.monstercastle.db.user.ResourceType;
import com.draviria.monstercastle.db.user.UserResource;
import com.draviria.monstercastle.social.SocialNetwork;
import com.draviria.monstercastle.social.SocialNetworkName;
import com.draviria.monstercastle.stage.UiStage;
import com.draviria.monstercastle.ui.FbSharePopup;
import com.draviria.monstercastle.ui.CollectorEditionPopup;
import com.draviria.monstercastle.ui.LevelUpPopup;
import com.draviria.monstercastle.ui.Popup;
import com.draviria.monstercastle.ui.QueuedPopup;
import com.draviria.monstercastle.ui.Settings;
import com.draviria.monstercastle.user.User;
import com.draviria.stub.server.GameServerStandIn;
import com.facebook.android.Facebook;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Facebook through the settings' login popup: a login the player cancels, then one with the
 * stand-in's test account signed in, which registers the account with the game server; a level-up
 * shared from its popup; the next session is still logged in; the logout.
 */
@RunWith(RobolectricTestRunner.class)
public class FacebookTest {

	@Test
	public void logInShareALevelUpAndLogOut() throws Exception {
		// The test account is signed out before the game starts, so the first login has no account
		// and ends up cancelled.
		Facebook.signOutTestAccount();
		GameHarness harness = new GameHarness();
		assertTrue("park loaded", harness.runUntilLoaded(120));
		String me = User.getUserId();
		// The 60 XP earned here and the 40 added later make up the level-up whose post names level
		// 5.
		VisitNeighborTest.earnXp(harness, 60);

		openFacebookPopup(harness);
		harness.tap(UiStage.getInstance().findActor("login"));
		harness.frames(2000);
		assertFalse("login cancelled", Game.app.getSocialHandler().isLoggedIn());
		assertFalse(Popup.getCurrentPopup() instanceof FbSharePopup);

		Facebook.signInTestAccount("fb-7", "Pat Player");
		openFacebookPopup(harness);
		harness.tap(UiStage.getInstance().findActor("login"));
		// Both conditions have to hold: logging in must also bring up the share popup.
		assertTrue("logged in", harness.runUntil(() -> Game.app.getSocialHandler().isLoggedIn() && Popup.getCurrentPopup() instanceof FbSharePopup, 10));
		harness.waitForPopup(FbSharePopup.class);
		// The back key closes one popup per press, first the share popup and then the settings.
		while (Popup.getCurrentPopup() != null)
			harness.key(KeyEvent.KEYCODE_BACK); // the share popup, then the settings
		assertTrue("registered with the game server", harness.runUntil(() -> SocialNetwork.isLoggedIn(SocialNetworkName.FACEBOOK)
				&& "fb-7".equals(GameServerStandIn.getUser(me).networkUserId), 20));
		assertEquals("Pat Player", GameServerStandIn.getUser(me).networkUserName);

		// Adding the XP directly to the user's resources is enough to queue the level-up popup.
		UserResource.add(ResourceType.XP, 40);
		assertTrue(harness.runUntil(() -> QueuedPopup.getCurrentPopup() == LevelUpPopup.getInstance(), 10));
		harness.frames(1000);
		harness.tap(LevelUpPopup.getInstance().findActor("okay"));
		// Exactly one post is expected, so a login that had already posted something would fail
		// here.
		assertTrue("the level-up went to the feed", harness.runUntil(() -> Facebook.getPublishedPosts().size() == 1, 10));
		String message = Facebook.getPublishedPosts().get(0).getString("message");
		assertTrue(message, message.contains("Level 5"));
		assertTrue("the popup closed", harness.runUntil(() -> QueuedPopup.getCurrentPopup() == null, 5));

		// restart returns a new harness and game, and the login must hold across it.
		harness = harness.restart();
		assertTrue("logged in next session", SocialNetwork.isLoggedIn(SocialNetworkName.FACEBOOK));
		// Waits for the session-start promo and closes it with back before settings are opened.
		harness.waitForPopup(CollectorEditionPopup.class); // the session-start promo (one a session; it goes before the gold nursery intro)
		harness.key(KeyEvent.KEYCODE_BACK);
		harness.frames(1000);

		openFacebookPopup(harness);
		harness.tap(UiStage.getInstance().findActor("logout"));
		assertTrue("logged out", harness.runUntil(() -> !SocialNetwork.isLoggedIn(SocialNetworkName.FACEBOOK), 10));
	}

	/** Settings, then its facebook button: the login popup, or the logout popup when logged in. */
	private static void openFacebookPopup(GameHarness harness) {
		// Settings is opened through the HUD menu only when it isn't already shown, since its
		// instance can be null before it first opens.
		if (Settings.getInstance() == null || !Settings.getInstance().isShown) {
			harness.tap(UiStage.getInstance().findActor("menuname"));
			harness.frames(1000);
			harness.tap(UiStage.hud.menu.findActor("settingsbutton"));
			harness.frames(1000);
		}
		// The same button opens the login popup when logged out and the logout popup when logged
		// in, and the login and logout buttons are then found on the UI stage.
		harness.tap(Settings.getInstance().findActor("facebook_updates"));
		harness.frames(1000);
	}
}
