/*
 * Checks how the market displays sale prices: the HUD shop button opens the market, the
 * decorations tab is chosen, and two item tiles found by name are checked. One is on sale and
 * shows a struck-through list price plus a sale price; the other shows only its plain price.
 */
package com.draviria.monsterpark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.draviria.monstercastle.stage.UiStage;
import com.draviria.monstercastle.ui.MarketTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The shipped sale item, the statue (30% off its 5 gold), shows in the market's decorations tab
 * with its list price struck through and its sale price beside it; the flower bed, not on sale,
 * shows its plain price.
 */
@RunWith(RobolectricTestRunner.class)
public class SalesTest {

	@Test
	public void theMarketShowsSalePrices() throws Exception {
		GameHarness harness = new GameHarness();
		assertTrue("park loaded", harness.runUntilLoaded(120));
		harness.tap(UiStage.getInstance().findActor("mchudshop"));
		harness.frames(1000);
		// The cell's widget is the DECORATIONS tab button; 2000 frames let its tiles fill in.
		harness.tap(UiStage.marketTable.getCell(MarketTable.DECORATIONS).getWidget());
		harness.frames(2000);

		// Item tiles are named "item_table_" followed by the item id.
		Group onSale = (Group) UiStage.marketTable.findActor("item_table_statue");
		assertLabel(onSale, "checkedquantity", "5");
		// 30% off 5 gold is 3.5, shown as 4.
		assertLabel(onSale, "salequantity", "4");
		Group notOnSale = (Group) UiStage.marketTable.findActor("item_table_flowerbed");
		assertLabel(notOnSale, "quantity", "50");
		// Either no sale label at all or a hidden one counts as no sale price.
		assertTrue("no sale price on an item not on sale", notOnSale.findActor("salequantity") == null
				|| !notOnSale.findActor("salequantity").visible);
	}

	/**
	 * Checks for a missing or hidden label before reading its text, so a missing label fails with
	 * a message instead of throwing.
	 */
	private static void assertLabel(Group tile, String name, String text) {
		Label label = (Label) tile.findActor(name);
		assertTrue(name + " shown", label != null && label.visible);
		assertEquals(name, text, label.getText().toString());
	}
}
