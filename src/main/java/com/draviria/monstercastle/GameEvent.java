/*
 * The two zoom events: zooming in and zooming out.
 */
package com.draviria.monstercastle;

public enum GameEvent {

	ZOOM_IN,
	ZOOM_OUT,
	
}
