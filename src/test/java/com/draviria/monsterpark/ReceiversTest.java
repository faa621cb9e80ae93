package com.draviria.monsterpark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.draviria.ads.AdPreferences;
import com.draviria.ads.Utility;
import com.draviria.monsterpark.receiver.InstallReceiver;
import com.draviria.stub.adserver.AdServerStandIn;
import com.draviria.stub.server.GameServerStandIn;
import com.draviria.util.CrossPromoGame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The store's install referrer reaches the ad library's receiver, which keeps its utm details
 * and sends them to the ad server; installing the game a cross-promotion offered marks it installed,
 * and the ad library hears of the install too.
 */
@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {

	@Test
	public void referrerAndInstallBroadcastsReachTheirReceivers() throws Exception {
		// Set before the harness starts so the park's load gets this campaign; gameId 9 and deal
		// "d1" are the keys used to look it up below.
		GameServerStandIn.xpromoCampaign = "{\"gameId\":9,\"deal\":\"d1\",\"gameName\":\"Other Game\","
				+ "\"packageName\":\"org.example.othergame\",\"installLink\":\"market://details?id=org.example.othergame\"}";
		GameHarness harness = new GameHarness();
		assertTrue("park loaded", harness.runUntilLoaded(120));
		// The referrer is sent only after the ad library has stored a user id.
		assertTrue("the ad user is known", harness.runUntil(() -> AdPreferences.getString("user_id") != null, 20));

		Intent referrer = new Intent("com.android.vending.INSTALL_REFERRER");
		referrer.putExtra("referrer", "utm_source=friendsite&utm_medium=banner&utm_campaign=spring&utm_content=ad1");
		harness.activity.sendBroadcast(referrer);
		harness.frames(100);
		assertEquals("friendsite", AdPreferences.getString("utm_source"));
		assertEquals("spring", AdPreferences.getString("utm_campaign"));
		// The referrer carries utm_content but no utm_other, and the receiver stores "organic" for
		// utm_other.
		assertEquals("organic", AdPreferences.getString("utm_other"));
		// The utm details reach the ad server as a request to the update path; the check matches
		// both the path and the source value.
		assertTrue("utm details sent to the ad server", harness.runUntil(() -> AdServerStandIn.requests().stream()
				.anyMatch(r -> r.contains("/users/update_utm_details") && r.contains("utm_source=friendsite")), 20));

		assertTrue("the cross-promotion arrived", harness.runUntil(() -> CrossPromoGame.getCrossPromoGame(9, "d1") != null, 20));
		CrossPromoGame promoted = CrossPromoGame.getCrossPromoGame(9, "d1");
		// Checked before the broadcast, so the INSTALLED state below can only come from it.
		assertEquals(CrossPromoGame.XpromoGameState.NOT_INSTALLED, promoted.gameState);
		// Robolectric's manifest filters lose their data scheme (package:), so the install broadcast is
		// addressed to the manifest's InstallReceiver as the system delivers it there.
		Intent installed = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:org.example.othergame"));
		harness.activity.sendBroadcast(installed.setClassName(harness.activity, InstallReceiver.class.getName()));
		harness.frames(100);
		assertEquals(CrossPromoGame.XpromoGameState.INSTALLED, promoted.gameState);
		// The ad library keeps installed apps as MD5 hashes of their package names, so the stored
		// data is searched for this hash.
		String md5 = Utility.getMD5("org.example.othergame");
		assertTrue("the ad library keeps the install", AdPreferences.getString("installed_app_data_on_client").contains(md5));
		// Ad events are maps, and the install shows as one whose "event" entry is
		// "xpromo_adunit_install".
		assertTrue("and reports it", harness.runUntil(() -> AdServerStandIn.events().stream()
				.anyMatch(e -> "xpromo_adunit_install".equals(e.get("event"))), 20));
	}
}
