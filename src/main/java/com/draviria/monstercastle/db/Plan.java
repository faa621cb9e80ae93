/*
 * A purchasable plan stored in plans, whose PlanItem rows list the resources it grants. Quantities
 * are scaled by the player's level through PlanItem.updatedValue before they are credited to
 * UserResource. The market id, cost and id getters defer to a DiscountedPlan found for marketid,
 * so callers see the discounted identity and price whenever one exists.
 */
package com.draviria.monstercastle.db;

import com.badlogic.gdx.utils.Logger;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;
import com.draviria.general.GamePreference;
import com.draviria.monstercastle.db.user.ResourceType;
import com.draviria.monstercastle.db.user.UserResource;
import com.draviria.monstercastle.stage.GameStage;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

@DatabaseTable(tableName = "plans")
public class Plan extends BaseDaoEnabled<Plan, Integer> {
	
	public static Logger	logger	= new Logger(GameStage.class.getName());
    @DatabaseField(columnName = "plan_id", id = true)
    public int id;
	@DatabaseField
	public String name;
	
	@DatabaseField
	public String description;
	
	@DatabaseField
	public double cost;
	
	@DatabaseField(columnName = "display_order")
	public int displayOrder;
	
	@DatabaseField
	public String marketid;
	
	
	/**
	 * Eager, so the items are loaded when the plan itself is read.
	 */
	@ForeignCollectionField(eager = true)
	java.util.Collection<PlanItem> planItems;
	
	/**
	 * Not annotated, so it is not stored in the table.
	 */
	public String assetid;
	
	@DatabaseField
	public int version;
	
	public Plan(int id, String name, String description, double cost){
		this.id = id;
		this.name = name;
		this.description = description;
		this.cost = cost;
	}

	public Plan() {
	}

	public java.util.Collection<PlanItem> getPlanItems() {
		return planItems;
	}
	public int getResourceQuantity(ResourceType resource){
		PlanItem item = getPlanItem(resource);
		if(item != null){
			return item.quantity;
		}
		else{
			return 0;
		}
	}
	
	/**
	 * Credits every item's level-adjusted quantity to the player, using the current LEVEL resource
	 * value as the level.
	 */
	public void confirmPurchase(){
		for(PlanItem p : getPlanItems()){
			UserResource.add(ResourceType.getValueOf(p.resource), p.updatedValue(UserResource.getInt(ResourceType.LEVEL)));
		}
	}

	/**
	 * Returns the first item whose resource id exactly equals the type's string form, or null when
	 * none match.
	 */
	public PlanItem getPlanItem(ResourceType resource) {
		for(PlanItem item : getPlanItems()){
			if(item.resource.id.equals(resource.toString())){
				return item;
			}
		}
		return null;
	}
	public boolean isBestDeal(){
		return Boolean.parseBoolean(isBestDeal.toLowerCase(Locale.ENGLISH));
	}
	
	/**
	 * Credits each item the same way as confirmPurchase and also returns what was added per type;
	 * if two items share a type, both are credited but the map keeps only the later amount.
	 */
	public Map<ResourceType, Long> getDiffRewards() {
		GamePreference.getPreferences();
		int level = UserResource.getInt(ResourceType.LEVEL);

		HashMap<ResourceType, Long> diff = new HashMap<ResourceType, Long>();
		for (PlanItem p : getPlanItems()) {
			ResourceType resourceType = ResourceType.getValueOf(p.resource);
			int quantity = p.updatedValue(level);
			diff.put(resourceType, (long) (quantity));
			UserResource.add(resourceType, quantity);
		}
		return diff;
	}

	@DatabaseField
	public String isBestDeal;
	
	public String getMarketId() {
		DiscountedPlan dPlan = DiscountedPlan.getDiscountedPlan(marketid);
		if (dPlan != null) {
			return dPlan.marketid;
		}

		return marketid;
	}

	public double getCost() {
		DiscountedPlan dPlan = DiscountedPlan.getDiscountedPlan(marketid);
		if (dPlan != null) {
			return dPlan.cost;
		}

		return cost;
	}
	
	/**
	 * Takes the first positive quantity among GOLD, SILVER, CRYSTAL and LP in enum order, then
	 * adds a sale bonus rounded up, so 100 with a 25 percent sale gives 100 + 25.0 = 125.
	 */
	public int getSaleOfferedQuantity(){
		SaleItem saleitem= SaleItem.getResourceCollectionItem(marketid);
		int quantity = 0;
		for (ResourceType type : ResourceType.values()) {

			if (type.equals(ResourceType.GOLD) || type.equals(ResourceType.SILVER) || type.equals(ResourceType.CRYSTAL) || type.equals(ResourceType.LP)) {
				quantity = getResourceQuantity(type);
				if (quantity > 0) {
					break;
				}
			}
		}
		if(saleitem !=null){
			double increase = ((float)quantity * saleitem.salePercentage) / 100.0;
			quantity =(int) Math.ceil(quantity + increase);
		}
		return quantity;
	}

	public int getId() {
		DiscountedPlan dPlan = DiscountedPlan.getDiscountedPlan(marketid);
		if(dPlan != null){
			return dPlan.planid;
		}
		else{
			return id;
		}
	}
}
