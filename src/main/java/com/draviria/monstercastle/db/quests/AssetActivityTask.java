/*
 * A persisted quest task that pairs an asset with an activity, with the asset as its target and
 * the activity as its action. Each call to getTarget reloads the asset through DbObjectCache by
 * the id of the foreign field, while the activity is returned exactly as the field holds it.
 * Counting starts at zero, the activate, complete and finish hooks do nothing, and the owning
 * QuestTask is kept only in memory.
 */
package com.draviria.monstercastle.db.quests;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;
import com.draviria.monstercastle.db.Activity;
import com.draviria.monstercastle.db.Asset;
import com.draviria.monstercastle.db.DbObjectCache;
import com.draviria.monstercastle.db.IActivityTask;
import com.draviria.monstercastle.db.market.MarketItem;

@DatabaseTable(tableName = "asset_activity_tasks")
public class AssetActivityTask extends BaseDaoEnabled<AssetActivityTask, Integer> implements IActivityTask<Asset, Activity> {
    /**
     * Not a database column, so it is null after loading until setQuestTask is called.
     */
    private QuestTask questTask;
    /**
     * ORMLite needs a no-argument constructor to build rows it reads.
     */
    public AssetActivityTask(){}
    public AssetActivityTask(int id, Asset asset, Activity activity){
        this.id = id;
        this.asset = asset;
        this.activity = activity;

    }
    @DatabaseField (columnName = "asset_activity_task_id", id = true)
    private int id;
    /**
     * As a foreign field this is stored as an id column, which getTarget uses to look up the
     * cached asset.
     */
    @DatabaseField (columnName = "asset_id", foreign = true)
    private Asset asset;
    @DatabaseField (columnName = "activity_id", foreign = true)
    private Activity activity;

    @Override
    public Asset getTarget() {
        // Throws NullPointerException when the row has no asset.
        return DbObjectCache.getInstance(Asset.class, this.asset.id);
    }

    @Override
    public Activity getAction() {
        return activity;
    }

    @Override
    public int getInitialQuantity() {
        return 0;
    }

    @Override
    public QuestTask.TaskMap<Asset, Activity> getNewTaskMap() {
        return new QuestTask.TaskMap<Asset, Activity>();
    }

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
        // Reports ASSET_ACTIVITY even though ActivityTaskType also maps SPEED_UP to this class.
        return ActivityTaskType.ASSET_ACTIVITY;
    }

    @Override
    public MarketItem getMarketItem() {
        return MarketItem.getMarketItem(getTarget());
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
