/*
 * Three anchor points, each centred on one side.
 */
package com.draviria.general;

public enum RelativePosition {
	TOPCENTER,
	RIGHTCENTER,
	BOTTOMCENTER,
	}
