/*
 * Quest activity whose target is a widget key string and whose action is a WidgetActivity, loaded
 * from widget_activity_tasks. It supplies the TaskMap key and an icon path. Progress always starts
 * at 0, the lifecycle callbacks do nothing, and the market item is the default monsters category
 * item.
 */
package com.draviria.monstercastle.db.quests;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;
import com.draviria.monstercastle.Game;
import com.draviria.monstercastle.db.AssetCategory;
import com.draviria.monstercastle.db.AssetHelper;
import com.draviria.monstercastle.db.IActivityTask;
import com.draviria.monstercastle.db.market.LabItem;
import com.draviria.monstercastle.db.market.MarketItem;

import java.util.Locale;

@DatabaseTable(tableName = "widget_activity_tasks")
public class WidgetActivityTask extends BaseDaoEnabled<WidgetActivityTask, Integer> implements IActivityTask<String, WidgetActivity>
{
    @DatabaseField(columnName = "widget_activity_task_id", id = true)
    private int id;

    @DatabaseField(columnName = "widget_index")
    private String widgetIndex;

    /**
     * Defaults to CLICK; the constructor keeps that default when given null.
     */
    @DatabaseField(columnName = "widget_activity")
    private String widgetActivity = WidgetActivity.CLICK.name();

    private WidgetActivity activity;

    private QuestTask questTask;

    public WidgetActivityTask()
    {
        
    }

    public WidgetActivityTask(int id, String widgetIndex, String widgetActivity)
    {
        this.id = id;
        this.widgetIndex = widgetIndex;
        if (widgetActivity != null) this.widgetActivity = widgetActivity;
    }

    public WidgetActivity getWidgetActivity()
    {
        // Parsed once and cached; any casing parses, e.g. 'slotspin' becomes SLOTSPIN, and an
        // unknown name throws IllegalArgumentException.
        if (activity == null)
            activity = WidgetActivity.valueOf(widgetActivity.toLowerCase(Locale.ENGLISH).toUpperCase(Locale.ENGLISH));
        return activity;
    }

    @Override
    public String getTarget()
    {
        return widgetIndex;
    }

    @Override
    public WidgetActivity getAction()
    {
        return getWidgetActivity();
    }

    @Override
    public int getInitialQuantity()
    {
        // No starting progress, so these tasks advance only through notifyAction or forced
        // finishes.
        return 0;
    }

    @Override
    public QuestTask.TaskMap<String, WidgetActivity> getNewTaskMap()
    {
        return new QuestTask.TaskMap<String, WidgetActivity>();
    }

    @Override
    public void activate(ActivityTaskType activityTaskType, int requiredQuantity)
    {

    }

    @Override
    public void onFinish(int addedQuantity)
    {

    }

    @Override
    public void onComplete(ActivityTaskType activityTaskType)
    {

    }

    @Override
    public ActivityTaskType getBaseActivityTaskType()
    {
        return ActivityTaskType.WIDGET_ACTIVITY;
    }

    @Override
    public MarketItem getMarketItem()
    {
        AssetCategory ac = new AssetCategory();
        ac.id = "monsters";
        return MarketItem.getDefaultCategoryItem(ac);
    }

    @Override
    public QuestTask getQuestTask()
    {
        return this.questTask;
    }

    @Override
    public void setQuestTask(QuestTask questTask)
    {
        this.questTask = questTask;
    }

    private static final String MONSTER_LOG = "monsterlog";

    public String getImagePath()
    {
        // FBLOGIN and the monster log key match ignoring case, but 'gameroom' must match exactly;
        // the first match wins.
        if (getTarget().equalsIgnoreCase("FBLOGIN"))
        {
            return Game.storagePath + "widgets/facebook.png";
        } else if (getTarget().equalsIgnoreCase(MONSTER_LOG))
        {
            // The stored target casing goes into the file name, e.g. target 'MonsterLog' gives
            // widgets/MonsterLog.png.
            return Game.storagePath + "widgets/" + getTarget() + ".png";
        } else if (getTarget().equals("gameroom"))
        {
            // The gameroom icon comes from its lab item's market image rather than a fixed path.
            return LabItem.getInstance(AssetHelper.getAsset("gameroom")).getMarketImagePath();
        }

        // Any other target has no icon.
        return null;
    }
}
