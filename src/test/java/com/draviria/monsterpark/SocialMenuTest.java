/*
 * Seeds the server through its HTTP actions before the game starts. Three users are created; the
 * friend makes this player a neighbour and sends two gifts, and a third user invites this player's
 * network id. The game then starts as the first user, because its id is written into the app's
 * shared preferences. Each social menu tab is driven with taps, while runUntil polls both the
 * game's UI and the server's per-user state. The package-visible helpers call and id do the raw
 * HTTP and JSON work for these setup steps.
 */
package com.draviria.monsterpark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.draviria.games.common.AndroidConfig;
import com.draviria.monstercastle.db.user.ResourceType;
import com.draviria.monstercastle.db.user.UserResource;
import com.draviria.monstercastle.social.SocialMenu;
import com.draviria.monstercastle.stage.UiStage;
import com.draviria.monstercastle.ui.Popup;
import com.draviria.social.data.PendingSocialGift;
import com.draviria.social.data.PendingSocialNeighbor;
import com.draviria.stub.server.GameServerStandIn;
import com.facebook.android.Facebook;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The social menu of a returning player whose neighbour sent two gifts and whose Facebook
 * friend asked to be a neighbour while the player was away (sent to the server stand-in as the
 * other players' games send them): a gift to every neighbour, one gift accepted (and so sent
 * back), one collected without sending it back, the neighbour request accepted, each reaching
 * the server and showing in the other player's data there; then friends invited through the
 * Facebook stand-in's app request dialog after logging in from the invite tab.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialMenuTest {

	@Test
	public void giftAnswerTheInboxAndInviteFriends() throws Exception {
		// The value returned by start(0) becomes the port of the base URL that every later call
		// uses.
		String base = "http://127.0.0.1:" + GameServerStandIn.start(0);
		// Each create answer is JSON whose itemId is the new user's id, so the order of these
		// three calls fixes who is who.
		String me = id(call(base + "/user/create")), friend = id(call(base + "/user/create")), other = id(call(base + "/user/create"));
		// what the other players' games sent while this player was away
		call(base + "/action/invite_default_friend?user_id=" + friend + "&neighbor_user_id=" + me);
		call(base + "/action/gift_neighbors?user_id=" + friend + "&neighbor_user_ids=" + me + "&gift_name=silver&quantity=100");
		call(base + "/action/gift_neighbors?user_id=" + friend + "&neighbor_user_ids=" + me + "&gift_name=crystal&quantity=1");
		// Registering this player under network id fb plus its own id lets the invite on the next
		// line find it by that network id.
		call(base + "/action/register_user?user_id=" + me + "&network_source=facebook&network_user_id=fb" + me);
		call(base + "/action/invite_friends?user_id=" + other + "&friend_network_ids=fb" + me);
		// The signed-in account has the same network id and lists one friend, fb-9, whom the
		// invite tab later shows and invites.
		Facebook.signInTestAccount("fb" + me, "Pat Player", "fb-9:Sam Friend");
		// Writing the user id into shared preferences before GameHarness starts makes the game
		// load this user; commit writes it synchronously.
		RuntimeEnvironment.getApplication().getSharedPreferences(AndroidConfig.APP_SHARED_PREF_FILE, Context.MODE_PRIVATE)
				.edit().putString(AndroidConfig.USER_ID_KEY, me).commit();
		GameHarness harness = new GameHarness();
		assertTrue("park loaded", harness.runUntilLoaded(120));
		// Both gifts sent earlier must arrive with the load as pending gifts.
		assertEquals(2, PendingSocialGift.all.size());
		VisitNeighborTest.openSocialMenu(harness);
		UiStage ui = UiStage.getInstance();

		// gifts: the first gift to every neighbour
		harness.tap((Actor) SocialMenu.popup.getCell("giftneighbors").getWidget());
		// The first gift entry's button picks that gift, and inviteall then sends it to every
		// neighbour.
		harness.tap(((Group) ui.findActor("social_gift_1")).findActor("giftButton"));
		harness.tap(ui.findActor("inviteall"));
		// has matches the sender and gift name but not the quantity. The popup check waits until
		// the social menu is back on top.
		assertTrue("the neighbour got the gift", harness.runUntil(() -> has(GameServerStandIn.getUser(friend).pendingGifts, me, "silver")
				&& Popup.getCurrentPopup() == SocialMenu.popup, 20));

		// inbox: accept the silver (sent back), collect the crystal without sending it back, accept the request
		harness.tap((Actor) SocialMenu.popup.getCell("inbox").getWidget());
		// Totals are taken before answering, so the asserts below see exactly the 100 silver and 1
		// crystal the two gifts carry.
		long silver = UserResource.get(ResourceType.SILVER), crystal = UserResource.get(ResourceType.CRYSTAL);
		// Each answer removes the first inbox entry. The silver gift comes first and is accepted;
		// the close button on the next entry collects the crystal.
		answer(harness, "acceptbutton");
		answer(harness, "close");
		assertTrue(GameServerStandIn.getUser(me).pendingGifts.isEmpty());
		assertEquals(silver + 100, (long) UserResource.get(ResourceType.SILVER));
		assertEquals(crystal + 1, (long) UserResource.get(ResourceType.CRYSTAL));
		List<String[]> friendsGifts = GameServerStandIn.getUser(friend).pendingGifts;
		// The friend's list holds the gift sent from the gifts tab and the one returned by
		// accepting; collecting the crystal adds nothing, so there are two.
		assertEquals("only the accepted gift went back", 2, friendsGifts.size());
		// The second entry is the returned gift, stored as sender, name and quantity strings.
		assertEquals(Arrays.asList(me, "silver", "100"), Arrays.asList(friendsGifts.get(1)));
		harness.tap(ui.findActor("acceptandsend"));
		// Accepting the request must link both users on the server and send the new neighbour the
		// default silver gift.
		assertTrue("neighbours on the server, with the default gift", harness.runUntil(() -> GameServerStandIn.getUser(me).neighbors.contains(other)
				&& GameServerStandIn.getUser(other).neighbors.contains(me) && has(GameServerStandIn.getUser(other).pendingGifts, me, "silver"), 20));
		assertTrue(PendingSocialNeighbor.all.isEmpty());

		// invite: log in to Facebook from the invite tab and invite the friends listed there
		harness.tap((Actor) SocialMenu.popup.getCell("inviteneighbors").getWidget());
		// Logging in from the invite tab loads the account's friends, each listed as an actor
		// named by its network id.
		harness.tap(ui.findActor("FACEBOOK"));
		assertTrue("the friends are listed", harness.runUntil(() -> ui.findActor("fb-9") != null && Popup.getCurrentPopup() == SocialMenu.popup, 20));
		harness.tap(ui.findActor("inviteall"));
		assertTrue("the app request went out", harness.runUntil(() -> Facebook.getSentAppRequests().size() == 1, 10));
		// The one app request sent must be addressed to the listed friend's network id.
		assertEquals("fb-9", Facebook.getSentAppRequests().get(0).getString("to"));
	}

	/** Taps the button of the first gift in the inbox and waits until its answer is back and the wait is over. */
	private static void answer(GameHarness harness, String button) throws Exception {
		// The expected count is computed before the tap; for example, 2 pending gifts must drop to
		// 1.
		int left = PendingSocialGift.all.size() - 1;
		// Inbox rows are named after the gift object's hashCode, so the first pending gift's row
		// is found from the same list.
		harness.tap(((Group) UiStage.getInstance().findActor("social_inbox_" + PendingSocialGift.all.get(0).hashCode())).findActor(button));
		assertTrue(button, harness.runUntil(() -> PendingSocialGift.all.size() == left && Popup.getCurrentPopup() == SocialMenu.popup, 20));
	}

	private static boolean has(List<String[]> gifts, String from, String name) {
		// Each gift is an array whose first two items are sender and name; comparing them as lists
		// handles null items without extra checks.
		for (String[] gift : gifts)
			if (Arrays.asList(from, name).equals(Arrays.asList(gift[0], gift[1])))
				return true;
		return false;
	}

	static String call(String url) throws Exception {
		// The GET request itself carries the action. The whole answer is read as UTF-8, and
		// try-with-resources closes the stream.
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/**
	 * Reads itemId as a string from the top-level JSON object of a create answer.
	 */
	static String id(String answer) {
		return JsonParser.parseString(answer).getAsJsonObject().get("itemId").getAsString();
	}
}
