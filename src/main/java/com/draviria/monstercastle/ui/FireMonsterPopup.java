/*
 * Announces the fire monster collection with a fixed title, text and image in the shell-monsters
 * layout. getInstance builds a new popup on every call and returns what update() reports, and any
 * click hides the popup.
 */
package com.draviria.monstercastle.ui;

import com.draviria.general.Config;

public class FireMonsterPopup extends CommonLEPopup 
{
	private static final String DEFAULT_TITLE = "FIRE MONSTERS!";
	private static final String DEFAULT_DESCRIPTION = "Introducing the all new base collection: the FIRE monsters!  You need to turn up the heat, " +
														"so these monsters need love potions to breed.  Get this HOT new collection now and breed all 9!";
	private static final String DEFAULT_IMAGE = "firemonsterintropopup.png";

	public static boolean getInstance()
	{
		FireMonsterPopup popup = new FireMonsterPopup();
		return popup.update();
	}

	private FireMonsterPopup()
	{
		super("firemonsters", DEFAULT_TITLE, "layouts/popups/shellMonsters", DEFAULT_DESCRIPTION, DEFAULT_IMAGE);
	}
	
	@Override
	protected void setDimensions()
	{
		pad(0);
		width = Config.CONGRATS_POPUP_WIDTH;
		height = 620f;
		resetCoordinates();
	}
	
	@Override
	public void click(String buttonName)
	{
		hide();
	}	
}
