package com.draviria.monsterpark;

import static com.draviria.monsterpark.GameHarness.actions;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.vending.billing.MarketBillingService;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.draviria.monstercastle.db.user.ResourceType;
import com.draviria.monstercastle.db.user.UserResource;
import com.draviria.monstercastle.stage.GameStage;
import com.draviria.monstercastle.stage.UiStage;
import com.draviria.monstercastle.ui.CrystalSalePopup;
import com.draviria.monstercastle.ui.GoldSalePopup;
import com.draviria.monstercastle.ui.LovePotionSalePopup;
import com.draviria.monstercastle.ui.Popup;
import com.draviria.monstercastle.ui.SalePopup;
import com.draviria.monstercastle.ui.SilverSalePopup;
import com.draviria.stub.server.GameServerStandIn;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The sale popups at session start, one per session (each session a fresh start of the
 * game on the same device): the expiry of a sale ending within a day, then the start of a sale
 * whose BUY buys the monster at its sale price, then the gold, silver, crystal and love-potion
 * sale offers, each once per interval: an unpaid offer credits nothing, a paid discounted one its
 * silver, MORE DEALS opens the market's resources tab, LATER closes.
 */
@RunWith(RobolectricTestRunner.class)
public class SalePopupsTest {

	@Test
	public void onePopupPerSessionEachTakenUp() throws Exception {
		// Times are in seconds from now: every sale started an hour ago. Most end in five days,
		// but expansiongold ends in 12 hours, so it is the sale ending within a day.
		String started = date(-3600), ends = date(5 * 86400), endsSoon = date(12 * 3600);
		// Rows with isAsset 1 are market items shown with an image; those with 0 are resource
		// plans, which the gameParams rows below tie to the gold, crystal and love-potion offers.
		GameServerStandIn.MARKET_ROWS.put("saleItems", JsonParser.parseString("[" + sale("expansiongold", 1, 30, started, endsSoon, "shopexpansiongold.png")
				+ "," + sale("Snowgleam", 1, 50, started, ends, "shopsnowgleambaby.png") + "," + sale("goldpile", 0, 50, started, ends, "")
				+ "," + sale("crystalchest", 0, 50, started, ends, "") + "," + sale("lppack", 0, 50, started, ends, "") + "]").getAsJsonArray());
		// The silver offer uses this discounted plan: silverbagsale replaces silverbag at 0.49, so
		// the popup shows that price and silverbagsale is the product marked paid.
		GameServerStandIn.MARKET_ROWS.put("discountedPlans", JsonParser.parseString("[{\"planid\":22,\"marketid\":\"silverbagsale\",\"originalid\":\"silverbag\","
				+ "\"cost\":0.49,\"startTime\":\"" + started + "\",\"endTime\":\"" + ends + "\",\"version\":1}]").getAsJsonArray());
		GameServerStandIn.MARKET_ROWS.put("gameParams", JsonParser.parseString("[" + param("GoldCollectionSale", "goldpile") + ","
				+ param("SilverCollectionSale", "silverbag") + "," + param("CrystalCollectionSale", "crystalchest") + ","
				+ param("LovePotionCollectionSale", "lppack") + "]").getAsJsonArray());
		GameHarness harness = new GameHarness();
		assertTrue("park loaded", harness.runUntilLoaded(120));

		Popup expiry = expect(harness, SalePopup.class);
		assertEquals("expansiongold sale", text(expiry, "title"));
		assertEquals("Last day of the sale!", text(expiry, "description"));
		// With 12 hours left, the day count is 0.
		assertEquals("ends within the day", "0", text(expiry, "day"));
		tapAndWait(harness, expiry, "close");
		assertNull(Popup.getCurrentPopup());

		// A restart keeps device state, so the expiry popup already shown is skipped and the next
		// one comes up.
		harness = harness.restart();
		Popup start = expect(harness, SalePopup.class);
		assertEquals("On sale now!", text(start, "description"));
		// Snowgleam's list price is 15 gold; 50% off gives 7.5, which shows as 8, and 8 is what
		// BUY takes below.
		assertEquals("15", text(start, "checkedquantity"));
		assertEquals("8", text(start, "salequantity"));
		long cash = UserResource.get(ResourceType.GOLD);
		tapAndWait(harness, start, "buybutton");
		assertNull("BUY closes the popup", Popup.getCurrentPopup());
		// Placing the egg in the first nursery completes the purchase; the gold is checked after
		// that.
		harness.tap(GameStage.nurseriesGroup.getActors().get(0)); // the egg goes in the nursery
		assertEquals("paid the sale price", cash - 8, (long) UserResource.get(ResourceType.GOLD));
		assertTrue(harness.runUntil(() -> actions("purchase ").stream().anyMatch(a -> a.contains("asset_id=Snowgleam")), 20));

		harness = harness.restart();
		Popup gold = expect(harness, GoldSalePopup.class);
		// The goldpile plan gives 10 gold, and the 50% sale makes 10 × 1.5 = 15.
		assertEquals("15", text(gold.findActor("goldpile_Pile_GOLD"), "offerquantity")); // 50% more gold for the price
		cash = UserResource.get(ResourceType.GOLD);
		tapOffer(harness, gold, "goldpile_Pile_GOLD");
		assertTrue("unpaid", harness.runUntil(() -> !actions("purchase_plan_failure ").isEmpty(), 20));
		assertEquals("one request", 1, actions("purchase_plan_failure ").size());
		assertEquals("nothing credited", cash, (long) UserResource.get(ResourceType.GOLD));

		harness = harness.restart();
		Popup silver = expect(harness, SilverSalePopup.class);
		assertEquals("$0.49", text(silver.findActor("silverbag_Bag_SILVER"), "offerquantity")); // the discounted price
		long coins = UserResource.get(ResourceType.SILVER);
		// The discounted plan's id is the one marked paid, not silverbag.
		MarketBillingService.markPaid("silverbagsale");
		tapOffer(harness, silver, "silverbag_Bag_SILVER");
		assertTrue("paid", harness.runUntil(() -> !actions("purchase_plan ").isEmpty(), 20));
		harness.frames(2000);
		// The silver bag gives 5000 silver, checked after 2000 frames of settling.
		assertEquals("the bag's silver credited", coins + 5000, (long) UserResource.get(ResourceType.SILVER));

		harness = harness.restart();
		// MORE DEALS is "btnmoredeals"; the popup comes and goes within the one line.
		tapAndWait(harness, expect(harness, CrystalSalePopup.class), "btnmoredeals");
		assertTrue("the market opened", UiStage.marketTable.isShown);
		assertEquals("resources", UiStage.uiStage.getMarketSelectedTab());

		harness = harness.restart();
		Popup potions = expect(harness, LovePotionSalePopup.class);
		harness.frames(2500); // LATER shows after 2 s
		tapAndWait(harness, potions, "later");
		// LATER only hides this popup; the reference stays, so isShown can still be read.
		assertFalse(potions.isShown);

		harness = harness.restart();
		// Three seconds of frames give any remaining popup time to appear before the check that
		// none did.
		harness.frames(3000);
		assertNull("each offer once per interval", Popup.getCurrentPopup());
	}

	/** Leaves the game and starts it again on the same device. */
	private static Popup expect(GameHarness harness, Class<? extends Popup> type) throws Exception {
		// shown and laid out: a popup takes its size from its background on the first draw after that loads
		harness.runUntil(() -> Popup.getCurrentPopup() != null && Popup.getCurrentPopup().isShown && Popup.getCurrentPopup().width > 0, 20);
		// runUntil's result is not checked; if no popup came up, popup is null and the instance
		// check fails with "got null".
		Popup popup = Popup.getCurrentPopup();
		assertTrue(type.getSimpleName() + " expected, got " + popup, type.isInstance(popup));
		return popup;
	}

	/**
	 * A second of frames after the tap lets the popup's close or open animation finish before the
	 * caller reads state.
	 */
	private static void tapAndWait(GameHarness harness, Popup popup, String name) {
		harness.tap(popup.findActor(name));
		harness.frames(1000);
	}

	/** Taps the BUY button of the offer tile of that name (the button carries the tile's name). */
	private static void tapOffer(GameHarness harness, Popup popup, String name) {
		// The tile and its BUY button share one name, so the outer lookup finds the tile and the
		// inner one searches only inside it for the button.
		harness.tap(((Group) popup.findActor(name)).findActor(name));
		harness.frames(1000);
	}

	/**
	 * Both casts are unchecked: an actor that is not a Group, or a child that is not a Label,
	 * throws.
	 */
	private static String text(Actor table, String label) {
		return ((Label) ((Group) table).findActor(label)).getText().toString();
	}


	/**
	 * The title "<item> sale" and the first and last day texts are the strings the popups display
	 * and the test asserts.
	 */
	private static String sale(String item, int isAsset, int percent, String start, String end, String image) {
		return "{\"saleItem\":\"" + item + "\",\"isAsset\":" + isAsset + ",\"popupTitle\":\"" + item + " sale\",\"startTime\":\"" + start
				+ "\",\"endTime\":\"" + end + "\",\"salePercentage\":" + percent + ",\"priority\":1,\"imageName\":\"" + image
				+ "\",\"firstDayText\":\"On sale now!\",\"lastDayText\":\"Last day of the sale!\"}";
	}

	private static String param(String id, String value) {
		return "{\"id\":\"" + id + "\",\"value\":\"" + value + "\"}";
	}

	/**
	 * Formats now plus the offset as GMT with a literal "GMT" suffix; for example date(-3600) is
	 * the moment an hour ago. The English locale keeps month digits and separators fixed.
	 */
	private static String date(long fromNowSeconds) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss 'GMT'", Locale.ENGLISH);
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		return format.format(new Date(System.currentTimeMillis() + fromNowSeconds * 1000));
	}
}
