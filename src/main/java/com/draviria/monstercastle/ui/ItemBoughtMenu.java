/*
 * Shows a menu in edit mode that slides off the top of the screen when hidden, with one label for
 * instructions. The setters change that label to fixed prompts, and setItemBoughtText picks a
 * prompt from the type of the market item just bought. Each text change also sets the label's
 * alignment again.
 */
package com.draviria.monstercastle.ui;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.draviria.general.Alignment;
import com.draviria.general.Direction;
import com.draviria.monstercastle.db.market.ExpansionItem;
import com.draviria.monstercastle.db.market.MarketItem;
import com.draviria.monstercastle.db.market.MonsterItem;
import com.draviria.monstercastle.db.market.RoomItem;

public class ItemBoughtMenu extends HidingTable
{
	public static String TAP_ITEM_TEXT ="Tap to select an item.";
	public static String TAP_ITEM_TEXT_NURSERY = "Select a room to move your Monster into.";
	public static String DRAG_ITEM_TEXT = "Drag the item to place it.";
	private Label text;
	public static String DEFAULT_HEADING = "Edit Mode";
	public static String ROOM_BOUGHT_HEADING ="Edit Mode - New Room Bought";
	public static String MONSTER_BOUGHT_HEADING ="Edit Mode - New Monster Bought";
	public static String MONSTER_BOUGHT_TEXT = "Tap the Nursery to place your baby Monster.";
	public static String MONSTER_SHIFT_TEXT = "Tap a room to move your Monster into.";
	private static final String EXPANSION_BOUGHT_TEXT = "Tap where you would like to expand your Park.";

	public ItemBoughtMenu (Skin skin, String menu, Alignment alignment)
	{
		// Passing Direction.UP makes hide slide the menu past the top edge.
		super(skin, menu, Direction.UP, alignment);
		// The layout must define a Label in a cell named "label", because it is cast directly.
		text = (Label)getCell("label").getWidget();
		text.setText(TAP_ITEM_TEXT);
		text.setAlignment(1);
	}

	public void setText(String textToSet)
	{
		text.setText(textToSet);
		text.setAlignment(1);
	}

	public void setTapItemText()
	{
		setText(TAP_ITEM_TEXT);
	}

	public void setTapItemTextNursery()
	{
		setText(TAP_ITEM_TEXT_NURSERY);
	}

	public void setDragItemText()
	{
		setText(DRAG_ITEM_TEXT);
	}

	public void setItemBoughtText(MarketItem marketObj)
	{
		// Items that are not rooms, monsters or expansions keep the plain tap prompt. The checks
		// are separate ifs, so the last type that matches decides the text.
		String textToSet = TAP_ITEM_TEXT;
		if(marketObj instanceof RoomItem)
		{
			textToSet = DRAG_ITEM_TEXT;
		}
		if(marketObj instanceof MonsterItem)
		{
			textToSet = MONSTER_BOUGHT_TEXT;
		}
		if(marketObj instanceof ExpansionItem)
		{
			textToSet = EXPANSION_BOUGHT_TEXT;
		}
		setText(textToSet);
	}
}
