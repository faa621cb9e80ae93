/*
 * Maps discounted_plans rows and keeps a static lookup of them keyed by originalid. The lookup is
 * loaded from AssetHelper on first use and discarded by dispose. getDiscountedPlan returns a plan
 * only while server time lies strictly between its parsed start and end times.
 */
package com.draviria.monstercastle.db;

import com.badlogic.gdx.utils.Logger;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;
import com.draviria.monstercastle.stage.GameStage;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

@DatabaseTable(tableName = "discounted_plans")
public class DiscountedPlan extends BaseDaoEnabled<Plan, Integer> {
	
	public static Logger logger = new Logger(GameStage.class.getName());
	@DatabaseField(columnName = "planid", id=true)
	public int planid;
	@DatabaseField
	public String marketid;
	@DatabaseField
	public String startTime;
	@DatabaseField
	public String endTime;
	@DatabaseField
	public double cost;
	@DatabaseField
	public String originalid;
	@DatabaseField
	public int version;
	/**
	 * Cached parsed times in seconds. percentage has no column, so every loaded row keeps 50.
	 */
	private  Long endTimeInt;
    private  Long startTimeInt;
	public int percentage = 50;
	
	public DiscountedPlan() {
	}
	
	private static Map<String,DiscountedPlan> discountedPlanMap;
	
	public DiscountedPlan(int id, double cost) {
				planid = id;
				this.cost = cost;
	}
	
	public static void dispose() {
		if(discountedPlanMap != null) {
			discountedPlanMap.clear();
		}
		discountedPlanMap = null;
	}

	private static void initialize() {
		if(discountedPlanMap == null) 
			discountedPlanMap = new HashMap<String,DiscountedPlan>();
		for ( DiscountedPlan dPlan : AssetHelper.getAllDiscountedPlans() ) {
			// Plans sharing an originalid overwrite each other; the last one returned wins.
			discountedPlanMap.put( dPlan.originalid , dPlan );
		}
	}
	
	
	
	public  long getEndTime() {
		if (endTimeInt != null)
			return endTimeInt;
		if (endTime != null) {
			try {
			// Date.parse gives milliseconds since the epoch, and dividing by 1000 gives seconds. A
			// null or unparsable value yields 0, and that 0 is cached too.
			return endTimeInt = Date.parse(endTime) / 1000 ;
					
			} catch (Exception e) {
			}
		}
		endTimeInt = new Long(0);
		
		return endTimeInt;
	}
	
	public long getstartTime(){
		if (startTimeInt != null)
			return startTimeInt;
		if (startTimeInt == null) {
			try {
				return startTimeInt = Date.parse(startTime) / 1000 ;
					
				} catch (Exception e) {
				}
			
		}
		startTimeInt = new Long(0);
		
		return startTimeInt;
	}
	
	public static DiscountedPlan getDiscountedPlan(String marketId) {
		if(discountedPlanMap==null)
			initialize();
		DiscountedPlan dPlan = discountedPlanMap.get(marketId);
		// The marketId is matched against originalid keys. With start 100 and end 200, server time
		// 150 returns the plan, while 100 or 200 returns null.
		if(dPlan==null || dPlan.getstartTime() >= GameStage.getServerTime()|| dPlan.getEndTime() <= GameStage.getServerTime() )
			return null;

		return dPlan;
		
	}
	
}
