// Stands in for the old libGDX engine (0.9.x API): turns touch events into taps, long presses, pans, flings and
// two-finger zoom/pinch, reported to a GestureListener with the old int-based signatures.
package com.badlogic.gdx.input;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.math.Vector2;

public class GestureDetector implements InputProcessor {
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

	private final GestureListener listener;
	private int tapSquareSize;
	private long tapCountInterval, longPressDuration, maxFlingDelay;

	private boolean inTapSquare, longPressFired, panning, pinching;
	private int tapCount, lastTapX, lastTapY;
	private long lastTapTime, gestureStartTime;
	private int tapSquareCenterX, tapSquareCenterY;
	private final Vector2 pointer1 = new Vector2(), pointer2 = new Vector2();
	private final Vector2 initialPointer1 = new Vector2(), initialPointer2 = new Vector2();
	private int lastX, lastY;
	private long lastTime;
	private float velocityX, velocityY;

	public GestureDetector (GestureListener listener) {
		this(20, 0.4f, 1.5f, 0.15f, listener);
	}

	/** @param halfTapSquareSize pixels a touch may move and still be a tap; times in seconds. */
	public GestureDetector (int halfTapSquareSize, float tapCountInterval, float longPressDuration, float maxFlingDelay,
		GestureListener listener) {
		this.tapSquareSize = halfTapSquareSize;
		this.tapCountInterval = (long)(tapCountInterval * 1000000000L);
		this.longPressDuration = (long)(longPressDuration * 1000000000L);
		this.maxFlingDelay = (long)(maxFlingDelay * 1000000000L);
		this.listener = listener;
	}

	private static long now () {
		return Gdx.input != null ? Gdx.input.getCurrentEventTime() : System.nanoTime();
	}

	public boolean touchDown (int x, int y, int pointer, int button) {
		if (pointer > 1) return false;
		if (pointer == 0) {
			pointer1.set(x, y);
			gestureStartTime = now();
			inTapSquare = true;
			longPressFired = false;
			pinching = false;
			tapSquareCenterX = x;
			tapSquareCenterY = y;
			lastX = x;
			lastY = y;
			lastTime = gestureStartTime;
			velocityX = velocityY = 0;
		} else {
			pointer2.set(x, y);
			inTapSquare = false;
			pinching = true;
			initialPointer1.set(pointer1);
			initialPointer2.set(pointer2);
		}
		return listener.touchDown(x, y, pointer);
	}

	public boolean touchDragged (int x, int y, int pointer) {
		if (pointer > 1) return false;
		if (pinching) {
			if (pointer == 0)
				pointer1.set(x, y);
			else
				pointer2.set(x, y);
			boolean result = listener.pinch(initialPointer1, initialPointer2, pointer1, pointer2);
			return listener.zoom(initialPointer1.dst(initialPointer2), pointer1.dst(pointer2)) || result;
		}
		if (pointer != 0) return false;
		pointer1.set(x, y);
		long time = now();
		if (inTapSquare && Math.abs(x - tapSquareCenterX) <= tapSquareSize && Math.abs(y - tapSquareCenterY) <= tapSquareSize) {
			if (!longPressFired && time - gestureStartTime > longPressDuration) {
				longPressFired = true;
				return listener.longPress(x, y);
			}
			return false;
		}
		inTapSquare = false;
		panning = true;
		float dt = (time - lastTime) / 1000000000f;
		if (dt > 0) {
			velocityX = (x - lastX) / dt;
			velocityY = (y - lastY) / dt;
		}
		int deltaX = x - lastX, deltaY = y - lastY;
		lastX = x;
		lastY = y;
		lastTime = time;
		return listener.pan(x, y, deltaX, deltaY);
	}

	public boolean touchUp (int x, int y, int pointer, int button) {
		if (pointer > 1) return false;
		long time = now();
		if (pinching) {
			// The finger still down stays; the gesture ends without a tap or fling.
			pinching = false;
			panning = false;
			inTapSquare = false;
			if (pointer == 0) pointer1.set(pointer2);
			lastX = (int)pointer1.x;
			lastY = (int)pointer1.y;
			lastTime = time;
			return false;
		}
		if (pointer != 0) return false;
		boolean wasPanning = panning;
		panning = false;
		if (inTapSquare) {
			if (!longPressFired && time - gestureStartTime > longPressDuration) {
				longPressFired = true;
				return listener.longPress(x, y);
			}
			if (longPressFired) return false;
			if (time - lastTapTime > tapCountInterval || Math.abs(x - lastTapX) > tapSquareSize
				|| Math.abs(y - lastTapY) > tapSquareSize) tapCount = 0;
			tapCount++;
			lastTapTime = time;
			lastTapX = x;
			lastTapY = y;
			return listener.tap(x, y, tapCount);
		}
		if (wasPanning && time - lastTime < maxFlingDelay) return listener.fling(velocityX, velocityY);
		return false;
	}

	public boolean isPanning () {
		return panning;
	}

	public boolean keyDown (int keycode) {
		return false;
	}

	public boolean keyUp (int keycode) {
		return false;
	}

	public boolean keyTyped (char character) {
		return false;
	}

	public boolean touchMoved (int x, int y) {
		return false;
	}

	public boolean scrolled (int amount) {
		return false;
	}
}
