/*
 * One resource line of a Plan, stored in plan_items with foreign links to its plan and its
 * resource. updatedValue turns the stored quantity into what a player at a given level receives by
 * applying any active sale and then the level's plan multiplier. updatedValueWithoutSale does the
 * same but skips the sale step.
 */
package com.draviria.monstercastle.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;
import com.draviria.monstercastle.db.user.ResourceType;
import com.draviria.monstercastle.ui.UiHelper;

import java.sql.SQLException;

@DatabaseTable(tableName = "plan_items")
public class PlanItem extends BaseDaoEnabled<PlanItem, Integer> {
	
    @DatabaseField(columnName = "plan_item_id", id = true)
    public int id;
    
    @DatabaseField(columnName = "plan_id" , foreign = true)
    public Plan plan;
    
    @DatabaseField(columnName = "resource_id" , foreign = true)
    public Resource resource;
    
    @DatabaseField
    public int quantity;
    
    public PlanItem() {
	}
	
	public PlanItem(int id, Plan plan, Resource res, int quantity) {
		this.id = id;
		this.plan = plan;
		resource = res;
		this.quantity = quantity;
	}
	
	/**
	 * returns the cost of the plan
	 */
	public double getCost(){
		Plan plan = getPlan();
		if(plan != null){
			// Reads the stored cost field rather than Plan.getCost, so a DiscountedPlan price is
			// not reflected here.
			return plan.cost;
		}
		return 0;
	}

	/**
	 * Refreshes the linked plan from the database on each call and returns it, or returns null
	 * after an SQLException.
	 */
	public Plan getPlan() {
		try {
			plan.refresh();
			return plan;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}

	public int updatedValue(int level) {
		float multiplier = 1.0F;
		int updatedQuantity = quantity;

		// If the level lookup throws, the multiplier stays 1.0, and only the sale and rounding
		// steps apply.
		try {
			Level levelObj = Level.getLevelById(level);
			multiplier = levelObj.getPlanMultiplier();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A sale item for this resource type takes precedence; otherwise the sale tied to the
		// plan's marketid is used.
		if (SaleItem.isCurrencySaleActive()) {
			SaleItem item;
			item = SaleItem.getResourceSaleItem(ResourceType.getValueOf(resource));
			if (item == null) {
				item = SaleItem.getResourceCollectionItem(getPlan().marketid);
			}

			if (item != null) {
				// The compound assignment narrows back to int, so 100 at 20 percent adds
				// ceil(20.0) = 20 and gives 120.
				updatedQuantity += Math.ceil((double) updatedQuantity * item.salePercentage / 100.0);
			}
		}
		// LP and GOLD keep the sale-adjusted amount unscaled. Other types are multiplied, rounded
		// and passed to roundTo2SignificantDigits, so 120 at a multiplier of 1.5 reaches the
		// helper as 180.
		if (!ResourceType.LP.equals(ResourceType.getValueOf(resource))&&!ResourceType.GOLD.equals(ResourceType.getValueOf(resource))) {
			updatedQuantity = UiHelper.roundTo2SignificantDigits(Math.round(updatedQuantity * multiplier));
		}

		return updatedQuantity;

	}
	public int updatedValueWithoutSale( int level){
		float multiplier = 1.0F;
		int updatedQuantity = quantity;

		try {
			Level levelObj = Level.getLevelById(level);
			 multiplier = levelObj.getPlanMultiplier();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (!ResourceType.LP.equals(ResourceType.getValueOf(resource))&&!ResourceType.GOLD.equals(ResourceType.getValueOf(resource))) {
			updatedQuantity = UiHelper.roundTo2SignificantDigits(Math.round(updatedQuantity * multiplier));
		}

		return updatedQuantity;

	
	}
}
