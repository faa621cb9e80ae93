/*
 * A persisted quest task that counts clicks on one asset. The asset is its target, and every
 * instance shares the fixed CLICK action. The static notifyAction is the entry point for game
 * code: it reports a click to QuestTask under ASSET_CLICK. The persisted fields give QuestTask the
 * target and action it needs to match that report. Counting starts at zero, and the lifecycle
 * hooks do nothing.
 */
package com.draviria.monstercastle.db.quests;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;
import com.draviria.general.Config;
import com.draviria.monstercastle.db.Asset;
import com.draviria.monstercastle.db.IActivityTask;
import com.draviria.monstercastle.db.market.MarketItem;

@DatabaseTable(tableName = "asset_click_tasks")
public class AssetClickTask extends BaseDaoEnabled<AssetClickTask, Integer> implements IActivityTask<Asset, Config.ActivityName>{
    /**
     * Shared by getAction and notifyAction, so reported clicks and stored tasks carry the same
     * action value.
     */
    private static Config.ActivityName ACTION = Config.ActivityName.CLICK;
    private QuestTask questTask;

    public AssetClickTask(){}

    public AssetClickTask(int id, Asset asset, boolean isTop){
        this.id = id;
        this.asset = asset;
        this.isTop = isTop;
    }
    @DatabaseField (columnName = "asset_click_task_id", id = true)
    private int id;
    @DatabaseField (columnName = "asset_id", foreign = true)
    private Asset asset;
    @DatabaseField (columnName = "is_top")
    private boolean isTop;

    @Override
    public Asset getTarget() {
        // Returns the field as loaded, without the DbObjectCache lookup that AssetActivityTask
        // does.
        return asset;
    }

    @Override
    public Config.ActivityName getAction() {
        return ACTION;
    }

    @Override
    public int getInitialQuantity() {
        return 0;
    }

    /**
     * Each call reports a quantity of 1, so three clicks on one asset mean three calls of 1 each.
     */
    public static void notifyAction(Asset asset) {
        QuestTask.notifyAction(ActivityTaskType.ASSET_CLICK, asset, ACTION, 1);
    }

    @Override
    public QuestTask.TaskMap<Asset, Config.ActivityName> getNewTaskMap() {
        return new QuestTask.TaskMap<Asset, Config.ActivityName>();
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
        // Matches the type that notifyAction passes, so reported clicks reach tasks of this kind.
        return ActivityTaskType.ASSET_CLICK;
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
