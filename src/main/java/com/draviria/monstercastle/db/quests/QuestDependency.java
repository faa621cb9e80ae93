/*
 * Maps one row of quest_dependencies, which links a quest id to one quest it depends on. A quest
 * with several prerequisites therefore has several rows, each with its own integer id. ORMLite
 * uses the no-argument constructor.
 */
package com.draviria.monstercastle.db.quests;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "quest_dependencies")
public class QuestDependency extends BaseDaoEnabled<QuestDependency, Integer> {

    @DatabaseField(id = true)
    public int id;
    @DatabaseField(columnName = "quest_id")
    public String quest;
    @DatabaseField(columnName = "dependson_quest_id")
    public String dependsonQuest;

    public QuestDependency() {

    }

    public QuestDependency(int id, String quest, String dependsonQuest) {
        this.id = id;
        this.quest = quest;
        this.dependsonQuest = dependsonQuest;
    }
}
