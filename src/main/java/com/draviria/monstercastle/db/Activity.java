/*
 * Maps the activities table through ORMLite and keeps a static, process-wide cache from
 * Config.ActivityName to its row. The cache is filled through DbObjectCache on demand and emptied
 * by clear().
 */
package com.draviria.monstercastle.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;
import com.draviria.general.Config;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Something a player does to an asset (harvest, feed, move, sell ...) that quest tasks count. The
 * id is the lower-case name of the Config.ActivityName constant, e.g. "harvest".
 */
@DatabaseTable(tableName = "activities")
public class Activity extends BaseDaoEnabled<Activity, String> {

	@DatabaseField(id = true, columnName = "activity_id")
	public String id;

	/**
	 * Shared by all callers. Only rows that were found are stored, so a missing name costs a
	 * lookup on every call.
	 */
	private static Map<Config.ActivityName, Activity> activities = new HashMap<Config.ActivityName, Activity>();

	public Activity() {
	}

	/**
	 * The action name that property tasks match against, the activity id.
	 */
	public String getAction() {
		return id;
	}

	/**
	 * Looked up once per name; a name with no row gives null and is looked up again next time.
	 */
	public static Activity findActivity(Config.ActivityName activityName) {
		Activity activity = activities.get(activityName);
		if (activity == null) {
			// The enum's toString() is lowered with the English locale, e.g. HARVEST becomes the
			// key "harvest".
			activity = DbObjectCache.getInstance(Activity.class, activityName.toString().toLowerCase(Locale.ENGLISH));
			if (activity != null) {
				activities.put(activityName, activity);
			}
		}
		return activity;
	}

	public static void clear() {
		activities.clear();
	}

	@Override
	public boolean equals(Object o) {
		// Equal by id only; an activity with a null id equals nothing, not even itself.
		return o instanceof Activity && id != null && id.equals(((Activity) o).id);
	}

	@Override
	public int hashCode() {
		return id == null ? 0 : id.hashCode();
	}
}
