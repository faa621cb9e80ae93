/*
 * Maps rows of generic_popup_items, each a popup with text, an image file, a button and a
 * start/end date window. getGpItemsToBeShown loads all rows and returns the first one whose window
 * contains the current server time and which game preferences do not mark as shown. If no row
 * qualifies, or the query fails, it returns null.
 */
package com.draviria.monstercastle.db;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;
import com.draviria.general.GamePreference;
import com.draviria.monstercastle.stage.GameStage;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;

@DatabaseTable(tableName = "generic_popup_items")
public class GenericPopupItem extends BaseDaoEnabled<GenericPopupItem, Integer>{
	
	
	/**
	 * Primary key taken from the row data rather than generated. It also forms the preference key
	 * that records whether the popup was shown.
	 */
	@DatabaseField(id = true, columnName = "generic_popup_item_id")
	public int          id;
	
	@DatabaseField
	public String       title;
	
	@DatabaseField
	public String       text;
	
	@DatabaseField(columnName = "file_name")
	public String       fileName;
	
	@DatabaseField(columnName = "button_title")
	public String       	buttonTitle;
	
	@DatabaseField(columnName = "button_action")
	public String       	buttonAction;
	
	@DatabaseField(columnName = "button_type")
	public String    buttonType;	  
	
	@DatabaseField(columnName = "popup_type")
	public int    popupType;	
	
	@DatabaseField(columnName = "no_of_lines")
	public int    noOfLines;	
	
	/**
	 * Kept as text and parsed with Date.parse in isActive.
	 */
	@DatabaseField(columnName = "start_date")
	public String         startDate = null;		

	@DatabaseField(columnName = "end_date")
	public String         endDate = null;
	
	
	public static GenericPopupItem getGpItemsToBeShown(){
		Dao<GenericPopupItem, Integer> gpItemDao = DbObjectCache.getDao(GenericPopupItem.class, new Integer(1));
		GenericPopupItem gpItem = null;
		try {
			List<GenericPopupItem> gpItems = gpItemDao.queryForAll();
			// Returns only the first qualifying item, in the order queryForAll gives, so at most
			// one popup comes back per call.
			for( GenericPopupItem item : gpItems){
				if( item.isActive() && item.isNotAlreadyShown()){
					gpItem = item;
					break;
				}
			}
		} catch (SQLException e) {
			// A query failure is printed and the method returns null, the same as when no popup
			// qualifies.
			e.printStackTrace();
		}		
		return gpItem;		
	}
	private  boolean isNotAlreadyShown() {
		GamePreference pref = GamePreference.getPreferences();
		boolean flag = false;
		// For id 7 this reads the key "genericpopupsshown7". Any value other than "1", including a
		// missing one, counts as not yet shown.
		if(!"1".equals(pref.getString("genericpopupsshown"+id))){
			flag = true;
		}
		return flag;
	}	
	private   boolean isActive() {
		boolean isActive = false;
		// Date.parse returns milliseconds, so dividing by 1000 gives seconds to compare with
		// server time. Both bounds are exclusive, and a null or unparseable date makes the row
		// inactive.
		try {
			if(GameStage.getServerTime() > (Date.parse(startDate)/1000) && GameStage.getServerTime() < (Date.parse(endDate)/1000)){
				isActive = true;
			}
		} catch (IllegalArgumentException e) {
			isActive = false;
		}
		return isActive;
	}

}
