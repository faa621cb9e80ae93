/*
 * Adapts Adlooper banner ads to the Google Ads custom-event banner interface. Static fields shared
 * by all instances hold the last activity hash and orientation, the latest requester's hash, a
 * pending-request counter and one RelativeLayout that receives the ad. requestBannerAd resets the
 * Adlooper when the activity or orientation changes. It then shows an ad into that view, or
 * refreshes it if a request is already active. Banner and square callbacks from Adlooper are
 * relayed to the listener, and the view is handed over on the UI thread.
 */
package com.google.ads.mediation.adlooper;

import android.app.Activity;
import android.widget.RelativeLayout;

import com.google.ads.AdSize;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventBanner;
import com.google.ads.mediation.customevent.CustomEventBannerListener;
import com.draviria.ads.AdLooperListener;
import com.draviria.ads.Adlooper;

public class AdlooperBanner
    implements CustomEventBanner, AdLooperListener
{

    public AdlooperBanner()
    {
    }

    private static final String PLACEMENT_DEFAULT = "default_banner";
    /**
     * Shared by every instance; above 0 it makes the next request refresh rather than show.
     * Dismiss, banner load failure, an activity or orientation change, and destroy by the latest
     * requester put it back to 0.
     */
    private static int activeRequestcount = 0;
    private static int orientation = 0;
    private static int activityhash = 0;
    private static int instancehash = 0;
    /**
     * One view for all instances, built with the requesting activity and cleared on an activity or
     * orientation change so that it is rebuilt for the new one.
     */
    private static RelativeLayout mBannerView;
    private Activity activity;
    private Adlooper adlooperInstance;
    private String placement;
    private CustomEventBannerListener mBannerListener;

    private Adlooper initAdlooperInstance(Activity activity)
    {
        if(mBannerView == null)
        {
            mBannerView = new RelativeLayout(activity);
            android.widget.RelativeLayout.LayoutParams layoutParams = new android.widget.RelativeLayout.LayoutParams(android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT, android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT);
            mBannerView.setLayoutParams(layoutParams);
        }
        if(adlooperInstance == null)
        {
            // Fetches the Adlooper for the activity, registers this adapter for its callbacks and
            // starts it, once per adapter until the reference is cleared.
            adlooperInstance = Adlooper.getSharedInstance(activity, false);
            adlooperInstance.setAdLooperListener(this);
            adlooperInstance.onStart();
        }
        return adlooperInstance;
    }

    public void requestBannerAd(CustomEventBannerListener listener, Activity activity, String label, String serverParameter, AdSize adSize, MediationAdRequest request, Object customEventExtra)
    {
        // Recorded so that destroy on an older adapter leaves the Adlooper running.
        instancehash = hashCode();
        // A new activity or orientation needs a fresh shared instance and banner view
        if(orientation != getActivityOrientation(activity) || activityhash != activity.hashCode())
        {
            // An adapter without a reference fetches one so that reset can be called. On the first
            // request the saved values are still 0, so this branch normally runs then too.
            if(adlooperInstance == null)
                adlooperInstance = Adlooper.getSharedInstance(activity, false);
            adlooperInstance.reset(activity, false);
            adlooperInstance = null;
            mBannerView = null;
            activeRequestcount = 0;
        }
        activityhash = activity.hashCode();
        orientation = getActivityOrientation(activity);
        if(adlooperInstance == null)
            initAdlooperInstance(activity);
        this.activity = activity;
        if(customEventExtra instanceof AdlooperAdapterExtras)
            setPlacement(((AdlooperAdapterExtras)customEventExtra).getPlacement());
        else
            setPlacement(PLACEMENT_DEFAULT);
        mBannerListener = listener;
        // Example: the first request finds 0, raises it to 1 and shows an ad into the shared view;
        // a second request before any dismiss or failure finds 1 and only refreshes the banner.
        if(activeRequestcount > 0)
            adlooperInstance.refreshBanner();
        else
        {
            activeRequestcount++;
            adlooperInstance.showAd(placement, 0, mBannerView);
        }
    }

    private void setPlacement(String placement)
    {
        this.placement = placement;
    }

    private int getActivityOrientation(Activity activity)
    {
        return activity.getResources().getConfiguration().orientation;
    }

    public void destroy()
    {
        mBannerListener = null;
        // Only the adapter that made the latest request stops and destroys the Adlooper and clears
        // the counter, and it needs a reference set by an earlier request; older adapters just
        // drop theirs.
        if(instancehash != hashCode())
        {
            adlooperInstance = null;
        } else
        {
            adlooperInstance.onStop();
            adlooperInstance.onDestroy();
            adlooperInstance = null;
            activeRequestcount = 0;
        }
    }

    public void onInterstitialAdLoadFailed(String s)
    {
    }

    public void onInterstitalAdClick()
    {
    }

    public void onInterstitialAdDismiss()
    {
    }

    public void onInterstitialAdDisplay()
    {
    }

    /**
     * Square-ad events are handled exactly like banner events.
     */
    public void onSquareAdLoadFailed(String s)
    {
        onBannerAdLoadFailed(s);
    }

    public void onSquareAdClick()
    {
        onBannerAdClick();
    }

    public void onSquareAdDismiss()
    {
        onBannerAdDismiss();
    }

    public void onSquareAdDisplay()
    {
        onBannerAdDisplay();
    }

    public void onAdCacheSuccess()
    {
    }

    /**
     * Lowers the counter by one instead of clearing it, then reports failure; after destroy has
     * cleared the listener, nothing happens.
     */
    public void onAdRequestFailed(String s)
    {
        if(mBannerListener != null)
        {
            activeRequestcount--;
            mBannerListener.onFailedToReceiveAd();
        }
    }

    public void onBannerAdLoadFailed(String s)
    {
        if(mBannerListener != null)
        {
            activeRequestcount = 0;
            mBannerListener.onFailedToReceiveAd();
        }
    }

    public void onBannerAdClick()
    {
        if(mBannerListener != null)
            mBannerListener.onClick();
    }

    public void onBannerAdDismiss()
    {
        activeRequestcount = 0;
    }

    /**
     * The listener is set only after activity in requestBannerAd, so activity is non-null here;
     * the shared view is passed as the received ad on the UI thread.
     */
    public void onBannerAdDisplay()
    {
        if(mBannerListener != null && mBannerView != null)
            activity.runOnUiThread(new Runnable() {

                public void run()
                {
                    mBannerListener.onReceivedAd(mBannerView);
                }
            }
);
    }
}
