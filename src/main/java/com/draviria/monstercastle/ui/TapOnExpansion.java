/*
 * Fixed content for the one-button popup that asks the player to tap a finished expansion.
 * handleOkayClick does nothing, so the button only closes the popup.
 */
package com.draviria.monstercastle.ui;

import com.esotericsoftware.tablelayout.Cell;
import com.draviria.monstercastle.Game;

/**
 * Shown when a finished expansion is waiting to be tapped before a new one can be bought.
 */
public class TapOnExpansion implements SmallPopupOneButton.ISmallPopupOneButton {

	private final String HEADING = "EXPANSION READY";
	private final String DESC = "Your expansion is finished! Tap on it to open it up before starting a new one.";

	@Override
	public String getImagePath() {
		// Double slashes are collapsed for a storage path that already ends in a slash.
		return (Game.storagePath + "ui/iconexpansion.png").replaceAll("//", "/");
	}

	@Override
	public String getHeading() {
		return HEADING;
	}

	@Override
	public String getDescription() {
		return DESC;
	}

	@Override
	public void handleOkayClick() {
	}

	@Override
	public void updateOkayButtonCell(Cell cell) {
	}

	@Override
	public String renameOkayButton() {
		return "OKAY";
	}
}
