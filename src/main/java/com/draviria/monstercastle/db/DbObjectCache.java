/*
 * Hands out ORMLite DAOs and keeps a static per-class cache of rows looked up by id, so repeated
 * getInstance calls for the same class and id query the database once.
 */
package com.draviria.monstercastle.db;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;

import java.sql.SQLException;
import java.util.HashMap;

public class DbObjectCache {
	public static HashMap<Class<?>, HashMap<? extends Object,? extends Object>> cache = null;
	
	public DbObjectCache() {
	}
	
	/**
	 * val only fixes the id type. A DAO is requested on every call, and null is returned if
	 * creation fails.
	 */
	public static <T,R> Dao<T, R> getDao(Class<T> clazz, R val) {
		Dao<T, R> dao = null;
		
		try {
			dao = (Dao<T, R>) DaoManager.createDao(AssetHelper.getConnectionSource(), clazz);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return dao;
	}
	
	@SuppressWarnings("unchecked")
	public static <T, R> T getInstance(Class<T> clazz, R val) {
		T result = null;
		
		if(cache == null) {
			cache = new HashMap<Class<?>, HashMap<? extends Object,? extends Object>>();
		}
		
		HashMap<R, T> mapForClass = (HashMap<R, T>) cache.get(clazz);
		if(mapForClass == null) {
			mapForClass = new HashMap<R, T>();
		}
		
		
		// A null query result is stored, but it looks the same as a miss, so it is queried again
		// on the next call.
		result = mapForClass.get(val);
		if(result == null) {
			try {
				result = DbObjectCache.getDao(clazz, val).queryForId(val);
				mapForClass.put(val, result);
				DbObjectCache.cache.put(clazz, mapForClass);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}

		return result;
	}
	
	
	/**
	 * Clear the cache. This must be invoked whenever the database is updated.
	 */
	public static void clear() {
		if(cache != null) {
			cache.clear();
		}
	}
	
}
