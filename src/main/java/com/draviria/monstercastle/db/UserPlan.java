package com.draviria.monstercastle.db;

public class UserPlan {
	/**
	 * Holds only the id; callers resolve the plan itself.
	 */
	public long planId;	//plan id this user has
}
