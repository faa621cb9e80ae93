// Stands in for the old libGDX engine (0.9.x API): the running application (Gdx.app).
package com.badlogic.gdx;

public interface Application {
	public enum ApplicationType {
		Android, Desktop, Applet, WebGL, iOS
	}

	public static final int LOG_NONE = 0;
	public static final int LOG_DEBUG = 3;
	public static final int LOG_INFO = 2;
	public static final int LOG_ERROR = 1;

	public void log (String tag, String message);

	public void log (String tag, String message, Throwable exception);

	public void error (String tag, String message);

	public void error (String tag, String message, Throwable exception);

	public void debug (String tag, String message);

	public void setLogLevel (int logLevel);

	public ApplicationType getType ();

	public long getJavaHeap ();

	public long getNativeHeap ();

	public Preferences getPreferences (String name);

	public void postRunnable (Runnable runnable);

	public void exit ();
}
