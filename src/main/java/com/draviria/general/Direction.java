/*
 * The four grid directions: left, right, up and down.
 */
package com.draviria.general;

public enum Direction {
	LEFT,
	RIGHT,
	UP,
	DOWN
}
