/*
 * Adapts the PlayHaven SDK as a supplier that serves only full-screen placements. initKeys reads
 * an id and a key, onCreate configures the SDK and builds the delegate, and onStart sends an open
 * request. sendCacheRequest preloads a Placement with the delegate as listener. isAdCached and
 * displayAd read the placement map, and this class only reads and removes its entries, never
 * adding any. displayAd launches the full-screen activity with request code 581, and
 * onAdActivityResult handles that result, preloading again when caching is enabled and reporting a
 * click or a close to the delegate. The banner, square, refresh and pause hooks do nothing.
 */
package com.draviria.ads.suppliers;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.draviria.ads.AdConfig;
import com.draviria.ads.AdNetworkType;
import com.draviria.ads.AdPreferences;
import com.draviria.ads.AdWrapper;
import com.draviria.ads.IAdSupplierListener;
import com.playhaven.android.Placement;
import com.playhaven.android.PlayHaven;
import com.playhaven.android.PlayHavenException;
import com.playhaven.android.req.OpenRequest;
import com.playhaven.android.view.FullScreen;
import com.playhaven.android.view.PlayHavenView;

import java.util.HashMap;
import java.util.Map;

public class PlayhavenAdSupplier extends BaseAdSupplier {

    private String                                  networkId;
    private String                                  networkKey;
    
    /**
     * Maps placement tags to loaded placements; it is created lazily, so access it through
     * getLocPHrequestMap rather than the field.
     */
    private Map<String, Placement> locPHrequestMap;

    public PlayhavenAdSupplier(Activity activity, IAdSupplierListener adSupplierListener, AdNetworkType adNetworkType) {
        super(activity, adSupplierListener, adNetworkType);
    }

    @Override
    protected void initKeys() {
        networkId = AdPreferences.getString(AdConfig.getAppIdentifierKey(adNetworkType.getSupplierName()));
        networkKey = AdPreferences.getString(AdConfig.getAppSignatureKey(adNetworkType.getSupplierName()));
        // Both values must be present, but empty strings still pass here, unlike in
        // areNetworkKeysPresent.
        isReady = ((networkId != null) && (networkKey != null));
    }

    @Override
    protected void onCreate() {
        try {
            // A configure failure is only logged, and the delegate is created regardless.
            PlayHaven.configure(context, networkId, networkKey);
        } catch (PlayHavenException phe) {
            if (AdConfig.DEBUG) {
                Log.e("PlayhavenAdsupplier: error while assigning token and secret", phe.getMessage());
                phe.printStackTrace();
            }
        }

        supplierDelegate = new CustomPlayHavenDelegateNew(activity, adSupplierListener, this);
    }

    @Override
    public void onStart() {
        // The delegate handles the open request's response.
        OpenRequest open = new OpenRequest();
        open.setResponseHandler(getDelegate());
        open.send(context);
    }

    @Override
    public boolean onBackPressed() {
        return true;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public boolean isAdCached(String placement) {
        // A tag mapped to null counts as not cached.
        return getLocPHrequestMap().containsKey(placement) && getLocPHrequestMap().get(placement) != null;
    }

    @Override
    public void displayAd(String placement, BaseSupplierDelegate.CachingMode cachingMode) {
        // The caller must check isAdCached first, because a missing tag yields null here.
        // Placements that are not fullscreen compatible are neither shown nor removed, and nothing
        // is reported for them.
        Placement placementObj = getLocPHrequestMap().get(placement);
        getDelegate().getAdWrapper().setViewType(true);

        if (placementObj.isFullscreenCompatible()) {
            if (AdConfig.DEBUG) {
                Log.d(getTag(), "Playhaven:: displaying full screen ad");
            }
            // Request code 581 must match the check in onAdActivityResult. Removing the entry
            // makes isAdCached false, so the same placement is not shown twice.
            activity.startActivityForResult(FullScreen.createIntent(context, placementObj), 581);
            getLocPHrequestMap().remove(placement);
            adSupplierListener.onAdLoadSuccessful(getDelegate().getAdWrapper(), cachingMode);
            
            onAdNetworkCall("displayAd");
            adSupplierListener.updateEligibility(getAdNetworkType(), 5, AdType.INTERSTITIAL);
        }
    }

    @Override
    public CustomPlayHavenDelegateNew getDelegate() {
        return (CustomPlayHavenDelegateNew) supplierDelegate;
    }

    @Override
    public boolean handleBannerClick() {
        return false;
    }

    @Override
    public void refreshAd(AdWrapper adWrapper) {
        return;
    }

    @Override
    public void onPause() {
        return;
    }

    @Override
    public void onResume() {
        return;
    }

    @Override
    public void requestIntegrationStatus() {
        return;
    }

    @Override
    protected void loadAd(AdWrapper adWrapper) {
        return;
    }

    @Override
    public void closeBannerAd() {
        return;
    }

    @Override
    public void closeSquareAd() {
        return;
    }

    @Override
    public void onAdClosed(AdWrapper adWrapper) {
        return;
    }

    public Map<String, Placement> getLocPHrequestMap() {
        if (locPHrequestMap == null) {
            locPHrequestMap = new HashMap<String, Placement>();
        }
        return locPHrequestMap;
    }

    @Override
    protected boolean canPreload(boolean toCache) {
        // Every request may be preloaded, whatever toCache is.
        return true;
    }

    @Override
    protected void sendCacheRequest(String placement, boolean toCache) {
        // A new Placement is built for each request, and the delegate receives its preload outcome
        // as listener.
        Placement placementObj = new Placement(placement);
        placementObj.setListener(getDelegate());
        placementObj.preload(activity);
        onAdNetworkCall("sendCacheRequest");
    }

    @Override
    public void setIsCaching(boolean isCaching) {
        return;
    }

    @Override
    public boolean isNativeAdNetwork() {
        return false;
    }
    
    @Override
    public void onAdActivityResult(int requestCode, int resultCode, Intent data) {
    	try {
	        // Only the result of the activity launched by displayAd is handled; its intent carries
	        // the placement tag, the dismiss type and, on cancel, the exception.
	        if (requestCode == 581) {
	        	if (data != null) {
		        	String placementTag = data.getStringExtra("placementTag");
	                PlayHavenView.DismissType dismissType = (PlayHavenView.DismissType) data.getSerializableExtra("dismissType");
		        	if (resultCode == Activity.RESULT_OK) {
		        		// When caching is enabled for the tag, another ad is requested right after
		        		// the dismissal.
		        		if (placementTag != null && isCachingEnabled(placementTag)) {
		        			adSupplierListener.preloadAd(placementTag);
		        		}
		        		
                        if (AdConfig.DEBUG) {
                            Log.d("PlayhavenAdSupplier", "onAdActivityResult:: Playhaven Ad Activity dismissed, placementTag - " + 
                                placementTag + " and DismissType - " + ((dismissType == null) ? "NULL" : dismissType.name()));
                        }
		        		// A Launch dismiss counts as a click, and any other or missing dismiss
		        		// type counts as a close.
		        		if (isAdClickedFromDismissType(dismissType)) {
		        			getDelegate().onAdClicked();
		        		} else {
		        			getDelegate().onAdClosed();
		        		}
		        	} else if (resultCode == Activity.RESULT_CANCELED) {
                        // A failed view is only logged and counted as a network call; the delegate
                        // gets no callback.
                        PlayHavenException phExp = (PlayHavenException) data.getSerializableExtra("exception");
                        if (AdConfig.DEBUG) {
                            Log.d("PlayhavenAdSupplier", "onAdActivityResult:: PlayhavenView failed for placementTag - " + placementTag +
                                " with Exception - " + phExp.getMessage());
                        }
                        onAdNetworkCall("playhavenViewFailed");
		        	}
	        	} else {
                    if (AdConfig.DEBUG) {
                        Log.d("PlayhavenAdSupplier", "onAdActivityResult:: intent data is null, so doing nothing");
                    }
	        	}
	        }
    	} catch (Exception e) {
            if (AdConfig.DEBUG) {
                Log.d("PlayhavenAdSupplier", "onAdActivityResult:: Some exception occurred: " + e.getMessage());
                e.printStackTrace();
            }
    	}
    }
    
    private boolean isAdClickedFromDismissType(PlayHavenView.DismissType dismissType) {
    	// Launch is compared with equals, so a null dismiss type is caught by the first check.
    	return (dismissType != null) && (PlayHavenView.DismissType.Launch.equals(dismissType));
	}
    
    @Override
    public boolean areNetworkKeysPresent() {
        // Stricter than initKeys: empty strings are rejected as well.
        return (networkId != null) && (!networkId.isEmpty()) && (networkKey != null) && (!networkKey.isEmpty());
    }
}
