/*
 * A database-mapped guided tutorial step that wraps another activity task, picked by a stored type
 * name and index, and forwards target, action, quantity and task-map queries to it. When no
 * wrapped task can be resolved, those queries hide the owning quest and return a fallback value.
 * activate shows the step in the UI's guided task group, but queues it in the static pendingTasks
 * and pendingTaskQuantity lists while a focused task is on screen. onFinish and closeTutorial
 * clear finished or closed entries from that queue, then activate its head once no focused task
 * remains. The two static lists are always added to and removed from in pairs, so index i in one
 * matches index i in the other.
 */
package com.draviria.monstercastle.db.quests;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;
import com.draviria.general.Config;
import com.draviria.monstercastle.GuidedTaskGroup;
import com.draviria.monstercastle.db.IActivityTask;
import com.draviria.monstercastle.db.market.MarketItem;
import com.draviria.monstercastle.stage.UiStage;
import com.draviria.monstercastle.user.User;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@DatabaseTable(tableName = "guided_tasks")
public class GuidedTask extends BaseDaoEnabled<GuidedTask, Integer> implements IActivityTask {
	/** The id. */

	@DatabaseField(columnName = "guided_task_id", id = true)
	private int id;

	/** The activity task type. */
	@DatabaseField(columnName = "activity_task_type")
	private String activityTaskType;

	/** The activity task index. */
	@DatabaseField(columnName = "activity_task_index")
	private int activityTaskIndex;

	/** The description. */
	@DatabaseField(columnName = "description", columnDefinition = "text")
	private String description = "";

	@DatabaseField(columnName = "is_directed")
	public boolean isDirected = false;

	@DatabaseField(columnName = "is_forced")
	public boolean isForced = false;

	@DatabaseField(columnName = "is_focused")
	public boolean isFocused = false;

	@DatabaseField(columnName = "narrator_name")
	public String narratorName;

	private ActivityTaskType type;

	private IActivityTask activityTask = null;

	/**
	 * Filled lazily by getDescriptionList together with headingList, and kept for the life of the
	 * object.
	 */
	private String[] descriptionList = null;

	private String[] headingList = null;

	private QuestTask questTask;

	/**
	 * Shared across every guided task, so the queue spans all quests; pendingTaskQuantity holds
	 * the quantity for the entry at the same index.
	 */
	public static List<GuidedTask> pendingTasks = new ArrayList<GuidedTask>();

	public static List<Integer> pendingTaskQuantity = new ArrayList<Integer>();

	public GuidedTask() {

	}

	@Override
	public QuestTask getQuestTask() {
		return questTask;
	}

	@Override
	public void setQuestTask(QuestTask questTask) {
		this.questTask = questTask;
	}

	public GuidedTask(int id, String activityTaskType, int activityTaskIndex, String description, Boolean isDirected,
			Boolean isForced, Boolean isFocused, String narratorName) {
		this.id = id;
		this.activityTaskType = activityTaskType;
		this.activityTaskIndex = activityTaskIndex;
		this.description = description;
		if (isDirected != null)
			this.isDirected = isDirected;
		if (isForced != null)
			this.isForced = isForced;
		if (isFocused != null)
			this.isFocused = isFocused;
		if (narratorName != null)
			this.narratorName = narratorName;
	}

	/**
	 * Splits description on "//" into segments, and splits a segment with exactly one ":" into a
	 * heading and its text. For example, "Build:Place a tower//Tap it" gives headings ["Build",
	 * null] and texts ["Place a tower", "Tap it"]. A segment with zero or several colons keeps its
	 * whole text and a null heading. The result is cached, so later changes to description are not
	 * seen. A null description returns null.
	 */
	public String[] getDescriptionList() {
		if (descriptionList == null && description != null) {
			descriptionList = description.split("//");
			headingList = new String[descriptionList.length];
			for (int i = 0; i < descriptionList.length; i++) {
				String[] descriptions = descriptionList[i].split(":");
				if (descriptions.length == 2) {
					headingList[i] = descriptions[0];
					descriptionList[i] = descriptions[1];
				}
			}
		}
		return descriptionList;
	}

	/**
	 * Runs the split first so that headings exist even if getDescriptionList was never called.
	 */
	public String[] getHeadingList() {
		if (descriptionList == null && description != null) {
			getDescriptionList();
		}
		return headingList;
	}

	/**
	 * Uppercases the stored name with the English locale, so the result does not depend on the
	 * device locale, then caches the enum. An unknown name makes valueOf throw
	 * IllegalArgumentException.
	 */
	public ActivityTaskType getActivityTaskType() {
		if (type == null)
			type = ActivityTaskType.valueOf(activityTaskType.toLowerCase(Locale.ENGLISH).toUpperCase(Locale.ENGLISH));
		return type;
	}

	@Override
	public ActivityTaskType getBaseActivityTaskType() {
		return getActivityTaskType();
	}

	/**
	 * Resolves the wrapped task once through the type's lookup. A null result is not cached, so
	 * the lookup is tried again on every call.
	 */
	public IActivityTask getActivityTask() {
		if (activityTask == null) {
			activityTask = getActivityTaskType().getActivityTask(activityTaskIndex);
		}
		return activityTask;
	}

	@Override
	public Object getTarget() {
		return getActivityTask() != null ? getActivityTask().getTarget() : hideQuest(null);
	}

	@Override
	public Object getAction() {
		return getActivityTask() != null ? getActivityTask().getAction() : hideQuest(null);
	}

	@Override
	public int getInitialQuantity() {
		return getActivityTask() != null ? getActivityTask().getInitialQuantity() : hideQuest(0);
	}

	@Override
	public QuestTask.TaskMap getNewTaskMap() {
		return getActivityTask() != null ? getActivityTask().getNewTaskMap() : hideQuest(new QuestTask.TaskMap());
	}

	// Hides the owning quest and returns the given fallback value.
	private <T> T hideQuest(T dummy) {
		// Requires setQuestTask to have been called with a task whose quest is set, otherwise this
		// throws NullPointerException.
		getQuestTask().getQuest().visible = false;
		return dummy;
	}

	/**
	 * Turns a quantity above one into single-unit activations. For example, quantity 3 makes three
	 * activate(type, 1) calls, each shown or queued on its own, and returns true so the caller
	 * stops. The nested calls have quantity 1, so they return false and do not split again.
	 */
	private boolean splitTask(ActivityTaskType type, int quantity) {
		if (quantity > 1)
		{
			for (int i = 0; i < quantity; i++) {
				activate(type, 1);
			}
			return true;
		}
		return false;
	}

	/**
	 * True only for the two breeding-tutorial quest ids when the user's breeding flag is the
	 * string "TRUE", or the two social ones when the social flag is; any other quest returns
	 * false.
	 */
	public boolean hasClosedGUE() {
		if ((("gue_romanicing_tutorial").equals(getQuestTask().getQuest().id)
				|| ("gue_click_quest_icon_2").equals(getQuestTask().getQuest().id))
				&& "TRUE".equals(User.getUser().hasClosedBreedingGUE()))
			return true;
		else if ((("gue_social_tutorial").equals(getQuestTask().getQuest().id)
				|| ("gue_click_quest_icon_3").equals(getQuestTask().getQuest().id))
				&& "TRUE".equals(User.getUser().hasClosedSocialGUE()))
			return true;
		return false;
	}

	@Override
	public void activate(ActivityTaskType type, int quantity) {
		// Does nothing when the feature is off, when the tutorial was already closed, or when no
		// wrapped task resolves.
		if (Config.ENABLE_FUE && !hasClosedGUE() && getActivityTask() != null) {
			GuidedTaskGroup guidedGroup = UiStage.getInstance().getGuidedTaskGroup();
			switch (getActivityTaskType()) {
			case PROPERTY_ACTIVITY:
			case ASSET_ACTIVITY:
			case SPEED_UP:
				if (splitTask(type, quantity))
					return;
				break;
			default:
				break;
			}

			// Only one focused step is shown at a time, so further steps wait in the queue with
			// their quantity.
			if (guidedGroup.hasFocusedTask()) {
				pendingTasks.add(this);
				pendingTaskQuantity.add(quantity);
			} else {
				getActivityTask().activate(getActivityTaskType(), quantity);
				getBaseActivityTaskType().ordinal();
				guidedGroup.addTask(this, quantity);
			}

		}

	}

	@Override
	public void onComplete(ActivityTaskType type) {
		getActivityTask().onComplete(type);		
	}

	@Override
	public void onFinish(int quantity) {
		// The group is told first. If it then has no focused task, one unit is counted as finished
		// already, and quantity minus that unit is cleared from this task's queued entries. For
		// example, quantity 3 with no focused task needs 2 units: up to two matching positions are
		// collected in ascending order. An entry with a queued quantity of 2 or less is removed,
		// while an entry of 5 is reduced to 3. indexCorrection shifts later positions down after
		// each removal.
		GuidedTaskGroup guidedGroup = UiStage.getInstance().getGuidedTaskGroup();
		guidedGroup.onFinish(this, quantity);
		List<Integer> positions = new ArrayList<Integer>();

		int alreadyFinished=0;
		if(!guidedGroup.hasFocusedTask()){
			alreadyFinished = 1;
		}
		for (int i = 0; i < pendingTasks.size(); i++) {


			if (quantity <= alreadyFinished)
				break;
			if (pendingTasks.get(i).equals(this)) {
				positions.add(i);
				if(positions.size() == quantity - alreadyFinished){//No need to iterate in for loop, if required number of items are found in which this task needs to be finished.
					break;
				}
			}			
		}
		int indexCorrection=0;
		for (int i = 0; i < positions.size(); i++) {
			int key = positions.get(i) - indexCorrection;
			if (key >= 0) {
				//If pending task quantity is at most the finished quantity then remove it from pending task because we finished all its quantities.
				if(pendingTaskQuantity.get(key) <= quantity - alreadyFinished)
				{
					pendingTaskQuantity.remove(key);
					pendingTasks.remove(key);
					indexCorrection++;
				}else{
					//If pending task quantity is greater than quantity then just reduce its quantity. It will be removed when all its quantities are finished.
					pendingTaskQuantity.set(key, (pendingTaskQuantity.get(key) - (quantity - alreadyFinished)));
				}
			}
		}
		// Runs at most one step: if a focused task exists, every pass is skipped; otherwise the
		// head is removed, activated with its paired quantity, and the loop ends.
		for (int i = 0; i < pendingTasks.size(); i++) {
			if (guidedGroup.hasFocusedTask())
				continue;
			GuidedTask task = pendingTasks.remove(0);
			if (task != null)
				task.activate(ActivityTaskType.GUIDED, pendingTaskQuantity.remove(0));
			break;
		}
	}

	/**
	 * Drops every queued step belonging to quest, using the same index correction as onFinish. It
	 * then activates the next queued step if nothing is focused, and finally sets the user's
	 * breeding or social closed flag for the two tutorial quest ids.
	 */
	public static void closeTutorial(Quest quest) {
		List<Integer> positions = new ArrayList<Integer>();
		GuidedTaskGroup guidedGroup = UiStage.getInstance().getGuidedTaskGroup();
		GuidedTaskGroup.closeTutorial(quest);

		for (int i = 0; i < pendingTasks.size(); i++) {
			if (pendingTasks.get(i).getQuestTask().getQuest().equals(quest))
				positions.add(i);
		}		
		int indexCorrection=0;
		for (int i = 0; i < positions.size(); i++) {
			int key = positions.get(i) - indexCorrection;
			if (key >= 0) {
				pendingTaskQuantity.remove(key);
				pendingTasks.remove(key);
				indexCorrection++;
			}
		}
		for (int i = 0; i < pendingTasks.size(); i++) {
			if (guidedGroup.hasFocusedTask())
				continue;
			GuidedTask task = pendingTasks.remove(0);
			if (task != null)
				task.activate(ActivityTaskType.GUIDED, pendingTaskQuantity.remove(0));
			break;
		}

		if (("gue_romanicing_tutorial").equals(quest.id))
			User.getUser().closeBreedingGUE(true);
		else if (("gue_social_tutorial").equals(quest.id))
			User.getUser().closeSocialGUE(true);
	}

	@Override
	public String toString() {
		// Returns the raw description with its "//" and ":" separators, not the split lists.
		return this.description;
	}

	public int getActivityTaskId() {
		return activityTaskIndex;
	}

	@Override
	public MarketItem getMarketItem() {
		return null;
	}

	
}
