/*
 * Adapts Adlooper interstitials to the Google Ads custom-event interstitial interface by caching
 * an ad on request and showing it on demand. A public static counter shared by all instances
 * tracks requests still awaiting an answer, next to the last activity hash, orientation and
 * requester hash. requestInterstitialAd resets the Adlooper when a later request comes from
 * another activity or orientation, then raises the counter. It either reports an already cached ad
 * at once or asks Adlooper to cache one. Cache success reaches the listener only while the counter
 * is above 0, and showInterstitial must follow a request.
 */
package com.google.ads.mediation.adlooper;

import android.app.Activity;
import android.util.Log;

import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventInterstitial;
import com.google.ads.mediation.customevent.CustomEventInterstitialListener;
import com.draviria.ads.AdLooperListener;
import com.draviria.ads.Adlooper;

public class AdlooperInterstitial
    implements CustomEventInterstitial, AdLooperListener
{

    private Adlooper adlooperInstance;
    private String placement;
    private CustomEventInterstitialListener mInterstitialListener;
    private static final String PLACEMENT_DEFAULT = "default";
    /**
     * Requests awaiting an answer, shared by all instances; each request adds one, and a reported
     * cache success takes one away.
     */
    public static int activeRequestcount = 0;
    private static int orientation = 0;
    private static int activityhash = 0;
    private static int instancehash = 0;

    private Adlooper initAdlooperInstance(Activity activity)
    {
        if(adlooperInstance == null)
        {
            Log.d("AdlooperInterstital", " adlooperInstance before initializing");
            adlooperInstance = Adlooper.getSharedInstance(activity, false);
            // A new Adlooper starts the counter at 0, and the caller then raises it for the
            // current request.
            activeRequestcount = 0;
            adlooperInstance.setAdLooperListener(this);
            adlooperInstance.onStart();
            Log.d("AdlooperInterstital", " adlooperInstance after initializing");
        }
        return adlooperInstance;
    }

    private void setPlacement(String placement)
    {
        this.placement = placement;
    }

    private int getActivityOrientation(Activity activity)
    {
        return activity.getResources().getConfiguration().orientation;
    }

    public void requestInterstitialAd(CustomEventInterstitialListener listener, Activity activity, String label, String serverParameter, MediationAdRequest request, Object customEventExtra)
    {
        Log.d("AdlooperInterstital", (new StringBuilder()).append("orientation old = ").append(orientation).append(" new = ").append(getActivityOrientation(activity)).append(" activityhash old = ").append(activityhash).append(" new = ").append(activity.hashCode()).toString());
        // Reset the shared instance once a previous request came from another activity or orientation
        if(orientation != 0 && activityhash != 0)
        {
            if(orientation != getActivityOrientation(activity) || activityhash != activity.hashCode())
            {
                if(adlooperInstance == null)
                {
                    Log.d("AdlooperInterstital", " adlooperInstance is reset null");
                    adlooperInstance = Adlooper.getSharedInstance(activity, false);
                    Log.d("AdlooperInterstital", (new StringBuilder()).append(" adlooperInstance is reset for ").append(adlooperInstance.toString()).toString());
                }
                Log.d("AdlooperInterstital", " calling adlooper reset");
                adlooperInstance.reset(activity, false);
                // Dropping the reference makes the code below fetch and start a new instance that
                // reports to this adapter.
                adlooperInstance = null;
            }
        }
        instancehash = hashCode();
        activityhash = activity.hashCode();
        orientation = getActivityOrientation(activity);
        if(adlooperInstance == null)
        {
            Log.d("AdlooperInterstital", " adlooperInstance initializing");
            initAdlooperInstance(activity);
        }
        mInterstitialListener = listener;
        if(customEventExtra instanceof AdlooperAdapterExtras)
            setPlacement(((AdlooperAdapterExtras)customEventExtra).getPlacement());
        else
            setPlacement(PLACEMENT_DEFAULT);
        // Example: on the first request the count goes from 0 to 1. If the placement is already
        // cached, onAdCacheSuccess reports it at once and returns the count to 0, so a later
        // cache-success callback for the same request is ignored.
        activeRequestcount++;
        if(adlooperInstance.isKddReady(placement))
        {
            Log.d("AdlooperInterstital", "already cached");
            onAdCacheSuccess();
        } else
        {
            Log.d("AdlooperInterstital", "cache kdd");
            adlooperInstance.cacheKdd(placement);
        }
    }

    /**
     * Uses the Adlooper and placement stored by the last request on this adapter, so it needs such
     * a request and no destroy since; with no ready ad it only logs.
     */
    public void showInterstitial()
    {
        if(adlooperInstance.isKddReady(placement))
            adlooperInstance.showCachedAd(placement, 1);
        else
            Log.d("AdlooperInterstital", "showInterstitial no Ad ready");
    }

    public void destroy()
    {
        Log.d("AdlooperInterstital", (new StringBuilder()).append("destroy instance has old = ").append(instancehash).append(" new = ").append(hashCode()).toString());
        mInterstitialListener = null;
        // Only the latest requester clears the counter. Both paths drop the listener and the
        // reference, and neither stops the Adlooper.
        if(instancehash != hashCode())
        {
            adlooperInstance = null;
        } else
        {
            adlooperInstance = null;
            activeRequestcount = 0;
        }
    }

    public AdlooperInterstitial()
    {
    }

    public void onAdCacheSuccess()
    {
        Log.d("AdlooperInterstital", (new StringBuilder()).append("onAdCacheSuccess count is ").append(activeRequestcount).append(" mInt ").append(mInterstitialListener).toString());
        // Reports success and lowers the counter only while a listener is set and a request is
        // pending.
        if(mInterstitialListener != null && activeRequestcount > 0)
        {
            mInterstitialListener.onReceivedAd();
            activeRequestcount--;
        }
    }

    public void onAdRequestFailed(String s)
    {
        if(mInterstitialListener != null)
        {
            // Failure reaches the listener only while a request is pending, whereas the counter is
            // lowered whenever a listener is set, including from 0.
            if(activeRequestcount > 0)
                mInterstitialListener.onFailedToReceiveAd();
            activeRequestcount--;
        }
    }

    /**
     * Banner, square and the remaining interstitial events are not acted on here.
     */
    public void onBannerAdLoadFailed(String s)
    {
    }

    public void onBannerAdClick()
    {
    }

    public void onBannerAdDismiss()
    {
    }

    public void onBannerAdDisplay()
    {
    }

    public void onSquareAdLoadFailed(String s)
    {
    }

    public void onSquareAdClick()
    {
    }

    public void onSquareAdDismiss()
    {
    }

    public void onSquareAdDisplay()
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
     * A load failure only lowers a positive counter; the listener is not told.
     */
    public void onInterstitialAdLoadFailed(String s)
    {
        if(mInterstitialListener != null && activeRequestcount > 0)
            activeRequestcount--;
    }
}
