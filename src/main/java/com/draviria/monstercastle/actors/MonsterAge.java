package com.draviria.monstercastle.actors;

import java.util.Locale;

public enum MonsterAge {

	BABY,
	TEEN,
	ADULT;

	/**
	 * Just for managing the lowercases.
	 */
	@Override
	public String toString()
	{
		// Lowercases the constant name with a fixed locale, so the result does not depend on the
		// device language.
		return super.toString().toLowerCase(Locale.ENGLISH);
	}
}
