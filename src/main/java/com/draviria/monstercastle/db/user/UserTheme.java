/*
 * Holds a saved theme's index and status as public fields.
 */
package com.draviria.monstercastle.db.user;

/**
 * User Theme 
 *
 */

public class UserTheme {
	public long themeIndex;
	public long status;
}
