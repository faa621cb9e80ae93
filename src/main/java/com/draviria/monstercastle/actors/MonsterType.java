/*
 * Monster categories; toString gives lowercase English names, e.g. "mythic".
 */
package com.draviria.monstercastle.actors;

import java.util.Locale;

public enum MonsterType
{
	BASE,
	RAREBASE,
	SPECIAL,
	MYTHIC;

	@Override
	public String toString()
	{
		return super.toString().toLowerCase(Locale.ENGLISH);
	}
}
