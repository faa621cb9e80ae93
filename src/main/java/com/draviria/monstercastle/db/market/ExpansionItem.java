/*
 * Market entry for land expansions, with one instance per asset id held in a static map. Gold and
 * silver entries are looked up by an asset id built from the number already bought, so each
 * purchase moves on to the next tier's asset. Buying one switches the stage into expansion mode.
 * On confirmation the selected Boundary takes this item and its first state, is counted and queued
 * as under construction, gets a new asset id and is reported to the server. The static lists of
 * expansions under construction or awaiting harvest allow only one pending expansion, and dispose
 * clears all static state.
 */
package com.draviria.monstercastle.db.market;

import com.draviria.backend.ServerAction;
import com.draviria.monstercastle.actors.Boundary;
import com.draviria.monstercastle.backend.ServerApi;
import com.draviria.monstercastle.db.Asset;
import com.draviria.monstercastle.db.AssetHelper;
import com.draviria.monstercastle.db.UserAsset;
import com.draviria.monstercastle.db.user.ResourceType;
import com.draviria.monstercastle.db.user.UserResource;
import com.draviria.monstercastle.stage.GameStage;
import com.draviria.monstercastle.stage.UiStage;
import com.draviria.monstercastle.ui.GenericTable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ExpansionItem extends MarketItem {
	public static List<Boundary> expansionsUnderConstruction = new ArrayList<Boundary>();
	public static List<Boundary> expansionsToHarvest = new ArrayList<Boundary>();
	public static HashMap<String, ExpansionItem> expansions = new HashMap<String, ExpansionItem>();
	public static final String SILVER_EXPANSION = "expansionsilver";
	public static final String GOLD_EXPANSION = "expansiongold";
	public int waitTime;
	public int changeInDim;

	/**
	 * waitTime is the first state's maturityPeriod in seconds, or 0 when that is null or the asset
	 * is null; changeInDim is always 2.
	 */
	public ExpansionItem (Asset asset) {
		super(asset);
		waitTime = 0;
		if(asset != null) {
			Integer seconds = this.getFirstState().maturityPeriod;

			if(seconds != null) {
				waitTime = seconds;
			}
		}
		changeInDim = 2;

	}
	
	public ExpansionItem () {
		
	}

	/**
	 * Same per-id caching as in the other market items; a later asset with the same id is ignored.
	 */
	public static ExpansionItem getInstance(Asset asset) {
		ExpansionItem item = expansions.get(asset.id);
		if(item == null) {
			item = new ExpansionItem(asset);
			expansions.put(asset.id, item);
		}
		return item;
	}

	/**
	 * The purchase itself is completed in confirmPurchase, which reads
	 * GameStage.selectedExpansion.
	 */
	@Override
	protected void onPurchase(GameStage gameStage) {
		GameStage.enableExpansionMode();		
	}
	
	/* Only one expansion can be under construction or waiting for harvest at any time.
	Returns true when a new expansion may be placed; otherwise shows the popup
	of the pending expansion:
	1) the completion popup if something is under construction already
	2) the tap-on-expansion popup if something is waiting for harvest
	 */
	public boolean shouldAllowAnotherExpansion() {
		// Entries under construction take precedence over those awaiting harvest, and only the
		// first entry of the chosen list is shown.
		boolean allow = false;
		Boundary currentExpansion = null; 
		boolean isUnderConstruction = false;
		if(expansionsUnderConstruction.size() > 0){
			currentExpansion = expansionsUnderConstruction.get(0);
			isUnderConstruction = true;
		}
		else if(expansionsToHarvest.size() > 0)
		{
			currentExpansion = expansionsToHarvest.get(0);
		}
		if(currentExpansion != null)
		{
			if(isUnderConstruction){
				//we are in construction flow so show the completion popup
				//select this to show in popup
				GameStage.selectedExpansion = currentExpansion;
				UiStage.showSingleExpansionPopup(currentExpansion, currentExpansion.state, currentExpansion.getFinalTimeForLoading());
			}
			else {
				UiStage.showTapOnExpansionPopup();
			}
		}
		else{
			allow = true;
		}
		return allow;
	}

	@Override
 	protected void confirmPurchase(GameStage gameStage) {
		// GameStage.selectedExpansion must hold a Boundary: a null value fails at setMarketObj,
		// and any other type fails the cast.
		Boundary selectedExpansion = (Boundary) GameStage.selectedExpansion;

		selectedExpansion.setMarketObj(this);
		selectedExpansion.expand();
		selectedExpansion.setState(getFirstState());
		selectedExpansion.setSource(this.source);
		
		GameStage.gameStage.removeActor(selectedExpansion);
		GameStage.gameStage.addActor(selectedExpansion);
		
		// Any type other than gold counts as silver; these counters choose the next asset id in
		// getGoldExpansion and getSilverExpansion.
		if(this.type.equals(ResourceType.GOLD )) {
			GameStage.goldExpansionsCount++;
		} else {
			GameStage.silverExpansionsCount++;
		}
		expansionsUnderConstruction.add(selectedExpansion);
		// If construction has already finished, the selection is cleared and loading stops;
		// otherwise the finish-time popup is shown for it.
		if(selectedExpansion.constructionTimeFinished()) {
			GameStage.selectedExpansion = null;
			selectedExpansion.stopLoading();
		} else {
			UiStage.showFinishTimePopup(selectedExpansion, selectedExpansion.state, selectedExpansion.getFinalTimeForLoading());
		}

		// The id is assigned before takeAction, so the purchase action carries it.
		selectedExpansion.id = UserAsset.getNextAssetId() + "";
		ServerApi.takeAction(ServerAction.PURCHASE, selectedExpansion, UserResource.getDiffResources());
		
		GameStage.disableExpansionMode();
		if(GameStage.selectedRomanceRoom != null){
			GameStage.selectedRomanceRoom.cancelPurchase();
		}
		
	}

	@Override
	protected void cancelPurchase(GameStage gameStage) {
		//just unselect the expansion view.
		GameStage.selectedExpansion = null;
		GameStage.disableExpansionMode();
	}

	public static MarketItem getGoldExpansion() {
		// With no gold expansions bought the id is "expansiongold"; after two it is
		// "expansiongold2".
		return ExpansionItem.getInstance(AssetHelper.getAsset(GOLD_EXPANSION + 
				(GameStage.goldExpansionsCount == 0 ? "" : Integer.toString(GameStage.goldExpansionsCount))));
	}

	public static MarketItem getSilverExpansion() {
		return ExpansionItem.getInstance(AssetHelper.getAsset(SILVER_EXPANSION + 
				(GameStage.silverExpansionsCount == 0 ? "" : Integer.toString(GameStage.silverExpansionsCount))));

	}

	@Override
	public String getMarketImagePath() {

		// The local asset shadows the field. A tiered id such as "expansionsilver3" takes its
		// market image from the base "expansionsilver" asset.
		if(asset == null) return super.getMarketImagePath();
		Asset asset = null;
		if(this.asset.id.startsWith(SILVER_EXPANSION))
			asset = AssetHelper.getAsset(SILVER_EXPANSION);
		else if(this.asset.id.startsWith(GOLD_EXPANSION))
			asset = AssetHelper.getAsset(GOLD_EXPANSION);

		return asset.getMarketImagePath();
	}

	@Override
	public void replaceValues(GenericTable assetTable) {
		if(waitTime == 0 )		
		{
			assetTable.replaceLabel("waitTime", "No Wait Time");
		}
		else
		{
			// Shows whole hours and leftover minutes, so 5400 seconds gives "1 hours 30 minutes";
			// seconds under a full minute are dropped.
			assetTable.replaceLabel("waitTime", "Wait Time: " + waitTime/3600 + " hours " + waitTime%3600/60 + " minutes");
		}
		assetTable.replaceLabel("name", name);
		assetTable.replaceLabel("description", description);
		assetTable.replaceLabel("quantity", quantity);
		assetTable.replaceLabel("type", type);
	}

	/**
	 * After clearing, getInstance builds new items; the GameStage expansion counters are not reset
	 * here.
	 */
	public static void dispose() {
		expansions.clear();
		expansionsUnderConstruction.clear();
		expansionsToHarvest.clear();
	}
}
