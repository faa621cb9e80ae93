// Stands in for the old libGDX engine's Android backend (0.9.x API): settings for AndroidApplication.initialize.
package com.badlogic.gdx.backends.android;

/**
 * Apart from useGL20 and the default size, these settings are ignored here; libGDX applies the
 * surface, wakelock and sensor settings.
 */
public class AndroidApplicationConfiguration {
	public boolean useGL20 = false;
	public int r = 5, g = 6, b = 5, a = 0;
	public int depth = 16, stencil = 0;
	public int numSamples = 0;
	public boolean useAccelerometer = true;
	public boolean useCompass = true;
	public boolean useWakelock = false;
	public boolean hideStatusBar = false;
	public int touchSleepTime = 0;
	/** Size reported while the view has none yet (before layout). */
	public int defaultWidth = 480, defaultHeight = 800;
}
