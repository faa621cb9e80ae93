/*
 * Maps gameroom_events rows, each a reward of a resource amount for an event name and prize type.
 * giveRewards fetches the matching rows through getRewards and adds each amount to the user
 * through UserResource, converting the stored type text with getResourceType and the long amount
 * with getQuantity.
 */
package com.draviria.monstercastle.db;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.table.DatabaseTable;
import com.draviria.monstercastle.db.user.ResourceType;
import com.draviria.monstercastle.db.user.UserResource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Representation of the table gameroom_events.
 * 
 */
@DatabaseTable(tableName = "gameroom_events")
public class GameRoomEvent extends BaseDaoEnabled<GameRoomEvent, Integer> {

	@DatabaseField(id = true)
	public int id;
	@DatabaseField
	public int prizeType;
	@DatabaseField
	public String resourceType;
	@DatabaseField
	public long reward;
	@DatabaseField
	public String eventName; 

	public GameRoomEvent() {
	}

	/**
	 * Grants every matching row; when no row matches, nothing is added.
	 */
	public static void giveRewards(String eventname, PrizeType prizeType) {
		List<GameRoomEvent> rewards = getRewards(eventname, prizeType);
		for (GameRoomEvent reward : rewards) {
			UserResource.add(reward.getResourceType(), reward.getQuantity());
		}
	}

	public static List<GameRoomEvent> getRewards(String eventname, PrizeType prizeType) {
		Dao<GameRoomEvent, Integer> dao = DbObjectCache.getDao(
				GameRoomEvent.class, new Integer(1));
		QueryBuilder<GameRoomEvent, Integer> queryBuilder = dao.queryBuilder();
		List<GameRoomEvent> results = null;
		Where<GameRoomEvent, Integer> w = queryBuilder.where();
		try {
			w.eq("eventName", eventname);
			w.and();
			// The column stores prize types 1-based, so the enum's first constant matches 1.
			w.eq("prizeType", (prizeType.ordinal() + 1));
			results = queryBuilder.query();
		} catch (SQLException e) {
			// A query failure yields an empty list, so giveRewards then grants nothing.
			results = new ArrayList<GameRoomEvent>();
			e.printStackTrace();
		}
		return results;
	}

	public int getQuantity(){
		// Narrows the long column to int; amounts above Integer.MAX_VALUE wrap.
		return (int) reward;
	}
	
	
	public ResourceType getResourceType(){
		// Upper-cases with the English locale so valueOf matches the enum name whatever the stored
		// case and device locale; an unknown name throws IllegalArgumentException.
		return ResourceType.valueOf(resourceType.toLowerCase(Locale.ENGLISH).toUpperCase(Locale.ENGLISH));
	}
}
