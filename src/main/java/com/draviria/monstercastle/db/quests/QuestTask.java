/*
 * Tracks a quest task's progress and routes gameplay notifications to it. The static
 * activityTaskMap holds one TaskMap per activity type, nesting target, then action, to a list of
 * waiting tasks. activate links the task's IActivityTask, registers the task under that target and
 * action, and applies any starting quantity. notifyAction later finishes every task in the
 * matching list. finish adds the quantity, optionally reports it to the server, runs the activity
 * callbacks and tells the quest on completion, and completed tasks are dropped from their list.
 */
package com.draviria.monstercastle.db.quests;

import com.badlogic.gdx.Gdx;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;
import com.draviria.backend.ServerAction;
import com.draviria.monstercastle.backend.ServerApi;
import com.draviria.monstercastle.db.Activity;
import com.draviria.monstercastle.db.DbObjectCache;
import com.draviria.monstercastle.db.IActivityTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

@DatabaseTable(tableName = "quest_tasks")
public class QuestTask extends BaseDaoEnabled<QuestTask, Integer>
{
    @DatabaseField(columnName = "quest_task_id", id = true)
    private String id;

    @DatabaseField(columnName = "quest_id", foreign = true)
    private Quest quest;

    @DatabaseField(columnName = "type")
    private String taskType;

    @DatabaseField(columnName = "activity_task_id")
    private int taskActivity;

    /**
     * Target count; zero or less makes the task count as complete at once.
     */
    @DatabaseField(columnName = "required_quantity")
    public int requiredQuantity;

    @DatabaseField(columnName = "skip_cost")
    private int skipCost;

    @DatabaseField
    public String description;

    @DatabaseField(columnName = "back_description")
    public String backDescription;

    @DatabaseField(columnName = "link_to_market")
    public boolean linkToMarket;

    /**
     * Runtime progress only, not a database column; set through finish, updateQuantity or
     * setQuantityOnStartup.
     */
    public int currentQuantity;

    /**
     * Set only by activate and null until then, yet the TaskMap paths dereference it, so activate
     * must run first.
     */
    private IActivityTask activityTask;

    /**
     * Callers set this before a finish so it sends QUEST_TASK_SKIP instead of QUEST_TASK_UPDATE;
     * that finish resets it to false.
     */
    public boolean skipQuest = false;

    public QuestTask()
    {
    }

    public QuestTask(String id, Quest quest, String taskType, int taskActivity, int requiredQuantity, int skipCost, String description, String backDesc)
    {
        this.id = id;
        this.quest = quest;
        this.taskType = taskType;
        this.taskActivity = taskActivity;
        this.requiredQuantity = requiredQuantity;
        this.skipCost = skipCost;
        this.description = description;
        this.backDescription = backDesc;
    }

    public String getId()
    {
        return id;
    }

    public int getActivityTaskId()
    {
        return taskActivity;
    }

    public static void notifyAction(ActivityTaskType activityTaskType, Object target, Object action)
    {
        notifyAction(activityTaskType, target, action, 1);
    }

    public static void notifyAction(ActivityTaskType activityTaskType, Object target, Object action, int quantity)
    {
        // A TaskMap exists only once some task of that type has been activated, so earlier
        // notifications are dropped.
        TaskMap taskMap = activityTaskMap.get(activityTaskType);
        if (taskMap != null)
            taskMap.finish(target, action, quantity);
    }

    public ActivityTaskType getActivityTaskType()
    {
        // Lowercasing then uppercasing with a fixed locale accepts any casing, so 'guided' maps to
        // GUIDED; an unknown name makes valueOf throw IllegalArgumentException.
        return ActivityTaskType.valueOf(taskType.toLowerCase(Locale.ENGLISH).toUpperCase(Locale.ENGLISH));
    }

    private TaskMap getTaskMap()
    {
        Gdx.app.log("QuestTask", quest.id + "-----" + id);
        ActivityTaskType activityTaskType = getActivityTaskType();
        // Guided tasks register under their underlying type, so a notifyAction for that type also
        // reaches them.
        if (activityTaskType == ActivityTaskType.GUIDED)
        {
            activityTaskType = ((GuidedTask) activityTask).getBaseActivityTaskType();
        }
        // The first activated task of a type creates the map, using the typed instance its
        // activity task supplies.
        if (!activityTaskMap.containsKey(activityTaskType))
            activityTaskMap.put(activityTaskType, activityTask.getNewTaskMap());
        return activityTaskMap.get(activityTaskType);
    }

    public void activate()
    {
        activate(true);
    }

    public void activate(boolean sync)
    {
        // With no activity task for this id, nothing is linked or registered and the task stays
        // inert.
        IActivityTask activityTask = getActivityTaskType().getActivityTask(taskActivity);
        if (activityTask != null)
        {
            this.activityTask = activityTask;
            this.activityTask.setQuestTask(this);
            this.activityTask.activate(getActivityTaskType(), requiredQuantity);
            TaskMap taskMap = getTaskMap();
            taskMap.add(this);
            // A positive starting amount is applied at once; otherwise a task requiring zero or
            // less is finished with 1 so it completes and leaves its list immediately.
            int initialQuantity = activityTask.getInitialQuantity();
            if (initialQuantity > 0)
                taskMap.finish(this, initialQuantity, sync);
            else if (requiredQuantity <= 0)
                taskMap.finish(this, 1, sync);
        }
    }

    public void updateQuantity(int quantity, boolean sync, boolean skipQuest)
    {
        if (shouldUpdateQuantity(quantity))
        {
            // The sum is added first and then replaced by the reset below, so a -10000 update
            // always ends at 0.
            currentQuantity += quantity;
            // -10000 is a reset marker
            if (quantity == -10000)
                currentQuantity = 0;
            // With sync false, as on startup, the change stays local and nothing is sent to the
            // server.
            if (sync)
            {
                if (!skipQuest)
                    ServerApi.takeAction(ServerAction.QUEST_TASK_UPDATE, this, true);
                else
                    ServerApi.takeAction(ServerAction.QUEST_TASK_SKIP, this, true);
            }
        }
    }

    private boolean shouldUpdateQuantity(int quantity)
    {
        if (activityTask != null && activityTask.getAction() != null)
        {
            if (activityTask.getAction() instanceof Activity)
            {
                Activity action = (Activity) activityTask.getAction();
                // Activities whose id ends in 'single' only count an update covering the whole
                // requirement: with requiredQuantity 5, a quantity of 3 is ignored while 5 is
                // added.
                if (action.id.endsWith("single") && requiredQuantity > quantity)
                {
                    return false;
                }
            }
        }

        return true;
    }

    public boolean finish(int targetQuantity)
    {
        return finish(targetQuantity, true);
    }

    public boolean finish(int targetQuantity, boolean sync)
    {
        // The quantity is applied before finishActivity checks completion, and skipQuest is read
        // before it is reset.
        updateQuantity(targetQuantity, sync, skipQuest);
        finishActivity(targetQuantity);
        skipQuest = false;
        return isCompleted();
    }

    private void finishActivity(int targetQuantity)
    {
        activityTask.onFinish(targetQuantity);
        if (isCompleted())
        {
            activityTask.onComplete(getActivityTaskType());
            quest.notifyQuestTaskCompletion(false);
        }
    }

    /**
     * Waiting tasks for one activity type, keyed target then action; a list may hold several
     * tasks, and removal uses equals, which compares only id.
     */
    public static class TaskMap<Target, Action> extends HashMap<Target, Map<Action, List<QuestTask>>>
    {
        public void add(QuestTask questTask)
        {
            IActivityTask<Target, Action> activityTask = questTask.activityTask;
            Target target = activityTask.getTarget();
            if (!containsKey(target))
                put(target, new HashMap<Action, List<QuestTask>>());
            Map<Action, List<QuestTask>> map = get(target);
            Action action = activityTask.getAction();
            if (!map.containsKey(action))
                map.put(action, new ArrayList<QuestTask>());
            map.get(action).add(questTask);
        }

        private List<QuestTask> getTasks(Target target, Action action)
        {
            Map<Action, List<QuestTask>> map = get(target);
            return map != null ? map.get(action) : null;
        }

        public synchronized void finish(Target target, Action action, int quantity)
        {
            List<QuestTask> questTaskList = getTasks(target, action);
            if (questTaskList != null)
            {
                // Iterating a copy lets completed tasks be removed from the live list inside the
                // loop without a ConcurrentModificationException.
                List<QuestTask> copy = new ArrayList<QuestTask>(questTaskList);
                for (QuestTask questTask : copy)
                    if (questTask.finish(quantity))
                        questTaskList.remove(questTask);
            }
        }

        public void finish(QuestTask questTask, int quantity)
        {
            finish(questTask, quantity, true);
        }

        /**
         * Only a task already registered under its target and action is updated; if no list exists
         * the quantity is not applied.
         */
        public synchronized void finish(QuestTask questTask, int quantity, boolean sync)
        {
            IActivityTask<Target, Action> activityTask = questTask.activityTask;
            List<QuestTask> questTaskList = getTasks(activityTask.getTarget(), activityTask.getAction());
            if (questTaskList != null && questTask.finish(quantity, sync))
                questTaskList.remove(questTask);
        }

        public void forceFinish(QuestTask questTask, int quantity, boolean sync)
        {
            finish(questTask, quantity, sync);
        }

        public void forceFinish(QuestTask questTask, boolean sync)
        {
            // Adds requiredQuantity on top of current progress, so a task at 2 of 5 ends at 7 and
            // counts as complete.
            finish(questTask, questTask.requiredQuantity, sync);
        }
    }

    /**
     * Shared by all tasks; the map itself is unsynchronized, and only the TaskMap finish methods
     * lock, each on its own map.
     */
    public static Map<ActivityTaskType, TaskMap> activityTaskMap = new HashMap<ActivityTaskType, TaskMap>();

    public void setQuantityOnStartup(int quantity)
    {
        // Goes through the TaskMap without syncing, so a restored quantity is not resent and a
        // task reaching its requirement leaves its list.
        QuestTask.TaskMap taskMap = getTaskMap();
        taskMap.forceFinish(this, quantity, false);
    }

    public void finishOnStartUp()
    {
        forceFinishQuestTask(false);
    }

    public boolean forceFinish(int quantity)
    {
        // Reports QUEST_TASK_SKIP and notifies the quest with true, bypassing the TaskMap and the
        // activity callbacks.
        updateQuantity(quantity, true, true);
        quest.notifyQuestTaskCompletion(true);
        return true;
    }

    public void forceFinishQuestTask(boolean sync)
    {
        TaskMap taskMap = getTaskMap();
        if (taskMap != null)
            taskMap.forceFinish(this, sync);
    }

    public Quest getQuest()
    {
        return quest;
    }

    public boolean isCompleted()
    {
        // A non-positive requirement always counts as complete, e.g. 0 required with 0 done.
        return currentQuantity >= requiredQuantity || requiredQuantity <= 0;
    }

    public int getSkipCost()
    {
        return isCompleted() ? 0 : skipCost;
    }


    public static void clear()
    {
        // Drops every registration; tasks must be activated again before notifyAction reaches
        // them.
        activityTaskMap.clear();
    }

    public IActivityTask getBaseActivityTask()
    {
        ActivityTaskType activityTaskType = getActivityTaskType();
        int activityTaskId = getActivityTaskId();
        // For a guided task the cached GuidedTask supplies the real type and id; if it is not
        // cached, GUIDED and this id are used unchanged.
        if (ActivityTaskType.GUIDED.equals(activityTaskType))
        {
            GuidedTask guidedTask = DbObjectCache.getInstance(GuidedTask.class, getActivityTaskId());
            if (guidedTask != null)
            {
                activityTaskType = guidedTask.getActivityTaskType();
                activityTaskId = guidedTask.getActivityTaskId();
            }
        }
        return activityTaskType.getActivityTask(activityTaskId);
    }

    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((id == null) ? 0 : id.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        QuestTask other = (QuestTask) obj;
        if (id == null)
        {
            if (other.id != null)
                return false;
        } else if (!id.equals(other.id))
            return false;
        return true;
    }
}
