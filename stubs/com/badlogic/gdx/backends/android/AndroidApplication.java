// Stands in for the old libGDX engine's Android backend (0.9.x API): an Activity that runs an
// ApplicationListener. initialize/initializeForView set Gdx.*, make a plain View (no GL surface) and start the
// frame loop on the main looper: a Handler runnable that reposts itself every 16 ms (under Robolectric, advancing
// the main looper's clock runs frames). The first frame calls create() and resize(); each frame then runs posted
// runnables, resize() when the view's size changed, and render(). onPause/onResume/onDestroy call
// pause()/resume()/dispose(). Touches on the view and keys sent to the activity go to Gdx.input's processor.
package com.badlogic.gdx.backends.android;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.os.Debug;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

public class AndroidApplication extends Activity implements Application {
	/** Milliseconds between frames. */
	public static final long FRAME_MILLIS = 16;

	protected AndroidGraphics graphics;
	protected AndroidInput input;
	protected AndroidAudio audio;
	protected AndroidFiles files;
	protected ApplicationListener listener;
	protected Handler handler;
	protected final List<Runnable> runnables = new ArrayList<Runnable>();
	private int logLevel = LOG_INFO;
	private boolean created, running, paused, disposed;
	private int lastWidth = -1, lastHeight = -1;
	private final Runnable frame = new Runnable() {
		public void run () {
			renderFrame();
		}
	};

	public void initialize (ApplicationListener listener, boolean useGL20) {
		AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
		config.useGL20 = useGL20;
		initialize(listener, config);
	}

	/** Full screen without a title bar, the view as the whole content. */
	public void initialize (ApplicationListener listener, AndroidApplicationConfiguration config) {
		try {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		} catch (Exception ex) {
			log("AndroidApplication", "Content already displayed, cannot request FEATURE_NO_TITLE", ex);
		}
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		View view = initializeForView(listener, config);
		setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
			ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public View initializeForView (ApplicationListener listener, boolean useGL20) {
		AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
		config.useGL20 = useGL20;
		return initializeForView(listener, config);
	}

	/** Sets up the backend and returns the view for the caller to place in its layout. */
	public View initializeForView (ApplicationListener listener, AndroidApplicationConfiguration config) {
		this.listener = listener;
		graphics = new AndroidGraphics(this, config);
		input = new AndroidInput(graphics.getView());
		audio = new AndroidAudio();
		files = new AndroidFiles(getAssets(), getFilesDir().getAbsolutePath());
		handler = new Handler(Looper.getMainLooper());
		setGdx();
		startFrames();
		return graphics.getView();
	}

	private void setGdx () {
		Gdx.app = this;
		Gdx.input = input;
		Gdx.audio = audio;
		Gdx.files = files;
		Gdx.graphics = graphics;
		Gdx.gl = graphics.getGLCommon();
	}

	private void startFrames () {
		if (running || disposed) return;
		running = true;
		handler.post(frame);
	}

	private void stopFrames () {
		running = false;
		if (handler != null) handler.removeCallbacks(frame);
	}

	/** One frame: create once, resize on size changes, posted runnables, render. */
	protected void renderFrame () {
		// Every listener call here runs on the main thread. In libGDX on Android, create, resize,
		// render and posted runnables run on the GLSurfaceView's rendering thread instead.
		if (!running) return;
		graphics.updateTime();
		int width = graphics.getWidth(), height = graphics.getHeight();
		if (!created) {
			created = true;
			listener.create();
		}
		if (width != lastWidth || height != lastHeight) {
			lastWidth = width;
			lastHeight = height;
			listener.resize(width, height);
		}
		List<Runnable> toRun;
		synchronized (runnables) {
			toRun = new ArrayList<Runnable>(runnables);
			runnables.clear();
		}
		for (Runnable runnable : toRun)
			runnable.run();
		if (!running) return;
		listener.render();
		graphics.frameDone();
		input.frameDone();
		if (running) handler.postDelayed(frame, FRAME_MILLIS);
	}

	@Override
	protected void onPause () {
		stopFrames();
		if (created && !paused && !disposed) {
			paused = true;
			listener.pause();
		}
		super.onPause();
	}

	@Override
	protected void onResume () {
		super.onResume();
		if (graphics == null) return;
		setGdx();
		if (paused) {
			paused = false;
			graphics.resetTime();
			listener.resume();
		}
		startFrames();
	}

	@Override
	protected void onDestroy () {
		stopFrames();
		if (created && !disposed) {
			disposed = true;
			listener.dispose();
		}
		super.onDestroy();
	}

	/** Keys go to Gdx.input's processor first; a caught BACK (setCatchBackKey) goes no further. */
	@Override
	public boolean dispatchKeyEvent (KeyEvent event) {
		// Keys are taken from the activity's dispatchKeyEvent, so they arrive whatever view has
		// focus. libGDX's Android input registers as the view's key listener and sees keys only
		// while that view is focused.
		if (input != null && input.onKey(event)) return true;
		return super.dispatchKeyEvent(event);
	}

	public void log (String tag, String message) {
		if (logLevel >= LOG_INFO) Log.i(tag, message);
	}

	public void log (String tag, String message, Throwable exception) {
		if (logLevel >= LOG_INFO) Log.i(tag, message, exception);
	}

	public void error (String tag, String message) {
		if (logLevel >= LOG_ERROR) Log.e(tag, message);
	}

	public void error (String tag, String message, Throwable exception) {
		if (logLevel >= LOG_ERROR) Log.e(tag, message, exception);
	}

	public void debug (String tag, String message) {
		if (logLevel >= LOG_DEBUG) Log.d(tag, message);
	}

	public void setLogLevel (int logLevel) {
		this.logLevel = logLevel;
	}

	public ApplicationType getType () {
		return ApplicationType.Android;
	}

	public long getJavaHeap () {
		return Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
	}

	public long getNativeHeap () {
		return Debug.getNativeHeapAllocatedSize();
	}

	public Preferences getPreferences (String name) {
		return new AndroidPreferences(getSharedPreferences(name, MODE_PRIVATE));
	}

	/** Runs the runnable on the main looper at the start of the next frame. */
	public void postRunnable (Runnable runnable) {
		synchronized (runnables) {
			runnables.add(runnable);
		}
	}

	public void exit () {
		if (handler != null) handler.post(new Runnable() {
			public void run () {
				finish();
			}
		});
	}
}
