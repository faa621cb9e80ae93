/*
 * Works as a state machine fed by touchDown, touchDragged and touchUp. Pointer 0 drives taps, long
 * presses, pans and flings; pointer 1 only switches to zoom; pointers above 1 are ignored. Each
 * method returns the listener's answer, or false when no gesture fired. Long presses have no
 * timer: they fire on the first drag inside the tap square, or on the touch-up, once
 * LONG_PRESS_DURATION has passed.
 */
package com.draviria.general;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;

/**
 * The game's own gesture detector for FluidStage: one finger gives taps, long presses, pans and
 * flings; a second finger gives zoom with the distance between the fingers when the second one
 * went down, the current distance, and the midpoint the fingers started from. Touches come in
 * screen coordinates (y down); times are the input's event times.
 */
public class GestureDetector {

	public interface GestureListener {
		boolean touchDown(int x, int y, int pointer);

		boolean tap(int x, int y, int count);

		boolean longPress(int x, int y);

		/** Velocity of the last pan in pixels per second. */
		boolean fling(float velocityX, float velocityY);

		boolean pan(int x, int y, int deltaX, int deltaY);

		boolean zoom(float originalDistance, float currentDistance, Vector2 midPoint);
	}

	/**
	 * A touch stays a tap while it moves at most 20 px either way from where it went down, a 41 ×
	 * 41 px square.
	 */
	private static final int HALF_TAP_SQUARE = 20;
	/**
	 * Times are in nanoseconds, so 0.4 s is the longest gap between taps that still adds to the
	 * tap count.
	 */
	private static final long TAP_COUNT_INTERVAL = 400000000L;
	/**
	 * 1.5 s of holding still inside the tap square makes a long press.
	 */
	private static final long LONG_PRESS_DURATION = 1500000000L;
	/**
	 * A fling needs the last drag to be less than 0.15 s before the finger lifts.
	 */
	private static final long MAX_FLING_DELAY = 150000000L;

	private final GestureListener listener;
	private boolean inTapSquare, longPressFired, panning, zooming;
	private int tapCount, lastTapX, lastTapY, centerX, centerY, lastX, lastY;
	private long lastTapTime, gestureStartTime, lastTime;
	private float velocityX, velocityY;
	private final Vector2 pointer1 = new Vector2(), pointer2 = new Vector2();
	private final Vector2 midPoint = new Vector2();
	private float originalDistance;

	public GestureDetector(GestureListener listener) {
		this.listener = listener;
	}

	private static long now() {
		// Both sources give nanoseconds, which the constants and the velocity division by 1e9 rely
		// on.
		return Gdx.input != null ? Gdx.input.getCurrentEventTime() : System.nanoTime();
	}

	public boolean touchDown(int x, int y, int pointer, int button) {
		if (pointer > 1) return false;
		if (pointer == 0) {
			pointer1.set(x, y);
			// gestureStartTime measures the long press; lastTime is the base for the pan velocity.
			gestureStartTime = lastTime = now();
			inTapSquare = true;
			longPressFired = false;
			zooming = false;
			centerX = lastX = x;
			centerY = lastY = y;
			velocityX = velocityY = 0;
		} else {
			pointer2.set(x, y);
			inTapSquare = false;
			zooming = true;
			// The starting distance and midpoint stay fixed for the whole zoom. Fingers at (100,
			// 400) and (300, 400) give a distance of 200 and a midpoint of (200, 400).
			originalDistance = pointer1.dst(pointer2);
			midPoint.set((pointer1.x + pointer2.x) / 2, (pointer1.y + pointer2.y) / 2);
		}
		return listener.touchDown(x, y, pointer);
	}

	public boolean touchDragged(int x, int y, int pointer) {
		if (pointer > 1) return false;
		if (zooming) {
			(pointer == 0 ? pointer1 : pointer2).set(x, y);
			return listener.zoom(originalDistance, pointer1.dst(pointer2), midPoint);
		}
		if (pointer != 0) return false;
		pointer1.set(x, y);
		long time = now();
		// While the finger stays in the square, no pan is reported. Once it leaves, inTapSquare
		// stays false until the next touchDown, so returning to the square does not make it a tap
		// again.
		if (inTapSquare && Math.abs(x - centerX) <= HALF_TAP_SQUARE && Math.abs(y - centerY) <= HALF_TAP_SQUARE) {
			if (!longPressFired && time - gestureStartTime > LONG_PRESS_DURATION) {
				longPressFired = true;
				return listener.longPress(x, y);
			}
			return false;
		}
		inTapSquare = false;
		panning = true;
		// Velocity is measured between consecutive drags: 30 px in 0.01 s gives 3000 px/s. When dt
		// is 0, the previous velocity is kept.
		float dt = (time - lastTime) / 1000000000f;
		if (dt > 0) {
			velocityX = (x - lastX) / dt;
			velocityY = (y - lastY) / dt;
		}
		// The first drag's delta is measured from the touch-down point, because touchDown set
		// lastX and lastY.
		int deltaX = x - lastX, deltaY = y - lastY;
		lastX = x;
		lastY = y;
		lastTime = time;
		return listener.pan(x, y, deltaX, deltaY);
	}

	public boolean touchUp(int x, int y, int pointer, int button) {
		if (pointer > 1) return false;
		long time = now();
		if (zooming) {
			// the finger left down goes on without a tap or fling
			zooming = false;
			panning = false;
			inTapSquare = false;
			// When pointer 0 lifts, pointer1 takes the second finger's position, so the stored
			// position is always the finger still down. The next pan delta starts there instead of
			// jumping.
			if (pointer == 0) pointer1.set(pointer2);
			lastX = (int) pointer1.x;
			lastY = (int) pointer1.y;
			lastTime = time;
			return false;
		}
		if (pointer != 0) return false;
		boolean wasPanning = panning;
		panning = false;
		if (inTapSquare) {
			if (!longPressFired && time - gestureStartTime > LONG_PRESS_DURATION) {
				longPressFired = true;
				return listener.longPress(x, y);
			}
			if (longPressFired) return false;
			// The tap count restarts unless this tap comes within 0.4 s and 20 px of the previous
			// one. Two taps 0.3 s apart give a count of 2; a third 0.5 s later gives 1.
			if (time - lastTapTime > TAP_COUNT_INTERVAL || Math.abs(x - lastTapX) > HALF_TAP_SQUARE
					|| Math.abs(y - lastTapY) > HALF_TAP_SQUARE) tapCount = 0;
			tapCount++;
			lastTapTime = time;
			lastTapX = x;
			lastTapY = y;
			return listener.tap(x, y, tapCount);
		}
		// A pan that stopped and then lifted after 0.15 s or more ends without a fling.
		if (wasPanning && time - lastTime < MAX_FLING_DELAY) return listener.fling(velocityX, velocityY);
		return false;
	}

	/**
	 * True from the first drag outside the tap square until the finger lifts or a zoom ends.
	 */
	public boolean isPanning() {
		return panning;
	}
}
