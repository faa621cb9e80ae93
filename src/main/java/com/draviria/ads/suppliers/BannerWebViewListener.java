/*
 * Hooks a banner's WebView so that its page and link events drive the banner. When a page finishes
 * loading, the banner is told to show itself. When the page navigates to a URL, the URL is opened
 * outside the WebView and the click is reported to the banner's aggregator, along with a close for
 * cross-promotion units. The constructor installs both the WebViewClient and the touch listener,
 * so it has to run before the WebView is used.
 */
package com.draviria.ads.suppliers;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.draviria.ads.AdConfig;
import com.draviria.ads.BannerView;
import com.draviria.ads.ShowAdErrorType;
import com.draviria.ads.events.EventManager;

public class BannerWebViewListener implements View.OnTouchListener {

    private static final String TAG = BannerWebViewListener.class.getSimpleName().toUpperCase();

    private WebView webView;
    private WebViewClient webViewClient;
    private BannerView bannerView;

    public void destroy(){
        this.bannerView = null;
        this.webView = null;
        this.webViewClient = null;
    }
    
    public BannerWebViewListener(WebView webView, BannerView bv) {

        this.bannerView = bv;
        this.webView = webView;
        
        // The anonymous client reads the outer bannerView field on every callback, so it sees
        // whatever that field holds when the callback fires.
        webViewClient = new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                if (AdConfig.DEBUG) {
                    Log.d(TAG, "BannerWebViewClient - onPageFinished Called, calling showAdView");
                }
                try {
                    // Any failure while showing is logged as a non-fatal event instead of escaping
                    // the WebView callback.
                    bannerView.showAdView();
                } catch (Exception e) {
                    if (AdConfig.DEBUG) {
                        e.printStackTrace();
                    }
                    EventManager.logExceptionEvent(e, false, 0);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (AdConfig.DEBUG) {
                    Log.d(TAG, "shouldOverrideUrlLoading called!! This means BannerWebView must have been clicked");
                }
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                try {
                    bannerView.getActivityContext().startActivity(i);
                } catch (ActivityNotFoundException e) {
                    if (AdConfig.DEBUG) {
                        e.printStackTrace();
                    }
                    // A URL with no matching activity is logged, and the click is still reported
                    // below.
                    EventManager.logExceptionEvent(e, true, 0);
                }

                bannerView.aggregator.onAdClicked(bannerView.getActiveAdWrapper());

                if (bannerView.getActiveAdWrapper().isXpromoUnitAd()) {
                    bannerView.getActiveAdWrapper().setFailureReason(ShowAdErrorType.NO_ERROR.toString());
                    bannerView.aggregator
                            .onAdClosed(bannerView.getActiveAdWrapper(), "user_clicked");
                }

                // Returning true stops the WebView from loading the URL itself, since the outside
                // activity already received it.
                return true;
            }
        };

        webView.setWebViewClient(webViewClient);
        webView.setOnTouchListener(this);
    }

    public boolean onTouch(View view, MotionEvent motionEvent) {

        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Both branches return false, so the touch is never consumed and the WebView still
                // handles it normally.
                return false;

            default:
                return false;
        }
    }
}
