// Stands in for the old libGDX engine (0.9.x API): the GL calls common to GL ES 1.x and 2.0. Calls draw nothing.
package com.badlogic.gdx.graphics;

/**
 * Declares only a few of the engine's GL calls and constants.
 */
public interface GLCommon {
	public static final int GL_DEPTH_BUFFER_BIT = 0x00000100;
	public static final int GL_COLOR_BUFFER_BIT = 0x00004000;
	public static final int GL_BLEND = 0x0BE2;
	public static final int GL_SCISSOR_TEST = 0x0C11;
	public static final int GL_SRC_ALPHA = 0x0302;
	public static final int GL_ONE_MINUS_SRC_ALPHA = 0x0303;
	public void glClear (int mask);

	public void glClearColor (float red, float green, float blue, float alpha);

	public void glViewport (int x, int y, int width, int height);

	public void glEnable (int cap);

	public void glDisable (int cap);

	public void glBlendFunc (int sfactor, int dfactor);

	public void glScissor (int x, int y, int width, int height);

}
