/*
 * Supplies the image, texts and action for the one-button popup that skips a quest task. The cost
 * is asked of the tasks menu each time the description is built. The OK click hands the task id
 * back to that menu, which pays in gold.
 */
package com.draviria.monstercastle.ui;

import com.esotericsoftware.tablelayout.Cell;
import com.draviria.monstercastle.Game;
import com.draviria.monstercastle.db.user.ResourceType;

/**
 * Asks whether to skip a quest task for gold; SKIP pays through the quest tasks menu.
 */
public class QuestTaskSkip implements SmallPopupOneButton.ISmallPopupOneButton {

	private final String HEADING = "SKIP TASK";
	private final String qTaskId;
	private final QuestTasksMenu qTasksMenu;

	public QuestTaskSkip(String qTaskId, QuestTasksMenu qTasksMenu) {
		this.qTaskId = qTaskId;
		this.qTasksMenu = qTasksMenu;
	}

	@Override
	public String getImagePath() {
		// Collapsing double slashes covers a storage path that already ends in a slash.
		return (Game.storagePath + "ui/icongoldskip.png").replaceAll("//", "/");
	}

	@Override
	public String getHeading() {
		return HEADING;
	}

	@Override
	public String getDescription() {
		// If the menu no longer finds the task id, getSkipCost returns 0, so the text reads "for 0
		// gold".
		return "Skip this task for " + qTasksMenu.getSkipCost(qTaskId) + " gold?";
	}

	@Override
	public void handleOkayClick() {
		qTasksMenu.skipQuestTask(qTaskId, ResourceType.GOLD);
	}

	@Override
	public void updateOkayButtonCell(Cell cell) {
	}

	@Override
	public String renameOkayButton() {
		return "SKIP";
	}
}
