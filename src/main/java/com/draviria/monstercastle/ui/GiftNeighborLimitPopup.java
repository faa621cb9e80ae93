/*
 * Supplies a one-button small popup with a fixed heading, description, icon path and OKAY label
 * about an accepted neighbour gift; pressing OKAY adds nothing further.
 */
package com.draviria.monstercastle.ui;

import com.esotericsoftware.tablelayout.Cell;
import com.draviria.monstercastle.Game;

public class GiftNeighborLimitPopup implements SmallPopupOneButton.ISmallPopupOneButton {

	private final String HEADING = "NEIGHBOR GIFT";
	private final String DESC = "You've accepted this gift, and you can send this Neighbor another gift tomorrow!";

	@Override
	public void handleOkayClick() {
	}

	@Override
	public String getImagePath() {
		// Collapses doubled slashes, so a storage path ending in a slash still gives a single
		// separator.
		return (Game.storagePath + "ui/iconfreegiftsocial.png").replaceAll("//", "/");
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
	public String renameOkayButton() {
		return "OKAY";
	}

	@Override
	public void updateOkayButtonCell(Cell cell) {
		
	}
}
