/*
 * A persisted quest task that waits for a game-wide event. Its event name is stored as text and
 * turned into a GameEvent on demand. Every task and every report share the constant target "Game",
 * so events are matched by action alone. The static notifyAction reports one occurrence of an
 * event to QuestTask. The task has no market item, counting starts at zero, and its hooks do
 * nothing.
 */
package com.draviria.monstercastle.db.quests;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;
import com.draviria.monstercastle.GameEvent;
import com.draviria.monstercastle.db.IActivityTask;
import com.draviria.monstercastle.db.market.MarketItem;

import java.util.Locale;

@DatabaseTable(tableName = "game_event_tasks")
public class GameEventTask extends BaseDaoEnabled<GameEventTask, Integer> implements IActivityTask<String, GameEvent> {
    /**
     * Used by both getTarget and notifyAction, so stored tasks and reports always carry the same
     * target.
     */
    private static String TARGET = "Game";
    private QuestTask questTask;
    public GameEventTask(){}
    public GameEventTask(int id, String gameEvent){
        this.id = id;
        this.gameEvent = gameEvent;
    }
    /**
     * Converts the text to upper case under Locale.ENGLISH so the result does not depend on the
     * device locale. valueOf then throws IllegalArgumentException if no constant matches, and the
     * conversion throws NullPointerException if the column is null.
     */
    private GameEvent getGameEvent(){
        return GameEvent.valueOf(gameEvent.toLowerCase(Locale.ENGLISH).toUpperCase(Locale.ENGLISH));
    }
    @DatabaseField (columnName = "game_event_task_id", id = true)
    private int id;
    @DatabaseField(columnName = "game_event")
    private String gameEvent;

    @Override
    public String getTarget() {
        return TARGET;
    }

    @Override
    public GameEvent getAction() {
        return getGameEvent();
    }

    @Override
    public int getInitialQuantity() {
        return 0;
    }

    @Override
    public QuestTask.TaskMap<String, GameEvent> getNewTaskMap() {
        return new QuestTask.TaskMap<String, GameEvent>();
    }

    @Override
    public void onComplete(ActivityTaskType type) {

    }

    @Override
    public void onFinish(int amountAdded) {

    }

    @Override
    public ActivityTaskType getBaseActivityTaskType() {
        return ActivityTaskType.GAME_EVENT;
    }

    @Override
    public MarketItem getMarketItem() {
        // Game events have no purchasable item, so callers must handle null.
        return null;
    }

    @Override
    public void setQuestTask(QuestTask questTask) {
        this.questTask = questTask;
    }

    @Override
    public QuestTask getQuestTask() {
        return questTask;
    }

    /**
     * Each call reports a quantity of 1 under GAME_EVENT with the shared target.
     */
    public static void notifyAction(GameEvent gameEvent){
        QuestTask.notifyAction(ActivityTaskType.GAME_EVENT, TARGET, gameEvent, 1);
    }

    @Override
    public void activate(ActivityTaskType baseType, int actualQuantity) {

    }

}
