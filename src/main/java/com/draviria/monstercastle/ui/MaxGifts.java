/*
 * Supplies a fixed heading, description, gift icon path and OKAY label to the one-button small
 * popup; the okay click and button-cell hooks do nothing.
 */
package com.draviria.monstercastle.ui;

import com.esotericsoftware.tablelayout.Cell;
import com.draviria.monstercastle.Game;

public class MaxGifts implements SmallPopupOneButton.ISmallPopupOneButton {

	protected final String HEADING = "MAX FREE GIFTS";
	protected final String DESC = "You've received the max number of free gifts for today! Collect more gifts tomorrow!";
	
	@Override
	public String getImagePath() {
		// replaceAll collapses a doubled slash, so a storagePath of "data/" yields
		// "data/ui/iconfreegiftsocial.png" instead of "data//ui/...".
		return (Game.storagePath+"/ui/iconfreegiftsocial.png").replaceAll("//", "/");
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
