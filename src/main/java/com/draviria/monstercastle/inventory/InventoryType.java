/*
 * Declares five kinds of inventory content as enum constants.
 */
package com.draviria.monstercastle.inventory;

public enum InventoryType {
	MONSTER,
	ROOM,
	DECORATION,
	THEME,
	RESOURCE;
}
