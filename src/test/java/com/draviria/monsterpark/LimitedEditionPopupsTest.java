/*
 * Sets up the new player and the market through GameServerStandIn's static tables, with times
 * computed from the current clock so the editions fall where each session needs them. It then
 * steps through four sessions in a fixed order: pre-activation, re-activation, last day, and
 * collector edition. Each new session comes from the R key, which needs the debug property set
 * before the harness boots; a pause and resume only brings resource changes. Popups are awaited
 * through expect. The one server user, whose actions pile up across sessions, is polled after each
 * purchase.
 */
package com.draviria.monsterpark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.view.KeyEvent;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.tablelayout.Table;
import com.draviria.general.Animator;
import com.draviria.general.Config;
import com.draviria.monstercastle.actors.Nursery;
import com.draviria.monstercastle.db.LeActive;
import com.draviria.monstercastle.db.user.CollectorEdition;
import com.draviria.monstercastle.db.user.ResourceType;
import com.draviria.monstercastle.db.user.UserResource;
import com.draviria.monstercastle.stage.GameStage;
import com.draviria.monstercastle.stage.UiStage;
import com.draviria.monstercastle.ui.CollectorEditionPopup;
import com.draviria.monstercastle.ui.LeActivateConfirmationPopup;
import com.draviria.monstercastle.ui.LeReactivatePopup;
import com.draviria.monstercastle.ui.LimitedEditionPopup;
import com.draviria.monstercastle.ui.NotEnoughResourcePopup;
import com.draviria.monstercastle.ui.Popup;
import com.draviria.monstercastle.user.User;
import com.draviria.monsterpark.notifications.general.AndroidNotificationManager;
import com.draviria.stub.server.GameServerStandIn;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * A level-6 player gets one start-of-session promo per session: Mixos's pre-activation
 * offer (its market tile, paid in gold; short of gold, the not-enough-gold popup asks for the
 * shortfall), Snowgleam's re-activation offer, Snowgleam's last-day
 * limited-edition popup (SHOP buys it; the coming Flamewave edition's reminder is scheduled), and at
 * level 7 the Goldhorn collector edition's popup (the count left in three digits side by side, in
 * it and on its HUD icon; BACK while it pops in, then LATER, closes it; its
 * HUD icon opens it again), whose BUY gives a ranked egg. A new session is the
 * game reloading its data (the debug build's R key), since a resume keeps the session's data.
 */
@RunWith(RobolectricTestRunner.class)
public class LimitedEditionPopupsTest {

	@Test
	public void limitedEditionAndCollectorEditionPopups() throws Exception {
		// Market times are written in this pattern and zone, the same form as the fixed dates in
		// the rows below.
		SimpleDateFormat gmt = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss 'GMT'");
		gmt.setTimeZone(TimeZone.getTimeZone("GMT"));
		long now = System.currentTimeMillis();
		System.setProperty(Config.DEBUG_PROPERTY, "true"); // its R key reloads the game: a new session
		// The player starts at level 6 with 160 XP, and the 80 XP granted later is what reaches
		// level 7; the 60 gold covers the 4-gold pre-activation and the 15-gold Snowgleam.
		GameServerStandIn.NEW_USER_RESOURCES.put("level", 6L);
		GameServerStandIn.NEW_USER_RESOURCES.put("xp", 160L);
		GameServerStandIn.NEW_USER_RESOURCES.put("gold", 60L);
		// Snowgleam's last day, Flamewave an edition still to come, Goldhorn unlocked at level 7
		GameServerStandIn.MARKET_ROWS.put("assets", JsonParser.parseString("["
				+ "{\"id\":\"Snowgleam\",\"name\":\"Snowgleam\",\"description\":\"Snowgleam\",\"assetCategory\":{\"id\":\"monsters\"},\"minLevel\":1,\"displayOrder\":4,\"numTilesX\":1,\"numTilesY\":1,"
				+ "\"startTime\":\"2020/01/01 00:00:00 GMT\",\"endTime\":\"" + gmt.format(new Date(now + 20 * 3600000L)) + "\",\"textFirstDay\":\"Snowgleam is here!\",\"textLastDay\":\"Last day for Snowgleam!\",\"lpBreedable\":true},"
				+ "{\"id\":\"Flamewave\",\"name\":\"Flamewave\",\"description\":\"Flamewave\",\"assetCategory\":{\"id\":\"monsters\"},\"minLevel\":2,\"displayOrder\":3,\"numTilesX\":1,\"numTilesY\":1,"
				+ "\"startTime\":\"" + gmt.format(new Date(now + 2 * 3600000L)) + "\",\"endTime\":\"" + gmt.format(new Date(now + 10 * 3600000L)) + "\"},"
				+ "{\"id\":\"Goldhorn\",\"name\":\"Goldhorn\",\"description\":\"Goldhorn\",\"assetCategory\":{\"id\":\"monsters\"},\"minLevel\":7,\"displayOrder\":5,\"numTilesX\":1,\"numTilesY\":1,\"collectorEditionQuantity\":100}]").getAsJsonArray());
		// Snowgleam's re-activation offer is the shipped market's; Mixos's pre-activation offer is added
		GameServerStandIn.MARKET_ROWS.put("leActives", JsonParser.parseString("["
				+ "{\"leactiveid\":2,\"startTime\":\"2020/01/01 00:00:00 GMT\",\"endTime\":\"2040/01/01 00:00:00 GMT\",\"goldCost\":4,\"popupimage\":\"lepreactive.png\",\"chicletText\":\"Mixos comes first to you!\",\"monsterid\":\"Mixos\",\"decorationid\":\"\",\"ispreactive\":1,\"iscollection\":0,\"questid\":\"\",\"roomid\":\"\"}]").getAsJsonArray());
		// the Flamewave bundle is over, so the first session's promo is the pre-activation offer
		GameServerStandIn.MARKET_ROWS.put("bundleSales", JsonParser.parseString("[{\"bundlesaleid\":1,\"assetid\":\"Flamewave\",\"salePrice\":\"2.99\",\"maxCount\":1,"
				+ "\"startTime\":\"2020/01/01 00:00:00 GMT\",\"endTime\":\"2020/01/02 00:00:00 GMT\",\"marketid\":\"bundle_flamewave\",\"targetUsers\":\"2\"}]").getAsJsonArray());
		// this device has not shown the re-activation offer before
		RuntimeEnvironment.getApplication().getSharedPreferences(Config.PREFERENCE_FILE_NAME, Context.MODE_PRIVATE).edit()
				.putLong(LeActive.LEREACTIVE_POPUP_LASTSHOWN, 0).commit();
		// Every row is set before the harness is created. Snowgleam ends at now + 20 × 3,600,000
		// ms = 20 h, and Flamewave runs from 2 h to 10 h ahead, so it is still to come.
		GameHarness harness = new GameHarness();
		assertTrue("park loaded", harness.runUntilLoaded(120));
		// Fetched once and reused; the same server user stays through every reload, so its action
		// list grows across sessions.
		GameServerStandIn.UserState server = GameServerStandIn.getUser(User.getUserId());

		// Mixos's pre-activation offer opens the market at its activation tile
		harness.tap(expect(harness, LeReactivatePopup.class).findActor("buy"));
		assertTrue("market at the tile", harness.runUntil(() -> UiStage.marketTable.findActor("LEACTIVE_2") != null, 20));
		long gold = UserResource.get(ResourceType.GOLD);
		UserResource.consume(ResourceType.GOLD, (int) gold - 1); // 1 of the 4 gold it costs: 3 short
		harness.tap(UiStage.marketTable.findActor("LEACTIVE_2"));
		harness.tap(expect(harness, LeActivateConfirmationPopup.class).findActor("togame"));
		// resAmount holds the shortfall, not the price.
		assertEquals("the shortfall", 3, ((NotEnoughResourcePopup) expect(harness, NotEnoughResourcePopup.class)).resAmount);
		harness.tap(Popup.getCurrentPopup().findActor("close"));
		harness.frames(1000);
		// The gold taken is given back, restoring the balance read before, so the paid check
		// compares against gold - 4.
		UserResource.add(ResourceType.GOLD, (int) gold - 1);
		harness.tap(UiStage.marketTable.findActor("LEACTIVE_2"));
		harness.tap(expect(harness, LeActivateConfirmationPopup.class).findActor("togame"));
		harness.frames(1000);
		assertEquals("pre-activation paid in gold", gold - 4, (long) UserResource.get(ResourceType.GOLD));
		assertTrue("Mixos pre-activated", LeActive.isLePreActivated("Mixos"));
		// Polled because the pre-activation reaches the server asynchronously.
		assertTrue("pre-activation sent", harness.runUntil(() -> server.actions.stream().anyMatch(a -> a.startsWith("le_preactivation ")), 30));
		harness.tap(UiStage.marketTable.findActor("close"));
		harness.frames(1000);

		// next session: Snowgleam's re-activation offer (the shipped row and its bundled art), declined
		newSession(harness);
		// Only the re-activation offer is expected here, since each session gets one
		// start-of-session promo.
		Popup reactivate = expect(harness, LeReactivatePopup.class);
		assertEquals("Re-activate Snowgleam!", ((com.badlogic.gdx.scenes.scene2d.ui.Label) reactivate.findActor("lenamesubtitle")).getText().toString());
		// Closing the offer declines it; no buy is tapped.
		harness.tap(reactivate.findActor("close"));
		harness.frames(1000);

		// next session: Snowgleam's last day; SHOP buys it, and Flamewave's arrival is announced ahead
		newSession(harness);
		// Gold is read again so the 15-gold drop counts only Snowgleam's price.
		gold = UserResource.get(ResourceType.GOLD);
		harness.tap(expect(harness, LimitedEditionPopup.class).findActor("shop"));
		// The first nursery is taken as the egg's destination, both for the placement tap and for
		// the later hatch tap.
		Nursery nursery = (Nursery) GameStage.nurseriesGroup.getActors().get(0);
		harness.tap(nursery); // the egg goes into the nursery
		harness.frames(1000);
		assertEquals("paid", gold - 15, (long) UserResource.get(ResourceType.GOLD));
		assertTrue("bought on the server", harness.runUntil(() -> server.actions.stream().anyMatch(a -> a.startsWith("purchase ") && a.contains("asset_id=Snowgleam")), 30));
		// Reminders go through AlarmManager; Robolectric's shadow lists the scheduled alarms, and
		// the saved intent of each alarm's PendingIntent carries the message extra that is
		// compared.
		AlarmManager alarms = (AlarmManager) harness.activity.getSystemService(Context.ALARM_SERVICE);
		assertTrue("Flamewave's arrival reminder", shadowOf(alarms).getScheduledAlarms().stream().anyMatch(alarm -> "Flamewave is now available!".equals(
				shadowOf(alarm.operation).getSavedIntent().getStringExtra(AndroidNotificationManager.NOTIFICATION_MESSAGE))));
		harness.tap(Popup.getCurrentPopup().findActor("close")); // the incubation popup
		harness.frames(61000); // hatched, Snowgleam moves to a room and the nursery is free again
		harness.tap(nursery);
		harness.frames(1000);
		// The nursery's popup offers move, and the next tap on the forestkingdom room is the
		// destination for the hatched monster.
		harness.tap(Popup.getCurrentPopup().findActor("move"));
		harness.frames(1000);
		harness.tap(MonsterTest.findRoom(GameStage.gameStage.getRoot(), "forestkingdom"));
		harness.frames(1000);

		// level 7 unlocks the Goldhorn collector edition: its popup at the next session start buys one
		GameServerStandIn.grantResources(User.getUserId(), "tapjoy", "xp", 80);
		harness.controller.pause().resume(); // the resources diff brings the XP
		// Polled because the level rises only once the client has applied the XP from the diff.
		assertTrue("level 7", harness.runUntil(() -> UserResource.get(ResourceType.LEVEL) == 7, 30));
		newSession(harness);
		// The popup is caught while current but not yet shown, that is, still popping in, so the
		// BACK below lands at that moment.
		assertTrue("popping in", harness.runUntil(() -> Popup.getCurrentPopup() instanceof CollectorEditionPopup && !Popup.getCurrentPopup().isShown, 30));
		harness.key(KeyEvent.KEYCODE_BACK); // BACK during its pop-in: the game runs on and the popup can be closed
		// After BACK the popup must still reach the shown state, which expect waits for.
		Popup ce = expect(harness, CollectorEditionPopup.class);
		assertDigitsSideBySide(ce); // the count left, in the popup and on the HUD icon
		assertDigitsSideBySide((Table) UiStage.hud.packIconsTable.findActor("Goldhorn"));
		harness.frames(3500); // LATER shows after 3 s
		harness.tap(ce.findActor("later"));
		harness.frames(1000);
		// An empty openedPopups means LATER closed the popup and nothing else stayed open.
		assertTrue("closed", Popup.openedPopups.isEmpty());
		harness.tap(UiStage.hud.packIconsTable.findActor("Goldhorn")); // its HUD icon opens it again
		ce = expect(harness, CollectorEditionPopup.class);
		// Read just before buying, so the decrease can be checked as exactly one.
		int left = CollectorEdition.getCollectorEdition("Goldhorn").getRemaining();
		harness.tap(ce.findActor("buy"));
		harness.frames(1000);
		// Looked up again because the reload built new actors, and the Nursery held from before
		// belongs to the old session.
		nursery = (Nursery) GameStage.nurseriesGroup.getActors().get(0);
		harness.tap(nursery);
		harness.frames(1000);
		// Rank "1" because this is the first Goldhorn bought from its collector-edition count.
		assertEquals("its rank", "1", nursery.monsters.get(0).collectorEditionRank);
		assertEquals("one fewer left", left - 1, CollectorEdition.getCollectorEdition("Goldhorn").getRemaining());
		assertTrue("bought on the server", harness.runUntil(() -> server.actions.stream().anyMatch(a -> a.startsWith("purchase ") && a.contains("asset_id=Goldhorn")), 30));
	}

	/** The count's three digit animators draw their frames side by side, hundreds, tens, ones, inside the popup or icon that holds them (screen coordinates, y down, to half a pixel). */
	private static void assertDigitsSideBySide(Table holder) {
		// Holder corners in screen coordinates; y runs down, so low (the local origin) has the
		// larger y and high the smaller.
		Vector2 low = GameHarness.toScreen(holder, 0, 0), high = GameHarness.toScreen(holder, holder.width, holder.height);
		// The first digit is compared against the holder's own left edge.
		float right = low.x;
		for (String name : new String[] {"animatortwo", "animatorone", "animatorzero"}) {
			Animator<?> digit = (Animator<?>) holder.findActor(name);
			Vector2 from = GameHarness.toScreen(digit, 0, 0);
			// A digit's extent comes from its current frame's region size, not from its actor
			// size.
			Vector2 to = GameHarness.toScreen(digit, digit.currentAnimationFrame.getRegionWidth(), digit.currentAnimationFrame.getRegionHeight());
			String at = name + " at x " + from.x + ".." + to.x + ", y " + to.y + ".." + from.y + " in x " + low.x + ".." + high.x + ", y " + high.y + ".." + low.y;
			// Each digit must start after the previous one ends, stay left of the holder's right
			// edge, and lie between its top and bottom, with half a pixel of slack. For example,
			// if the hundreds digit ends at x 129.8, the tens digit must start after 129.3.
			assertTrue(at + ", the digit before ending at " + right, from.x > right - .5f && to.x < high.x + .5f && to.y > high.y - .5f && from.y < low.y + .5f);
			// The next digit is compared against this one's right edge.
			right = to.x;
		}
	}

	/** The game reloads (the debug build's R key) and starts a new session with the player's data from the server. */
	private static void newSession(GameHarness harness) throws Exception {
		// R reloads the game only because the debug property was set before boot.
		harness.key(KeyEvent.KEYCODE_R);
		assertTrue("reloaded", harness.runUntilLoaded(120));
	}

	/** Runs frames (and real time, for the session's server calls) until a popup of the type is shown, and returns it. */
	private static Popup expect(GameHarness harness, Class<? extends Popup> type) throws Exception {
		// runUntil's result is ignored; the assert below reports which popup was current instead,
		// which gives a clearer failure message.
		harness.runUntil(() -> type.isInstance(Popup.getCurrentPopup()) && Popup.getCurrentPopup().isShown, 30);
		Popup popup = Popup.getCurrentPopup();
		assertTrue(type.getSimpleName() + " expected, got " + popup, type.isInstance(popup));
		// Half a second of frames so findActor lookups and positions see the finished layout.
		harness.frames(500); // laid out
		return popup;
	}
}
