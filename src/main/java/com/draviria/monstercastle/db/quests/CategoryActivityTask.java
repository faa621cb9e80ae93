package com.draviria.monstercastle.db.quests;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;
import com.draviria.monstercastle.db.Activity;
import com.draviria.monstercastle.db.AssetCategory;
import com.draviria.monstercastle.db.DbObjectCache;
import com.draviria.monstercastle.db.IActivityTask;
import com.draviria.monstercastle.db.market.MarketItem;

/**
 * Task met by performing an activity on any asset in a category.
 */
@DatabaseTable(tableName = "category_activity_tasks")
public class CategoryActivityTask extends BaseDaoEnabled<CategoryActivityTask, Integer> implements IActivityTask<AssetCategory, Activity> {
    private QuestTask questTask;
    public CategoryActivityTask(){}
    public CategoryActivityTask(int id, AssetCategory assetCategory, Activity activity){
        this.id = id;
        this.assetCategory = assetCategory;
        this.activity = activity;

    }
    @DatabaseField (columnName = "category_activity_task_id", id = true)
    private int id;
    @DatabaseField (columnName = "asset_category_id", foreign = true)
    private AssetCategory assetCategory;
    @DatabaseField (columnName = "activity_id", foreign = true)
    private Activity activity;

    /**
     * Loaded from the cache by id so the category's fields are filled, not just the foreign key.
     */
    @Override
    public AssetCategory getTarget() {
        return DbObjectCache.getInstance(AssetCategory.class, this.assetCategory.id);
    }

    @Override
    public Activity getAction() {
        return activity;
    }

    /**
     * Progress counts only activities done after activation, so it starts at zero.
     */
    @Override
    public int getInitialQuantity() {
        return 0;
    }

    @Override
    public QuestTask.TaskMap<AssetCategory, Activity> getNewTaskMap() {
        return new QuestTask.TaskMap<AssetCategory, Activity>();
    }

    /**
     * Activation, completion and finish need no extra work for this kind.
     */
    @Override
    public void activate(ActivityTaskType baseType, int actualQuantity) {

    }

    @Override
    public void onComplete(ActivityTaskType type) {

    }

    @Override
    public void onFinish(int amountAdded) {

    }

    @Override
    public ActivityTaskType getBaseActivityTaskType() {
        return ActivityTaskType.CATEGORY_ACTIVITY;
    }

    /**
     * Uses the category's default market item, because no single asset is named.
     */
    @Override
    public MarketItem getMarketItem() {
        return MarketItem.getDefaultCategoryItem(getTarget());
    }

    @Override
    public QuestTask getQuestTask() {
        return questTask;
    }

    @Override
    public void setQuestTask(QuestTask questTask) {
        this.questTask = questTask;
    }
}
