/*
 * A one-off introduction popup for shell monsters, built from a fixed title, description, image
 * and layout, that closes on any button press.
 */
package com.draviria.monstercastle.ui;

import com.draviria.general.Config;

public class ShellMonsterPopup extends CommonLEPopup {

	private static final String DEFAULT_TITLE = "SHELL MONSTERS!";
	private static final String DEFAULT_DESCRIPTION = "Start breeding the all new SHELL MONSTERS!\n They are very shy, so you have to give them Love Potion to bring them out of their shells. \nIf you're lucky, your other Monsters may give you Love Potions when you level them up!";
	private static final String DEFAULT_IMAGE = "shellmonsterintropopup.png";
	
	/**
	 * Builds a new popup on each call and returns whatever update() reports.
	 */
	public static boolean getInstance() {
		ShellMonsterPopup popup = new ShellMonsterPopup();
		return popup.update();
	}

	private ShellMonsterPopup() {
		super("shellmonsters",DEFAULT_TITLE, "layouts/popups/shellMonsters", DEFAULT_DESCRIPTION, DEFAULT_IMAGE);
	}

	@Override
	protected void setDimensions() {
		this.pad(0);
		width = Config.CONGRATS_POPUP_WIDTH;
		// The width comes from Config, but the height is fixed at 620.
		height = 620;
		resetCoordinates();
	}

	/**
	 * Every button just closes the popup.
	 */
	@Override
	public void click(String buttonName) {
		hide();
	}
}
