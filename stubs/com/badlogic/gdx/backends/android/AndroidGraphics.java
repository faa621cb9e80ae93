// Stands in for the old libGDX engine's Android backend (0.9.x API): Gdx.graphics. Its view is a plain View (no
// GL surface); GL calls do nothing. It keeps frame timing (on the uptime clock, which Robolectric advances) and
// reports the view's size, or the configured default while the view has none.
package com.badlogic.gdx.backends.android;

import android.content.Context;
import android.os.SystemClock;
import android.view.View;

import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.graphics.GL10;
import com.badlogic.gdx.graphics.GLCommon;

public class AndroidGraphics implements Graphics {
	final View view;
	private final AndroidApplicationConfiguration config;
	private final GL10 gl = new NoGL();
	private long lastFrameTime = -1;
	private float deltaTime;
	private long frameId;
	private long frameStart;
	private int frames, fps;
	public AndroidGraphics (Context context, AndroidApplicationConfiguration config) {
		this.config = config;
		this.view = new View(context);
		view.setFocusable(true);
		view.setFocusableInTouchMode(true);
	}

	public View getView () {
		return view;
	}

	/** Called by the backend at the start of each frame. */
	void updateTime () {
		long time = SystemClock.uptimeMillis();
		deltaTime = lastFrameTime < 0 ? 0 : (time - lastFrameTime) / 1000f;
		lastFrameTime = time;
		if (time - frameStart >= 1000) {
			fps = frames;
			frames = 0;
			frameStart = time;
		}
		frames++;
	}

	/** Called by the backend after each frame. */
	void frameDone () {
		frameId++;
	}

	/** After a pause the first frame's delta starts again from zero. */
	void resetTime () {
		lastFrameTime = -1;
	}

	public int getWidth () {
		return view.getWidth() > 0 ? view.getWidth() : config.defaultWidth;
	}

	public int getHeight () {
		return view.getHeight() > 0 ? view.getHeight() : config.defaultHeight;
	}

	public float getDeltaTime () {
		return deltaTime;
	}

	public int getFramesPerSecond () {
		return fps;
	}

	public long getFrameId () {
		return frameId;
	}

	public boolean isGL20Available () {
		return config.useGL20;
	}

	/**
	 * This is always the no-op GL10, even when useGL20 is set; libGDX returns its GL20 once a GL20
	 * context exists.
	 */
	public GLCommon getGLCommon () {
		return gl;
	}

	/** GL that draws nothing. */
	static class NoGL implements GL10 {
		public void glClear (int mask) {
		}

		public void glClearColor (float red, float green, float blue, float alpha) {
		}

		public void glViewport (int x, int y, int width, int height) {
		}

		public void glEnable (int cap) {
		}

		public void glDisable (int cap) {
		}

		public void glBlendFunc (int sfactor, int dfactor) {
		}

		public void glScissor (int x, int y, int width, int height) {
		}

	}
}
