/*
 * A persisted quest task whose action is an asset state and whose target is the asset that owns
 * that state. Both are read again through DbObjectCache by id on each call. The countAll column
 * chooses the starting count. If it is false, counting starts at zero. If it is true, counting
 * starts from the number of assets already in that state according to GameStage. ActivityTaskType
 * maps both ASSET_STATE and EXPANSION to this class, and activate branches on which of the two it
 * is given.
 */
package com.draviria.monstercastle.db.quests;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;
import com.draviria.monstercastle.db.Asset;
import com.draviria.monstercastle.db.AssetState;
import com.draviria.monstercastle.db.DbObjectCache;
import com.draviria.monstercastle.db.IActivityTask;
import com.draviria.monstercastle.db.market.MarketItem;
import com.draviria.monstercastle.stage.GameStage;

@DatabaseTable(tableName = "asset_state_tasks")
public class AssetStateTask extends BaseDaoEnabled<AssetStateTask, Integer> implements IActivityTask<Asset, AssetState> {
    private QuestTask questTask;

    public AssetStateTask(){}
    public AssetStateTask(int id, AssetState assetState, boolean countAll){
        this.id = id;
        this.assetState = assetState;
        this.countAll = countAll;

    }
    /**
     * Built from countAll by getType and not stored.
     */
    private enum AssetStateTaskType {
        COUNT_NEW, // this count starts after the activity is started
        COUNT_ALL // note this one counts even before activity is started
    }
    @DatabaseField (columnName = "asset_state_task_id", id = true)
    private int id;
    @DatabaseField (columnName = "asset_state_id", foreign = true)
    private AssetState assetState;
    /**
     * True selects COUNT_ALL and false selects COUNT_NEW.
     */
    @DatabaseField (columnName = "count_all")
    private boolean countAll;

    private AssetStateTaskType getType(){
        return countAll ? AssetStateTaskType.COUNT_ALL : AssetStateTaskType.COUNT_NEW;
    }
    @Override
    public Asset getTarget() {
        // Does two lookups: first the state by its id, then the asset by the id of the state's
        // asset. The cached state therefore needs its asset reference set.
        AssetState assetState = DbObjectCache.getInstance(AssetState.class, this.assetState.id);
        return DbObjectCache.getInstance(Asset.class, assetState.asset.id);
    }

    @Override
    public AssetState getAction() {
        return DbObjectCache.getInstance(AssetState.class, this.assetState.id);
    }

    /**
     * With COUNT_ALL, if 3 assets are already in the state, the task starts at 3. With COUNT_NEW
     * it starts at 0.
     */
    @Override
    public int getInitialQuantity() {
        int quantity = 0;
        if(getType() == AssetStateTaskType.COUNT_ALL){
            quantity = GameStage.getAssetStateCount(getAction());
        }
        return quantity;
    }

    @Override
    public QuestTask.TaskMap<Asset, AssetState> getNewTaskMap() {
        return new QuestTask.TaskMap<Asset, AssetState>();
    }

    @Override
    public void onComplete(ActivityTaskType type) {

    }

    @Override
    public void onFinish(int amountAdded) {

    }

    @Override
    public ActivityTaskType getBaseActivityTaskType() {
        return ActivityTaskType.ASSET_STATE;
    }

    /**
     * For EXPANSION, the only effect is the cache lookup that getAction does, because its result
     * is not kept. Every other type does nothing.
     */
    @Override
    public void activate(ActivityTaskType baseType, int actualQuantity) {
        switch (baseType){
            case EXPANSION:
                getAction();
                break;
            default:
                break;
        }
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
