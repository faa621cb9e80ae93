/*
 * Drives the two labels of a table that hides and slides up from the top during editing: a heading
 * and an instruction line. The constructor takes both labels from the layout cells named "label"
 * and "heading", so those cells must exist. It then fills them with the tap-to-select prompt and
 * the default heading. Callers change the wording as editing goes on, for example after a purchase
 * through setItemBoughtText. Showing the table also activates it, and hiding it deactivates it.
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

public class EditTopMenu extends HidingTable
{
	private Label text = null;
	private Label heading = null;
	
	public static String TAP_ITEM_TEXT = "Tap to select an item.";
	public static String DRAG_ITEM_TEXT = "Drag item to desired location."; 
	public static String DEFAULT_HEADING = "EDIT MODE";
	public static String ROOM_BOUGHT_HEADING = "EDIT MODE - New Room Bought";
	public static String MONSTER_BOUGHT_HEADING = "EDIT MODE - New Monster Bought.";
	public static String MONSTER_BOUGHT_TEXT = "Tap the Nursery to place your baby Monster.";
	public static String MONSTER_SHIFT_TEXT = "Tap a room to move your Monster into.";
	
	private static final String EXPANSION_BOUGHT_HEADING = "EDIT MODE - New Expansion Bought";	
	private static final String EXPANSION_BOUGHT_TEXT = "Tap where you would like to expand your Park.";
	
	public EditTopMenu(Skin skin, String filename) 
	{
		this(skin, filename, 0, 0);
	}
	
	public EditTopMenu(Skin skin, String filename, int x, int y) 
	{
		super(skin, filename, Direction.UP, x, y);	
		// Both casts assume the layout puts a Label in each of these cells; any other widget type
		// throws ClassCastException here.
		text = (Label)getCell("label").getWidget();
		heading = (Label)getCell("heading").getWidget();
		setText(TAP_ITEM_TEXT);		
		setHeading(DEFAULT_HEADING);
	}
	
	public EditTopMenu(Skin skin, String filename, Alignment align) 
	{
		this(skin, filename);
		// Alignment is applied only after the full constructor chain has filled both labels.
		align(align);
	}
	
	// alignment 1 centers the label text
	public void setText(String text) 
	{
		this.text.setText(text);
		this.text.setAlignment(1);
		
	}
	
	public void setHeading(String text) 
	{
		this.heading.setText(text);
		this.heading.setAlignment(1);		
	}
	
	public void setDefaultHeading() 
	{
		this.heading.setText(DEFAULT_HEADING);
		this.heading.setAlignment(1);		
	}
	
	public void setTapItemText() 
	{
		setText(TAP_ITEM_TEXT);
	}
	
	public void setDragItemText() 
	{
		setText(DRAG_ITEM_TEXT);
	}
	
	public void setItemBoughtText(MarketItem item) 
	{
		// These starting values stay in place for any item that matches none of the three types,
		// including null, since instanceof is false for null.
		String msg 		= TAP_ITEM_TEXT;
		String heading 	= DRAG_ITEM_TEXT;
		
		// The checks run in order and each one overwrites both strings, so a later match takes
		// precedence over an earlier one.
		if(item instanceof RoomItem) {
			msg		= DRAG_ITEM_TEXT;
			heading = ROOM_BOUGHT_HEADING;
		}
		
		if(item instanceof MonsterItem) {
			msg		= MONSTER_BOUGHT_TEXT;
			heading = MONSTER_BOUGHT_HEADING;
		}
		
		if(item instanceof ExpansionItem) {
			msg		= EXPANSION_BOUGHT_TEXT;
			heading = EXPANSION_BOUGHT_HEADING;
		}
		
		// The heading is set before the text, and each setter centers its label again.
		setHeading(heading);
		setText(msg);
	}
	
	@Override
	public void hide() 
	{
		// Deactivation follows the parent's hide, just as activation in show follows the parent's
		// show, so activation tracks visibility.
		super.hide();
		deactivate();
	}

	@Override
	public void show() 
	{
		super.show();
		activate();
	}	
}
