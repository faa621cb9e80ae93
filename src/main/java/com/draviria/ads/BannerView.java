/*
 * Shows a banner ad inside a LinearLayout and moves it between up to three holders: a
 * RelativeLayout added directly to the WindowManager, a RelativeLayout added to the activity
 * window, or a container supplied by the caller. displayAd records the wrapper, notifies the
 * supplier and aggregator, and posts addContentToLayout to the view handler. That step clears the
 * old child, picks the holder and fills one child view (web, image, content or xpromo), after
 * which showAdView makes the holder visible and schedules a refresh. Every size is either the
 * default banner size or the wrapper's size in pixels, multiplied by getScale, which fits the
 * device's portrait dimensions and any recorded container size. Refreshes run on a static
 * single-thread executor, and the static motion flag is shared by all instances.
 */
package com.draviria.ads;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.draviria.ads.events.EventManager;
import com.draviria.ads.suppliers.BannerWebViewListener;
import com.draviria.ads.suppliers.BaseAdSupplier;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * This is the view which is responsible to display the ad to the user inside the application
 * <p/>
 * A separate mediation layer fuels this BannerView with a valid Ad. Though an instance of BannerView can be created by the application, it wont be functional (wont display valid ad) without any valid Ad being provided to it
 */
@SuppressLint("SetJavaScriptEnabled")
public class BannerView extends LinearLayout implements ContentView.AdViewParent {

	private static final String TAG = BannerView.class.getSimpleName();

	/**
	 * The ad now on screen; null means inactive (see isActive), and exit sets it back to null. The
	 * posted Runnables, touch listeners and scheduleRefresh all read it, so each of them checks it
	 * or assumes it is set.
	 */
	protected AdWrapper activeAdWrapper;
	/**
	 * destroy sets both contexts to null, so any method that reaches context (sizes,
	 * WindowManager, getScale) must run before destroy.
	 */
	protected Context applicationContext;
	protected Context context;
	/**
	 * imgView and webView are built once in the constructor and reused for every ad; they are
	 * added again only when their parent is not this view.
	 */
	protected ImageView imgView;
	protected WebView webView;

	// For Banner Ad, View which has the image, description etc if JSON
	// response has text-data
	protected ContentView contentView;

	// For Banner Ad, this is the combined custom view for xpromo ads
	private XpromoContentView xpromoView;
	
	// Parent View of BannerView: either a window layout created here
	// or any parent Layout specified by publisher
	private ViewGroup currentHolder;
	// Window Layout added to WindowManager
	private RelativeLayout defaultWindowLayout;

	// Layout added to the activity window for xpromo/imobile ads
	private RelativeLayout imobileWindowLayout;
	
	/**
	 * Bound to the looper of the thread that constructs the view; displayAd, exit and close post
	 * their view work here, and RefreshRunner receives it as well.
	 */
	protected Handler viewHandler;
	/**
	 * False while a refreshBanner request is outstanding; set true when posted content is laid
	 * out, on exit, and when every supplier fails.
	 */
	private boolean lastRefreshComplete;
	private BannerWebViewListener webViewListener;
	private RelativeLayout baseContainer;
	/**
	 * While true, scheduleRefresh submits nothing; onPause and onResume toggle it, and
	 * onWindowVisibilityChanged drives both of them.
	 */
	private boolean isPaused = false;
	/**
	 * Supplier of the last wrapper passed to displayAd; onAllAdSupplierFail puts it back on the
	 * active wrapper so a failed refresh round keeps the earlier supplier.
	 */
	private BaseAdSupplier lastAdSupplier;
	
	public Aggregator aggregator;
	/**
	 * Container size in pixels; 0 means unknown or wrap_content, and getScale caps the scale only
	 * by the nonzero values.
	 */
	private int bannerContainerHeight = 0;
	private int bannerContainerWidth = 0;
	
	/**
	 * Static, so one flag covers every BannerView; it is true only while a slide animation is
	 * running.
	 */
	private static boolean isBannerInMotion = false;

	/**
	 * Order matters here: webView must exist before BannerWebViewListener receives it, and
	 * xpromoView and imgView must exist before initLayout attaches touch listeners to them. The
	 * constructor attaches the view to no holder; resetContainer or addToParentLayout does that.
	 */
	public BannerView(Context context, Aggregator aggregator, RelativeLayout baseContainer) {
		super(context);
		this.context = context;
		this.applicationContext = context.getApplicationContext();
		this.viewHandler = new Handler();
		this.aggregator = aggregator;
		imgView = new ImageView(context);
		webView = new WebView(context);
		setBackgroundResource(android.R.color.transparent);
		this.baseContainer = baseContainer;
		xpromoView = new XpromoContentView(context, this.aggregator);

		this.webViewListener = new BannerWebViewListener(this.webView, this);
		defaultWindowLayout = new RelativeLayout(context);

		initLayout();
		setBannerInMotion(false);
	}

	public void destroy() {
		// These are static, so nulling them affects every instance; the next scheduleRefresh from
		// any instance builds a new queue and executor.
		threadPool = null;
		bannerRefreshThreadsQueue = null;
		
		if (xpromoView != null) {
			xpromoView.destroy();
		}
		webViewListener.destroy();
		View[] views = { imgView, webView, contentView, baseContainer, defaultWindowLayout, imobileWindowLayout, currentHolder, xpromoView };
		for (View view : views) {
			Utility.unbindDrawables(view);
		}
		context = null;
		applicationContext = null;
	}

	/**
	 * Initialize the default layout for the BannerView, create a container which wraps the ContentView (the View which has the image, description etc if JSON response has text-data), WebView(for wrapping the HTML content response
	 * for the ad), ImageView(for displaying the image ad)
	 */
	private void initLayout() {
		// A white background at alpha 0 is fully transparent, and the view stays GONE until
		// showAdView.
		setBackgroundColor(Color.WHITE);
		getBackground().setAlpha(0);
		setVisibility(View.GONE);
		initContentView();
		setImgViewTouchListener();
		setXpromoTouchListeners();
	}

	protected void setContentView() {
		// Protected hook, so a subclass can supply another ContentView; it runs once, from
		// initContentView, before the install button listener is set.
		this.contentView = new BannerContentView(this.context, this, this.viewHandler);
	}

	/**
	 * Initialize the content view which will display text ad as the fallback to web/imageview in case the ad received from ad server is of text type
	 */
	protected void initContentView() {
		setContentView();
		this.contentView.setInstallButtonClickListener();
	}

	/**
	 * Setting the LinearLayout caller just as the holder for BannerView, it doesnt impact the BannerView scaling which depends on the Container
	 * 
	 */
	protected void addToParentLayout(RelativeLayout parentLayout) {

		// A null parent sends the view to the default window layout, which goes to the
		// WindowManager, and also attaches the activity-window layout; otherwise the view is added
		// to the given layout alone. Either way the holder starts GONE, and showAdView later makes
		// it visible.
		setGravity(Gravity.CENTER_HORIZONTAL);
		int width = (int) this.getDefaultBannerWidthPx();
		int height = (int) this.getDefaultBannerHeightPx();
		if (parentLayout == null) {
			parentLayout = this.defaultWindowLayout;
			parentLayout.addView(this, this.getViewLayoutParams(width, height));
			// Only this branch creates a separate window, sized by getWindowLayoutParams to the
			// scaled banner size.
			WindowManager wm = (WindowManager) context.getSystemService(Service.WINDOW_SERVICE);
			wm.addView(parentLayout, this.getWindowLayoutParams(width, height));
			addImobileLayoutToWindow();
		} else {
			parentLayout.addView(this, this.getViewLayoutParams(width, height));
		}
		if (AdConfig.DEBUG) {
			Log.d(TAG, "Setting the currentHolder to a Layout which is null : " + (parentLayout == null));
		}
		currentHolder = parentLayout;
		if (currentHolder != null) {
			currentHolder.setVisibility(View.GONE);
		}
	}

	/**
	 * Creates the layout only once. If the aggregator has no activity, the layout stays unattached
	 * and later calls do not attach it, because the field is already non-null.
	 */
	public void addImobileLayoutToWindow() {
		int width = (int) this.getDefaultBannerWidthPx();
		int height = (int) this.getDefaultBannerHeightPx();
		if (imobileWindowLayout == null) {
			imobileWindowLayout = new RelativeLayout(context);
			imobileWindowLayout.setVisibility(View.GONE);
			Activity act = aggregator.getActivity();
			if (act != null) {
				if (AdConfig.DEBUG) {
					Log.d(TAG, "Adding imobileWindowLayout to window, once and for all!!");
				}
				act.getWindow().addContentView(imobileWindowLayout, this.getImobileWindowLayoutParams(width, height));
			}
		}
	}

	/**
	 * Acts only when the holder is the window layout or none. removeFrom detaches this view and
	 * removes the window from the WindowManager. imobileWindowLayout must already exist, which
	 * addImobileLayoutToWindow ensures.
	 */
	public void changeParentToImobileLayout() {
		if (currentHolder == defaultWindowLayout || currentHolder == null) {
			if (AdConfig.DEBUG) {
				Log.d(TAG, "Setting imobileWindowLayout as the parent of BannerView");
			}
			setGravity(Gravity.CENTER_HORIZONTAL);
			int width = (int) this.getDefaultBannerWidthPx();
			int height = (int) this.getDefaultBannerHeightPx();
			if (currentHolder != null) {
				WindowManager wm = (WindowManager) context.getSystemService(Service.WINDOW_SERVICE);
				removeFrom(wm);
			}
			imobileWindowLayout.addView(this, this.getViewLayoutParams(width, height));
			currentHolder = imobileWindowLayout;
		}
	}

	/**
	 * Acts only when the holder is the activity-window layout or none. The window layout is added
	 * to the WindowManager again each time this runs and is kept GONE until showAdView.
	 */
	public void changeParentToDefaultLayout() {
		if (currentHolder == imobileWindowLayout || currentHolder == null) {
			if (AdConfig.DEBUG) {
				Log.d(TAG, "Setting defaultWindowLayout as the parent of BannerView, previously it was either null or imobileWindowLayout");
			}
			setGravity(Gravity.CENTER_HORIZONTAL);
			int width = (int) this.getDefaultBannerWidthPx();
			int height = (int) this.getDefaultBannerHeightPx();
			if (currentHolder != null) {
				currentHolder.removeView(this);
			}
			defaultWindowLayout.addView(this, this.getViewLayoutParams(width, height));
			WindowManager wm = (WindowManager) context.getSystemService(Service.WINDOW_SERVICE);
			wm.addView(defaultWindowLayout, this.getWindowLayoutParams(width, height));
			currentHolder = defaultWindowLayout;
			currentHolder.setVisibility(View.GONE);
		}
	}
	
	public RelativeLayout getImobilelayout() {
		return imobileWindowLayout;
	}
	
	protected RelativeLayout getDefaultWindowLayout() {
		return defaultWindowLayout;
	}
	
	/**
	 * NOT_FOCUSABLE leaves key input with the app, and NOT_TOUCH_MODAL passes touches outside this
	 * window to the windows behind it. The window sits at the top or bottom according to
	 * AdConfig.SHOW_BANNER_TOP and is centred horizontally.
	 */
	private WindowManager.LayoutParams getWindowLayoutParams(int width, int height) {
		float scale = this.getScale(width, height, 0);
		if (AdConfig.DEBUG) {
			Log.d(TAG, "getWindowLayoutParams:: Scale obtained before setting dimensions of BannerView, SCALE: " + scale + ", hence WIDTH: " + width * scale + ", and HEIGHT: " + height * scale);
		}
		WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams((int) (width * scale), (int) (height * scale), WindowManager.LayoutParams.TYPE_APPLICATION, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, PixelFormat.TRANSLUCENT);
		lpWindow.gravity = (AdConfig.SHOW_BANNER_TOP ? Gravity.TOP : Gravity.BOTTOM) | Gravity.CENTER_HORIZONTAL;
		return lpWindow;
	}

	/**
	 * The scaled size is centred in a RelativeLayout parent; it is used for this view in every
	 * holder.
	 */
	protected RelativeLayout.LayoutParams getViewLayoutParams(int width, int height) {
		final float scale = this.getScale(width, height, 0);
		if (AdConfig.DEBUG) {
			Log.d(TAG, "getViewLayoutParams::admob:: Scale obtained before setting dimensions of BannerView, SCALE: " + scale + ", hence WIDTH: " + width * scale + ", and HEIGHT: " + height * scale);
		}
		RelativeLayout.LayoutParams lpView = new RelativeLayout.LayoutParams((int) (width * scale), (int) (height * scale));
		lpView.alignWithParent = true;
		lpView.addRule(RelativeLayout.CENTER_IN_PARENT);
		return lpView;
	}

	/**
	 * Full parent width but scaled height, pinned to the top or bottom edge of the activity
	 * window.
	 */
	protected RelativeLayout.LayoutParams getImobileWindowLayoutParams(int width, int height) {
		float scale = this.getScale(width, height, 0);
		if (AdConfig.DEBUG) {
			Log.d(TAG, "getImobileWindowLayoutParams::admob:: Scale obtained before setting dimensions of BannerView, SCALE: " + scale + ", hence WIDTH: " + width * scale + ", and HEIGHT: " + height * scale);
		}
		RelativeLayout.LayoutParams lpView = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (height * scale));
		lpView.alignWithParent = true;
		if (AdConfig.SHOW_BANNER_TOP) {
			lpView.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		} else {
			lpView.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		}
		lpView.addRule(RelativeLayout.CENTER_IN_PARENT);
		return lpView;
	}

	/**
	 * Scales the BannerView to the specified dimensions and keeping a check that the image content is not distorted
	 * 
	 * @param width
	 * @param height
	 */
	protected void resetLayoutParams(int width, int height) {
		if (AdConfig.DEBUG) {
			Log.d(TAG, "resetLayoutParams::admob:: Setting BannerView dimensions, WIDTH: " + width + ", HEIGHT: " + height);
		}
		// The window layout's params are replaced only while it is the holder; the other holders
		// keep their own params.
		this.setLayoutParams(getViewLayoutParams(width, height));
		if(currentHolder == defaultWindowLayout) {
			defaultWindowLayout.setLayoutParams(getWindowLayoutParams(width, height));
		}
		this.invalidate();
	}

	/**
	 * Method to display and ad ready for display to user. Once this is called with a valid ad, BannerView will display the ad
	 * 
	 * @param adWrapper
	 */
	public void displayAd(final AdWrapper adWrapper) {
		
		// A wrapper already closed is ignored entirely, and no state changes.
		if (adWrapper.isClosed()) {
			if(AdConfig.DEBUG) {
				Log.i(TAG, "Someone closed the adWrapper with Placement - " + adWrapper.getLocationCategory() + " and Ad Supplier - "
						+ adWrapper.getAdSupplier().getAdNetworkType().name);
			}
			return;
		}
		
		this.activeAdWrapper = adWrapper;
		lastAdSupplier = adWrapper.getAdSupplier();
		// The supplier hears of new ads only, while the aggregator below hears of every display,
		// refreshes included.
		if (!activeAdWrapper.isRefresh()) { // Only for new ads
			activeAdWrapper.getAdSupplier().onAdDisplay(adWrapper);
		}
		
		aggregator.onAdDisplay(adWrapper);

		// The view work runs on the handler's thread, so displayAd itself may be called from
		// another thread. The Runnable checks for null again because exit can clear the wrapper
		// between post and run. lastRefreshComplete becomes true when addContentToLayout returns,
		// including after its content-view failure return, but not when it throws.
		this.viewHandler.post(new Runnable() {
			public void run() {
				try {
					if (activeAdWrapper != null) {
						addContentToLayout();
						lastRefreshComplete = true;
					}
				} catch (Exception e) {
					if (AdConfig.DEBUG) {
						e.printStackTrace();
					}
					EventManager.logExceptionEvent(e, false, 0);
					
				}
			}
		});
	}
	
	/**
	 * Wrappers whose supplier name contains "imobile", and xpromo ads, go to the activity-window
	 * layout; every other ad goes to the WindowManager window layout.
	 */
	private void reassignParentLayoutIfRequired() {
		if (activeAdWrapper != null) {
			// XpromoAd or Custom Banner Placement ad type for Imobile
			if (activeAdWrapper.getAdSupplier().getAdNetworkType().getSupplierName().contains("imobile") || activeAdWrapper.isXpromoUnitAd()) {
				changeParentToImobileLayout();
			}
			// Non-imobile ad types
			else {
				changeParentToDefaultLayout();
			}
		}
	}

	/**
	 * The branches are tested in order and the first match wins. A custom-view wrapper adds
	 * nothing here but still reaches showAdView. An HTML ad skips showAdView at this point. A
	 * failed content view reports the failure to the aggregator and returns without showing
	 * anything. A wrapper matching no branch still calls showAdView, with no child added.
	 */
	protected void addContentToLayout() {
		boolean showAdViewNow = true;
		if (AdConfig.DEBUG) {
			Log.d(TAG, "in add content to layout");
		}
		// Old children are removed before the holder changes, so the view moves with no stale ad
		// inside it.
		removeAllChildViews();
		reassignParentLayoutIfRequired();
		// for adservery banner view
		if (activeAdWrapper.hasCustomView()) {
			// do nothing
		}
		// HTML Banner Ad Response. Now loading HTML into WebView
		else if(activeAdWrapper.isHtmlResponse()) {
			if (AdConfig.DEBUG) {
				Log.d(TAG, "in add content to layout 4");
			}
			showAdViewNow = false;
			setupWebView();
		} // Xpromo internal
		else if (activeAdWrapper.isXpromoUnitAd()) {
			setupXpromoView();
		}
		else if (activeAdWrapper.isContentViewSupported()) {
			if (AdConfig.DEBUG) {
				Log.d(TAG, "in add content to layout 2");
			}
			if (AdConfig.DEBUG) {
				Log.d(TAG, "To Display NativeX Banner ad in Custom Placeholder BannerView");
			}
			if (prepareContentView()) {
				addToBannerView(contentView);
				setContentViewDimensions(activeAdWrapper);
			} else {
				// displaying ad problem
				if (AdConfig.DEBUG) {
					Log.d(TAG, "in add content to layout 3");
				}
				if (AdConfig.DEBUG) {
					Log.i(TAG, "Adwrapper is missing some required information to load content view hence not displaying the Banner ad");
				}
				activeAdWrapper.setFailureReason(AdValidator.getInsufficientAdContentError(activeAdWrapper.getAdSupplier().getAdNetworkType()));
				this.aggregator.onAdLoadFailed(activeAdWrapper);
				return;
			}
		}
		else if (activeAdWrapper.getBitmap() != null) { // Regular Image Ad
			if (AdConfig.DEBUG) {
				Log.d(TAG, "in add content to layout 6");
			}
			setupImgView();
		}
		if (AdConfig.DEBUG) {
			Log.d(TAG, "in add content to layout 7, " + showAdViewNow);
		}
		if (showAdViewNow) {
			showAdView();
		}

	}

	/**
	 * Each call sizes and fills the reused xpromoView again, using the default banner size rather
	 * than the wrapper's size.
	 */
	private void setupXpromoView() {
		Log.d(TAG, "setupXpromoview");
		xpromoView.setBackgroundColor(Color.TRANSPARENT);
		xpromoView.initContentView(getXPromoViewDimensions(activeAdWrapper));
		xpromoView.populateContentView(activeAdWrapper);
		if (xpromoView.getParent() != this) {
			Log.d(TAG, "xpromoview parent is not this. Hence adding");
			addToBannerView(xpromoView);
		}		
	}

	/**
	 * Succeeds only with a bitmap, a non-empty title and a ready contentView; the message may be
	 * null or empty.
	 */
	protected boolean prepareContentView() {
		AdWrapper activeAdWrap = this.activeAdWrapper;
		Log.d(TAG, "in preparecontentveiw bannerview");
		if (activeAdWrap != null) {
			Log.d(TAG, "activeadwrap not null");
			if (activeAdWrap.getBitmap() != null && !isNullOrEmpty(activeAdWrap.getAdTitle()) && contentView.isReady()) {
				Log.d(TAG, "going to call populatecontentview from bannerview");
				Log.d(TAG, "dynamic class name" + contentView.getClass().toString());
				Log.d(TAG, "title: " + activeAdWrap.getAdTitle());
				Log.d(TAG, "message: " + activeAdWrap.getMessage());
				Log.d(TAG, "bitmap: " + activeAdWrap.getBitmap());
				this.contentView.populateContentView(activeAdWrap.getAdTitle(), activeAdWrap.getMessage(), activeAdWrap.getBitmap());
				return true;
			}
		}
		return false;
	}
	
	public void hideXpromoAd() {
	}

	private void setupImgView() {
		// The bitmap is set before sizing, and the wrapper's dp size, or the default size, sets
		// the box.
		imgView.setImageBitmap(this.activeAdWrapper.getBitmap());
		setImgViewDimensions(activeAdWrapper);
		if (imgView.getParent() != this) {
			addToBannerView(imgView);
		}
	}

	/**
	 * Parameters are set before the view is attached and loaded. Both the base URL and the history
	 * URL are null, and the content type and encoding come from the wrapper.
	 */
	private void setupWebView() {
		if (AdConfig.DEBUG) {
			Log.d(TAG, "Displaying ready to render HtmlContent as banner ad");
		}
		setWebViewParameters(this.activeAdWrapper);
		if (webView.getParent() != this) {
			addToBannerView(webView);
		}
		webView.loadDataWithBaseURL(null, activeAdWrapper.getHtmlResponseData(), activeAdWrapper.getContentType(), activeAdWrapper.getEncoding(), null);

	}

	/**
	 * Only ACTION_DOWN counts as a click and is consumed; any other action returns false, so the
	 * view reacts to no other gesture. Exceptions are logged instead of propagating out of the
	 * touch dispatch.
	 */
	private void setImgViewTouchListener() {

		OnTouchListener imgViewListener = new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				final boolean consumed = false;
				try {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN: {
						onViewTouch();
						return true;
					}
					}
				} catch (Exception e) {
					if (AdConfig.DEBUG) {
						e.printStackTrace();
					}
					EventManager.logExceptionEvent(e, false, 0);
				}
				return consumed;
			}
		};

		imgView.setOnTouchListener(imgViewListener);

	}
	private void setXpromoTouchListeners() {
		setXpromoViewTouchListener();
		setXpromoCloseButtonTouchListener();
	}

	/**
	 * After the click is handled, the banner is hidden and its animation cleared. Marking
	 * xpromoView not alive also stops slideDownBanner from starting the progress loader when its
	 * animation ends.
	 */
	private void setXpromoViewTouchListener() {

		OnTouchListener imgViewListener = new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				final boolean consumed = false;
				try {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN: {
						// if xpromo button clicked, hide the banner and make 
						// it stop progress bar update, etc.
						onViewTouch();
						setVisibility(View.GONE);
						clearAnimation();
						xpromoView.setAlive(false);
						xpromoView.killProgressThread();
						return true;
					}
					}
				} catch (Exception e) {
					if (AdConfig.DEBUG) {
						e.printStackTrace();
					}
					EventManager.logExceptionEvent(e, false, 0);
				}
				return consumed;
			}
		};

		xpromoView.setupImgTouchListener(imgViewListener);

	}

	/**
	 * ACTION_DOWN closes the ad with reason "user_closed" through close(true) and consumes the
	 * event; other actions and exceptions return false.
	 */
	private void setXpromoCloseButtonTouchListener() {

		OnTouchListener closeButtonTouchListener = new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				final boolean consumed = true;
				try {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN: {
						close(true);
						break;
					}
					default: // Non other action will make sense
						return false;
					}
				} catch (Exception e) {
					if (AdConfig.DEBUG) {
						e.printStackTrace();
					}
					EventManager.logExceptionEvent(e, false, 0);
					return false;
				}
				return consumed;
			}
		};

		xpromoView.setupCloseButtonTouchListener(closeButtonTouchListener);

	}

	/**
	 * Needs a non-null activeAdWrapper. When the supplier saves clicks on the server, the click is
	 * handed to saveClickOnServer and afterClickHandling is not run here.
	 */
	private void onViewTouch() {
		Log.d(TAG, "onView touche");
		BaseAdSupplier extAdSupp = activeAdWrapper.getAdSupplier();
		if (extAdSupp.isSaveClickEnabled()) {
			extAdSupp.saveClickOnServer(activeAdWrapper);
		} else {
			afterClickHandling();
		}
	}

	/**
	 * setInitialScale takes a percentage, so a scale of 0.75 becomes 75 and content laid out at
	 * the wrapper's width is drawn at three quarters of that size. JavaScript is enabled for the
	 * HTML ad.
	 */
	protected void setWebViewParameters(AdWrapper adWrapper) {
		float width = getWidthPxFromAdWrapper(adWrapper);
		float height = getHeightPxFromAdWrapper(adWrapper);
		if (AdConfig.DEBUG) {
			Log.d(TAG, "Setting WebView Dimensions, WIDTH: " + width + ", HEIGHT: " + height);
		}
		int padding = 0;
		float scale = this.getScale(width, height, padding);
		if (AdConfig.DEBUG) {
			Log.d(TAG, "Scale obtained before setting dimensions of WebView, SCALE: " + scale + ", hence WIDTH: " + scale * width + ", and HEIGHT: " + scale * height);
		}
		RelativeLayout.LayoutParams lpWebView = new RelativeLayout.LayoutParams((int) (scale * width), (int) (scale * height));
		lpWebView.addRule(RelativeLayout.CENTER_HORIZONTAL);
		webView.setPadding(padding, padding, padding, padding);
		webView.setLayoutParams(lpWebView);
		webView.setBackgroundColor(Color.TRANSPARENT);
		webView.setInitialScale((int) (scale * 100));
		webView.getSettings().setJavaScriptEnabled(true);
	}

	/**
	 * Unlike addViewCustom, this keeps the existing children and appends the view at wrap_content
	 * size.
	 */
	public void addViewCustomImobile(View v) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		int padding = 0;

		v.setPadding(padding, padding, padding, padding);
		v.setLayoutParams(params);
		v.setBackgroundColor(Color.TRANSPARENT);
		addView(v);
	}

	public void addViewCustom(View customBannerView) {
		// Clears every child first, so the custom view becomes the only child.
		this.removeAllViews();
		int padding = 0;

		LinearLayout.LayoutParams lpCustomBanner = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		customBannerView.setPadding(padding, padding, padding, padding);
		customBannerView.setLayoutParams(lpCustomBanner);
		customBannerView.setBackgroundColor(Color.TRANSPARENT);

		addView(customBannerView);
	}
	
	/**
	 * Uses the view's current pixel size, which is 0 before it has been laid out; in that case the
	 * default banner size is used instead. The result is scaled by getScale and aligned to the
	 * configured edge.
	 */
	public void addViewCustomAdMob(View customBannerView) {
		this.removeAllViews();
		int padding = 0;
		float width = customBannerView.getWidth();
		if (width < 1) {
			// Ad is not yet rendered.
			width = getDefaultBannerWidthPx();
		}
		float height = customBannerView.getHeight();
		if (height < 1) {
			// Ad is not yet rendered.
			height = getDefaultBannerHeightPx();
		}
		if (AdConfig.DEBUG) {
			Log.d(TAG, "Setting CustomAdMobView Dimensions, WIDTH: " + width + ", HEIGHT: " + height);
		}
		float scale = this.getScale(width, height, padding);
		float density = context.getResources().getDisplayMetrics().density;
		if (AdConfig.DEBUG) {
			Log.d(TAG, "Scale obtained before setting dimensions of CustomAdMobView, and density = " + density + ", without incorporating the density , SCALE: " + scale + ", hence WIDTH: " + scale * width + ", and HEIGHT: " + scale * height);
		}
		// because of the density, need not add it to scale, already taken care of this
		LinearLayout.LayoutParams lpCustomAdView = new LinearLayout.LayoutParams((int) (scale * width), (int) (scale * height));
		if (AdConfig.SHOW_BANNER_TOP) {
			lpCustomAdView.gravity = Gravity.TOP;
		} else {
			lpCustomAdView.gravity = Gravity.BOTTOM;
		}
		customBannerView.setLayoutParams(lpCustomAdView);
		customBannerView.setBackgroundColor(Color.TRANSPARENT);
		addView(customBannerView);
	}

	/**
	 * FIT_CENTER keeps the bitmap's aspect ratio inside the scaled box and centres it, so the
	 * image is not stretched.
	 */
	protected void setImgViewDimensions(AdWrapper adWrapper) {
		float width = getWidthPxFromAdWrapper(adWrapper);
		float height = getHeightPxFromAdWrapper(adWrapper);
		if (AdConfig.DEBUG) {
			Log.d(TAG, "Will set ImgView Dimensions, adWrapper WIDTH: " + width + ", adWrapper HEIGHT: " + height);
		}
		int padding = 0;
		float scale = this.getScale(width, height, padding);
		if (AdConfig.DEBUG) {
			Log.d(TAG, "Scale obtained before setting dimensions of ImgView, SCALE: " + scale + ", hence WIDTH: " + scale * width + ", and HEIGHT: " + scale * height);
		}
		LinearLayout.LayoutParams lpImgView = new LinearLayout.LayoutParams((int) (scale * width), (int) (scale * height));
		imgView.setPadding(padding, padding, padding, padding);
		imgView.setBackgroundColor(Color.TRANSPARENT);
		imgView.setLayoutParams(lpImgView);
		imgView.setScaleType(ScaleType.FIT_CENTER);
		if (AdConfig.DEBUG) {
			Log.d(TAG, "Dimensions of ImgView after setting Layout Params, Width: " + imgView.getWidth() + ", Height: " + imgView.getHeight());
		}
	}

	/**
	 * The adWrapper argument is not read; the size is always the scaled default banner size.
	 */
	protected LinearLayout.LayoutParams getXPromoViewDimensions(AdWrapper adWrapper) {
		float width = getDefaultBannerWidthPx();
		float height = getDefaultBannerHeightPx();
		float scale = this.getScale(width, height, 0);
		LinearLayout.LayoutParams lpContentView = new LinearLayout.LayoutParams((int) (scale * width), (int) (scale * height));
		return lpContentView;
	}
	
	/**
	 * As with xpromo, the default banner size sets the box and the wrapper's own size is ignored.
	 */
	protected void setContentViewDimensions(AdWrapper adWrapper) {
		float width = getDefaultBannerWidthPx();
		float height = getDefaultBannerHeightPx();
		int padding = 0;
		float scale = this.getScale(width, height, padding);
		LinearLayout.LayoutParams lpContentView = new LinearLayout.LayoutParams((int) (scale * width), (int) (scale * height));
		contentView.setPadding(padding, padding, padding, padding);
		contentView.setLayoutParams(lpContentView);

		if (AdConfig.DEBUG) {
			Log.d(TAG, "Dimensions of ContentView after setting Layout Params, Width: " + contentView.getWidth() + ", Height: " + contentView.getHeight());
		}
	}

	/**
	 * Resizes to the default size, reveals the holder and this view, and raises it above its
	 * siblings. For new ads only, it slides an xpromo ad in and schedules a refresh; refreshed ads
	 * schedule nothing here.
	 */
	public void showAdView() {
		this.resetLayoutParams((int) this.getDefaultBannerWidthPx(), (int) this.getDefaultBannerHeightPx());
		if (currentHolder != null) {
			currentHolder.setVisibility(View.VISIBLE);
		}
		setVisibility(View.VISIBLE);	
		
		setGravity(Gravity.CENTER_HORIZONTAL | (AdConfig.SHOW_BANNER_TOP ? Gravity.TOP : Gravity.BOTTOM));
		
		bringToFront();
		
		forceLayout();
		setMinimumHeight((int) this.getDefaultBannerHeightPx());
		setMinimumWidth((int) this.getDefaultBannerWidthPx());
		
		getRootView().invalidate();

		setFullscreenFlags();
		
		if(activeAdWrapper != null && !activeAdWrapper.isRefresh()) {
			if(activeAdWrapper.isXpromoUnitAd()) {
				Log.d(TAG, "slide down banner");
				slideDownBanner();
			}
			scheduleRefresh();
		}
	}
	
	public void setFullscreenFlags() {
		// SYSTEM_UI_FLAG_* needs API 16. This check lets API 12 through. Nothing is done when
		// aggregator.getActivity() is null.
		if(Build.VERSION.SDK_INT > 11) {
			Activity act = aggregator.getActivity();
			// False when the aggregator has no activity, so no flags are set.
			final boolean isFullscreen = act != null && (act.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
			if (isFullscreen) {
				// keep the view in fullscreen mode
				int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN;
				setSystemUiVisibility(uiOptions);
			}
		}
	}
	
	/**
	 * Acts only on xpromo ads. The animation moves the view from its place up by its own height
	 * over 1500 ms, and fillAfter keeps it off screen. At the end the reason is chosen: forced and
	 * by the user gives "user_closed", forced alone gives "xpromo_unit_force_closed", and
	 * otherwise "xpromo_unit_interval_finished".
	 */
	public void slideUpBanner(final boolean isForced, final boolean closedByUser) {
		if(activeAdWrapper != null && activeAdWrapper.isXpromoUnitAd()) {
			if(isForced) {
				Log.i(TAG, "Xpromo Ad being hidden forcibly");
			}
			else {
				Log.i(TAG, "Xpromo Ad being hidden after a complete refresh interval");
			}
			Animation slide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 
														0.0f, Animation.RELATIVE_TO_SELF, -1.0f);
			slide.setDuration(1500);
			slide.setFillAfter(true);
			slide.setAnimationListener(new Animation.AnimationListener() {				
				@Override
				public void onAnimationStart(Animation animation) {
					setBannerInMotion(true);
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					setBannerInMotion(false);
					if(isForced) {
						if(closedByUser) {
							close("user_closed");
						}
						else {
							close("xpromo_unit_force_closed");
						}
					}
					else {
						close("xpromo_unit_interval_finished");
					}
				}
			});
			startAnimation(slide);
		}
	}
	
	/**
	 * Moves the view from one height above its place down into it over 1500 ms. The progress
	 * loader starts only once the animation ends, and only while xpromoView is alive. An exception
	 * from startAnimation is only logged.
	 */
	public void slideDownBanner() {
		Animation slide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 
													-1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		slide.setDuration(1500);
		slide.setFillAfter(true);
		slide.setAnimationListener(new Animation.AnimationListener() {				
			@Override
			public void onAnimationStart(Animation animation) {
				setBannerInMotion(true);
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				Log.d(TAG, "on animation end, is alive: " + xpromoView.isAlive());
				setBannerInMotion(false);
				if(xpromoView.isAlive()) {
					// don't start progress thread if animation not yet completed
					startProgressLoader(aggregator.getXpromoUnitDisplayInterval());
				}
			}
		});
		
		try { 
			startAnimation(slide);
		} catch(Exception e) {
			Log.d(TAG, "Exception in slide down banner animation: " + e.getMessage());
		}
	}
	
	protected void startProgressLoader(long loadingTime) {
		Log.d(TAG, "starting the progress loader, setting loading time to:- " + loadingTime);
		xpromoView.startProgressLoader(loadingTime);
	}
	
	/**
	 * Only children of this view are removed; xpromoView is emptied before its removal.
	 */
	private void removeAllChildViews() {
		if (imgView.getParent() == this) {
			this.removeView(imgView);
		}
		if (webView.getParent() == this) {
			this.removeView(webView);
		}
		if (contentView.getParent() == this) {
			this.removeView(contentView);
		}
		if (xpromoView.getParent() == this) {
			Log.d(TAG, "emptying content view ");
			xpromoView.emptyContentView();
			this.removeView(xpromoView);
		}
	}

	/**
	 * Removing every child first keeps at most one ad view inside the banner.
	 */
	public void addToBannerView(View viewToBeAdded) {
		this.removeAllViews();
		this.addView(viewToBeAdded);
	}

	public void afterClickHandling() {
		afterClickHandling(this.context, this.aggregator, this.activeAdWrapper);
	}

	/**
	 * Does nothing for a null wrapper. For xpromo ads it tries the package's launcher intent, and
	 * a null intent throws NameNotFoundException locally so control falls back to the redirect
	 * URL. The aggregator is told of the click after the activity starts, and an xpromo ad is then
	 * also closed with reason "user_clicked".
	 */
	public static void afterClickHandling(Context context, IAdSupplierListener aggregator, AdWrapper adWrap) {
		if (adWrap != null) {
			boolean openAppOnClick = false;
			if (adWrap.isXpromoUnitAd()) {
				// Open the installed app if it can be launched, otherwise fall back to the redirect url
				if (AdConfig.DEBUG) {
					Log.d(TAG, "xpromoadunit - on click event, all xpromo units are installed, so open app on click");
				}
				PackageManager pm = context.getPackageManager();
				Intent launchIntent = pm.getLaunchIntentForPackage(adWrap.getPackageName());
				try {
					if (launchIntent != null) {
						openAppOnClick = true;
						launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
						context.startActivity(launchIntent);
					} else {
						if (AdConfig.DEBUG) {
							Log.d(TAG, "xpromoadunit - opening app on click - null intent");
						}
						throw new NameNotFoundException();
					}
				} catch (NameNotFoundException e) {
					openAppOnClick = false;
					if (AdConfig.DEBUG) {
						Log.d(TAG, "[xpromoadunit] package not found: " + adWrap.getPackageName());
					}
				}
			}
			if (!openAppOnClick) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(adWrap.getRedirectUrl()));
				// NO_HISTORY keeps the opened activity off the back stack once the user leaves it.
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				context.startActivity(intent);
			}
				
			aggregator.onAdClicked(adWrap);
			
			if(adWrap.isXpromoUnitAd()) {
				if (AdConfig.DEBUG) {
					Log.d(TAG, "Current Ad is Xpromo Ad Unit, hence closing it on click");
				}
				aggregator.onAdClosed(adWrap, "user_clicked");
			} else if (AdConfig.DEBUG) {
				Log.d(TAG, "Current Banner/Square Ad is NOT an Xpromo Ad Unit, hence not closing it on click");
			}
		}
	}

	/**
	 * The static motion flag is cleared even if an animation is still running.
	 */
	public void onPause() {
		isPaused = true;
		xpromoView.onPause();
		setBannerInMotion(false);
	}

	public boolean isPaused() {
		return isPaused;
	}

	/**
	 * Each call submits a new RefreshRunner; with one worker, runners execute one at a time in the
	 * order they were submitted.
	 */
	public void onResume() {
		isPaused = false;
		xpromoView.onResume();
		scheduleRefresh();
	}

	/**
	 * Schedules a refresh of the current ad on the refresh thread pool, unless the view is paused or has no active ad.
	 */
	public synchronized void scheduleRefresh() {
		if (!isPaused && activeAdWrapper != null) {
			try {
				long adRequestId = activeAdWrapper.getAdRequestId();
				Runnable refreshRunnerThread = new RefreshRunner(this, viewHandler, adRequestId, aggregator);
				if (threadPool == null) { // when destroy() has been called
					if (bannerRefreshThreadsQueue == null) {
						bannerRefreshThreadsQueue = new LinkedBlockingQueue<Runnable>();
					}
					threadPool = new ThreadPoolExecutor(1, 1, 20, TimeUnit.SECONDS, bannerRefreshThreadsQueue);
				}
				threadPool.execute(refreshRunnerThread);
			} catch (Exception e) {
				if (AdConfig.DEBUG) {
					Log.d(TAG, "Following exception occurred while scheduling refresh of banner ad - " + e.getMessage());
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Needs a non-null activeAdWrapper. Clearing the failed-network list makes every network
	 * eligible again, and the wrapper is queued before the supplier is asked to refresh.
	 * lastRefreshComplete stays false until displayAd's Runnable finishes or every supplier fails.
	 */
	public void refreshBanner() {
		activeAdWrapper.setAdNetRequestedTime();
		activeAdWrapper.getFailedNetworkList().clear();
		activeAdWrapper.getAdSupplier().addToAdRequestQueue(activeAdWrapper);
		lastRefreshComplete = false;
		activeAdWrapper.getAdSupplier().refreshAd(activeAdWrapper);
	}

	public boolean lastRefreshCompleted() {
		return lastRefreshComplete;
	}

	/**
	 * Does nothing without an active ad. The view teardown is posted, but the wrapper is cleared
	 * at once on the calling thread, so display Runnables that run later see null and skip.
	 */
	public void exit(final String reason) {
		setBannerInMotion(false);
		if (activeAdWrapper != null) {
			viewHandler.post(new Runnable() {
				public void run() {
					try {
						removeAllViews();
						clearDefaultWindowLayoutFromWM();
						hideAdView();
					} catch (Exception e) {
						if (AdConfig.DEBUG) {
							e.printStackTrace();
						}
						EventManager.logExceptionEvent(e, false, 0);
						
					}
				}
			});

			activeAdWrapper.getAdSupplier().closeBannerAd();
			activeAdWrapper.getAdSupplier().closeSquareAd();
			activeAdWrapper = null;
			lastRefreshComplete = true;
		}
	}
	
	/**
	 * Acts only while the window layout is attached. Setting currentHolder to null lets the next
	 * changeParent call or resetContainer attach the view again.
	 */
	public void clearDefaultWindowLayoutFromWM() {
		if (defaultWindowLayout != null && defaultWindowLayout.getParent() != null) {
			WindowManager wm = (WindowManager) context.getSystemService(Service.WINDOW_SERVICE);
			wm.removeView(defaultWindowLayout);
			defaultWindowLayout.removeAllViews();
			currentHolder = null;
		}
	}

	/**
	 * After exit from the window layout, clearDefaultWindowLayoutFromWM has already removed this
	 * view and set the holder to null, so only this view is hidden. After exit from the
	 * activity-window layout, that layout is hidden instead.
	 */
	private void hideAdView() {
		setVisibility(View.GONE);
		if (getParent() == defaultWindowLayout) {
			if (AdConfig.DEBUG) {
				Log.d(TAG, "Bannerview's Parent is defaultWindowLayout, making it invisible too");
			}
			defaultWindowLayout.setVisibility(View.GONE);
		} else if (currentHolder != null) {
			currentHolder.setVisibility(View.GONE);
		}
		getRootView().invalidate();
	}

	public boolean isVisible() {
		return this.getVisibility() == View.VISIBLE;
	}
	
	/**
	 * true maps to the reason "user_closed", and false to "force_closed".
	 */
	public void close(boolean isAppClose) {
		Log.d(TAG, "closing now: " + isAppClose);
		if(isAppClose) {
			close("user_closed");
		}
		else {
			close("force_closed");
		}
	}

	/**
	 * Notifies the aggregator on the view thread that the active ad was closed with the given reason
	 */
	public void close(final String closeReason) {
		// Skips silently if no ad is active when the Runnable runs.
		viewHandler.post(new Runnable() {
			public void run() {
				try {
					if (activeAdWrapper != null) {
						aggregator.onAdClosed(activeAdWrapper, closeReason);
					}
				} catch (Exception e) {
					if (AdConfig.DEBUG) {
						Log.d(TAG, "Some exception occurred while closing BannerView");
					}
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * For the window layout, this removes both the view and the window; for any other holder it
	 * only detaches this view. currentHolder is left unchanged, and callers set it.
	 */
	public void removeFrom(WindowManager wm) {
		if (currentHolder != null) {
			if (currentHolder == defaultWindowLayout) {
				if (AdConfig.DEBUG) {
					Log.d(TAG, "Removing BannerView from defaultWindowLayout and defaultWindowLayout from WindowManager");
				}
				defaultWindowLayout.removeView(this);
				wm.removeView(defaultWindowLayout);
			} else {
				currentHolder.removeView(this);
			}
		}
	}

	public ViewGroup getCurrentHolder() {
		return this.currentHolder;
	}

	protected void setCurrentHolder(ViewGroup v) {
		currentHolder = v;
	}

	public RelativeLayout getBaseContainer() {
		return baseContainer;
	}

	protected int getBannerContainerHeight() {
		return bannerContainerHeight;
	}

	protected void setBannerContainerHeight(int bannerContainerHeight) {
		this.bannerContainerHeight = bannerContainerHeight;
	}

	protected int getBannerContainerWidth() {
		return bannerContainerWidth;
	}

	protected void setBannerContainerWidth(int bannerContainerWidth) {
		this.bannerContainerWidth = bannerContainerWidth;
	}

	/**
	 * Records the container size unless a side is wrap_content, which keeps that side at 0 so it
	 * does not cap the scale. For example, a container with a fixed height of 150 px and a
	 * match_parent width of 1080 px records both sides. The view is then detached from its old
	 * holder and attached to the new one only when the holder changes or nothing holds it.
	 */
	public void resetContainer(RelativeLayout bannerContainer, boolean addToWindowManager) {
		boolean toSetBannerContainerDimensions = true;
		if (bannerContainer != null) {
			setBannerContainerHeight(0);
			setBannerContainerWidth(0);
			ViewGroup.LayoutParams lpBannerContainer = bannerContainer.getLayoutParams();
			if (lpBannerContainer.height != LayoutParams.WRAP_CONTENT) {
				setBannerContainerHeight(bannerContainer.getHeight());
			}
			if (lpBannerContainer.width != LayoutParams.WRAP_CONTENT) {
				setBannerContainerWidth(bannerContainer.getWidth());
			}
			toSetBannerContainerDimensions = false;
			int measuredWidth = bannerContainer.getMeasuredWidth();
			int measuredHeight = bannerContainer.getMeasuredHeight();
			if (AdConfig.DEBUG) {
				Log.d(TAG, "Admob:: Setting bannerContainerWidth = " + getBannerContainerWidth() + ", bannerContainerHeight = " + getBannerContainerHeight() + ", measuredWidth = " + measuredWidth + ", measuredHeight = "
						+ measuredHeight);
			}
		}
		// Reattaches only when the requested container is not already the holder, or when neither
		// a holder nor a parent exists.
		if (currentHolder != bannerContainer || (currentHolder == null && this.getParent() == null)) {
			if (currentHolder == this.defaultWindowLayout || currentHolder == null) {
				WindowManager wm = (WindowManager) this.context.getSystemService(Service.WINDOW_SERVICE);
				if (this.getParent() == currentHolder && currentHolder != null) {
					currentHolder.removeView(this);
				}
				if (defaultWindowLayout.getParent() != null) {
					wm.removeView(defaultWindowLayout);
				}
			} else if (this.getParent() == currentHolder) {
				currentHolder.removeView(this);
			}
			// A null container falls back to baseContainer, whose size is recorded only when none
			// was recorded above.
			if (bannerContainer == null) {
				bannerContainer = baseContainer;
			}
			if (toSetBannerContainerDimensions) {
				if (bannerContainer != null) {
					setBannerContainerHeight(bannerContainer.getHeight());
					setBannerContainerWidth(bannerContainer.getWidth());
				}
			}
			if(addToWindowManager) {
				this.addToParentLayout(null);
			}
			else {				
				this.addToParentLayout(bannerContainer);
			}
		}

	}

	/**
	 * The cast needs the holder to be a RelativeLayout or null. With the same holder,
	 * resetContainer only updates the recorded size, unless nothing holds the view.
	 */
	public void forceResetContainerWithCurrentHolder() {
		resetContainer((RelativeLayout) currentHolder, false);
	}

	public boolean isActive() {
		return (activeAdWrapper != null);
	}

	/**
	 * For xpromo ads the window layout is removed and the holder hidden. The previous supplier is
	 * restored on the wrapper, and lastRefreshComplete lets the next refresh go ahead.
	 */
	public void onAllAdSupplierFail(boolean wasXpromoAd) {
		if(wasXpromoAd) {
			clearDefaultWindowLayoutFromWM();
			if(currentHolder != null) {
				currentHolder.setVisibility(View.GONE);				
			}
		}
		lastRefreshComplete = true;
		if(activeAdWrapper != null) {
			activeAdWrapper.setAdSupplier(lastAdSupplier);
		}		
	}

	/**
	 * A positive dp width is converted to pixels; zero or a negative value falls back to the
	 * default banner width.
	 */
	private float getWidthPxFromAdWrapper(AdWrapper adWrap) {
		float width;
		if (adWrap.getWidthDp() > 0) {
			width = Utility.dpToPx(this.context, adWrap.getWidthDp());
			if (AdConfig.DEBUG) {
				Log.d(TAG, "Dimensions: Width Present in AdWrapper, Width in pixels " + width);
			}
		} else {
			width = this.getDefaultBannerWidthPx();
			if (AdConfig.DEBUG) {
				Log.d(TAG, "Dimensions: Width NOT Present in AdWrapper, Taking Default Width after converting into pixels: " + width);
			}
		}
		return width;
	}

	public float getDefaultBannerWidthPx() {
		return Utility.dpToPx(this.context, AdConfig.BANNER_WIDTH);
	}
	
	public float getDefaultBannerHeightPx() {
		return Utility.dpToPx(this.context, AdConfig.BANNER_HEIGHT);
	}

	/**
	 * Same rule as for width: a positive dp height is converted, and anything else uses the
	 * default height.
	 */
	private float getHeightPxFromAdWrapper(AdWrapper adWrap) {
		float height;
		if (adWrap.getHeightDp() > 0) {
			height = Utility.dpToPx(this.context, adWrap.getHeightDp());
			if (AdConfig.DEBUG) {
				Log.d(TAG, "Dimensions: Height Present in AdWrapper, Height in pixels " + height);
			}
		} else {
			height = this.getDefaultBannerHeightPx();
			if (AdConfig.DEBUG) {
				Log.d(TAG, "Dimensions: Height NOT Present in AdWrapper, Taking Default Height after converting into pixels: " + height);
			}
		}
		return height;
	}

	public boolean isBaseContainerAvailable() {
		return baseContainer != null;
	}
	
	/**
	 * The queue must be declared before the executor, because static initializers run in text
	 * order and the executor's initializer reads the queue.
	 */
	private static BlockingQueue<Runnable> bannerRefreshThreadsQueue = new LinkedBlockingQueue<Runnable>();
	public static ThreadPoolExecutor threadPool = new ThreadPoolExecutor(1, 1, 20, TimeUnit.SECONDS, bannerRefreshThreadsQueue);
	
	public static boolean isBannerInMotion() {
		return isBannerInMotion;
	}
	
	private static void setBannerInMotion(boolean inMotion) {
		isBannerInMotion = inMotion;
	}
	/**
	 * We need to scale down the views placed inside this BannerView if the ad received is html content (with width/height). Taking care of the case if Banner Container itself has limited dimensions
	 * 
	 * @param width
	 * @param height
	 * @param padding
	 * @return scale
	 */
	public float getScale(float width, float height, int padding) {
		if (AdConfig.DEBUG) {
			Log.d(TAG, "in getScale 1: width = " + width + ", and height: " + height + ", and padding = " + padding);
		}
		float scale = 1f;
		if (width != 0 && height != 0) {
			float deviceWidth = Utility.deviceWidth(context);
			float deviceHeight = Utility.deviceHeight(context);
			if (deviceWidth > deviceHeight) {
				float temp = deviceWidth;
				deviceWidth = deviceHeight;
				deviceHeight = temp;
			}
			scale = Math.min(((deviceWidth - padding * 2) / width), ((deviceHeight - padding * 2) / height));
			if (AdConfig.DEBUG) {
				Log.d(TAG, "in getScale 2: deviceWidth = " + deviceWidth + ", and deviceHeight: " + deviceHeight + ", and hence scale = " + scale);
			}
			float scale2 = 100.0f;
			if (getBannerContainerHeight() != 0 && getBannerContainerWidth() != 0) {
				scale2 = Math.min(((float) getBannerContainerWidth() / width), ((float) getBannerContainerHeight() / height));
			} else if (getBannerContainerHeight() == 0 && getBannerContainerWidth() != 0) {
				scale2 = ((float) getBannerContainerWidth() / width);
			} else if (getBannerContainerHeight() != 0 && getBannerContainerWidth() == 0) {
				scale2 = ((float) getBannerContainerHeight() / height);
			}
			scale = Math.min(scale, scale2);
			if (AdConfig.DEBUG) {
				Log.d(TAG, "in getScale 3: bannerContainerWidth = " + getBannerContainerWidth() + ", and bannerContainerHeight: " + getBannerContainerHeight() + ", and scale2 = " + scale2 + ", and hence final value of scale = "
						+ scale);
			}
		}

		return scale;
	}

	/**
	 * Adding 0.5 before the cast rounds to the nearest pixel; for example, 1.125 times 100 gives
	 * 112.5, which becomes 113.
	 */
	public BannerSize getAvailableBannerSize() {
		float parentUnscaledWidth = this.getDefaultBannerWidthPx();
		float parentUnscaledHeight = this.getDefaultBannerHeightPx();

		float scale = this.getScale(parentUnscaledWidth, parentUnscaledHeight, 0);

		int availableWidth = (int) (scale * parentUnscaledWidth + 0.5);
		int availableHeight = (int) (scale * parentUnscaledHeight + 0.5);
		return new BannerSize(availableWidth, availableHeight);
	}

	protected static boolean isNullOrEmpty(String s) {
		return s == null || "".equals(s);
	}

	/** The banner waits for the server to answer the saved click. */
	public void onClickSaved() {
	}

	public Handler getViewHandler() {
		return viewHandler;
	}

	public AdWrapper getActiveAdWrapper() {
		return activeAdWrapper;
	}

	public Context getActivityContext() {
		return this.context;
	}

	public Context getApplicationContext() {
		return applicationContext;
	}

	/**
	 * Only an active ad with an aggregator reacts. VISIBLE resumes, while INVISIBLE or GONE pauses
	 * the refresh timing and xpromoView.
	 */
	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		// this should cater the case when app goes on background and shows home screen.
		// Pause the timer in this case
		if(isActive() && aggregator != null) {
			if(visibility == View.VISIBLE) {	
				onResume();
			}
			else {
				onPause();
			}
		}
	}
	
}
