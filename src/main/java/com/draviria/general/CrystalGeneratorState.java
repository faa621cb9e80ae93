/*
 * Three fill levels of a crystal generator: empty, half full, full.
 */
package com.draviria.general;

public enum CrystalGeneratorState
{
	EMPTY,
	HALFFULL,
	FULL
};
