/*
 * Holds one custom permission name, scoped under the app's package.
 */
package com.draviria.monsterpark;

public final class Manifest {
	
	public static final class permission {
		public static final String C2D_MESSAGE="com.draviria.monsterpark.permission.C2D_MESSAGE";
	}
}
