/*
 * Declares the platform hooks for showing a featured-apps wall and a per-resource offer wall, and
 * for reporting level changes.
 */
package com.draviria.monstercastle.tapjoy;

import com.draviria.monstercastle.db.user.ResourceType;

/**
 * Tapjoy FeatureWall and OfferWall integration.
 */
public interface ITapjoyTasks
{
    void displayTapjoyFeatureWall(String placement);
    void displayTapjoyFeatureWall();
    void displayTapjoyOfferWall(ResourceType type, String placement);
    void notifyOnLevelChange(int level);

}
