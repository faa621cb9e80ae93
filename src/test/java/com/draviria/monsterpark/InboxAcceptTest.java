/*
 * Builds a social situation on the server with raw HTTP calls, then boots the game as the invited
 * and gifted user and presses the inbox's accept-all button. All of the HTTP setup, the test
 * sign-in and the stored user id come before GameHarness is created, so the game that loads is
 * already the user `me`. The check then waits for three results together: client-side pending
 * gifts, server-side pending gifts and the server's neighbour list.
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

/** The inbox's ACCEPT ALL, for a player with a neighbour request and a gift. */
@RunWith(RobolectricTestRunner.class)
public class InboxAcceptTest {

	/** ACCEPT ALL with a gift still in the inbox: the gift is credited and answered on the server, so no later load brings it again. */
	@Test
	public void acceptAllTakesTheGiftsToo() throws Exception {
		// The base URL is built from the port that start returns, so every call below reaches this
		// server.
		String base = "http://127.0.0.1:" + GameServerStandIn.start(0);
		// Three fresh users: `me` is the player, `friend` sends a neighbour invite and a
		// 100-silver gift, and `other` reaches `me` only through the social network id.
		String me = SocialMenuTest.id(SocialMenuTest.call(base + "/user/create")), friend = SocialMenuTest.id(SocialMenuTest.call(base + "/user/create")), other = SocialMenuTest.id(SocialMenuTest.call(base + "/user/create"));
		SocialMenuTest.call(base + "/action/invite_default_friend?user_id=" + friend + "&neighbor_user_id=" + me);
		SocialMenuTest.call(base + "/action/gift_neighbors?user_id=" + friend + "&neighbor_user_ids=" + me + "&gift_name=silver&quantity=100");
		// Tying `me` to the network id fb plus its own id lets other's invite_friends call, which
		// names network ids, land on `me`.
		SocialMenuTest.call(base + "/action/register_user?user_id=" + me + "&network_source=facebook&network_user_id=fb" + me);
		SocialMenuTest.call(base + "/action/invite_friends?user_id=" + other + "&friend_network_ids=fb" + me);
		// The signed-in account's id is the same fb-prefixed network id registered above, so the
		// game's social data matches the server's.
		Facebook.signInTestAccount("fb" + me, "Pat Player", "fb-9:Sam Friend");
		// Stored under the game's user-id key before the harness boots, so the session loads `me`
		// and not a newly created user.
		RuntimeEnvironment.getApplication().getSharedPreferences(AndroidConfig.APP_SHARED_PREF_FILE, Context.MODE_PRIVATE)
				.edit().putString(AndroidConfig.USER_ID_KEY, me).commit();
		GameHarness harness = new GameHarness();
		assertTrue("park loaded", harness.runUntilLoaded(120));
		VisitNeighborTest.openSocialMenu(harness);
		UiStage ui = UiStage.getInstance();
		harness.tap((Actor) SocialMenu.popup.getCell("inbox").getWidget());

		// Silver is read just before the tap, so the final check sees only the 100 silver from
		// friend's gift.
		long silver = UserResource.get(ResourceType.SILVER);
		harness.tap(ui.findActor("acceptandsend"));
		// The three conditions must hold together: `other` has become a neighbour, the client's
		// pending gifts are empty, and the server's pending gifts are empty, so the gift was
		// answered on both sides.
		assertTrue("the request and the gift answered", harness.runUntil(() -> GameServerStandIn.getUser(me).neighbors.contains(other)
				&& PendingSocialGift.all.isEmpty() && GameServerStandIn.getUser(me).pendingGifts.isEmpty(), 20));
		assertEquals(silver + 100, (long) UserResource.get(ResourceType.SILVER));
	}
}
