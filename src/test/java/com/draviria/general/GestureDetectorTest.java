/*
 * Drives GestureDetector directly with raw touch events. Recorder writes each listener callback as
 * a short string, so a test can compare the exact order of calls. The tests cover the tap square
 * that separates a tap from a pan, the deltas that pans report, and a two-finger zoom.
 */
package com.draviria.general;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.Vector2;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class GestureDetectorTest {

	/**
	 * Only touchDown returns true. zoom cuts its distances and midpoint to ints so the recorded
	 * text does not depend on float rounding.
	 */
	static class Recorder implements GestureDetector.GestureListener {
		final List<String> calls = new ArrayList<String>();

		public boolean touchDown(int x, int y, int pointer) {
			calls.add("down " + pointer);
			return true;
		}

		public boolean tap(int x, int y, int count) {
			calls.add("tap " + count);
			return false;
		}

		public boolean longPress(int x, int y) {
			calls.add("longPress");
			return false;
		}

		public boolean fling(float velocityX, float velocityY) {
			calls.add("fling");
			return false;
		}

		public boolean pan(int x, int y, int deltaX, int deltaY) {
			calls.add("pan " + deltaX + "," + deltaY);
			return false;
		}

		public boolean zoom(float originalDistance, float currentDistance, Vector2 midPoint) {
			calls.add("zoom " + (int) originalDistance + "->" + (int) currentDistance + " at " + (int) midPoint.x + ","
					+ (int) midPoint.y);
			return false;
		}
	}

	@Test
	public void smallMoveIsATap() {
		Recorder r = new Recorder();
		GestureDetector g = new GestureDetector(r);
		g.touchDown(100, 100, 0, 0);
		// A 5-pixel move each way stays inside the tap square, so no pan is reported and the
		// release becomes a single tap.
		g.touchDragged(105, 95, 0);
		g.touchUp(105, 95, 0, 0);
		assertEquals("[down 0, tap 1]", r.calls.toString());
		assertFalse(g.isPanning());
	}

	@Test
	public void moveOutOfTheTapSquarePansByTheDelta() {
		Recorder r = new Recorder();
		GestureDetector g = new GestureDetector(r);
		g.touchDown(100, 100, 0, 0);
		// Moving by (50,-10) leaves the tap square, so panning starts and the first pan carries
		// the whole offset from the touch-down point.
		g.touchDragged(150, 90, 0);
		assertTrue(g.isPanning());
		// Later pans report the step from the previous drag position: (160-150, 80-90) gives
		// (10,-10).
		g.touchDragged(160, 80, 0);
		assertEquals("[down 0, pan 50,-10, pan 10,-10]", r.calls.toString());
	}

	@Test
	public void secondFingerZoomsAroundTheStartingMidpoint() {
		Recorder r = new Recorder();
		GestureDetector g = new GestureDetector(r);
		g.touchDown(100, 100, 0, 0);
		// With a second pointer down, the starting distance is 100, from (100,100) to (200,100),
		// and the midpoint is (150,100).
		g.touchDown(200, 100, 1, 0);
		// The distance grows to 150, but the reported midpoint stays at the starting (150,100)
		// rather than the current (175,100).
		g.touchDragged(250, 100, 1);
		g.touchUp(250, 100, 1, 0);
		// Lifting both fingers after a zoom adds no tap or fling to the record.
		g.touchUp(100, 100, 0, 0);
		assertEquals("[down 0, down 1, zoom 100->150 at 150,100]", r.calls.toString());
	}
}
