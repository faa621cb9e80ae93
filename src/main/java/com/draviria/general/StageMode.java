/*
 * Three stage modes: panning, zooming and normal.
 */
package com.draviria.general;

public enum StageMode {
	 PAN,
	 ZOOM,
	NORMAL;
}
