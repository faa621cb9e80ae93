/*
 * Shows an image with a close button in its top-right corner above a progress bar, and drives the
 * bar with at most one live background thread. progressThread names that thread, and any other
 * running thread stops at its next check. Pausing keeps progressRunning set, so that resuming
 * starts a fresh thread that continues from elapsed. When a thread reaches loadingTime, it posts
 * onIntervalFinished to the main thread, which asks the parent BannerView to slide the banner up
 * if the unit is still alive.
 */
package com.draviria.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

/**
 * The cross-promotion unit shown inside a banner: the promoted game's image, a close button and a
 * progress bar that runs down the display interval. When the interval has run out while the unit
 * is alive, its banner slides it away.
 */
public class XpromoContentView extends LinearLayout {

	/**
	 * Posting through this handler makes onIntervalFinished run on the main thread, where views
	 * may be changed.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private RelativeLayout imageHolder;
	private ImageView imageView;
	private Button closeButton;
	private ProgressBar progressBar;

	/**
	 * Set by populateContentView and cleared by destroy; onIntervalFinished and onResume check it.
	 */
	private volatile boolean alive;
	/**
	 * Volatile so the worker sees when it has been replaced or cleared; that identity test is its
	 * stop signal.
	 */
	private volatile Thread progressThread;
	private long loadingTime;
	/**
	 * Milliseconds counted by the worker. Only startProgressLoader resets it, so a pause and
	 * resume continue from the same point.
	 */
	private long elapsed;
	/**
	 * True from the start of a run until the interval finishes or the thread is killed; onPause
	 * puts it back after its own kill.
	 */
	private boolean progressRunning;

	public XpromoContentView(Context context, Aggregator aggregator) {
		super(context);
		setOrientation(VERTICAL);
		imageHolder = new RelativeLayout(context);
		imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		closeButton = new Button(context);
		closeButton.setText("X");
		closeButton.setTextColor(Color.WHITE);
		// The horizontal style shows a determinate percentage.
		progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		imageHolder.addView(imageView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));
		RelativeLayout.LayoutParams lpClose = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lpClose.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lpClose.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		imageHolder.addView(closeButton, lpClose);
	}

	/**
	 * Lays the unit out at the banner's size: the image takes all but a thin progress strip.
	 */
	public void initContentView(LinearLayout.LayoutParams params) {
		setLayoutParams(params);
		setGravity(Gravity.CENTER_HORIZONTAL);
		// Clearing first makes repeated calls work, since adding a child that already has a parent
		// throws IllegalStateException.
		removeAllViews();
		// Example: for a banner 100 px tall, the 9 : 1 weights give the image 90 px and the bar 10
		// px.
		addView(imageHolder, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 9f));
		addView(progressBar, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
	}

	public void populateContentView(AdWrapper adWrapper) {
		imageView.setImageBitmap(adWrapper.getBitmap());
		progressBar.setProgress(0);
		alive = true;
	}

	public void emptyContentView() {
		// The thread is killed before the content is cleared, so no finish is posted for an empty
		// unit.
		killProgressThread();
		imageView.setImageBitmap(null);
		progressBar.setProgress(0);
	}

	public void setupImgTouchListener(View.OnTouchListener listener) {
		imageView.setOnTouchListener(listener);
	}

	public void setupCloseButtonTouchListener(View.OnTouchListener listener) {
		closeButton.setOnTouchListener(listener);
	}

	public boolean isAlive() {
		return alive;
	}

	public void setAlive(boolean alive) {
		this.alive = alive;
	}

	/**
	 * Runs the progress bar over loadingTime milliseconds, in steps of
	 * {@link AdConfig#XPROMO_PROGRESSBAR_UPDATE_UNIT}.
	 */
	public synchronized void startProgressLoader(long loadingTime) {
		killProgressThread();
		// The floor of 1 keeps the percentage division from dividing by zero.
		this.loadingTime = Math.max(loadingTime, 1);
		this.elapsed = 0;
		progressBar.setMax(100);
		runProgress();
	}

	private synchronized void runProgress() {
		progressRunning = true;
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Example: with a step of 300 and a loadingTime of 1000, the bar reads 30, 60
					// and 90; then elapsed reaches 1200 and is capped to 1000, which gives 100 and
					// ends the loop.
					while (Thread.currentThread() == progressThread && elapsed < loadingTime) {
						Thread.sleep(AdConfig.XPROMO_PROGRESSBAR_UPDATE_UNIT);
						elapsed += AdConfig.XPROMO_PROGRESSBAR_UPDATE_UNIT;
						progressBar.setProgress((int) (Math.min(elapsed, loadingTime) * 100 / loadingTime));
					}
					// A thread that was replaced or killed during its last sleep does not post a
					// finish.
					if (Thread.currentThread() == progressThread) {
						mainHandler.post(new Runnable() {
							@Override
							public void run() {
								onIntervalFinished();
							}
						});
					}
				} catch (InterruptedException e) {
					// killed
				}
			}
		});
		// progressThread is assigned before start so that the thread's first identity check
		// passes.
		progressThread = thread;
		thread.start();
	}

	private void onIntervalFinished() {
		progressRunning = false;
		// Clearing both fields tells onResume there is nothing to restart.
		progressThread = null;
		// A unit that was removed from its banner, or is no longer alive, does nothing.
		if (alive && getParent() instanceof BannerView) {
			((BannerView) getParent()).slideUpBanner(false, false);
		}
	}

	public synchronized void killProgressThread() {
		// The field is cleared before the interrupt, so the thread sees it has been replaced even
		// while it is between sleeps.
		Thread thread = progressThread;
		progressThread = null;
		progressRunning = false;
		if (thread != null) {
			thread.interrupt();
		}
	}

	/**
	 * Holds the progress where it is; onResume goes on from there.
	 */
	public synchronized void onPause() {
		// Example: paused at 2000 of 5000, elapsed stays 2000 and onResume runs the bar from 40%.
		boolean running = progressRunning;
		killProgressThread();
		progressRunning = running;
	}

	public synchronized void onResume() {
		// The null check stops a second call to onResume from starting a second thread.
		if (progressRunning && alive && progressThread == null) {
			runProgress();
		}
	}

	public void destroy() {
		// Killing first and clearing alive ensures that a finish already posted does not slide the
		// banner.
		killProgressThread();
		alive = false;
		Utility.unbindDrawables(imageView);
		Utility.unbindDrawables(closeButton);
	}
}
