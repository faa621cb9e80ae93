/*
 * Room subtype for labs. Each direct subclass instance joins a static registry, and a timed
 * loading indicator runs from a start time and duration. Empty bodies turn off the inherited
 * generation-rate and harvest callbacks. getValidInventoryItems scans the registry for labs that
 * qualify as inventory entries.
 */
package com.draviria.monstercastle.actors;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.draviria.general.LoadingAnimator;
import com.draviria.monstercastle.db.AssetState;
import com.draviria.monstercastle.db.market.LabItem;
import com.draviria.monstercastle.inventory.InventoryItem;
import com.draviria.monstercastle.inventory.InventoryRoom;
import com.draviria.monstercastle.stage.GameStage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Lab extends Room {

/*==============================================================================
			FIELDS
==============================================================================*/
	static public List<Lab> labsList = new ArrayList<Lab>();
	
/*==============================================================================
			CONSTRUCTOR
==============================================================================*/
	public Lab(String actorId, LabItem lab, AssetState assetState, int xpos, int ypos, long startTime) {
		super(actorId, lab, assetState, xpos, ypos, startTime);
		// The instanceof test always holds here; the superclass check registers an object only
		// when its runtime class extends Lab directly, so a plain Lab or a deeper subclass stays
		// out.
		if ((this instanceof Lab) && (getClass().getSuperclass() == Lab.class))
			labsList.add(this);
	}

/*======================================================================================
            METHODS             
======================================================================================*/

	@Override
	public void completeConstruction() {
		// Decrements the stage's room counter before Room's own completion runs.
		GameStage.roomsCount--;
		super.completeConstruction();
	}
	
	public void setLoadingTime(long time, long seconds) {
		loadingStartTime = time;
		loadingTime = seconds;
		// An unfinished timer gets a fresh indicator; an elapsed one goes straight to stopLoading.
		if (!loadingTimeFinished()) {
			addLoadingAnimation();
		} else {
			stopLoading();
		}
	}
	
	protected void addLoadingAnimation()
	{
		// Any existing "loading" actor is removed first, so repeated calls leave one indicator.
		Actor a = animations.findActor("loading");
		if(a!=null)
			a.remove();
		animations.addActor(new LoadingAnimator("loading", loadingStartTime, loadingTime, width, height));
	}
	
	@Override
	public void onRoomGenerationRateChange()
	{
	}

	@Override
	public void onMonsterGenerationRateChange(Monster m)
	{
	}
	
	@Override
	public void onMonsterGenerationRateChange(Monster m, boolean actorUpdated)
	{
	}

	public void showHarvestFloatAnimation() {
	}
	
	@Override
	public void showHarvestTapAnimation()
	{	
	}
	
	
/*======================================================================================
            Add Static getValidInventoryItems()
======================================================================================*/
	public static List<InventoryItem> getValidInventoryItems() {
		List<InventoryItem> inventoryList = new ArrayList<InventoryItem>();
		Lab lab;
		for (Iterator iterator = Lab.labsList.iterator(); iterator.hasNext();) {
			lab = (Lab) iterator.next();
			// Short-circuiting means manageExclamIcon runs only for unvaulted, loaded labs. An
			// empty registry yields an empty list.
			if (!lab.vaulted && lab.isLoaded() && lab.manageExclamIcon() && !(lab instanceof InventoryRoom))
				inventoryList.add(lab);
		}
		return inventoryList;
	}
	
}
