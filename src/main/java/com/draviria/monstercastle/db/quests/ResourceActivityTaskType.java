/*
 * Actions a resource task can track, used as its TaskMap action key.
 */
package com.draviria.monstercastle.db.quests;

public enum ResourceActivityTaskType
{
    EARN,
    SPEND,
    POSSESS,
    LOW,
    MID,
    HIGH
}
