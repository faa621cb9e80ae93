/*
 * Maps a row of the gala_themes table through ORMLite and picks which theme is live. Each theme
 * carries display text, twelve prize items, twelve probabilities stored as strings for the wheel
 * popup to parse, and a list of comma-separated prize indices. getGalaThemeTobeShown loads every
 * row and returns the first one whose start and end times bracket the server time. Both times are
 * parsed from date strings once and cached on the instance.
 */
package com.draviria.monstercastle.gala;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;
import com.draviria.monstercastle.db.DbObjectCache;
import com.draviria.monstercastle.stage.GameStage;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;

@DatabaseTable(tableName = "gala_themes")
public class GalaTheme extends BaseDaoEnabled<GalaTheme, Integer> {
	@DatabaseField(id = true, columnName = "gala_theme_id")
	public int galaThemeId;

	@DatabaseField(columnName = "start_date")
	public String startDate;

	@DatabaseField(columnName = "number_free_spins_per_day")
	public int noFreeSpin;

	@DatabaseField(columnName = "end_date")
	public String endDate;

	@DatabaseField(columnName = "intro_popup_to_be_shown")
	public int introPopupNo;

	@DatabaseField(columnName = "theme_duration")
	public int themeDuration;

	@DatabaseField(columnName = "title")
	public String title;

	@DatabaseField(columnName = "subtitle")
	public String subtitle;

	@DatabaseField(columnName = "text", dataType = DataType.LONG_STRING)
	public String text;
	
	@DatabaseField(columnName = "gold_for_spin")
	public int spinGoldCost;

	/**
	 * Comma-separated zero-based indices into item1 to item12, so "0" refers to item1.
	 */
	@DatabaseField(columnName = "unique_prizes")
	public String uniquePrizes;

	@DatabaseField(columnName = "final_prize")
	public int finalPrize;

	/**
	 * Each item is a type.id string; GalaPopup splits it on the dot and treats the types asset and
	 * resource differently.
	 */
	@DatabaseField(columnName = "item1")
	public String item1;

	@DatabaseField(columnName = "item2")
	public String item2;

	@DatabaseField(columnName = "item3")
	public String item3;

	@DatabaseField(columnName = "item4")
	public String item4;

	@DatabaseField(columnName = "item5")
	public String item5;

	@DatabaseField(columnName = "item6")
	public String item6;

	@DatabaseField(columnName = "item7")
	public String item7;

	@DatabaseField(columnName = "item8")
	public String item8;

	@DatabaseField(columnName = "item9")
	public String item9;

	@DatabaseField(columnName = "item10")
	public String item10;

	@DatabaseField(columnName = "item11")
	public String item11;

	@DatabaseField(columnName = "item12")
	public String item12;
	
	/**
	 * Stored as text and parsed with Float.parseFloat when the wheel popup opens. Each value is
	 * the width of its sector's interval in the random draw, so if they sum to less than 1, the
	 * remaining draws go to sector 0.
	 */
	@DatabaseField(columnName = "probability1")
	public String probability1;
	
	@DatabaseField(columnName = "probability2")
	public String probability2;
	
	@DatabaseField(columnName = "probability3")
	public String probability3;
	
	@DatabaseField(columnName = "probability4")
	public String probability4;
	
	@DatabaseField(columnName = "probability5")
	public String probability5;

	@DatabaseField(columnName = "probability6")
	public String probability6;

	@DatabaseField(columnName = "probability7")
	public String probability7;

	@DatabaseField(columnName = "probability8")
	public String probability8;

	@DatabaseField(columnName = "probability9")
	public String probability9;

	@DatabaseField(columnName = "probability10")
	public String probability10;

	@DatabaseField(columnName = "probability11")
	public String probability11;

	@DatabaseField(columnName = "probability12")
	public String probability12;

	@DatabaseField(columnName = "no_of_lines")
	public int noOfLines;
	
	/**
	 * Cached time values; null means not yet computed, and once set they are not recomputed for
	 * this instance.
	 */
	private Long endTimeInt;

	private Long startTimeInt;


	/**
	 * Returns null when no theme is active or the query throws SQLException. When several themes
	 * are active, the first one returned by queryForAll wins.
	 */
	public static GalaTheme getGalaThemeTobeShown() {
		Dao<GalaTheme, Integer> dao = DbObjectCache.getDao(GalaTheme.class, new Integer(1));
		List<GalaTheme> gThemes;
		GalaTheme gTheme = null;
		try {
			gThemes = dao.queryForAll();

			boolean first = true;
			for (GalaTheme g : gThemes) {
				if (g.isActive()) {
					if (first) {
						gTheme = g;
						first = false;
					}
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return gTheme;
	}

	/**
	 * An end time of 0 means the theme is never active, while a start time of 0 leaves it active
	 * until its end.
	 */
	private boolean isActive() {
		// Both conditions must hold to count as active, and a start or end date that fails to parse
		// counts as 0.
		if (GameStage.getServerTime() > getStartTime() && GameStage.getServerTime() < getEndTime()) {
			return true;
		} else {
			return false;
		}
	}

	public long getEndTime() {
		if (endTimeInt != null) {
			return endTimeInt;
		}
		try {
			if (endDate != null) {
				// Date.parse gives milliseconds since the epoch, and dividing by 1000 gives
				// seconds, so 86,400,000 becomes 86,400. A null endDate skips parsing and caches
				// 0.
				endTimeInt = Date.parse(endDate) / 1000;
				return endTimeInt;
			}
		} catch (Exception e) {
		}
		endTimeInt = new Long(0);
		return endTimeInt;
	}

	public long getStartTime() {
		if (startTimeInt != null) {
			return startTimeInt;
		}
		if (startTimeInt == null) {
			try {
				// A null or malformed startDate throws inside the try and falls through to caching
				// 0.
				startTimeInt = Date.parse(startDate) / 1000;
				return startTimeInt;
			} catch (Exception e) {
			}
		}
		startTimeInt = new Long(0);
		return startTimeInt;
	}

	public String getTitle() {
		return title;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public String getText() {
		return text;
	}

}
