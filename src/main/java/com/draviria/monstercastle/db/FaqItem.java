/*
 * Maps faq_items rows and returns all of them in ascending displayOrder.
 */
package com.draviria.monstercastle.db;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.Collections;
import java.util.List;

@DatabaseTable(tableName = "faq_items")
public class FaqItem extends BaseDaoEnabled<FaqItem, Integer> implements Comparable {
	@DatabaseField(columnName = "faq_item_id", id = true)
	public int id;

	@DatabaseField(columnName = "question", dataType = DataType.LONG_STRING)
	public String question;

	@DatabaseField(columnName = "answer", dataType = DataType.LONG_STRING)
	public String answer;

	@DatabaseField(columnName = "display_order")
	public int displayOrder;

	@DatabaseField(columnName = "show_flag")
	public int showFlag;

	@DatabaseField(columnName = "whitespace_flag")
	public int whitespaceFlag;

	public static List<FaqItem> getAllFaqItems() {

		Dao<FaqItem, Integer> dao = DbObjectCache.getDao(FaqItem.class, 1);
		List<FaqItem> rows = null;
		try {
			// If queryForAll throws, null is returned instead of a list.
			rows = dao.queryForAll();
			
			Collections.sort(rows); 
		} catch (SQLException e) {
			e.printStackTrace();
		} 
		return rows;
	}

	@Override
	public int compareTo(Object o) {
		FaqItem other = (FaqItem) o;
		if (this.displayOrder > other.displayOrder)
			return 1;
		if (this.displayOrder < other.displayOrder)
			return -1;
		return 0;
	}

}
