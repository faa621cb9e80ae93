// Stands in for the old libGDX engine (0.9.x API): the display (Gdx.graphics). Nothing is rendered.
package com.badlogic.gdx;

import com.badlogic.gdx.graphics.GLCommon;

public interface Graphics {
	public int getWidth ();

	public int getHeight ();

	/** Seconds since the last frame. */
	public float getDeltaTime ();

	public int getFramesPerSecond ();

	public long getFrameId ();

	public boolean isGL20Available ();

	public GLCommon getGLCommon ();

}
