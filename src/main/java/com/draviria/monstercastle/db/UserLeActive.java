/*
 * Pairs an int leactiveid with a long createdAt value, both public and mutable.
 */
package com.draviria.monstercastle.db;

public class UserLeActive {
	public UserLeActive(int leactiveid,long createdAt) {
		this.leactiveid = leactiveid;
		this.createdAt = createdAt;
	}

	public int leactiveid; 
	public long createdAt;
}
