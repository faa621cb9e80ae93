/*
 * Watches an interstitial's WebView and turns link clicks and close requests into actions on the
 * InterstitialView. Both web clients act only while webViewActive is true. Callers set it through
 * setWebViewActive, and each handled click or close message clears it. A clicked URL opens in an
 * external ACTION_VIEW activity and posts CLICK_ON_URL. A "close_ad" URL, or the page closing its
 * window, posts CLICK_ON_CLOSE_BUTTON. handleMessage then reports the click and closes the view on
 * the handler's looper. A finished page shows the ad through intView.
 */
package com.draviria.ads.suppliers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.draviria.ads.AdConfig;
import com.draviria.ads.InterstitialView;
import com.draviria.ads.events.EventManager;

public class InterstitialWebViewListener implements View.OnTouchListener, Handler.Callback {

	private static final String TAG = InterstitialWebViewListener.class.getSimpleName().toUpperCase();

	private static final int CLICK_ON_WEBVIEW = 1;

	private static final int CLICK_ON_URL = 2;

	private static final int CLICK_ON_CLOSE_BUTTON = 3;

	private WebView webView;

	private InterstitialView intView;

	private WebViewClient webViewClient;

	private WebChromeClient webChromeClient;

	/**
	 * Bound to the looper of the thread that constructs this listener, so handleMessage runs on
	 * that thread.
	 */
	private final Handler webHandler = new Handler(this);

	private boolean webViewActive = false;

	public InterstitialWebViewListener(WebView webView, InterstitialView intView, Context context) {

		this.webView = webView;

		this.intView = intView;

		webChromeClient = new WebChromeClient() {

			@Override
			public void onCloseWindow(WebView window) {

				super.onCloseWindow(window);

				if (AdConfig.DEBUG) {
					Log.d(TAG, "WebChromeClient - onCloseWindow called, will close the webview");
				}

				// A close request is ignored after the view has been deactivated, for example
				// after a click was already handled.
				if (isWebViewActive()) {
					webHandler.sendEmptyMessage(CLICK_ON_CLOSE_BUTTON);
				}

			}

		};

		webViewClient = new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				try {
					if (isWebViewActive()) {
						if (AdConfig.DEBUG) {
							Log.d(TAG, "WebViewClient - onPageFinished Called, calling showAdView");
						}

						// Shows the ad only after its page has fully loaded, using the wrapper
						// that intView reports as active.
						InterstitialWebViewListener.this.intView.showAdView(InterstitialWebViewListener.this.intView.getActiveAdWrapper());
					} else {
						if (AdConfig.DEBUG) {
							Log.d(TAG, "WebViewClient - onPageFinished Called, but Webview is not active hence not doing anything");
						}
					}
				} catch (Exception e) {
					if (AdConfig.DEBUG) {
						e.printStackTrace();
					}
					EventManager.logExceptionEvent(e, false, 0);
				}
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				
				// true tells the WebView not to load the URL itself; while inactive, every URL is
				// swallowed this way.
				boolean shouldOverrideUrl = true;
				
				if (!isWebViewActive()) {
					if (AdConfig.DEBUG) {
						Log.d(TAG, "WebViewClient - shouldOverrideUrlLoading called, but webView is not active hence not doing anything : " + url);
					}
				} else {
				
					// Any URL containing "close_ad" closes the ad and returns false, so the
					// WebView loads that URL itself.
					if (url.contains("close_ad")) {
						if (AdConfig.DEBUG) {
							Log.d(TAG, "WebViewClient - shouldOverrideUrlLoading called, But with the URL as close URL for Applovin Ad, hence not overriding the URL loading, the URL is : " + url);
						}
						webHandler.sendEmptyMessage(CLICK_ON_CLOSE_BUTTON);
						shouldOverrideUrl = false;
						return shouldOverrideUrl;
					}
	
					if (AdConfig.DEBUG) {
						Log.d(TAG, "WebViewClient - shouldOverrideUrlLoading called, creating a Browser intent with URL : " + url);
					}

					// Open the clicked URL in the browser
					try {
						final Intent finalIntent;

						// The click is posted before the intent starts, so it is still reported if
						// startActivity throws. In that case false lets the WebView load the URL.
						webHandler.sendEmptyMessage(CLICK_ON_URL);
						
						finalIntent = new Intent(Intent.ACTION_VIEW);

						finalIntent.setData(Uri.parse(url));

						// With NO_HISTORY, the opened activity is not kept in the back stack once
						// the user leaves it.
						finalIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

						InterstitialWebViewListener.this.intView.getActivityContext().startActivity(finalIntent);

					} catch (Exception e) {
						if (AdConfig.DEBUG) {
							e.printStackTrace();
						}
						shouldOverrideUrl = false;
					}
				}

				return shouldOverrideUrl;
			}

		};

		webView.setWebViewClient(webViewClient);

		webView.setWebChromeClient(webChromeClient);

		webView.setOnTouchListener(this);

	}

	/**
	 * handleMessage uses intView, so queued messages are removed before it is cleared.
	 */
	public void destroy() {
		setWebViewActive(false);

		// A null token removes every pending message on this handler.
		webHandler.removeCallbacksAndMessages(null);

		intView = null;

		webView = null;

		webViewClient = null;

		webChromeClient = null;
	}

	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		// Returns false so that touches still reach the WebView.
		return false;
	}

	@Override
	public boolean handleMessage(Message msg) {
		boolean isConsumed = true;
		// A click both reports the click and closes the view with "user_clicked", while a close
		// only closes it with "user_closed". Any other code returns false, so the message counts
		// as not consumed.
		if (msg.what == CLICK_ON_URL) {
			if (AdConfig.DEBUG) {
				Log.d(TAG, "WebViewClient::CLICK_ON_URL, URL is loading in Browser as intent as we Speak");
			}
			intView.aggregator.onAdClicked(intView.getActiveAdWrapper());
			intView.onBackPressed("user_clicked");
			setWebViewActive(false);
		} else {
			if (msg.what == CLICK_ON_CLOSE_BUTTON) {
				if (AdConfig.DEBUG) {
					Log.d(TAG, "WebViewClient::CLICK_ON_CLOSE_BUTTON, Close_Ad URL is loading in Browser as intent as we Speak");
				}
				intView.onBackPressed("user_closed");
				setWebViewActive(false);
			} else {
				isConsumed = false;
			}
		}
		return isConsumed;
	}

	private boolean isWebViewActive() {
		return webViewActive;
	}

	public void setWebViewActive(boolean webViewActive) {
		this.webViewActive = webViewActive;
	}

}
