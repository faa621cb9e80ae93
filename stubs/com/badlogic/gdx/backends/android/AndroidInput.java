// Stands in for the old libGDX engine's Android backend (0.9.x API): Gdx.input. The view's touches (view
// coordinates, y down, pointer = Android pointer id) and the activity's keys are handed at once, on the main
// thread, to the InputProcessor; it also keeps the touch state that getX/getY/isTouched report.
package com.badlogic.gdx.backends.android;

import java.util.HashSet;
import java.util.Set;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;

public class AndroidInput implements Input, View.OnTouchListener {
	private static final int NUM_TOUCHES = 20;

	private final int[] touchX = new int[NUM_TOUCHES], touchY = new int[NUM_TOUCHES];
	private final boolean[] touched = new boolean[NUM_TOUCHES];
	private final Set<Integer> keysPressed = new HashSet<Integer>();
	private InputProcessor processor;
	private boolean catchBack, catchMenu;
	private boolean justTouched;
	private long currentEventTime;

	public AndroidInput (View view) {
		view.setOnTouchListener(this);
	}

	/**
	 * Events reach the processor the moment they arrive; libGDX queues them and hands them over on
	 * the rendering thread at the start of the next frame.
	 */
	public boolean onTouch (View view, MotionEvent event) {
		currentEventTime = event.getEventTime() * 1000000L;
		int action = event.getActionMasked();
		int index = event.getActionIndex();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN: {
			int pointer = event.getPointerId(index);
			if (pointer >= NUM_TOUCHES) break;
			int x = (int)event.getX(index), y = (int)event.getY(index);
			touchX[pointer] = x;
			touchY[pointer] = y;
			touched[pointer] = true;
			justTouched = true;
			if (processor != null) processor.touchDown(x, y, pointer, Buttons.LEFT);
			break;
		}
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP: {
			int pointer = event.getPointerId(index);
			if (pointer >= NUM_TOUCHES) break;
			up(pointer, (int)event.getX(index), (int)event.getY(index));
			break;
		}
		case MotionEvent.ACTION_CANCEL:
			for (int i = 0; i < event.getPointerCount(); i++) {
				int pointer = event.getPointerId(i);
				if (pointer < NUM_TOUCHES && touched[pointer]) up(pointer, (int)event.getX(i), (int)event.getY(i));
			}
			break;
		case MotionEvent.ACTION_MOVE:
			for (int i = 0; i < event.getPointerCount(); i++) {
				int pointer = event.getPointerId(i);
				if (pointer >= NUM_TOUCHES) continue;
				int x = (int)event.getX(i), y = (int)event.getY(i);
				touchX[pointer] = x;
				touchY[pointer] = y;
				if (processor != null) processor.touchDragged(x, y, pointer);
			}
			break;
		}
		return true;
	}

	private void up (int pointer, int x, int y) {
		touchX[pointer] = x;
		touchY[pointer] = y;
		touched[pointer] = false;
		if (processor != null) processor.touchUp(x, y, pointer, Buttons.LEFT);
	}

	/** Hands a key event to the processor; returns true when the event is caught (BACK or MENU when asked). */
	public boolean onKey (KeyEvent event) {
		currentEventTime = event.getEventTime() * 1000000L;
		int keyCode = event.getKeyCode() == KeyEvent.KEYCODE_ESCAPE ? Keys.ESCAPE : event.getKeyCode();
		switch (event.getAction()) {
		case KeyEvent.ACTION_DOWN:
			keysPressed.add(keyCode);
			if (processor != null) {
				processor.keyDown(keyCode);
				int character = event.getUnicodeChar();
				if (character != 0) processor.keyTyped((char)character);
			}
			break;
		case KeyEvent.ACTION_UP:
			keysPressed.remove(keyCode);
			if (processor != null) processor.keyUp(keyCode);
			break;
		}
		if (keyCode == Keys.BACK && catchBack) return true;
		if (keyCode == Keys.MENU && catchMenu) return true;
		return false;
	}

	/** Called by the backend after each frame. */
	void frameDone () {
		justTouched = false;
	}

	public int getX () {
		return touchX[0];
	}

	public int getX (int pointer) {
		return touchX[pointer];
	}

	public int getY () {
		return touchY[0];
	}

	public int getY (int pointer) {
		return touchY[pointer];
	}

	public boolean isTouched () {
		for (boolean t : touched)
			if (t) return true;
		return false;
	}

	public boolean justTouched () {
		return justTouched;
	}

	public boolean isTouched (int pointer) {
		return touched[pointer];
	}

	public boolean isKeyPressed (int key) {
		return key == Keys.ANY_KEY ? !keysPressed.isEmpty() : keysPressed.contains(key);
	}

	/** Time of the event being handled, in nanoseconds of the uptime clock. */
	public long getCurrentEventTime () {
		return currentEventTime;
	}

	public void setCatchBackKey (boolean catchBack) {
		this.catchBack = catchBack;
	}

	public boolean isCatchBackKey () {
		return catchBack;
	}

	public void setCatchMenuKey (boolean catchMenu) {
		this.catchMenu = catchMenu;
	}

	public void setInputProcessor (InputProcessor processor) {
		this.processor = processor;
	}

	public InputProcessor getInputProcessor () {
		return processor;
	}

}
