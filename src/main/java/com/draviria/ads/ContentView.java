/*
 * Base for an ad content panel that creates title, message, image and install-button views and
 * tracks two downloaded bitmaps, a background and a button image. These are named by the first two
 * entries of the subclass's comma-separated asset list. isReady() reports true only once both are
 * loaded; otherwise it loads them from local files or asks AssetsAsyncDownloader to fetch them, so
 * callers poll it. Install clicks go through the AdViewParent the subclass supplies.
 */
package com.draviria.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draviria.ads.events.EventManager;

public abstract class ContentView extends LinearLayout implements IAssetsView{
	private final String TAG = ContentView.class.getSimpleName().toUpperCase();
	protected Context context;
	protected Bitmap greenButton;
	protected Bitmap background;
	protected String title;
	protected String message;
	protected Bitmap imageBitmap;
	protected TextView titleView;
	protected ImageView imageView;
	protected TextView messageView;
	protected TextView onlyTitleView;
	protected Button installButton;
	protected Handler handler;
	protected AssetsAsyncDownloader assetsDownloadHelper;

	protected abstract String getAssetsList();

	public ContentView(Context context, Handler handler) {
		super(context);
		this.context = context;
		this.handler = handler;
		// initContentLayout and getAssetsList run inside this constructor, before a subclass's own
		// field initializers, so overrides must not rely on subclass fields.
		initContentLayout();
		assetsDownloadHelper = new AssetsAsyncDownloader(handler, getAssetsList(), this);
	}

	// unbinding all drawables
	public void destroy() {
		View[] unbindContentViews = {titleView, onlyTitleView, messageView,
				imageView, installButton};

		for (View view : unbindContentViews) {
			Utility.unbindDrawables(view);
		}
		// Cleared after unbinding so this view no longer keeps the context.
		context = null;
	}

	/** What the install click needs of the ad view that holds the content. */
	public interface AdViewParent {
		Handler getViewHandler();
		AdWrapper getActiveAdWrapper();
		void afterClickHandling();
		/** After the click has gone to the server to be saved. */
		void onClickSaved();
	}

	/** The ad view holding this content; null once it has let go. */
	protected abstract AdViewParent getAdViewParent();

	public void setInstallButtonClickListener() {
		installButton.setOnClickListener(new OnClickListener() {
			// A single field shared by every click on this button; each posted run overwrites it.
			AdWrapper adWrap;

			@Override
			public void onClick(View v) {
				// Read on the click thread; a null parent drops the click without posting
				// anything.
				final AdViewParent parentView = getAdViewParent();
				if (parentView != null) {
				
						// Work is posted to the view's handler so the wrapper is read and the
						// click handled on that handler's thread.
						parentView.getViewHandler().post(new Runnable() {
							@Override
							public void run() {
								try{
									adWrap = parentView.getActiveAdWrapper();
									if (adWrap != null) {
										// With save-click enabled, the parent waits for the server's
										// answer; otherwise the click is handled at once.
										if (adWrap.getAdSupplier().isSaveClickEnabled()) {
											adWrap.getAdSupplier().saveClickOnServer(adWrap);
											parentView.onClickSaved();
										} else {
											parentView.afterClickHandling();
										}
									} else {
										if (AdConfig.DEBUG) {
											Log.d(TAG, "Active Ad Wrapper is null therefore doing nothing on Onclick of ContentView");
										}
									}
								}catch (Exception e) {
									if (AdConfig.DEBUG) {
										e.printStackTrace();
									}
									// Any exception is logged and swallowed so a failing click
									// never crashes the view.
									EventManager.logExceptionEvent(e, false, 0);
								}
							}
						});
					}
				}
			});
		}

	private void setBackGround() {
		if (background != null) {
			// Does nothing until the bitmap is loaded, so the current background stays.
			setBackgroundDrawable(new BitmapDrawable(background));
		}
	}

	private void setGreenButton() {
		if (greenButton != null) {
			installButton.setBackgroundDrawable(new BitmapDrawable(greenButton));
		}
	}

	protected void initContentLayout() {
		titleView = new TextView(context);
		onlyTitleView = new TextView(context);
		imageView = new ImageView(context);
		messageView = new TextView(context);
		installButton = new Button(context);
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public Bitmap getimageBitmap() {
		return imageBitmap;
	}

	public void resetContentView() {
		// Clears only the stored values; the views keep showing their last text and image until
		// populateContentView runs again.
		title = "";
		message = "";
		imageBitmap = null;
	}

	public void setimageBitmap(Bitmap imageBitmap) {
		this.imageBitmap = imageBitmap;
	}

	public void populateContentView(String title, String message,
			Bitmap imageBitmap) {
		setTitle(title);
		setMessage(message);
		setimageBitmap(imageBitmap);
		// Stores the values and pushes them into the views at once; a null bitmap clears the image
		// view.
		titleView.setText(title);
		messageView.setText(message);
		imageView.setImageBitmap(imageBitmap);
	}

	public boolean isReady() {
		// Returns the state found on entry: a call that loads both bitmaps still returns false,
		// and the next call returns true.
		boolean contentViewReady = (greenButton != null) && (background != null);
		if (!contentViewReady) {
			if (assetsDownloadHelper.areAllAssetsPresent()) {
				assignBitmapsAfterDownload();
			} else {
				assetsDownloadHelper.update();
			}
		}
		return contentViewReady;
	}

	@Override
	public void assignBitmapsAfterDownload() {
		// Index 0 is the background and index 1 the button image; a list with fewer than two
		// entries throws ArrayIndexOutOfBoundsException.
		String[] assets = getAssetsList().split(",");
		background = Utility.getBitMapFromFile(AssetsAsyncDownloader.getLocalFileName(assets[0]));
		greenButton = Utility.getBitMapFromFile(AssetsAsyncDownloader.getLocalFileName(assets[1]));
		setBackGround();
		setGreenButton();
	}
}
