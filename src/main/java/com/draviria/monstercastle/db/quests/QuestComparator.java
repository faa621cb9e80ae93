/*
 * Orders quests by ascending priority, so sorting puts lower numbers first; equal priorities
 * compare as 0.
 */
package com.draviria.monstercastle.db.quests;

import java.util.Comparator;

public class QuestComparator implements Comparator<Quest> {

    @Override
    public int compare(Quest quest, Quest otherQuest) {
        
        return quest.getPriority() > otherQuest.getPriority() ? 1 : (quest.getPriority() < otherQuest.getPriority() ? -1 : 0);
    }
    
}
