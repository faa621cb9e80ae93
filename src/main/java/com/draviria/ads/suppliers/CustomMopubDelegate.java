/*
 * Bridges MoPub interstitial and banner callbacks into the app's ad supplier and listener. Most
 * callbacks record the network call and then post their work to the supplier's handler, inside a
 * try/catch that prints the stack trace in debug builds and logs an exception event. Dummy ads,
 * recognised by isDummyAd, only update eligibility, and dummy banner or square views are closed
 * afterwards. Real ads go through the listener's expiry validation against the supplier's request
 * queue, and then the supplier's fetch lock is released: true after a load, false after a failure.
 * The adWrapper field, set from outside through setAdWrapper, is state shared by the click and
 * dismiss callbacks.
 */
package com.draviria.ads.suppliers;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.draviria.ads.AdConfig;
import com.draviria.ads.AdValidator;
import com.draviria.ads.AdWrapper;
import com.draviria.ads.IAdSupplierListener;
import com.draviria.ads.ShowAdErrorType;
import com.draviria.ads.Utility;
import com.draviria.ads.events.EventManager;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubView;

/**
 * mAdSupplier is inherited from BaseSupplierDelegate, and the constructor assigns it a
 * MopubAdSupplier, which the casts in getAdSupplier and getInterstitial rely on.
 */
public class CustomMopubDelegate extends BaseSupplierDelegate implements MoPubInterstitial.InterstitialAdListener, MoPubView.BannerAdListener {

    @Override
    public void onInterstitialClicked(MoPubInterstitial interstitial) {
        // The network call is recorded on MoPub's calling thread, before the click report is
        // queued on the handler.
        mAdSupplier.onAdNetworkCall("onInterstitialClicked");
        
        //  Perform ad clicked call
        mAdSupplier.handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // perform a callback to the ad Manager that an interstitial ad was clicked
                    adSupplierListener.onAdClicked(adWrapper);
                }catch (Exception e){
                    if (AdConfig.DEBUG) {
                        e.printStackTrace();
                    }
                    // The exception is logged and swallowed, so a failing listener does not
                    // propagate out of the handler's message processing.
                    EventManager.logExceptionEvent(e, false, 0);
                }
            } //  run()
        }); //  post()
    }  //  onInterstitialClicked()

    @Override
    public void onInterstitialDismissed(MoPubInterstitial interstitial) {
        //  Perform ad closed call
        mAdSupplier.handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // With no wrapper set, or one already cleared by an earlier dismissal, the
                    // posted work does nothing.
                    if(null != adWrapper){
                        // The wrapper is handed back to the supplier as its cache wrapper before
                        // the preload decision.
                        mAdSupplier.setCacheWrapper(adWrapper);

                        // A preload starts only when the supplier allows it via canPreload(true)
                        // and caching is enabled for the wrapper's location category; the listener
                        // then fetches for that same category.
                        if(mAdSupplier.canPreload(true) && mAdSupplier.isCachingEnabled(adWrapper.getLocationCategory())) {
                            if (AdConfig.DEBUG)
                                Log.d(TAG, "interstitial ad dismissed, Caching enabled for location - " + adWrapper.getLocationCategory() + ", preloading the ad for next time");
                            adSupplierListener.preloadAd(adWrapper.getLocationCategory());
                        } else {
                            if (AdConfig.DEBUG)
                                Log.d(TAG, "interstitial ad clicked, Caching status- " + mAdSupplier.isCachingEnabled(adWrapper.getLocationCategory()) + ", NOT preloading the ad for next time, canPreloadStatus: " + mAdSupplier.canPreload(true) + ", location fetched from AdWrapper: " + adWrapper.getLocationCategory());
                        }

                        // && binds tighter than ||, so this reads (not banner and not square) or
                        // xpromo. For example, a banner wrapper that is not xpromo gives false ||
                        // false and stays set, while any xpromo unit is closed.
                        if(!adWrapper.isBannerAd() && !adWrapper.isSquareAd() || adWrapper.isXpromoUnitAd()) {
                            adWrapper.setFailureReason(ShowAdErrorType.NO_ERROR.toString());
                            adSupplierListener.onAdClosed(adWrapper, "user_closed");
                            // Clearing the field makes a repeated dismissal a no-op, and later
                            // clicks report null until setAdWrapper is called again.
                            adWrapper = null;
                        }

                    }
                }catch (Exception e){
                    if (AdConfig.DEBUG) {
                        e.printStackTrace();
                    }
                    EventManager.logExceptionEvent(e, false, 0);
                }
            }
        });
        // Unlike the click callback, the network call is recorded after the close work is queued,
        // though still on the calling thread.
        mAdSupplier.onAdNetworkCall("onInterstitialDismissed");
    }  //  onInterstitialDismissed()

    @Override
    public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
        if (AdConfig.DEBUG) {
            Log.d(TAG, "onInterstitialFailed:: interstitial load failed for mopub, errorCode - " + errorCode.name());
        }

        //  Perform ad load error call
        final String errorString = errorCode.toString();
        mAdSupplier.handler.post(new Runnable() {
            @Override
            public void run() {

                try {
                     // A dummy interstitial failure only updates failure eligibility. It skips the
                     // network-call record, the queue lookup and the lock release.
                     if( getAdSupplier().isDummyAd( interstitial ) ) {
                        if (AdConfig.DEBUG) {
                            Log.d(TAG, "onInterstitialFailed:: Dummy ad failed");
                        }
                        getAdSupplier().updateFailureEligiblity( AdType.INTERSTITIAL );
                    } else {
                        mAdSupplier.onAdNetworkCall("onInterstitialFailed");

                        // If this load was a cache preload, the supplier is told that the preload
                        // failed.
                        if(getCachingStatus() == CachingMode.BEING_CACHED) {
                            mAdSupplier.preloadAdFailed();
                        }

                        // The listener picks the wrapper from the request queue that this failure
                        // belongs to, and may return null.
                        AdWrapper tAdWrapper = adSupplierListener.fetchFailedExpiryValidation(mAdSupplier.getAdRequestQueue());

                        // A missing or expired wrapper gets no failure callback, but the lock is
                        // still released below.
                        if(null != tAdWrapper && !tAdWrapper.isExpired()) {
                            tAdWrapper.setFailureReason(
                                    AdValidator.getFetchFailed(mAdSupplier.getAdNetworkType()) + ", MoPub error code: " + errorString
                            );
                            adSupplierListener.onAdLoadFailed( tAdWrapper );
                        }

                        // false marks the fetch as unsuccessful. The banner failure passes false
                        // too, and both load callbacks pass true.
                        getAdSupplier().releaseAdFetchLock(false);
                    }
                }catch (Exception e){
                    if (AdConfig.DEBUG) {
                        e.printStackTrace();
                    }
                    EventManager.logExceptionEvent(e, false, 0);
                }
            }
        });

        // The caching flag is cleared at once on the calling thread, for dummy and real ads alike,
        // without waiting for the posted work.
        mAdSupplier.setIsCaching(false);
    }  //  onInterstitialFailed()

    @Override
    public void onInterstitialLoaded(MoPubInterstitial interstitial) {
        if( AdConfig.DEBUG ) {
            Log.d(TAG, "onInterstitialLoaded:: Interstitial load SUCCEEDED for mopub");
        }

        //  Perform ad load success call
        mAdSupplier.handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // A dummy success reports eligibility value 4 and leaves the caching flag and
                    // the fetch lock untouched.
                    if(  getAdSupplier().isDummyAd(interstitial) ) {
                        if (AdConfig.DEBUG){
                            Log.d(TAG, "onInterstitialLoaded:: Dummy ad succeeded for interstitial, updating the integration status for Mopub");
                        }
                        adSupplierListener.updateEligibility( mAdSupplier.getAdNetworkType(), 4, AdType.INTERSTITIAL );
                    } else {
                        // Here the flag is cleared on the handler, and only for real ads.
                        mAdSupplier.setIsCaching(false);

                        mAdSupplier.onAdNetworkCall("onInterstitialLoaded");

                        // A ready ad that was being cached is only announced by toast. A cached ad
                        // that is not ready goes to the else branch below, where it is handed to
                        // the listener and shown if ready.
                        if (getCachingStatus() == CachingMode.BEING_CACHED && getInterstitial().isReady()) {
                            //Only cache the interstitial if it needs to be cached.
                            if (getInterstitial().isReady()) {
                                if (AdConfig.DEBUG) {
                                    Log.d(TAG, "Successfully cached the ad");
                                }

                                String toastStr = mAdSupplier.adNetworkType.getSupplierName() + ": caching ad successfully";
                                // The delegate's context is cast to Activity, so it must be one
                                // when this runs; a ClassCastException is caught and logged below.
                                Utility.toastMsg((Activity) context, toastStr);

                            } else {
                                if (AdConfig.DEBUG) {
                                    Log.d(TAG, "FAILED to cache the ad");
                                }

                                String toastStr = mAdSupplier.adNetworkType.getSupplierName() + ": caching ad FAILED";
                                Utility.toastMsg((Activity) context, toastStr);
                            }
                        } else {
                            //Not caching: hand the loaded ad to the listener and show it right away
                            AdWrapper tAdWrapper = adSupplierListener.fetchSuccessfullExpiryValidation(mAdSupplier.getAdRequestQueue(),getCachingStatus());
                            // As on failure, nothing is reported or shown for a missing or expired
                            // wrapper, yet the lock is still released with true.
                            if (tAdWrapper != null && !tAdWrapper.isExpired()) {
                                tAdWrapper.setViewType(true);
                                adSupplierListener.onAdLoadSuccessful(tAdWrapper, getCachingStatus());

                                if (AdConfig.DEBUG) {
                                    Log.d(TAG, "Showing the received ad. Not caching");
                                }

                                // The interstitial is shown only if MoPub reports it ready, so an
                                // ad can be reported loaded without being shown.
                                if (getInterstitial().isReady())
                                    getInterstitial().show();
                            }
                        }
                        // The release is marked successful for both the cached path and the show
                        // path, even when the wrapper was expired.
                        getAdSupplier().releaseAdFetchLock(true);
                    }
                } catch (Exception e) {
                    if (AdConfig.DEBUG) {
                        e.printStackTrace();
                    }
                    EventManager.logExceptionEvent(e, false, 0);
                }
            }
        });
    }   //  onInterstitialLoaded()

    /**
     * Used for the toasts in the interstitial callbacks, cast to Activity there; the banner
     * callbacks use the supplier's context instead.
     */
    private Context context;
    /**
     * The wrapper for the ad being handled. It is set from outside, read by the click and dismiss
     * callbacks, and cleared when a non-banner, non-square or xpromo ad is dismissed.
     */
    private AdWrapper adWrapper;
    private IAdSupplierListener adSupplierListener;
    private static final String TAG = CustomMopubDelegate.class.getName();

    /**
     * The supplier parameter is typed MopubAdSupplier, which makes the later downcasts of the
     * inherited field hold.
     */
    public CustomMopubDelegate( MopubAdSupplier mAdSupplier,  Context context, IAdSupplierListener adSupplierListener){
        this.mAdSupplier =  mAdSupplier;
        this.context = context;
        this.adSupplierListener = adSupplierListener;
    }

    /**
     * The supplier's interstitial field is read on every call, so this returns the interstitial
     * the supplier holds now, not the one passed to the callback.
     */
    protected MoPubInterstitial getInterstitial() {
        return ((MopubAdSupplier) mAdSupplier).mInterstitial;
    }

    @Override
    public void onInterstitialShown(MoPubInterstitial interstitial) {
        // This runs directly on the calling thread without a try/catch, so an exception from the
        // Activity cast or the listener reaches MoPub's caller.
        mAdSupplier.onAdNetworkCall("onInterstitialShown");

        if( AdConfig.DEBUG ) {
            Log.d(TAG, "Successfully displayed MoPub ad");
        }


        String toastStr = mAdSupplier.adNetworkType.getSupplierName() + ": shown ad successfully";
        Utility.toastMsg((Activity) context, toastStr);
        // The value 5 is reported when the ad is shown, while a dummy interstitial load reports 4.
        adSupplierListener.updateEligibility( mAdSupplier.getAdNetworkType(), 5, AdType.INTERSTITIAL );
    }

    @Override
    public void setAdWrapper(AdWrapper adWrapper) {
        this.adWrapper = adWrapper;
    }

    @Override
    public AdWrapper getAdWrapper(){
        return adWrapper;
    }

    @Override
    public void onBannerLoaded(final MoPubView banner){
        //Post to the supplier's handler to perform operations
        mAdSupplier.handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if( getAdSupplier().isDummyAd( banner ) ) {
                        if (AdConfig.DEBUG) {
                            Log.d(TAG, "onBannerLoaded:: Dummy ad succeeded for banner, updating the integration status for Mopub");
                        }

                        AdType adType ;
                        // This is a reference comparison: any dummy other than the supplier's
                        // dummyBanner is treated as the dummy square.
                        if( banner == getAdSupplier().dummyBanner ) {
                            adType = AdType.BANNER;
                        }
                        else {
                            adType = AdType.SQUARE;
                        }

                        adSupplierListener.updateEligibility(mAdSupplier.getAdNetworkType(), 4, adType);
                        // The dummy view of the detected type is closed after eligibility has been
                        // updated.
                        if(AdType.BANNER.equals(adType)) {
                            getAdSupplier().closeDummyBannerAd();
                        } else {
                            getAdSupplier().closeDummySquareAd();
                        }

                    } else {
                        mAdSupplier.onAdNetworkCall("onBannerLoaded");

                        // There is no null check: a null wrapper throws here, the exception is
                        // caught and logged, and the lock release below is skipped.
                        if(getAdWrapper().isBannerAd()) {
                            if (AdConfig.DEBUG) {
                                Log.d(TAG, "Banner ad loaded successfully in mopub");
                                String toastStr = mAdSupplier.adNetworkType.getSupplierName() + ": banner Ad loaded";
                                // The toast uses the supplier's context cast to Activity, and only
                                // in debug builds.
                                Utility.toastMsg((Activity) mAdSupplier.context, toastStr);
                            }

                            getAdSupplier().showBannerAd();
                        } else if(getAdWrapper().isSquareAd()) {
                            if (AdConfig.DEBUG) {
                                Log.d(TAG, "Square ad loaded successfully in mopub");
                                String toastStr = mAdSupplier.adNetworkType.getSupplierName() + ": Square Ad loaded";
                                Utility.toastMsg((Activity) mAdSupplier.context, toastStr);
                            }
                            getAdSupplier().showSquareAd();
                        } else {
                            if(AdConfig.DEBUG) {
                                Log.e(TAG, "onBannerLoaded called in delegate: Ad is neither Square nor Banner");
                            }
                        }
                        // The lock is released as successful even when the wrapper is neither
                        // banner nor square.
                        getAdSupplier().releaseAdFetchLock(true);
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

    @Override
    public void onBannerFailed(final MoPubView banner, MoPubErrorCode errorCode){
        //Post to the supplier's handler to perform operations
        mAdSupplier.handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if( getAdSupplier().isDummyAd( banner ) ) {
                        if (AdConfig.DEBUG) {
                            Log.d(TAG, "onBannerFailed:: Dummy ad failed");
                        }
                        AdType adType ;
                        if( banner == getAdSupplier().dummyBanner ) {
                            adType = AdType.BANNER;
                        } else {
                            adType = AdType.SQUARE;
                        }

                        // The type detected above decides which failure eligibility is updated and
                        // which dummy view is closed.
                        getAdSupplier().updateFailureEligiblity( adType );
                        if(AdType.BANNER.equals(adType)) {
                            getAdSupplier().closeDummyBannerAd();
                        } else {
                            getAdSupplier().closeDummySquareAd();
                        }
                    } else {
                        mAdSupplier.onAdNetworkCall("onBannerFailed");

                        // Unlike onBannerLoaded, this takes the wrapper from the request queue
                        // rather than from the adWrapper field.
                        AdWrapper tAdWrapper = adSupplierListener.fetchFailedExpiryValidation(mAdSupplier.getAdRequestQueue());

                        // getCachingStatusForAdWrapper is called before the null check, so it may
                        // receive null. A failure is reported only when it returns true and the
                        // wrapper exists and is unexpired, and the reason carries no MoPub error
                        // code.
                        if(getCachingStatusForAdWrapper(tAdWrapper) && null != tAdWrapper && !tAdWrapper.isExpired()) {
                            tAdWrapper.setFailureReason( AdValidator.getFetchFailed(mAdSupplier.getAdNetworkType())  );
                            adSupplierListener.onAdLoadFailed(tAdWrapper);
                        }


                        // The wrapper's type decides which view is removed; a null wrapper removes
                        // none and only logs in debug builds.
                        if (null != tAdWrapper && tAdWrapper.isBannerAd()) {
                            getAdSupplier().removeBannerFromView();
                            if (AdConfig.DEBUG) {
                                Log.d(TAG, "Banner ad FAiled to load in mopub");
                                String toastStr = mAdSupplier.adNetworkType.getSupplierName() + ": bannerAd load FAILED";
                                Utility.toastMsg((Activity) mAdSupplier.context, toastStr);
                            }
                        } else if (null != tAdWrapper && tAdWrapper.isSquareAd()) {
                            getAdSupplier().removeSquareFromView();
                            if (AdConfig.DEBUG) {
                                Log.d(TAG, "SquareAd FAiled to load in mopub");
                                String toastStr = mAdSupplier.adNetworkType.getSupplierName() + ": squareAd load FAILED";
                                Utility.toastMsg((Activity) mAdSupplier.context, toastStr);
                            }
                        } else  {
                            if(AdConfig.DEBUG) {
                                Log.e(TAG, "onBannerFailed called: neither bannerAd nor SquareAd");
                            }
                        }
                        // The lock is released as failed whichever branch above ran.
                        getAdSupplier().releaseAdFetchLock(false);
                    }
                }catch (Exception e){
                    if (AdConfig.DEBUG) {
                        e.printStackTrace();
                    }
                    EventManager.logExceptionEvent(e, false, 0);
                }

            }
        });
    }

    @Override
    public void onBannerClicked(MoPubView banner) {
        //Post to the supplier's handler to perform operations
        mAdSupplier.handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // perform a callback to the ad Manager that a banner ad was clicked
                    adSupplierListener.onAdClicked(adWrapper);

                    if (AdConfig.DEBUG) {
                        Log.d(TAG, "Banner ad clicked in mopub");
                        String toastStr = mAdSupplier.adNetworkType.getSupplierName() + ": banner Ad Clicked";
                        Utility.toastMsg((Activity) mAdSupplier.context, toastStr);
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
     * Banner expansion and collapse are ignored.
     */
    @Override
    public void onBannerExpanded(MoPubView banner){
    }

    @Override
    public void onBannerCollapsed(MoPubView banner){
    }

    /**
     * The cast holds only while mAdSupplier is still the MopubAdSupplier given to the constructor.
     */
    private MopubAdSupplier getAdSupplier(){
        return  (MopubAdSupplier) mAdSupplier;
    }
}
