// Stands in for the old libGDX engine (0.9.x API): the GestureListener interface with the old int-based
// signatures, which the game's guided tasks implement (the game's own input runs through
// com.draviria.general.GestureDetector).
package com.badlogic.gdx.input;

import com.badlogic.gdx.math.Vector2;

/**
 * Only the listener is kept; libGDX's class is also an input processor that calls it.
 */
public class GestureDetector {
	public static interface GestureListener {
		public boolean touchDown (int x, int y, int pointer);

		public boolean tap (int x, int y, int count);

		public boolean longPress (int x, int y);

		/** Velocity in pixels per second. */
		public boolean fling (float velocityX, float velocityY);

		public boolean pan (int x, int y, int deltaX, int deltaY);

		public boolean zoom (float originalDistance, float currentDistance);

		public boolean pinch (Vector2 initialFirstPointer, Vector2 initialSecondPointer, Vector2 firstPointer,
			Vector2 secondPointer);
	}
}
