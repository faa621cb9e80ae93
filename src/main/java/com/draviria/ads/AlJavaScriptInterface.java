/*
 * Lets page JavaScript report a content string to the interstitial view; a length at or above the
 * stored maximum raises that maximum, while a shorter one marks the content cleared and resets the
 * maximum to zero.
 */
package com.draviria.ads;

import android.content.Context;
import android.webkit.JavascriptInterface;

public class AlJavaScriptInterface {
	
	Context mContext;
	InterstitialView intView;
	/** Instantiate the interface and set the context */
    public AlJavaScriptInterface(Context context, InterstitialView view) {
        mContext = context;
        intView = view;
    }
    
    
	@JavascriptInterface
	public void testPoller(String data){
		long htmlLen = data.length();
		if (htmlLen >= intView.getHtmlContentMaxLen()) {
			intView.setHtmlContentMaxLen(htmlLen);
		} else {
			intView.setInmobiContentCleared(true);
			intView.setHtmlContentMaxLen(0L);
		}
	}

}
