/*
 * Animation states whose string form is the lowercase name, such as "walk".
 */
package com.draviria.monstercastle.actors;

import java.util.Locale;

public enum AnimationType {

	SLEEP,
	STAND, 
	CELEBRATE, 
	WALK, 
	IDLE, 
	WAVE, 
	HAMMERING,
	PAINTING, 
	SAWING;

	public String toString() {
		// A fixed locale keeps lowercasing the same everywhere; a Turkish locale would turn "IDLE"
		// into a dotless form.
		return super.toString().toLowerCase(Locale.ENGLISH);
	}
}
