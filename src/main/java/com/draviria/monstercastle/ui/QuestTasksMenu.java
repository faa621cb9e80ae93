/*
 * Keeps one popup instance for all quests: getInstance creates it on first use, then refills it
 * for the given quest and shows it. setItem swaps the texts, the icon and the close button's name,
 * then refresh builds one row per task from a separate row layout. A skip click opens the
 * QuestTaskSkip popup through UiStage, and that popup calls back into getSkipCost and
 * skipQuestTask. A paid skip rebuilds the rows only if the menu is still up.
 */
package com.draviria.monstercastle.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ClickListener;
import com.badlogic.gdx.scenes.scene2d.ui.tablelayout.Table;
import com.esotericsoftware.tablelayout.Cell;
import com.draviria.general.GameSound;
import com.draviria.monstercastle.assets.FixedGameAsset;
import com.draviria.monstercastle.db.quests.ActivityTaskType;
import com.draviria.monstercastle.db.quests.Quest;
import com.draviria.monstercastle.db.quests.QuestTask;
import com.draviria.monstercastle.db.quests.WidgetActivity;
import com.draviria.monstercastle.db.user.ResourceType;
import com.draviria.monstercastle.db.user.UserResource;
import com.draviria.monstercastle.stage.UiStage;

/**
 * Shared popup listing the tasks of a quest with their progress. An unfinished task with a skip
 * cost has a SKIP button (named task id plus "_skip") that asks to skip it for gold. The close
 * button is named quest id plus "_close", so guided tasks can point at it.
 */
public class QuestTasksMenu extends Popup implements ClickListener {
	private static final String LAYOUT = "layouts/popups/questTasks";
	private static final String TASK_LAYOUT = "layouts/popups/questTaskItem";
	private static final String HEADING = "heading";
	private static final String DESCRIPTION = "description";
	private static final String QUEST_ICON = "questicon";
	private static final String TASKS = "tasks";
	private static final String CLOSE_BUTTON = "close";
	private static final String TASK_DESCRIPTION = "taskdescription";
	private static final String PROGRESS = "progress";
	private static final String SKIP_BUTTON = "skip";
	private static final String SKIP_COST = "skipcost";
	private static final String DONE_ICON = "done";
	private static final String CLOSE_SUFFIX = "_close";
	private static final String SKIP_SUFFIX = "_skip";

	/**
	 * The shared instance. It is null until the first getInstance and again after dispose, which
	 * only drops the reference.
	 */
	public static QuestTasksMenu popup = null;
	/**
	 * The quest being shown, set by setItem. getTask and refresh read it.
	 */
	public Quest quest;
	private UiStage uistage;
	/**
	 * Cached on the first rename and replaced whenever the button is rebuilt, so the next rename
	 * finds the widget that is currently in the cell.
	 */
	private Button closeButton = null;

	private QuestTasksMenu(UiStage uistage) {
		super(FixedGameAsset.NEW_SKIN, LAYOUT, FixedGameAsset.BIG_POPUP);
		setClickListener(this);
		this.uistage = uistage;
	}

	public static void getInstance(UiStage uistage, Quest quest) {
		if (popup == null) {
			popup = new QuestTasksMenu(uistage);
		}
		popup.setItem(quest);
		popup.show();
	}

	public static void dispose() {
		popup = null;
	}

	public void setItem(Quest quest) {
		this.quest = quest;
		replaceLabelTextResizing(HEADING, quest.name.toUpperCase(), "bold_32", FixedGameAsset.NEW_SKIN);
		replaceLabelAlignCenter(DESCRIPTION, quest.description);
		// Without an icon asset, the icon cell keeps its current widget.
		if (quest.getIconAsset() != null)
			UiHelper.setTextureAssetImageInCell(getCell(QUEST_ICON), quest.getIconAsset());
		renameCloseButton(quest);
		refresh();
	}

	private void renameCloseButton(Quest quest) {
		if (closeButton == null)
			closeButton = (Button) getCell(CLOSE_BUTTON).getWidget();
		String name = quest.id + CLOSE_SUFFIX;
		// A button's name is given at construction, so renaming means building a new button with
		// the same style, putting it in the old one's cell and setting the listener again.
		// Reopening for the same quest skips all of this.
		if (closeButton.name == null || !closeButton.name.equals(name)) {
			Cell<Button> cell = getCellForActor(closeButton);
			Button newButton = new Button(closeButton.getStyle(), name);
			cell.setWidget(newButton);
			newButton.setClickListener(this);
			closeButton = newButton;
		}
	}

	/**
	 * Rebuilds the task rows from the quest's current progress.
	 */
	public void refresh() {
		Table tasksTable = (Table) getCell(TASKS).getWidget();
		// Clearing first stops rows from piling up on every refresh.
		tasksTable.clear();
		for (QuestTask task : quest.questTasks) {
			GenericTable row = new GenericTable(task.getId(), getTableLayout().skin, Gdx.files.internal(TASK_LAYOUT));
			row.replaceLabel(TASK_DESCRIPTION, task.description);
			// Progress is capped at the required amount, so 7 done of 5 needed shows 5/5.
			row.replaceLabel(PROGRESS, Math.min(task.currentQuantity, task.requiredQuantity) + "/" + task.requiredQuantity);
			Cell skipCell = row.getCell(SKIP_BUTTON);
			// Skippable means unfinished with a positive cost. Any other task hides both the skip
			// button and its cost label.
			boolean skippable = !task.isCompleted() && task.getSkipCost() > 0;
			if (skippable) {
				Button skip = (Button) skipCell.getWidget();
				// The task id goes into the button name because click recovers the task from it.
				// For example, task q12 gives a button named q12_skip.
				Button namedSkip = new Button(skip.getStyle(), task.getId() + SKIP_SUFFIX);
				skipCell.setWidget(namedSkip);
				namedSkip.setClickListener(this);
				row.replaceLabel(SKIP_COST, task.getSkipCost());
			} else {
				((Actor) skipCell.getWidget()).visible = false;
				((Actor) row.getCell(SKIP_COST).getWidget()).visible = false;
			}
			((Actor) row.getCell(DONE_ICON).getWidget()).visible = task.isCompleted();
			// Calling row() after each add puts every task on its own line.
			tasksTable.add(row);
			tasksTable.row();
		}
	}

	/**
	 * Searches the current quest's tasks by id. Returns null when no quest is set or no id
	 * matches.
	 */
	private QuestTask getTask(String qTaskId) {
		if (quest == null)
			return null;
		for (QuestTask task : quest.questTasks) {
			if (task.getId().equals(qTaskId))
				return task;
		}
		return null;
	}

	public int getSkipCost(String qTaskId) {
		QuestTask task = getTask(qTaskId);
		return task == null ? 0 : task.getSkipCost();
	}

	/**
	 * Pays the task's skip cost in the given resource and finishes the task. Without enough of
	 * the resource, the not-enough-resource popup opens instead.
	 */
	public void skipQuestTask(String qTaskId, ResourceType type) {
		QuestTask task = getTask(qTaskId);
		// Unknown or already finished tasks are ignored, so skipping the same task twice charges
		// only once.
		if (task == null || task.isCompleted())
			return;
		int cost = task.getSkipCost();
		// With a cost of 20 and 15 gold the deficit is 5, so the shortfall popup opens with 5.
		// With 25 gold it is -5, and the skip is paid.
		long deficit = cost - UserResource.get(type);
		if (deficit > 0) {
			NotEnoughResourcePopup.getInstance(UiStage.uiStage, type, deficit,
					NotEnoughResourcePopup.NotEnoughResourcePopupSource.QUEST_TASK_SKIP, "", quest.id, qTaskId);
			return;
		}
		UserResource.consume(type, cost);
		// skipQuest is true only while the forced finish runs and is reset right after.
		task.skipQuest = true;
		task.forceFinishQuestTask(true);
		// A task that no activity map holds is finished directly.
		if (!task.isCompleted())
			task.forceFinish(task.requiredQuantity - task.currentQuantity);
		task.skipQuest = false;
		// Rows are rebuilt only when the menu is up. A hidden menu gets fresh rows at its next
		// setItem.
		if (isShown)
			refresh();
	}

	@Override
	public void click(Actor actor, float x, float y) {
		// Clicks while the menu is hidden, or on actors without a name, are dropped.
		if (!isShown || actor.name == null)
			return;
		String name = actor.name;
		// The plain layout name "close" matches until renameCloseButton has run, and the
		// quest-specific suffix matches after that. The click is reported as a widget activity
		// under that name before the menu hides, so a task can count it.
		if (name.equals(CLOSE_BUTTON) || name.endsWith(CLOSE_SUFFIX)) {
			GameSound.getSound("TAP").playSound();
			QuestTask.notifyAction(ActivityTaskType.WIDGET_ACTIVITY, name, WidgetActivity.CLICK);
			hide();
		} else if (name.endsWith(SKIP_SUFFIX)) {
			GameSound.getSound("TAP").playSound();
			// Stripping the suffix gives back the task id, so q12_skip becomes q12.
			UiStage.showQuestTaskSkipPopup(name.substring(0, name.length() - SKIP_SUFFIX.length()), this);
		}
	}

	@Override
	public void show() {
		super.show();
		GameSound.getSound("MENU_OPEN").playSound();
	}

	@Override
	public void hide() {
		super.hide();
		GameSound.getSound("MENU_CLOSE").playSound();
	}
}
