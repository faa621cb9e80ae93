/*
 * Maps rows of the spinner_parameters table to objects through ORMLite and keeps all rows in one
 * static cached list. getAllSpinnerParams loads that list on first use through AssetHelper, and
 * getSpinnerParam searches it by slot name. dispose drops the list so that the next lookup reloads
 * it. Each row turns its cost type string into a ResourceType when it is first asked for.
 */
package com.draviria.monstercastle.slots;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;
import com.draviria.monstercastle.db.AssetHelper;
import com.draviria.monstercastle.db.user.ResourceType;
import com.draviria.monstercastle.ui.UiHelper;

import java.util.Iterator;
import java.util.List;

/**
 * This will contain the parameters for a specific slot
 */
@DatabaseTable(tableName = "spinner_parameters")
public class SpinnerParameter extends  BaseDaoEnabled<SpinnerParameter, Integer> {
	@DatabaseField(columnName = "spinner_parameter_id", id = true)
	public int id;
	@DatabaseField(columnName = "slot")
  public String slot;
  @DatabaseField(columnName = "cost_type")
  public String costType;
  @DatabaseField(columnName = "cost_quantity")
  public int costQuantity;
  @DatabaseField(columnName = "max_cost_to_prize_ratio")
  public int maxCostToPrizeRatio;
  @DatabaseField(columnName = "max_gift_type")
  public String maxGiftType;
  @DatabaseField(columnName = "max_gift_quantity")
  public int maxGiftQuantity;
  @DatabaseField(columnName = "free_interval")
  public int freeInterval;
  @DatabaseField(columnName = "free")
  public int free;
  
  /**
   * Cache for getCostType; while the lookup returns null it is simply redone on every call.
   */
  private ResourceType rType = null; // internal type, lazily computed
  private static List<SpinnerParameter> allParams;
  
  public static void dispose() {
    if (allParams != null) {
      allParams.clear();
    }
    // Setting the field to null, not just clearing the list, makes getAllSpinnerParams reload
    // instead of returning an empty list.
    allParams = null;
  }
  
  public static List<SpinnerParameter> getAllSpinnerParams() {
    if (allParams != null) {
      return allParams;
    }
    allParams = AssetHelper.getAllDbEntries(SpinnerParameter.class, 1);
    return allParams;
  }
   
  public static SpinnerParameter getSpinnerParam(String spinnerName) {
    for (SpinnerParameter params : getAllSpinnerParams()) {
      // The match ignores case, so "Gold" and "gold" find the same row; the first match in list
      // order wins, and null means no row has that slot.
      if (params.slot.equalsIgnoreCase(spinnerName)) {
        return params;
      }
    }
    return null;
  }  
  
  public ResourceType getCostType() {
    if (rType == null) {
      rType = UiHelper.getResourceTypeFromString(costType);
    } 
    return rType;
  }
}
