/*
 * Nine placement values: four corners, four edge midpoints and the centre.
 */
package com.draviria.general;

public enum Alignment {

	LEFT_TOP,
	LEFT_BOTTOM,

	RIGHT_TOP,
	RIGHT_BOTTOM,

	CENTER_TOP,
	CENTER_BOTTOM,

	CENTER_LEFT,
	CENTER_RIGHT,

	CENTER
}
