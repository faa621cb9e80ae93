/*
 * A persisted quest task that tracks how many assets in a category reach a named state. The
 * category is its target and the state name, a plain string, is its action. getTarget refreshes
 * the category from the database in place before returning it. When countAll is set, the starting
 * count comes from GameStage. Otherwise the count starts at zero. The completion hooks do nothing.
 */
package com.draviria.monstercastle.db.quests;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;
import com.draviria.monstercastle.db.AssetCategory;
import com.draviria.monstercastle.db.IActivityTask;
import com.draviria.monstercastle.db.market.MarketItem;
import com.draviria.monstercastle.stage.GameStage;

import java.sql.SQLException;

@DatabaseTable(tableName = "category_state_tasks")
public class CategoryStateTask extends BaseDaoEnabled<CategoryStateTask, Integer> implements IActivityTask<AssetCategory, String> {
    private QuestTask questTask;

    public CategoryStateTask(){}
    public CategoryStateTask(int id, AssetCategory assetCategory, String categoryStateName, boolean countAll){
        this.id = id;
        this.assetCategory = assetCategory;
        this.categoryStateName = categoryStateName;
        this.countAll = countAll;

    }
    /**
     * Same two modes as in AssetStateTask, chosen by countAll through getType.
     */
    private enum AssetStateTaskType {
        COUNT_NEW, // this count starts after the activity is started
        COUNT_ALL // note this one counts even before activity is started
    }
    @DatabaseField (columnName = "category_state_task_id", id = true)
    private int id;
    @DatabaseField (columnName = "asset_category_id", foreign = true)
    private AssetCategory assetCategory;
    /**
     * Stored as text and compared by GameStage against the category's states. No enum check is
     * made here.
     */
    @DatabaseField (columnName = "category_state_name")
    private String categoryStateName;
    @DatabaseField (columnName = "count_all")
    private boolean countAll;

    private AssetStateTaskType getType(){
        return countAll ? AssetStateTaskType.COUNT_ALL : AssetStateTaskType.COUNT_NEW;
    }
    /**
     * refresh reloads the columns into this same object, so other holders of the reference see the
     * new values. On SQLException it prints the stack trace and returns the category unchanged.
     */
    @Override
    public AssetCategory getTarget() {
        try {
            assetCategory.refresh();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return assetCategory;
    }

    @Override
    public String getAction() {
        return categoryStateName;
    }

    /**
     * Passes the category field as loaded, without the refresh that getTarget does. With countAll
     * set and 2 matching assets, the task starts at 2.
     */
    @Override
    public int getInitialQuantity() {
        int quantity = 0;
        if(getType() == AssetStateTaskType.COUNT_ALL){
            quantity = GameStage.getCategoryStateCount(assetCategory, categoryStateName);
        }
        return quantity;
    }

    @Override
    public QuestTask.TaskMap<AssetCategory, String> getNewTaskMap() {
        return new QuestTask.TaskMap<>();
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
        return ActivityTaskType.CATEGORY_STATE;
    }

    @Override
    public MarketItem getMarketItem() {
        // Uses the category's default market item rather than a per-asset item.
        return MarketItem.getDefaultCategoryItem(getTarget());
    }

    @Override
    public void setQuestTask(QuestTask questTask) {
        this.questTask = questTask;
    }

    @Override
    public QuestTask getQuestTask() {
        return questTask;
    }
}
