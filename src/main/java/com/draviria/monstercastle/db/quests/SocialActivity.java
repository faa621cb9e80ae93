/*
 * Social actions a task can match on; toString gives the lowercase name, e.g. visit.
 */
package com.draviria.monstercastle.db.quests;

import java.util.Locale;

public enum SocialActivity
{
    VISIT,
    INVITE,
    GIFT,
    COLLECT,
    NEIGHBOR;

    @Override
    public String toString()
    {
        return super.toString().toLowerCase(Locale.ENGLISH);
    }
}
