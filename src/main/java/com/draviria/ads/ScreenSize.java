/*
 * Three size classes, from the smallest screen to the largest.
 */
package com.draviria.ads;

/**
 * The device screen size classes the banner dimensions follow.
 */
public enum ScreenSize {
	SMALL, NORMAL, LARGE
}
