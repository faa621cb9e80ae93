/*
 * Maps a quest_rewards row: a quantity of one resource credited when the owning quest completes.
 * The quest and resource columns are ORMLite foreign fields, and the type is read through the
 * resource object.
 */
package com.draviria.monstercastle.db.quests;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;
import com.draviria.monstercastle.db.Resource;
import com.draviria.monstercastle.db.user.ResourceType;

@DatabaseTable(tableName = "quest_rewards")
public class QuestReward extends BaseDaoEnabled<QuestReward, Integer> {

    @DatabaseField(columnName = "quest_reward_id", id = true)
    public int id;

    @DatabaseField(columnName = "quest_id", foreign = true)
    public Quest quest;

    @DatabaseField(foreign = true)
    private Resource resource;

    @DatabaseField
    public int quantity;

    public QuestReward() {

    }

    public QuestReward(int id, Quest quest, Resource resource, int quantity) {
        this.id = id;
        this.quest = quest;
        this.resource = resource;
        this.quantity = quantity;
    }

    /**
     * Requires resource to be set, since the type is read from it directly.
     */
    public ResourceType getResourceType() {
        return resource.getResourceType();
    }

    public int getQuantity() {
        return quantity;
    }
}
