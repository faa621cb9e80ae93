/*
 * Turns a purchasable Plan into a market entry that offers game resources. The Plan constructor
 * fills in the id, prices, type, quantity and display texts. getDescription runs first and sets
 * noPlanItems, which then decides whether the texts go into the single or the combo fields.
 * getSaleDescription adds sale text only while a currency sale is active. The image and icon paths
 * come from the plan name, the resource type or the offer id.
 */
package com.draviria.monstercastle.db.market;

import com.draviria.monstercastle.Game;
import com.draviria.monstercastle.db.Plan;
import com.draviria.monstercastle.db.PlanItem;
import com.draviria.monstercastle.db.SaleItem;
import com.draviria.monstercastle.db.user.ResourceType;
import com.draviria.monstercastle.db.user.UserResource;
import com.draviria.monstercastle.ui.UiHelper;

import java.util.Locale;

public class ResourceItem extends MarketItem {
	
	public static final String GOLD = "gold";
	public static final String SILVER = "silver";
	public static final String CRYSTAL = "crystal";
	
	/**
	 * Undiscounted price, taken from plan.cost; discountedAmount holds plan.getCost().
	 */
	public float amount;
	public float discountedAmount;
	public float saleOfferedQuantity;
	public int quantity;
	public String name;
	
	public String singleDescription = "";
	public String singleSaleDescription = "";
	public String comboDescription =  "";
	public String comboSaleDescription = "";

	public boolean isTapjoyOffer = false;
	public boolean isGoldPlan = false;
	/**
	 * Number of currency plan items counted by getDescription; a value below 2 selects the single
	 * fields, otherwise the combo fields.
	 */
	public int noPlanItems = 0;
	
	public ResourceItem(ResourceType type) {
		super(null);
		this.type = type;
	}

	public ResourceItem() {
	}

	public ResourceItem(Plan plan) {
		super(null);
		// For offers whose market id contains "tapjoy", the raw market id is kept as the id
		// because getIconName later strips "tapjoy" from it to build the icon name.
		if(plan.marketid.contains("tapjoy")) {
			isTapjoyOffer = true;
			id = plan.marketid;
		} else {
			id = Integer.toString(plan.id);
		}
		amount = (float) plan.cost;
		discountedAmount = (float) plan.getCost();
		saleOfferedQuantity = plan.getSaleOfferedQuantity();
		name = plan.name;
		// An empty result means the plan has no currency items, so the plan's own description text
		// is used instead.
		String description = getDescription(plan);
		if(description.equals("")) {
			description = plan.description;
		}
		// Picks the first type with a positive quantity; if none has one, type ends on the last
		// enum value with quantity 0.
		for (ResourceType curType : ResourceType.values()) {
			type = curType;
		    quantity = plan.getResourceQuantity(type);
			if(quantity > 0) break;
		}
		
		if( noPlanItems < 2){ 
			singleDescription = description;
			singleSaleDescription = getSaleDescription(plan);
			
		}
		else{
			comboDescription = description;
			comboSaleDescription = getSaleDescription(plan);
		}
		
		// Overrides the type chosen above, because the offer's type is read from its market id
		// text.
		if(plan.marketid.contains("tapjoy")) {
			type = getResourceTypeForTapjoy(plan.marketid);
		}	
	}
	
	private ResourceType getResourceTypeForTapjoy(String tapjoyMarketId) {
		for(ResourceType type : ResourceType.values()) {
			// Both strings are upper-cased so the match ignores case; if no type name appears in
			// the id, POPULARITY is returned.
			String marketIdDemy = tapjoyMarketId.toLowerCase(Locale.ENGLISH).toUpperCase(Locale.ENGLISH);
			String typeDemy = type.toString().toUpperCase(Locale.ENGLISH);
			if(marketIdDemy.contains(typeDemy)) {
				return type;
			}
		}
		return ResourceType.POPULARITY;
	}

	public String getGoldSaleDescription(Plan plan) {
		String desc = "";
		int currentLevel = UserResource.getInt(ResourceType.LEVEL);
		PlanItem planItem = plan.getPlanItem(ResourceType.GOLD);
		if(planItem != null){
			desc = desc  + UiHelper.addCommas(planItem.updatedValue(currentLevel)) + " Gold";
			// Side effect: marks the item as a gold plan whenever the plan has a gold item, even
			// though this only builds text.
			isGoldPlan = true;
		}
		return desc;
	}

	public String getSaleDescription(Plan plan) {
		String saleDesc = "";
		int currentLevel = UserResource.getInt(ResourceType.LEVEL);
		if (SaleItem.currencySaleActive){
		// For each type, a per-type sale item is looked up first, then a collection sale item
		// keyed by the plan's market id; only the first type that has both a sale item and a plan
		// item is described.
		for (ResourceType curType : ResourceType.values()) {
			SaleItem saleItem = SaleItem.getResourceSaleItem(curType);
			if (saleItem == null) {
				saleItem = SaleItem.getResourceCollectionItem(plan.marketid);
			}
			if (saleItem != null ) {
				PlanItem planItem = plan.getPlanItem(curType);
				if (planItem != null) {
					String resType = curType.toString().toLowerCase(Locale.ENGLISH);
					saleDesc = saleDesc + UiHelper.addCommas(planItem.updatedValue(currentLevel)) + " " + getNameToDisplayResource(resType);
						break;
					}
				}

			}
		}
		return saleDesc;
		
		
	}
	private String getDescription(Plan plan) {
		
		String desc = "";
		noPlanItems = 0;
		int currentLevel = UserResource.getInt(ResourceType.LEVEL);
		for (ResourceType resourceType : ResourceType.values()) {
			if (!resourceType.isCurrency()) {
				continue;
			}
			PlanItem planItem = plan.getPlanItem(resourceType);
			if (planItem != null) {
				// Uses the value without the sale applied, so the regular description shows the
				// base amounts.
				desc = desc + UiHelper.addCommas(planItem.updatedValueWithoutSale(currentLevel)) + " "
						+ resourceType.name + ", ";
				noPlanItems++;
			}
		}
		
		// Removes the trailing ", " left by the loop, so two items read "A x, B y" with no comma
		// at the end.
		if(!desc.equals("")) desc = desc.substring(0, desc.length()-2);
		return desc;
	}
	
	@Override
	public String getMarketImagePath() {
		if(name != null && !isTapjoyOffer) {
			// Spaces are removed and the name lower-cased, so a plan named "Big Pile" maps to
			// resources/shopbigpile.png.
			return Game.storagePath +"resources/shop"+name.replaceAll(" ", "").toLowerCase(Locale.ENGLISH)+".png";
		} else {
			return Game.storagePath +"resources/" + getIconName() + "_market.png";
		}
	}
	
	private String getIconName() {
		return isTapjoyOffer ? id.replace("tapjoy", "") : type.toString().toLowerCase(Locale.ENGLISH);
	}
	
	@Override
	public String getCurrencyIconForMarket() {
		return "small" + getIconName();
	}
	
	private String capitalizeOnlyFirstLetter(String string) {
		String newString = string.substring(0, 1);
		newString = newString.toUpperCase(Locale.ENGLISH);
		if(string.length() > 1) {
			newString = newString+string.substring(1, string.length());
		}
		return newString;
	}
	
	private String getNameToDisplayResource(String resType){
		String resTypeToDisplay = "";
		// Types other than gold, silver, lp and crystal map to an empty label, so the sale text
		// ends with just the number and a space.
		if (resType.equalsIgnoreCase(GOLD))
			resTypeToDisplay = "Gold";
		else if (resType.equalsIgnoreCase(SILVER))
			resTypeToDisplay = "Silver";
		else if (resType.equalsIgnoreCase("lp"))
			resTypeToDisplay = "Love Potions";
		else if (resType.equalsIgnoreCase(CRYSTAL))
			resTypeToDisplay = "Crystals";
		else
			resTypeToDisplay = "";
		
		return resTypeToDisplay;
	}
}
