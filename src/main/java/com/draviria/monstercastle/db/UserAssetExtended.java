/*
 * Empty class with no fields or methods.
 */
package com.draviria.monstercastle.db;

public class UserAssetExtended {
	
}
