/*
 * Enumerates the kinds of quest task and maps each kind to the persisted task class that stores
 * its data, so a task can be loaded from its kind and an id. getClazz picks the class with a
 * switch in which several kinds share one class: ASSET_ACTIVITY and SPEED_UP share one, and
 * ASSET_STATE and EXPANSION share another. getActivityTask then fetches the instance for the id
 * through DbObjectCache. ASSET_CLICK matches no case, so both methods return null for it.
 */
package com.draviria.monstercastle.db.quests;

import com.badlogic.gdx.Gdx;
import com.draviria.monstercastle.db.DbObjectCache;
import com.draviria.monstercastle.db.IActivityTask;

public enum ActivityTaskType {
    ASSET_ACTIVITY,
    ASSET_STATE,
    CATEGORY_STATE,
    CATEGORY_ACTIVITY,
    RESOURCE_ACTIVITY,
    GAME_EVENT,
    LEVEL_UP,
    SPEED_UP,
    EXPANSION,
    WIDGET_ACTIVITY,
    ASSET_CLICK,
    PROPERTY_STATE,
    PROPERTY_ACTIVITY,
    SOCIAL_ACTIVITY,
    GUIDED
    ;

    /**
     * Returns null for any constant without a case, since clazz starts as null and the switch has
     * no default.
     */
    public Class<?> getClazz(){
        Class<?> clazz = null;
        switch(this) {
            case GAME_EVENT:
                clazz = GameEventTask.class;
                break;
            case RESOURCE_ACTIVITY:
                clazz = ResourceActivityTask.class;
                break;
            case ASSET_ACTIVITY:
            case SPEED_UP:
                clazz = AssetActivityTask.class;
                break;
            case ASSET_STATE:
            case EXPANSION:
                clazz = AssetStateTask.class;
                break;
            case LEVEL_UP:
                clazz = LevelUpTask.class;
                break;
            case GUIDED:
                clazz = GuidedTask.class;
                break;
            case CATEGORY_ACTIVITY:
                clazz = CategoryActivityTask.class;
                break;
            case CATEGORY_STATE:
                clazz = CategoryStateTask.class;
                break;
            case PROPERTY_STATE:
                clazz = PropertyStateTask.class;
                break;
            case PROPERTY_ACTIVITY:
                clazz = PropertyActivityTask.class;
                break;
            case WIDGET_ACTIVITY:
                clazz = WidgetActivityTask.class;
                break;
            case SOCIAL_ACTIVITY:
                clazz = SocialActivityTask.class;
                break;
        }
        return clazz;
    }
    /**
     * Returns null without logging when the kind has no class; otherwise it logs the id and
     * returns the cached row of that class, calling getClazz twice along the way.
     */
    public IActivityTask getActivityTask(int id){
        IActivityTask iActivityTask = null;
        if(getClazz() != null){
            Gdx.app.log("QuestTask", "Got task id" + id);
            // The cast holds because each class named in getClazz implements IActivityTask.
            iActivityTask = (IActivityTask) DbObjectCache.getInstance(getClazz(), id);
        }
        return iActivityTask;
    }

}
