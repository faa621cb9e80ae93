/*
 * Checks across four sessions how market-defined collections appear for a level-6 player. The
 * market rows define two collections, a quest for one of them with two incubation tasks, and the
 * tasks' activities. New users start with that quest plus level, XP and gold. newSession restarts
 * the game and expects exactly one promo popup, so the sequence of popups shows their precedence:
 * bundle sale, the collection ending soon, the other collection's start, then another promo. The
 * last session opens the collection's quest tasks and buys a monster into the nursery, checking
 * the gold and the server's purchase.
 */
package com.draviria.monsterpark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.draviria.monstercastle.actors.Nursery;
import com.draviria.monstercastle.db.user.ResourceType;
import com.draviria.monstercastle.db.user.UserResource;
import com.draviria.monstercastle.stage.GameStage;
import com.draviria.monstercastle.stage.UiStage;
import com.draviria.monstercastle.ui.BundleSalePopup;
import com.draviria.monstercastle.ui.CollectionPopup;
import com.draviria.monstercastle.ui.CollectionQuestTaskMenu;
import com.draviria.monstercastle.ui.MonsterLog;
import com.draviria.monstercastle.ui.Popup;
import com.draviria.monstercastle.user.User;
import com.draviria.stub.server.GameServerStandIn;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Collections for a level-6 player. The Monster Log groups the monsters by
 * collection. At session start (after the bundle sale and the collector edition, which outrank
 * them; the shipped collector edition has ended here) the collection ending
 * today asks to be completed (its button opens the market's monsters), next session the other
 * collection's start popup leads to breeding (no romance room yet: the market's labs), each only
 * once. The collection's quest lists its monsters, and its BUY puts one in the nursery.
 */
@RunWith(RobolectricTestRunner.class)
public class CollectionsTest {

	@Test
	public void collectionPopupsQuestTasksAndMonsterLog() throws Exception {
		// Collection times are GMT strings in this pattern, so the end time is formatted the same
		// way.
		SimpleDateFormat gmt = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss 'GMT'");
		gmt.setTimeZone(TimeZone.getTimeZone("GMT"));
		// 12 * 3600000 ms = 43200000 ms ahead of now. The summer collection ends then, which makes
		// it the collection ending today.
		String endsToday = gmt.format(new Date(System.currentTimeMillis() + 12 * 3600000L));
		// Spooky lists Snowgleam and Mixos, and summer lists Cyclos. The titles, texts and button
		// labels read back later come from these rows.
		GameServerStandIn.MARKET_ROWS.put("collections", JsonParser.parseString("["
				+ "{\"collectionName\":\"spooky\",\"name\":\"Spooky Collection\",\"items\":\"Snowgleam,Mixos\",\"imageName\":\"spooky.png\",\"startTime\":\"2020/01/01 00:00:00 GMT\","
				+ "\"purchaseStartTime\":\"2039/01/01 00:00:00 GMT\",\"endTime\":\"2040/01/01 00:00:00 GMT\",\"popupTitle\":\"Spooky!\",\"firstDayText\":\"Breed the spooky monsters\",\"lastDayText\":\"Last day!\",\"breedingOverText\":\"Buy the rest\"},"
				+ "{\"collectionName\":\"summer\",\"name\":\"Summer Collection\",\"items\":\"Cyclos\",\"imageName\":\"summer.png\",\"startTime\":\"2020/01/01 00:00:00 GMT\","
				+ "\"purchaseStartTime\":\"2020/01/02 00:00:00 GMT\",\"endTime\":\"" + endsToday + "\",\"popupTitle\":\"Summer ends\",\"firstDayText\":\"Summer is here\",\"lastDayText\":\"Complete it today!\",\"breedingOverText\":\"Buy the rest\"}]").getAsJsonArray());
		GameServerStandIn.MARKET_ROWS.put("quests", JsonParser.parseString("[{\"id\":\"collection_spooky\",\"name\":\"Spooky Collection\",\"description\":\"Get them all\","
				+ "\"finishedDescription\":\"Done\",\"visible\":true,\"priority\":5,\"questicon\":\"build\",\"questannouncer\":\"narrator\"}]").getAsJsonArray());
		// Ties each monster to incubation under ids 90 and 91, which the quest tasks below name
		// through taskActivity.
		GameServerStandIn.MARKET_ROWS.put("assetActivityTasks", JsonParser.parseString("[{\"id\":90,\"asset\":{\"id\":\"Snowgleam\"},\"activity\":{\"id\":\"incubation\"}},"
				+ "{\"id\":91,\"asset\":{\"id\":\"Mixos\"},\"activity\":{\"id\":\"incubation\"}}]").getAsJsonArray());
		GameServerStandIn.MARKET_ROWS.put("questTasks", JsonParser.parseString("["
				+ "{\"id\":\"90\",\"quest\":{\"id\":\"collection_spooky\"},\"taskType\":\"ASSET_ACTIVITY\",\"taskActivity\":90,\"requiredQuantity\":1,\"skipCost\":2,\"description\":\"Get a Snowgleam\",\"linkToMarket\":true},"
				+ "{\"id\":\"91\",\"quest\":{\"id\":\"collection_spooky\"},\"taskType\":\"ASSET_ACTIVITY\",\"taskActivity\":91,\"requiredQuantity\":1,\"skipCost\":2,\"description\":\"Get a Mixos\",\"linkToMarket\":true}]").getAsJsonArray());
		// Otherwise the shipped collector edition would take the session's one promo slot ahead of
		// the collections.
		GameHarness.endShippedCollectorEdition();
		// Every new user starts with the spooky collection's quest, whose icon is the first one in
		// the HUD at the end.
		GameServerStandIn.NEW_USER_LISTS.put("userQuests", JsonParser.parseString("[{\"questId\":\"collection_spooky\"}]").getAsJsonArray());
		GameServerStandIn.NEW_USER_RESOURCES.put("level", 6L);
		GameServerStandIn.NEW_USER_RESOURCES.put("xp", 160L);
		GameServerStandIn.NEW_USER_RESOURCES.put("gold", 20L);
		// Copies one bundled image under both collections' image names, so the popups find their
		// art on disk without a download.
		File art = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "assets/downloads/collections");
		art.mkdirs(); // the collections' downloaded art
		for (String name : new String[] { "spooky.png", "summer.png" })
			Files.copy(new File("src/main/assets/bundlesale/abundle.png").toPath(), new File(art, name).toPath());
		GameHarness harness = newSession(null);
		// First session: the one popup is the bundle sale, not a collection.
		assertTrue("the bundle sale outranks the collections", Popup.getCurrentPopup() instanceof BundleSalePopup);
		// The offer's buttons appear after 3 seconds, so 3.5 seconds of frames pass before tapping
		// later.
		harness.frames(3500);
		harness.tap(Popup.getCurrentPopup().findActor("later"));
		harness.frames(1000);

		harness.tap(UiStage.getInstance().findActor("monsterlog"));
		harness.frames(1000);
		Popup log = Popup.getCurrentPopup();
		assertTrue(log instanceof MonsterLog);
		// The log holds a group per collection, named by collectionName, containing actors named
		// after its monsters.
		assertNotNull("Snowgleam under its collection", ((Group) log.findActor("spooky")).findActor("Snowgleam"));
		assertNotNull("Mixos too", ((Group) log.findActor("spooky")).findActor("Mixos"));
		assertNotNull("Cyclos under the other", ((Group) log.findActor("summer")).findActor("Cyclos"));
		harness.tap(log.findActor("close"));
		harness.frames(1000);

		// Second session: summer, ending soon, shows its last-day text and a COMPLETE COLLECTION
		// button.
		harness = newSession(harness);
		Popup end = Popup.getCurrentPopup();
		assertTrue("the collection ending today", end instanceof CollectionPopup);
		assertEquals("Summer ends", text(end, "title"));
		assertEquals("Complete it today!", text(end, "description"));
		assertEquals("COMPLETE COLLECTION", text(end, "buttonText"));
		// The button is named startbreeding in either mode; in this mode it opens the market on
		// the monsters tab.
		harness.tap(end.findActor("startbreeding"));
		harness.frames(1000);
		assertTrue("market opened", UiStage.marketTable.isShown);
		assertEquals("on its monsters", "monsters", UiStage.marketTable.selectedTabName);
		harness.tap(UiStage.marketTable.findActor("close"));
		harness.frames(1000);

		// Third session: summer's popup has already been shown, so spooky's start popup comes with
		// GET STARTED!.
		harness = newSession(harness);
		Popup start = Popup.getCurrentPopup();
		assertTrue("the other collection's start", start instanceof CollectionPopup);
		assertEquals("Spooky!", text(start, "title"));
		assertEquals("GET STARTED!", text(start, "buttonText"));
		harness.tap(start.findActor("startbreeding"));
		harness.frames(1000);
		// The player has no romance room, so the button opens the market's labs tab instead.
		assertTrue("no romance room to pan to: the market shows one", UiStage.marketTable.isShown);
		assertEquals("labs", UiStage.marketTable.selectedTabName);
		harness.tap(UiStage.marketTable.findActor("close"));
		harness.frames(1000);

		// Fourth session: both collection popups are used up, so another promo takes the slot. It
		// is closed by its close button without checking its type.
		harness = newSession(harness);
		assertFalse("each collection popup once: the next promo in line shows", Popup.getCurrentPopup() instanceof CollectionPopup);
		harness.tap(Popup.getCurrentPopup().findActor("close"));
		harness.frames(1000);

		// The first quest icon is the collection quest every new user was given.
		harness.tap(UiStage.hud.questIcons.get(0));
		harness.frames(1000);
		Popup menu = Popup.getCurrentPopup();
		assertTrue("the collection's tasks", menu instanceof CollectionQuestTaskMenu);
		assertNotNull("Mixos listed", menu.findActor("Mixos"));
		Group snowgleam = (Group) menu.findActor("Snowgleam");
		assertEquals("BREEDING OVER!", ((Label) snowgleam.findActor("message2")).getText().toString());
		long gold = UserResource.get(ResourceType.GOLD);
		// Inside its row group, the buy button has the monster's own name.
		harness.tap(snowgleam.findActor("Snowgleam")); // its buy button
		// The bought egg is placed by tapping the first nursery.
		Nursery nursery = (Nursery) GameStage.nurseriesGroup.getActors().get(0);
		harness.tap(nursery);
		harness.frames(1000);
		assertEquals("an egg in the nursery", 1, nursery.monsters.size());
		// The price is 15 gold, measured against the gold read before buying.
		assertEquals("paid", gold - 15, (long) UserResource.get(ResourceType.GOLD));
		GameServerStandIn.UserState server = GameServerStandIn.getUser(User.getUserId());
		// Waits up to 30 seconds for a purchase entry naming Snowgleam.
		assertTrue("bought on the server", harness.runUntil(() -> server.actions.stream().anyMatch(a -> a.startsWith("purchase ") && a.contains("asset_id=Snowgleam")), 30));
	}

	/** Closes the game (if running) and starts it: a new session, which opens one promo popup. */
	private static GameHarness newSession(GameHarness harness) throws Exception {
		// A null harness means the first start; otherwise the running game is restarted.
		GameHarness next = harness != null ? harness.restart() : new GameHarness();
		assertTrue("park loaded", next.runUntilLoaded(120));
		next.frames(1000);
		// Counts after one second of frames, so a session that opens two promos, or none, fails
		// here.
		assertEquals("one promo popup", 1, Popup.openedPopups.size());
		return next;
	}

	private static String text(Popup popup, String label) {
		return ((Label) popup.findActor(label)).getText().toString();
	}
}
