/*
 * Wraps the MoPub SDK to serve interstitial, banner and square ads for the ad mediation layer.
 * initKeys reads one ad unit id per ad kind and sets isReady. When isReady is true, onCreate
 * builds a CustomMopubDelegate that listens to every MoPub object, along with a real and a dummy
 * interstitial and the dummy banner and square views. The dummy objects are loaded only by
 * requestIntegrationStatus for eligibility probes, and isDummyAd lets their callbacks be told
 * apart from real ones. Real banner and square views are created lazily on load, attached to the
 * listener's containers by showBannerAd/showSquareAd, and destroyed by the close helpers.
 * Interstitials are preloaded through sendCacheRequest, guarded by isCaching, and shown by
 * displayAd once MoPub reports them ready.
 */
package com.draviria.ads.suppliers;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import com.draviria.ads.AdConfig;
import com.draviria.ads.AdNetworkType;
import com.draviria.ads.AdPreferences;
import com.draviria.ads.AdWrapper;
import com.draviria.ads.Eligibility;
import com.draviria.ads.IAdSupplierListener;
import com.draviria.ads.events.EventManager;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubView;

import java.util.Set;

public class MopubAdSupplier extends BaseAdSupplier {

    /**
     * Ad unit ids filled by initKeys: interstitialKey feeds both interstitial objects, while
     * bannerKey and squareKey each feed both the real and the dummy view of their kind.
     */
    private String          interstitialKey;
    private String          bannerKey;
    private String          squareKey;

    /**
     * mInterstitial serves real placements and dummyInterstitial is loaded only during eligibility
     * checks; both report to the same delegate, so isDummyAd(MoPubInterstitial) is the way to tell
     * their callbacks apart.
     */
    MoPubInterstitial       mInterstitial;
    MoPubInterstitial       dummyInterstitial;

    /**
     * Set only through setResponseAd, which files the object by its type and also keeps it in
     * responseAd.
     */
    MoPubInterstitial       responseInterstitial;
    /**
     * For banner/square ads, dummy objects are used for preloading during network eligibility checks<br/>
     * instead of the main ad objects showing ads in the game
     */
    MoPubView               bannerAd;
    MoPubView               dummyBanner;

    MoPubView               squareAd;
    MoPubView               dummySquare;

    MoPubView               responseMopubView;
    Object                  responseAd;         // can be interstitial or mopubView

    /**
     * Raised when an interstitial load starts and otherwise changed only through setIsCaching;
     * while it is true, sendCacheRequest starts no further load.
     */
    boolean                 isCaching;

    @Override
    protected CustomMopubDelegate getDelegate() {
        // The cast holds because onCreate is the only place here that assigns supplierDelegate,
        // and it assigns a CustomMopubDelegate; before onCreate, or when isReady was false, this
        // returns null.
        return (CustomMopubDelegate) supplierDelegate;
    }

    /**
     * 
     * @param activity - Context
     * @param adSupplierListener - ad supplier listener which delivers callback
     * @param adNetworkType
     */
    public MopubAdSupplier(Activity activity, IAdSupplierListener adSupplierListener, AdNetworkType adNetworkType) {
        super(activity, adSupplierListener, adNetworkType);
        if (AdConfig.DEBUG) {
            Log.d(getTag(), "mopub adsupplier constructor called");
        }
    }

    @Override
    protected void initKeys() {
        // Each ad kind reads a different stored key under this supplier's name: the identifier key
        // for interstitials, the signature key for banners and the aux network key for squares.
        interstitialKey = AdPreferences.getString(AdConfig.getAppIdentifierKey(adNetworkType.getSupplierName()));
        bannerKey = AdPreferences.getString(AdConfig.getAppSignatureKey(adNetworkType.getSupplierName()));
        squareKey = AdPreferences.getString(AdConfig.getAppNetworkKeyAuxKey(adNetworkType.getSupplierName()));
        // Ready with an interstitial key alone, or with both a banner and a square key; for
        // example, a banner key with no other keys leaves isReady false.
        isReady = interstitialKey != null || ((bannerKey != null)&&(squareKey != null));
    }

    @Override
    protected void onCreate() {
        // When isReady is false, no delegate and no ad objects are created, so they all stay null.
        if (isReady) {
            supplierDelegate = new CustomMopubDelegate(this, activity, adSupplierListener);

            mInterstitial = new MoPubInterstitial(activity, interstitialKey);
            dummyInterstitial = new MoPubInterstitial(activity, interstitialKey);
            
            if (AdConfig.DEBUG) {
                Log.d(getTag(), "onCreate mopub - key used is: " + interstitialKey);
            }
            // Both interstitials share the delegate as listener, and the same delegate also
            // receives the banner and square view callbacks.
            mInterstitial.setInterstitialAdListener((MoPubInterstitial.InterstitialAdListener) supplierDelegate);
            dummyInterstitial.setInterstitialAdListener((MoPubInterstitial.InterstitialAdListener) supplierDelegate);

            // Only the dummy views are built here; the real banner and square views wait until
            // their first load.
            initDummyBannerView();
            initDummySquareView();
        }
    }

    /**
     * Builds the view only while it is absent, so repeated calls keep the same instance until
     * closeDummyBannerAd nulls it.
     */
    private void initDummyBannerView() {
        if (dummyBanner == null) {
            dummyBanner = new MoPubView(context);
            dummyBanner.setAdUnitId(bannerKey);
            dummyBanner.setBannerAdListener(getDelegate());
        }
    }

    private void initDummySquareView() {
        if (dummySquare == null) {
            dummySquare = new MoPubView(context);
            dummySquare.setAdUnitId(squareKey);
            dummySquare.setBannerAdListener(getDelegate());
        }
    }

    @Override
    public void onPause() {
        // The real views are hidden but kept alive; onResume makes them visible again.
        if (bannerAd != null) {
            bannerAd.setVisibility(View.GONE);
        }
        if (squareAd != null) {
            squareAd.setVisibility(View.GONE);
        }
    }

    /**
     * Destroy the mopub instance
     */
    @Override
    public void onStop() {
        // Every MoPub object is destroyed and nulled, so after onStop the lazy init methods build
        // new views on the next load.
        super.onStop();
        if (AdConfig.DEBUG) {
            Log.d(getTag(), "destroying the mopub object on exit");
        }
        if (mInterstitial != null) {
            mInterstitial.destroy();
            mInterstitial = null;
        }

        if (dummyInterstitial != null) {
            dummyInterstitial.destroy();
            dummyInterstitial = null;
        }

        closeBannerAd();
        closeSquareAd();

        closeDummyBannerAd();
        closeDummySquareAd();
    }

    @Override
    public void onResume() {
        if (bannerAd != null) {
            bannerAd.setVisibility(View.VISIBLE);
        }
        if (squareAd != null) {
            squareAd.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onStart() {
    }

    @Override
    public boolean onBackPressed() {
        return true;
    }

    @Override
    public void refreshAd(final AdWrapper adWrapper) {
        // A refresh applies only once a real banner or square view exists; otherwise the listener
        // gets an immediate load failure for this wrapper.
        if ((bannerAd != null) || (squareAd != null)) {
            adSupplierListener.logNetworkRequested(adWrapper);
            onAdNetworkCall("refreshAd");
    
            final boolean isSquareAd = adWrapper.isSquareAd();
            final boolean isBannerAd = adWrapper.isBannerAd();
    
            // The load runs on the handler, and any exception it throws is logged as an event
            // instead of reaching the caller.
            handler.post(new Runnable() {
                public void run() {
                    try {
                        // Square is checked before banner, and a wrapper that is neither kind
                        // loads nothing.
                        if (isSquareAd) {
                            loadSquare();
                        } else if (isBannerAd) {
                            loadBanner();
                        }
                    } catch (Exception e) {
                        if (AdConfig.DEBUG) {
                            e.printStackTrace();
                        }
                        EventManager.logExceptionEvent(e, false, 0);
                    }
                }
            });
        } else {
            if (adSupplierListener != null) {
                adSupplierListener.onAdLoadFailed(adWrapper);
            }
        }
    }

    @Override
    public void onAdClosed(AdWrapper adWrapper) {
        // If a wrapper reports both kinds, the banner branch wins. The view is removed from the
        // listener's container before it is destroyed, and both steps run on the handler.
        if(adWrapper.isBannerAd() && bannerAd != null) {
            handler.post(new Runnable() {
                
                @Override
                public void run() {
                    try {
                        adSupplierListener.getBannerView().removeView(bannerAd);
                        closeBannerAd();
                    } catch (Exception e) {
                        if (AdConfig.DEBUG) {
                            e.printStackTrace();
                        }
                        EventManager.logExceptionEvent(e, false, 0);
                    }
                }
            });
        } else if(adWrapper.isSquareAd() && squareAd != null) {
            handler.post(new Runnable() {
                
                @Override
                public void run() {
                    try {
                        adSupplierListener.getSquareView().removeView(squareAd);
                        closeSquareAd();
                    } catch (Exception e) {
                        if (AdConfig.DEBUG) {
                            e.printStackTrace();
                        }
                        EventManager.logExceptionEvent(e, false, 0);
                    }
                }
            });
        }
    }

    @Override
    protected void displayAd(String location, BaseSupplierDelegate.CachingMode cachingMode) {
        try {
            // Shows only an interstitial that MoPub reports as ready and then reports success with
            // the given caching mode; otherwise the delegate's current wrapper is reported as
            // failed.
            if (mInterstitial.isReady()) {
                if (AdConfig.DEBUG) {
                    Log.d(getTag(), "Cached ad available. Displaying cached ad");
                }
                mInterstitial.show();
                
                getDelegate().getAdWrapper().setViewType(true);
                adSupplierListener.onAdLoadSuccessful(getDelegate().getAdWrapper(), cachingMode);
                
            } else {
                if (AdConfig.DEBUG) {
                    Log.d(getTag(), "mopub Cached Ad not available - call adfetchfailed");
                }

                adSupplierListener.onAdLoadFailed(getDelegate().getAdWrapper());
            }
        } catch (Exception e) {
            if (AdConfig.DEBUG) {
                e.printStackTrace();
            }
            EventManager.logExceptionEvent(e, false, 0);
        }
    }

    @Override
    public void requestIntegrationStatus() {
        if (isReady) {
            // checkForEligibility returns the ad types that still need a check; when the set is
            // empty, nothing is loaded.
            final Set<AdType> eligibilityCheckNeededSet = Eligibility.checkForEligibility(adNetworkType.getSupplierName());
            if (eligibilityCheckNeededSet.size() > 0) {
                if (AdConfig.DEBUG) {
                    Log.d(getTag(), "still not in READY state, checking for eligibility");
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Only the dummy objects are loaded here, so eligibility probes never
                            // touch the views or the interstitial that the game shows.
                            if (eligibilityCheckNeededSet.contains(AdType.INTERSTITIAL)) {
                                dummyInterstitial.load();
                            }
                            if (eligibilityCheckNeededSet.contains(AdType.BANNER)) {
                                dummyBanner.loadAd();
                            }
                            if (eligibilityCheckNeededSet.contains(AdType.SQUARE)) {
                                dummySquare.loadAd();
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
        }
    }

    @Override
    public boolean isAdCached(String location) {
        // A delegate wrapper that is not an interstitial gives false at once; when there is no
        // wrapper at all, the answer falls through to whether mInterstitial is ready.
        if (getDelegate().getAdWrapper() != null && !getDelegate().getAdWrapper().isInterstitialAd()) {
            if (AdConfig.DEBUG) {
                Log.d(getTag(), "Cached ad not present, adwrapper not present in delegate or adwrapper is not for interstitial ad");
            }

            return false;
        }

        if (mInterstitial.isReady()) {
            if (AdConfig.DEBUG) {
                Log.d(getTag(), " isAdCached called: Cached ad present for placement - " + location);
            }
        } else {
            if (AdConfig.DEBUG) {
                Log.d(getTag(), " isAdCached called: Cached ad not present for placement - " + location);
            }
        }

        return mInterstitial.isReady();
    }

    @Override
    public void closeBannerAd() {
        // Hide, destroy, then null: a repeat call does nothing, and the next initBannerView builds
        // a fresh view.
        if (bannerAd != null) {
            bannerAd.setVisibility(View.GONE);
            bannerAd.destroy();
            bannerAd = null;
        }
    }

    public void closeDummyBannerAd() {
        if (dummyBanner != null) {
            dummyBanner.setVisibility(View.GONE);
            dummyBanner.destroy();
            dummyBanner = null;
        }
    }

    public void closeDummySquareAd() {
        if (dummySquare != null) {
            dummySquare.setVisibility(View.GONE);
            dummySquare.destroy();
            dummySquare = null;
        }
    }

    @Override
    public void closeSquareAd() {
        if (squareAd != null) {
            squareAd.setVisibility(View.GONE);
            squareAd.destroy();
            squareAd = null;
        }
    }


    /**
     * Call mopub server to fetch ad
     */
    private void loadInterstitial() {
        if (AdConfig.DEBUG) {
            Log.d(getTag(), "mopub - loadInterstitial called");
        }
        
        // The flag is raised before load so that sendCacheRequest does not start a second load
        // while this one is in flight.
        isCaching = true;
        if(mInterstitial == null && AdConfig.DEBUG){
            Log.d(getTag(), "Interstitial object is NULL in mopub");
        }
        mInterstitial.load();
        onAdNetworkCall("loadInterstitial");
    }

    /**
     * Method to initiate/prepare banner and load the banner ad
     */
    private void loadBanner() {
        if (AdConfig.DEBUG) {
            Log.d(getTag(), "loading banner - initiating banner view");
        }
        // initBannerView builds a view only when bannerAd is null, so later refreshes reuse the
        // same view until it is closed.
        initBannerView();

        bannerAd.loadAd();
        onAdNetworkCall("loadBanner");
    }

    /**
     * Method to initiate/prepare square and load the square ad
     */
    private void loadSquare() {
        if (AdConfig.DEBUG) {
            Log.d(getTag(), "loading square - need to initiate square view");
        }
        initSquareView();
        squareAd.loadAd();
        onAdNetworkCall("loadSquare");
    }

    protected void showBannerAd() {
        if (AdConfig.DEBUG) {
            System.out.println("MOPUB:: showBannerAd()");
        }
        // The view is attached only if it is not already a child of the banner container, so
        // repeated successes never add it twice; success and eligibility are reported either way.
        if(bannerAd.getParent() != adSupplierListener.getBannerView()) {
            bannerAd.setVisibility(View.VISIBLE);
            adSupplierListener.getBannerView().addViewCustom(bannerAd);
        }
        supplierDelegate.getAdWrapper().setViewType(true);
        adSupplierListener.onAdLoadSuccessful(getDelegate().getAdWrapper(), supplierDelegate.getCachingStatus());
        adSupplierListener.updateEligibility(getAdNetworkType(), 5, AdType.BANNER);
    }

    protected void showSquareAd() {
        if (AdConfig.DEBUG) {
            System.out.println("MOPUB:: showSquareAd()");
        }
        if(squareAd.getParent() != adSupplierListener.getSquareView()) {
            squareAd.setVisibility(View.VISIBLE);
            adSupplierListener.getSquareView().addViewCustom(squareAd);
        }
        supplierDelegate.getAdWrapper().setViewType(true);        
        adSupplierListener.onAdLoadSuccessful(getDelegate().getAdWrapper(), supplierDelegate.getCachingStatus());
        adSupplierListener.updateEligibility(getAdNetworkType(), 5, AdType.SQUARE);
    }

    private void initBannerView() {
        if (bannerAd == null) {
            bannerAd = new MoPubView(context);

            bannerAd.setAdUnitId(bannerKey);
            bannerAd.setBannerAdListener(getDelegate());
            // With autorefresh off, new banners load only through loadBanner, which refreshAd and
            // loadAd reach.
            bannerAd.setAutorefreshEnabled(false);
        }
    }

    private void initSquareView() {
        if (squareAd == null) {
            squareAd = new MoPubView(context);
            if (AdConfig.DEBUG) {
                Log.d(getTag(), "square ad key is: " + squareKey);
            }
            squareAd.setAdUnitId(squareKey);
            squareAd.setBannerAdListener(getDelegate());
            squareAd.setAutorefreshEnabled(false);
        }
    }

    @Override
    protected void loadAd(final AdWrapper adWrapper) {
        if (AdConfig.DEBUG) {
            Log.d(getTag(), "loadAd should be called in case of cache disabled");
        }

        // Banner takes precedence over square, and an interstitial loads only when the wrapper is
        // neither kind and mInterstitial exists.
        final boolean isBannerAd = adWrapper.isBannerAd();
        final boolean isSquareAd = adWrapper.isSquareAd();
        handler.post(new Runnable() {
            public void run() {
                if (isBannerAd) {
                    if (AdConfig.DEBUG) {
                        Log.d(getTag(), "loadBanner");
                    }
                    loadBanner();
                } else if (isSquareAd) {
                    if (AdConfig.DEBUG) {
                        Log.d(getTag(), "loadSquare");
                    }
                    loadSquare();
                } else if (mInterstitial != null) {
                    loadInterstitial();
                }
            }
        });
    }

    @Override
    protected boolean canPreload(boolean toCache) {
        // Only interstitial requests can be preloaded; a missing delegate or a missing request
        // wrapper gives false.
        if (getDelegate() != null) {
            if (getDelegate().getRequestWrapper(toCache) != null) {
                if (getDelegate().getRequestWrapper(toCache).isInterstitialAd()) {
                    return true;
                }
            } else {
                if (AdConfig.DEBUG) {
                    Log.d("MopubAdSupplier", "canPreload:: requestWrapper object is null, hence returning false");
                }
            }
        }
        
        return false;
    }

    @Override
    protected void sendCacheRequest(String placement, boolean toCache) {
        // Loads only when no load is in flight, the interstitial exists and nothing is cached yet;
        // for example, a second call made while isCaching is true does nothing. The placement is
        // used only in the log.
        if (!isCaching && mInterstitial != null && !mInterstitial.isReady()) {
            if (AdConfig.DEBUG) {
                Log.i(getTag(), "Loading interstitial on sendCacheRequest for placement - " + placement);
            }
            onAdNetworkCall("sendCacheRequest");
            loadInterstitial();
        }
    }

    @Override
    public void setIsCaching(boolean isCaching) {
        this.isCaching = isCaching;
    }

    protected void removeBannerFromView() {
        // The view is removed only when it is a child of the banner container, but closeBannerAd
        // runs in every case, so the banner is destroyed even if it was never attached.
        if (bannerAd != null && bannerAd.getParent() == adSupplierListener.getBannerView()) {
            if (AdConfig.DEBUG) {
                Log.d(getTag(), "removing banner view in mopub");
            }
            adSupplierListener.getBannerView().removeView(bannerAd);
        } else {
            if (AdConfig.DEBUG) {
                Log.d(getTag(), "NOT removing banner view in mopub");
            }
            if(bannerAd == null && AdConfig.DEBUG) {
                Log.d(getTag(), "bannerAd is NULL, not removing banner from view");
            }
        }

        closeBannerAd();
    }

    protected void removeSquareFromView() {
        if (squareAd != null && squareAd.getParent() == adSupplierListener.getSquareView()) {
            if (AdConfig.DEBUG) {
                Log.d(getTag(), "removing square view in mopub");
            }
            adSupplierListener.getSquareView().removeView(squareAd);
        } else {
            if (AdConfig.DEBUG) {
                Log.d(getTag(), "NOT removing square view in mopub");
            }
            if(squareAd == null && AdConfig.DEBUG) {
                Log.d(getTag(), "squareAd is NULL, not removing square from view");
            }
        }

        closeSquareAd();
    }

    /**
     * Compares with equals against the dummy interstitial; after onStop nulls the dummy, this
     * always returns false.
     */
    public boolean isDummyAd(MoPubInterstitial mopubAd) {
        return (dummyInterstitial != null) ? dummyInterstitial.equals(mopubAd) : false;
    }

    /**
     * True when the view equals either dummy view, so banner and square eligibility probes are
     * both recognised.
     */
    public boolean isDummyAd(MoPubView mopubAd) {
        boolean isDummyBanner = false;
        boolean isDummySquare = false;

        if (dummyBanner != null) {
            isDummyBanner = dummyBanner.equals(mopubAd);
        }
        if (dummySquare != null) {
            isDummySquare = dummySquare.equals(mopubAd);
        }

        return isDummyBanner || isDummySquare;
    }

    @Override
    public boolean isNativeAdNetwork() {
        return false;
    }

    @Override
    public boolean areNetworkKeysPresent() {
        // Only the interstitial key is checked here
        return (interstitialKey != null) && (!interstitialKey.isEmpty());
    }

    public boolean areNetworkKeysPresent(AdType adType) {
        boolean eligible = true;
        // Any type other than INTERSTITIAL or BANNER, null included, is judged by the square key;
        // a key must be non-null and non-empty to count.
        if (adType == AdType.INTERSTITIAL) {
            eligible = (interstitialKey != null) && (!interstitialKey.isEmpty());
        } else if (adType == AdType.BANNER) {
            eligible = (bannerKey != null) && (!bannerKey.isEmpty());
        } else {
            eligible = (squareKey != null) && (!squareKey.isEmpty());
        }
        
        return eligible;
    }
    
    public void setResponseAd(Object object) {
        // Anything that is not a MoPubInterstitial is cast to MoPubView, so a null object is
        // stored as the view.
        if (object instanceof MoPubInterstitial) {
            responseInterstitial = (MoPubInterstitial) object;
        } else {
            responseMopubView = (MoPubView) object;
        }

        responseAd = object;
    }

    public void updateFailureEligiblity(AdType failedAdType) {
        // Reports 0 when the failed type has no usable key and 3 when it has one; for example, a
        // banner failure with an empty bannerKey reports 0.
        int eligibility = (!areNetworkKeysPresent(failedAdType)) ? 0 : 3;
        
        adSupplierListener.updateEligibility(this.getAdNetworkType(), eligibility, failedAdType);
    }
}
