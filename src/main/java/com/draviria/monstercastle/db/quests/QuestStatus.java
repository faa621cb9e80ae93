/*
 * Lists the quest states; toString gives the lowercase constant name, e.g. COMPLETED becomes
 * completed.
 */
package com.draviria.monstercastle.db.quests;

import java.util.Locale;

public enum QuestStatus
{
    NONINITIALIZED,
    INITIALIZED,
    ACTIVATED,
    EXPIRED,
    COMPLETED;

    @Override
    public String toString()
    {
        return super.toString().toLowerCase(Locale.ENGLISH);
    }
}
