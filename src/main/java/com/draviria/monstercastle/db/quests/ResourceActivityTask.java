/*
 * Quest activity whose target is a resource type and whose action is a ResourceActivityTaskType,
 * read from resource_activity_tasks. QuestTask registers it under that pair, so resource
 * notifications with a matching type and action advance the task. Its only extra behaviour is in
 * getInitialQuantity: POSSESS starts progress at the amount the user already holds. The activate,
 * onFinish and onComplete callbacks do nothing.
 */
package com.draviria.monstercastle.db.quests;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;
import com.draviria.monstercastle.db.IActivityTask;
import com.draviria.monstercastle.db.Resource;
import com.draviria.monstercastle.db.market.MarketItem;
import com.draviria.monstercastle.db.market.ResourceItem;
import com.draviria.monstercastle.db.user.ResourceType;
import com.draviria.monstercastle.db.user.UserResource;

import java.util.Locale;

@DatabaseTable(tableName = "resource_activity_tasks")
public class ResourceActivityTask extends BaseDaoEnabled<ResourceActivityTask, Integer> implements IActivityTask<ResourceType, ResourceActivityTaskType>
{
    @DatabaseField(columnName = "resource_activity_task_id", id = true)
    private int id;

    @DatabaseField(columnName = "resource_id", foreign = true)
    private Resource resource;

    /**
     * Defaults to EARN; the constructor keeps that default when given null.
     */
    @DatabaseField(columnName = "type")
    private String type = ResourceActivityTaskType.EARN.name();
    /**
     * Parsed form of type, filled on the first getType call and not refreshed afterwards.
     */
    private ResourceActivityTaskType resourceActivityTaskType = null;

    private QuestTask questTask;

    public ResourceActivityTask()
    {
    }

    public ResourceActivityTask(int id, Resource resource, String type)
    {
        this.id = id;
        this.resource = resource;
        if (type != null) this.type = type;
    }

    private ResourceActivityTaskType getType()
    {
        if (resourceActivityTaskType == null)
            resourceActivityTaskType = ResourceActivityTaskType.valueOf(type.toLowerCase(Locale.ENGLISH).toUpperCase(Locale.ENGLISH));
        return resourceActivityTaskType;
    }

    @Override
    public ResourceType getTarget()
    {
        return resource.getResourceTypeForQuest();
    }

    public ResourceType getResource()
    {
        return resource.getResourceTypeForQuest();
    }

    @Override
    public ResourceActivityTaskType getAction()
    {
        return getType();
    }

    @Override
    public int getInitialQuantity()
    {
        // POSSESS counts holdings already present: with 40 of the resource on activation and 30
        // required, activate finishes the task at once.
        return getType() == ResourceActivityTaskType.POSSESS ? UserResource.getInt(getResource()) : 0;
    }

    @Override
    public QuestTask.TaskMap<ResourceType, ResourceActivityTaskType> getNewTaskMap()
    {
        return new QuestTask.TaskMap<ResourceType, ResourceActivityTaskType>();
    }

    @Override
    public ActivityTaskType getBaseActivityTaskType()
    {
        return ActivityTaskType.RESOURCE_ACTIVITY;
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
    public MarketItem getMarketItem()
    {
        // A new market item for the target resource type on each call.
        return new ResourceItem(getTarget());
    }

    @Override
    public void onComplete(ActivityTaskType activityTaskType)
    {

    }

    @Override
    public QuestTask getQuestTask()
    {
        return questTask;
    }

    @Override
    public void setQuestTask(QuestTask questTask)
    {
        this.questTask = questTask;
    }
}
