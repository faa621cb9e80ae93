/*
 * Shows one interstitial ad at a time in a full-screen overlay window, which is attached to the
 * WindowManager when the view is built and stays hidden until an ad is shown. displayAd records
 * the active AdWrapper and notifies the supplier and the aggregator. It then swaps in exactly one
 * ad view on viewHandler's thread: a WebView for HTML, the content view, or an ImageView for a
 * bitmap, with the close button kept on top. Clicks, the close button, back presses and the HTML
 * poller all end by reporting to the aggregator. exit clears the active wrapper and hides the
 * overlay, and the two static fields are shared by every instance.
 */
package com.draviria.ads;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.draviria.ads.events.EventManager;
import com.draviria.ads.suppliers.InterstitialWebViewListener;

@SuppressLint("SetJavaScriptEnabled")
public class InterstitialView extends FrameLayout implements ContentView.AdViewParent {
	
	private final String TAG = InterstitialView.class.getSimpleName().toUpperCase();
	/**
	 * Handler bound to the looper of the constructing thread; all view changes for an ad are
	 * posted through it, and InterstitialContentView is given the same handler.
	 */
	private Handler viewHandler;
	private ImageView imgView;
	private ImageButton closeButton;
	private InterstitialContentView contentView; 
	private RelativeLayout relativeLayout;
	private WebView webView;
	public Aggregator aggregator;
	private Context context;
	private Context applicationContext;
	private InterstitialWebViewListener webViewListener;
	/**
	 * The ad currently on screen, null before displayAd and after exit; the image click, the close
	 * button and onBackPressed do nothing while it is null.
	 */
	private AdWrapper activeAdWrapper;
	/**
	 * Shared by every instance; pollOnWebview resets it to 0 before each polling run.
	 */
	public static long  htmlContentMaxLen;
	/**
	 * Static flag that ends the pollOnWebview loop once it is true; the constructor and the end of
	 * each poll reset it to false.
	 */
	public static boolean inmobiContentCleared;



	/**
	 * The context must be able to supply a WindowManager, because initLayout ends by adding this
	 * view to a window; every child view is created before initLayout places them.
	 */
	public InterstitialView(Context context, Aggregator aggregator) {
		super(context);
		this.context = context;
		this.applicationContext = context.getApplicationContext();
		imgView = new ImageView(context);
		relativeLayout = new RelativeLayout(context);
		viewHandler = new Handler();
		this.aggregator = aggregator;
		closeButton = new ImageButton(context);
		setInmobiContentCleared(false);
		webView = new WebView(context);
        contentView = new InterstitialContentView(context, this , viewHandler);
		webViewListener = new InterstitialWebViewListener(webView, this, context);
		initLayout();
	}


	/**
	 * Call this only when the ad is finished. It drops the stored context, which
	 * afterClickHandling, the dimension helpers and getActivityContext rely on. It does not take
	 * the overlay off the window; removeFrom does that.
	 */
	public void destroy() {
        contentView.destroy();
        context = null;
        Utility.unbindDrawables(imgView);
        Utility.unbindDrawables(webView);
        Utility.unbindDrawables(contentView);
        Utility.unbindDrawables(closeButton);
        Utility.unbindDrawables(relativeLayout);
        if (webViewListener != null) {
        	webViewListener.destroy();	
        }
	}
	
	private void initLayout() {
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
		rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
		relativeLayout.setLayoutParams(rlp);
        relativeLayout.setBackgroundColor(Color.TRANSPARENT);
        
		initCloseButton();
		initImgView();
		initContentView();
		this.addView(relativeLayout);
		// Added here once, and re-added by addCloseButton after each ad view so that it stays the
		// top child.
		relativeLayout.addView(closeButton);
        this.setBackgroundColor(Color.BLACK);
        // An alpha of 220 out of 255 gives a mostly opaque black backdrop behind the ad.
        this.getBackground().setAlpha(220);
        
        // Starts hidden even though addToWindow attaches it right away; showAdView makes it
        // visible once an ad view is in place.
        setVisibility(View.GONE);
		addToWindow();
	}
	
	/**
	 * Adds the overlay as a full-screen application window. FLAG_NOT_FOCUSABLE keeps key events
	 * such as Back away from this window, and onBackPressed lets a caller forward them.
	 * FLAG_NOT_TOUCH_MODAL lets touches outside the window reach the windows behind it.
	 */
	private void addToWindow() {
		WindowManager wm = (WindowManager) context
	            .getSystemService(Context.WINDOW_SERVICE);
	    WindowManager.LayoutParams params = new WindowManager.LayoutParams(
	            ViewGroup.LayoutParams.MATCH_PARENT,
	            ViewGroup.LayoutParams.MATCH_PARENT,
	            WindowManager.LayoutParams.TYPE_APPLICATION,
	            (WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE 
	                    | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
	                    | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL),
	            PixelFormat.TRANSLUCENT);
	    params.gravity = Gravity.CENTER;
	    
        wm.addView(this, params);
	}

	private void initImgView() {
		// When an ad is active, a click follows the supplier's isSaveClickEnabled. If it is true,
		// the click is saved on the server and the fade from playAnimationTillResponse runs,
		// opening the redirect afterwards; if false, the redirect opens at once through
		// afterClickHandling. The work is posted to viewHandler, and any exception is logged
		// rather than thrown.
		imgView.setOnClickListener(new View.OnClickListener() {
			AdWrapper adWrap;
			@Override
			public void onClick(View v) {
				viewHandler.post(new Runnable() {
					
					@Override
					public void run() {
						try {
							adWrap = getActiveAdWrapper();
							 if(adWrap != null){
								  if(adWrap.getAdSupplier().isSaveClickEnabled()){
									        adWrap.getAdSupplier().saveClickOnServer(adWrap);
									        playAnimationTillResponse();
									     }
									  else{
										  afterClickHandling();  
									     }
							 } 
					        else{
					        	if(AdConfig.DEBUG){
					        		Log.d(TAG , "Active Ad Wrapper is null therefore doing nothing on Onclick of ImgView");
					        	}
					        }
						} catch (Exception e) {
							if(AdConfig.DEBUG){
								e.printStackTrace();
							}
							EventManager.logExceptionEvent(e, false, 0);
						}
						
					}
				});
			}
		});
	}

	private void initContentView() {
		contentView.setInstallButtonClickListener();
	}

	private void initCloseButton() {
		closeButton.setBackgroundResource(android.R.drawable.ic_menu_close_clear_cancel);
		RelativeLayout.LayoutParams lpCloseBtn = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Pins the button to the top-right corner of relativeLayout.
		lpCloseBtn.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lpCloseBtn.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		closeButton.setLayoutParams(lpCloseBtn);
		// Only reports the close to the aggregator with reason user_closed; this listener neither
		// hides the view nor clears activeAdWrapper itself.
		closeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				 try{
					  if(getActiveAdWrapper() != null){
						   if(AdConfig.DEBUG){
							   Log.d(TAG , "Close Button Clicked, and ActiveAdWrapper is not null, calling onAdLoadClosed");
						   }
						   aggregator.onAdClosed(getActiveAdWrapper(), "user_closed");
					  }
				 }
				catch(Exception e){
					if(AdConfig.DEBUG){
						e.printStackTrace();
					}
					EventManager.logExceptionEvent(e, false, 0);
				}
			}
		});
	}

	private void addImgView() {
		relativeLayout.addView(imgView);
	}

	private void addContentView() {
		relativeLayout.addView(contentView);
	}

	private void addWebView() {
		relativeLayout.addView(webView);
	}

	/**
	 * Each remove helper checks the parent first, so it does nothing when the view is not
	 * attached; this lets addContentToLayout call all three unconditionally.
	 */
	private void removeImgView() {
		if (imgView.getParent() == relativeLayout) {
			relativeLayout.removeView(imgView);
		}
	}
	
	private void removeContentView() {
		if (contentView.getParent() == relativeLayout) {
			relativeLayout.removeView(contentView);
		}
	}

	private void removeWebView() {
		if (webView.getParent() == relativeLayout) {
			relativeLayout.removeView(webView);
		}
	}
	/**
	 * Returns the constructor's context, or null after destroy.
	 */
	public Context getActivityContext(){
		return context;
	}
	
	/**
	 * Removing and re-adding makes the button the last child, so it draws above the ad view added
	 * just before it.
	 */
	private void addCloseButton() {
		if (closeButton.getParent() == relativeLayout) {
			relativeLayout.removeView(closeButton);
		}
		
		relativeLayout.addView(closeButton);
	}

	public Handler getViewHandler() {
		return viewHandler;
	}

	/**
	 * The supplier and the aggregator hear about the display before any view is added. For
	 * wrappers with a custom view, nothing is added here at all; other content is laid out later
	 * on viewHandler's thread, where exceptions are logged, not thrown.
	 */
	public void displayAd(AdWrapper adWrapper) {
		activeAdWrapper = adWrapper;
		
		activeAdWrapper.getAdSupplier().onAdDisplay(adWrapper);
	    aggregator.onAdDisplay(adWrapper);
		 if(!adWrapper.hasCustomView()){
			viewHandler.post(new Runnable() {	
				@Override
				public void run() {
					
					try{
						addContentToLayout();
					}
					
					catch(Exception e){
						if(AdConfig.DEBUG){
							e.printStackTrace();
						}
						EventManager.logExceptionEvent(e, false, 0);
					}
				}
			});
		}
	}
	
	/**
	 * Clears all three ad views, then picks one by precedence: HTML response, then content view,
	 * then bitmap. If none applies, nothing is added and visibility is left as it was; only the
	 * content-view and bitmap branches add the close button and call showAdView.
	 */
	private void addContentToLayout() {
		removeImgView();
		removeWebView();
		removeContentView();
		if (activeAdWrapper.isHtmlResponse()) {
			if(AdConfig.DEBUG){
				Log.d(TAG, "Displaying ready to render HtmlContent as banner ad");
			}
			setWebViewParameters(activeAdWrapper);
			addWebView();
			// Page scripts reach AlJavaScriptInterface under the name HTMLOUT, the same name the
			// script in pollOnWebview calls.
			webView.addJavascriptInterface(new AlJavaScriptInterface(context, this), "HTMLOUT");
			webView.loadDataWithBaseURL("", activeAdWrapper.getHtmlResponseData(), activeAdWrapper.getContentType(), 
					activeAdWrapper.getEncoding(), "");
			webViewListener.setWebViewActive(true);
        } else if (activeAdWrapper.isContentViewSupported()) {
        	if(AdConfig.DEBUG){
			   Log.d(TAG, "Displaying NativeX ad in Custom Placeholder");
        	}
		   // If the bitmap or title is missing, or contentView is not ready, the ad is reported as
		   // a load failure tagged with the supplier's network type, and nothing is shown.
		   if(!prepareContentView()){
			   if(AdConfig.DEBUG){
			    Log.i(TAG, "Adwrapper is missing some required information to load content view hence not displaying the ad");
			   }
			   activeAdWrapper.setFailureReason(AdValidator.getInsufficientAdContentError(activeAdWrapper.getAdSupplier().getAdNetworkType()));
			   aggregator.onAdLoadFailed(activeAdWrapper);
		    }
		   else{
			   addContentView();
			   addCloseButton();
			   setContentViewDimensions(activeAdWrapper);
			   showAdView(activeAdWrapper); 
		    }
	    } else if (activeAdWrapper.getBitmap() != null) {
			imgView.setImageBitmap(activeAdWrapper.getBitmap());
			addImgView();
			addCloseButton();
			setImgViewDimensions(activeAdWrapper);
			showAdView(activeAdWrapper);
		} 
	}

	public void showAdView(AdWrapper adWrapper) {
		setVisibility(View.VISIBLE);
		this.invalidate();
	}
	
	
		/**
		 * Starts a background thread that every 50 ms posts a script to the main looper; the
		 * script passes the page's html innerHTML, wrapped in head tags, to HTMLOUT.testPoller.
		 * The loop ends only when the static flag becomes true through its public setter. It then
		 * reports user_closed from the background thread and resets the flag for the next ad.
		 */
		public void pollOnWebview(){
		
		// Resets the shared maximum length to 0 before polling starts.
		setHtmlContentMaxLen(0);
		Thread htmlAdCloseThread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				// A main-looper Handler is needed because WebView calls must run on the UI thread,
				// while this loop runs on its own thread.
				Handler htmlAdCloseMainThreadHandler = new Handler(context.getMainLooper());
				try{
				while(!getInmobiContentCleared()){
					htmlAdCloseMainThreadHandler.post(new Runnable() {
						
						@Override
						public void run() {
							webView.loadUrl("javascript:HTMLOUT.testPoller('<head>'+"
			                        + "document.getElementsByTagName('html')[0].innerHTML+'</head>');");
							
						}
					});
					// About 20 scripts a second are queued until the flag flips.
					Thread.sleep(50);
				} 
				aggregator.onAdClosed(getActiveAdWrapper(), "user_closed");
				setInmobiContentCleared(false);
			}
			catch(Exception e){
				if(AdConfig.DEBUG){
					e.printStackTrace();
				}
				EventManager.logExceptionEvent(e, false, 0);
			}
		}
	});
		htmlAdCloseThread.start();
	}
	
	
	public void setHtmlContentMaxLen(long htmlContentLen) {
		htmlContentMaxLen = htmlContentLen;
	}
	
	public long getHtmlContentMaxLen() {
		return htmlContentMaxLen;
	}
	
	public void setInmobiContentCleared(boolean contentCleared) {
		inmobiContentCleared = contentCleared;
	}
	
	public boolean getInmobiContentCleared() {
		return inmobiContentCleared;
	}

	/**
	 * Sizes the WebView from the ad's dp size, or from the AdConfig interstitial size when a
	 * dimension is 0, and fits it to the screen with 8% to spare; padding is 0 here. Example: a
	 * 640x960 px ad on a 1080x1920 screen gives min(1.6875, 2.0) * 0.92 = 1.5525, so the view is
	 * 993x1490 px with an initial scale of 155.
	 */
	private void setWebViewParameters(AdWrapper adWrapper){
		int padding = 0;
		float width;
		if(adWrapper.getWidthDp() != 0){
			width = Utility.dpToPx(context, adWrapper.getWidthDp());
		} else{
			width = Utility.dpToPx(context, AdConfig.INTERSTITIAL_WIDTH);
		}
		float height;
		if(adWrapper.getHeightDp() != 0){
			height = Utility.dpToPx(context, adWrapper.getHeightDp());
		} else {
			height = Utility.dpToPx(context, AdConfig.INTERSTITIAL_HEIGHT);
		}
		float scaleFactor = Math.min(((Utility.deviceWidth(context) - padding*2)/ width),(Utility.deviceHeight(context) - padding*2)/ height) * 0.92f;

		float finalWidth = scaleFactor * width; 
		float finalHeight = scaleFactor * height;
		
		RelativeLayout.LayoutParams lpWebView = new RelativeLayout.LayoutParams((int)finalWidth, (int)finalHeight);
		lpWebView.addRule(RelativeLayout.CENTER_IN_PARENT);
		webView.setBackgroundColor(Color.TRANSPARENT);
		webView.setLayoutParams(lpWebView);
		webView.setInitialScale((int)(100 * scaleFactor));
		// The HTMLOUT interface and the polling script both need JavaScript.
		webView.getSettings().setJavaScriptEnabled(true);
	}
	
	
	/**
	 * Fits the bitmap's dp size inside the screen minus a 20 dp margin on each side, keeping its
	 * aspect ratio; there is no default size here. Example: if 20 dp is 40 px, a 640x960 px ad on
	 * a 1080x1920 screen gives min(1000/640, 1840/960) = 1.5625, so the view is 1000x1500 px.
	 */
	private void setImgViewDimensions(AdWrapper adWrapper) {
		int padding = (int) Utility.dpToPx(context, 20);
		float bmpWidth = Utility.dpToPx(context, adWrapper.getWidthDp());
		float bmpHeight = Utility.dpToPx(context, adWrapper.getHeightDp());
		float scaleFactor = Math.min( ( (Utility.deviceWidth(context) - padding * 2) / bmpWidth),  ( (Utility.deviceHeight(context) - padding * 2) / bmpHeight));
		float finalWidth = bmpWidth * scaleFactor;
		float finalHeight = bmpHeight * scaleFactor;
		RelativeLayout.LayoutParams lpImgView = new RelativeLayout.LayoutParams((int)finalWidth, (int)finalHeight);
		lpImgView.addRule(RelativeLayout.CENTER_IN_PARENT);
		// The same margin is applied as inner padding, and FIT_CENTER scales the bitmap into what
		// is left without changing its aspect.
		imgView.setPadding(padding, padding, padding, padding);
		imgView.setLayoutParams(lpImgView);
		imgView.setScaleType(ImageView.ScaleType.FIT_CENTER);
	}	
	
	/**
	 * Same fit as the image view, but always based on the AdConfig interstitial size rather than
	 * the wrapper's size.
	 */
	private void setContentViewDimensions(AdWrapper adWrapper) {
		int padding = (int) Utility.dpToPx(context, 20);
		float viewWidth = Utility.dpToPx(context, AdConfig.INTERSTITIAL_WIDTH);
		float viewHeight = Utility.dpToPx(context, AdConfig.INTERSTITIAL_HEIGHT);
		float scaleFactor = Math.min( ( (Utility.deviceWidth(context) - padding * 2) / viewWidth),  ( (Utility.deviceHeight(context) - padding * 2) / viewHeight));
		float finalWidth = viewWidth * scaleFactor;
		float finalHeight = viewHeight * scaleFactor;
		RelativeLayout.LayoutParams lpContentView = new RelativeLayout.LayoutParams((int)finalWidth, (int)finalHeight);
		lpContentView.addRule(RelativeLayout.CENTER_IN_PARENT);
		contentView.setPadding(padding, padding, padding, padding);
		contentView.setLayoutParams(lpContentView);
		
		//********** SCALING TEXT VIEW FONTS ************* 
		float textViewWidth = AdConfig.NATIVEX_INTERSTITIAL_WIDTH_FOR_SCALING;
		float textViewHeight = AdConfig.NATIVEX_INTERSTITIAL_HEIGHT_FOR_SCALING;
		// Fonts scale on their own against the AdConfig reference size, with no margin. On a
		// screen exactly that size the factor is 1, so the title is 38 px, the message 21 px and
		// the button 28 px; a screen half as wide halves them, unless the height ratio is smaller.
		scaleFactor = Math.min((float)Utility.deviceWidth(context)/ textViewWidth, (float)Utility.deviceHeight(context)/ textViewHeight);
		
		contentView.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 38 * scaleFactor);
		contentView.messageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 21 * scaleFactor);
		contentView.installButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, 28 * scaleFactor);
	}
	
	/**
	 * Succeeds only with a non-null wrapper, a bitmap, a non-empty title and
	 * contentView.isReady(); the message is passed on as it is, even when null.
	 */
	private boolean prepareContentView() {
		boolean isPreparationSuccessful = false;
		AdWrapper activeAdWrap = activeAdWrapper;
		if(activeAdWrap != null && activeAdWrap.getBitmap() != null && !isNullOrEmpty(activeAdWrap.getAdTitle()) && contentView.isReady()){
			contentView.populateContentView(activeAdWrap.getAdTitle(), activeAdWrap.getMessage(), activeAdWrap.getBitmap());
			isPreparationSuccessful = true;
		}
		return isPreparationSuccessful;
	}
	
	 /**
	  * Whitespace-only strings count as non-empty.
	  */
	 private static boolean isNullOrEmpty(String str){
         return  ( str == null || "".equals(str));
     }
	/**
	 * Does nothing when no ad is active. Hiding is posted to viewHandler, but activeAdWrapper is
	 * cleared at once, so clicks that arrive before the view hides find no ad and do nothing.
	 */
	public void exit(String reason) {
		 if(activeAdWrapper != null){
			 viewHandler.post(new Runnable() {	
				 @Override
				 public void run() {
					 try {
						 hideAdView();	
					 }
					 catch(Exception e){
						 if(AdConfig.DEBUG){
							 e.printStackTrace();
						 }
						 EventManager.logExceptionEvent(e, false, 0);
					 }
				 }
			 });
			 if(AdConfig.DEBUG){
				 Log.d(TAG, "AD CLOSED, clearing the AdWrapper");
			 }
			 activeAdWrapper = null;
		 }
	}

	private void hideAdView() {	
		setVisibility(View.GONE);
	}

	/**
	 * Both overloads only report the close to the aggregator, with user_closed or the given
	 * reason, and do nothing when no ad is active.
	 */
	public void onBackPressed() {
		if(activeAdWrapper != null){
			aggregator.onAdClosed(activeAdWrapper, "user_closed");
		}
	}
	
	public void onBackPressed(String reason) {
		if(activeAdWrapper != null){
			aggregator.onAdClosed(activeAdWrapper, reason);
		}
	}
	
	/** The animation runs until the server answers the saved click. */
	public void onClickSaved() {
		playAnimationTillResponse();
	}

	/**
	 * Fades the image view, or the content view when the image is not attached, from opaque to
	 * clear over a fixed 2000 ms. When the fade ends, a non-empty redirect URL leads to
	 * afterClickHandling, while a null or empty one closes the ad with user_clicked.
	 */
	public void playAnimationTillResponse(){
	    AlphaAnimation fadeOutAnimation = new AlphaAnimation(1, 0);
        fadeOutAnimation.setDuration(2000);
        AnimationListener listener = new AnimationListener() {
            String redirectUrl = "";
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                   

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                try {
                    AdWrapper adWrap = activeAdWrapper;
                    redirectUrl = adWrap.getRedirectUrl();
                    if (AdConfig.DEBUG) {
                        Log.d(TAG,
                                "Redirect Url obtained from AdWrapper: "
                                        + redirectUrl);
                        Log.d(TAG, "From same AdWrapper, Name:"
                                + adWrap.getAdTitle() + " Image URL: "
                                + adWrap.getImgUrl());
                    }
                    // The URL is read when the animation ends, not at click time, so it comes from
                    // whichever wrapper is active then.
                    viewHandler.post(new Runnable() {
                        public void run() {
                            try {
                                if ( redirectUrl != null
                                        && !redirectUrl.isEmpty()) {
                                    afterClickHandling();
                                } else {
                                    aggregator.onAdClosed(activeAdWrapper,
                                            "user_clicked");
                                }
                            }

                            catch (Exception e) {
                                if (AdConfig.DEBUG) {
                                    e.printStackTrace();
                                }
                                EventManager
                                        .logExceptionEvent(
                                                e,
                                                false,
                                                0);
                            }
                        }
                    });
                }

                catch (Exception e) {
                    if (AdConfig.DEBUG) {
                        e.printStackTrace();
                    }
                    EventManager.logExceptionEvent(e, false,
                            0);
                }
            }
           };
        fadeOutAnimation.setAnimationListener(listener);
        View animatedView = (imgView.getParent() == relativeLayout) ? imgView : contentView;
        animatedView.startAnimation(fadeOutAnimation);
    }
	
	/**
	 * Opens the redirect URL in whatever activity handles ACTION_VIEW, with NO_HISTORY so it is
	 * not kept in the back stack, then reports the click and a close with user_clicked. If
	 * startActivity throws, neither callback runs; both callers catch and log the exception.
	 */
	public void afterClickHandling() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(activeAdWrapper.getRedirectUrl()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        context.startActivity(intent);
        aggregator.onAdClicked(activeAdWrapper);
        aggregator.onAdClosed(activeAdWrapper, "user_clicked");
	}
	
	/**
	 * Counterpart of addToWindow; pass the same WindowManager to take the overlay off the window.
	 */
	public void removeFrom(WindowManager wm) {
		wm.removeView(this);
	}

	public AdWrapper getActiveAdWrapper() {
		return activeAdWrapper;
	}
}
