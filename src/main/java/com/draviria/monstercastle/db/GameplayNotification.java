/*
 * Maps gameplay_notifications rows, each tying an event name to a title and message.
 * getGameplayNotificationForEvent loads every row once through AssetHelper into a static list and
 * then matches the requested Event against it.
 */
package com.draviria.monstercastle.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;

import java.util.List;

/**
 * Representation of the table gameplay_notifications.
 *
 */
@DatabaseTable(tableName = "gameplay_notifications")
public class GameplayNotification extends BaseDaoEnabled<GameplayNotification, Integer> {

    public enum Event {
    	MONSTERS_FINISHED_BREEDING,
    	MONSTER_FINISHED_NURSING,
    	MYTHIC_MONSTER_BRED,
    	ROOM_FINISHED_BUILDING,
    	CRYSTAL_GENERATOR_FINISHED_BUILDING,
    	ROMANCE_ROOM_FINISHED_BUILDING,
    	CRYSTALS_FINISHED_GENERATING,
    	ROOM_REACHED_CAPACITY,
    	CASTLE_FINISHED_EXPANDING,
    	BABYNATOR_FINISHED_BUILDING,
        MONSTERS_FINISHED_BABYNATING
    }

    @DatabaseField(id = true)
    private int id;

    @DatabaseField
    public String event;

    @DatabaseField
    public String message;
    
    @DatabaseField
    public String title;

    /**
     * Filled on the first lookup and never reloaded afterwards.
     */
    private static List<GameplayNotification> allGameplayNotifications;

    public static GameplayNotification getGameplayNotificationForEvent(Event event) {
        if (allGameplayNotifications == null) {
            allGameplayNotifications = AssetHelper.getAllGameplayNotifications();
        }

        for (GameplayNotification gameplayNotification : allGameplayNotifications) {
            // Compares the enum constant name with the event column, ignoring case; the first
            // match wins, and null is returned when none matches.
            if (event.toString().equalsIgnoreCase(gameplayNotification.event)){
                return gameplayNotification;
            }
        }

        return null;
    }

}
