/*
 * Introduces a quest the player has not seen yet, showing its announcer image, uppercased name,
 * description and a TASKS button. getInstance keeps one shared popup, and setItem fills it and
 * shows it. The task button is swapped for one named after the quest id, so the click report
 * identifies the quest. A click hides this popup and opens the quest's task list. Hiding clears
 * the shared instance, so the next getInstance builds a new popup.
 */
package com.draviria.monstercastle.ui;

import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.esotericsoftware.tablelayout.Cell;
import com.draviria.general.GameSound;
import com.draviria.monstercastle.assets.FixedGameAsset;
import com.draviria.monstercastle.db.quests.ActivityTaskType;
import com.draviria.monstercastle.db.quests.Quest;
import com.draviria.monstercastle.db.quests.QuestTask;
import com.draviria.monstercastle.db.quests.WidgetActivity;
import com.draviria.monstercastle.stage.UiStage;

public class QuestIntroPopup extends Popup implements IClickListener {
	private static final String QUEST_HEADING = "Quest Title";
	private static final String QUEST_DESC = "Blah Blah Blah Blah.......";
	public static final String TASK_BUTTON = "task";
	private static final String TASK_BUTTON_WIDGET = "nextWidget";
	private static final String ASSET_MARKET_IMAGE = "marketimage";

	private UiStage uistage = null;
	private Button taskButton = null;
	private GenericButton nextWidget = null;
	public Quest quest;

	public static QuestIntroPopup popup = null;

	public QuestIntroPopup(UiStage uistage) {
		super(FixedGameAsset.NEW_SKIN, "layouts/edit_mode_items/questIntro", FixedGameAsset.QUEST_INTRO_POPUP);
		setListener(this);
		nextWidget = new GenericButton(getTableLayout().skin, "Next");
		nextWidget.setListener(this);
		this.uistage = uistage;
	}

	public static void dispose() {
		popup = null;
	}

	public static QuestIntroPopup getInstance(UiStage uistage, Quest quest) {
		if (popup == null) {
			popup = new QuestIntroPopup(uistage);
		}
		popup.setItem(quest);
		return popup;
	}

	/**
	 * Only an existing instance gets the new skin; a popup built later uses its constructor's
	 * skin.
	 */
	public static void reInitialize() {
		if (popup != null) {
			popup.setSkin(UiHelper.getSkin("skin/newskin2"));
		}
	}

	@Override
	protected void setDimensions() {
		pad(0);
		super.setDimensions();
	}

	public void setItem(Quest quest) {

		this.quest = quest;
		UiHelper.addAnnouncerImageIntro(this, quest.questannouncer);
		replaceLabelTextResizing("heading", getHeading(this.quest), "bold_32",
				FixedGameAsset.NEW_SKIN);
		replaceLabelAlignCenter("label", getDescription(this.quest));
		replaceLabel("buttonlabel", "TASKS");
		renameTaskButton(quest);
		show();
	}

	/**
	 * The button is read from the layout once, then replaced only when its name differs from the
	 * quest id plus "_task"; for example, quest "q12" needs "q12_task". The replacement keeps the
	 * old style and cell position and receives this popup as its listener.
	 */
	public void renameTaskButton(Quest quest) {
		if (taskButton == null) {
			taskButton = (Button) getCell(TASK_BUTTON).getWidget();
		}
		if (taskButton.name == null
				|| !taskButton.name.equals(quest.id + "_task")) {
			Cell<Button> cell = getCellForActor(taskButton);
			Button newButton = new Button(taskButton.getStyle(), quest.id + "_task");
			cell.setWidget(newButton);
			newButton.setClickListener(this);
			taskButton = newButton;
		}
	}

	private String getDescription(Quest quest) {
		return quest.description;
	}

	private String getHeading(Quest quest) {
		return quest.name.toUpperCase();
	}

	@Override
	public void click(String buttonName) {
		// The click is reported under the task button's name before hiding, and the tasks popup
		// opens last.
		if (isShown) {
			GameSound.getSound("TAP").playSound();
			QuestTask.notifyAction(ActivityTaskType.WIDGET_ACTIVITY,
								   taskButton.name,
								   WidgetActivity.CLICK);
			hide();
			UiStage.showQuestTasksPopup(quest);
		}
	}
	
	@Override
	public void show()
	{
		super.show();
		GameSound.getSound("MENU_OPEN").playSound();
	}
	
	@Override
	public void hide()
	{
		super.hide();
		GameSound.getSound("MENU_CLOSE").playSound();
		// Dropping the shared instance means the next intro is built from the layout again.
		popup = null;
	}
}
