/*
 * Adapts MdotM banner and interstitial callbacks to the MdotmAdSupplier and IAdSupplierListener.
 * Most callbacks post their work to the handler given at construction. Received ads go through
 * onReceiveAd, which takes an unexpired wrapper from the request queue and shows it. An
 * interstitial arriving while the caching status is BEING_CACHED is instead only marked as cached.
 * Failures share onFailedToReceiveAd, clicks share onAdClick, and dismissals share
 * onDismissScreenCustom, which may preload the next ad and report the close. The callbacks need
 * both a supplier and a handler, and only the four-argument constructor sets both.
 */
package com.draviria.ads.suppliers;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.draviria.ads.AdConfig;
import com.draviria.ads.AdNetworkType;
import com.draviria.ads.AdValidator;
import com.draviria.ads.AdWrapper;
import com.draviria.ads.Eligibility;
import com.draviria.ads.IAdSupplierListener;
import com.draviria.ads.ShowAdErrorType;
import com.draviria.ads.Utility;
import com.draviria.ads.events.EventManager;
import com.mdotm.android.listener.MdotMAdEventListener;

import java.util.Set;

public class CustomMdotMDelegate extends BaseSupplierDelegate implements
		MdotMAdEventListener {

	private static final String TAG = CustomMdotMDelegate.class.getName();
	private Context context;
	private IAdSupplierListener adSupplierListener;
	/**
	 * Every callback that posts work uses this; the two-argument constructor leaves it unset.
	 */
	private Handler handler;
	private AdWrapper adWrapper;

	public CustomMdotMDelegate(Context context,
			IAdSupplierListener adSupplierListener, Handler handler, MdotmAdSupplier mdotmAdSupplier) {
		super();
		this.context = context;
		this.adSupplierListener = adSupplierListener;
		this.handler = handler;
		// Only this constructor sets the supplier that getAdSupplier casts.
		this.mAdSupplier = mdotmAdSupplier;
	}
	
	public CustomMdotMDelegate(Context context,
			IAdSupplierListener adSupplierListener, Handler handler) {
		super();
		this.context = context;
		this.adSupplierListener = adSupplierListener;
		this.handler = handler;
	}
	
	public CustomMdotMDelegate(Context context,
			IAdSupplierListener adSupplierListener) {
		super();
		this.context = context;
		this.adSupplierListener = adSupplierListener;
	}

	@Override
	public void setAdWrapper(AdWrapper adWrapper) {
		this.adWrapper = adWrapper;
	}

	@Override
	public AdWrapper getAdWrapper() {
		return this.adWrapper;
	}
	
	/**
	 * A dummy-ad response only sets eligibility to status 4 and clears the flag; it returns before
	 * showing anything or releasing the fetch lock.
	 */
	private void onReceiveAd(boolean isInterstitial) {
		// runs on the handler's thread
		handler.post(new Runnable() {
			@Override
			public void run() {
				try {
					if (getAdSupplier().isDummyAdActive()){
						updateEligibility(4);						
						getAdSupplier().setDummyAdActive(false);						
						return;
					}
					AdWrapper tAdWrapper = adSupplierListener
							.fetchSuccessfullExpiryValidation(
									getAdSupplier().getAdRequestQueue(), getCachingStatus());
					// isInterstitial picks showInterstitial or showBannerAd. A null or expired
					// wrapper shows nothing, yet auto-refresh still ends and the lock is released
					// with true.
					if (tAdWrapper != null && !tAdWrapper.isExpired()) {
						if (isInterstitial)
							getAdSupplier().showInterstitial(tAdWrapper);
						else {
							getAdSupplier().showBannerAd(tAdWrapper);
						}
					}
					getAdSupplier().endAutoRefreshForBanner();
					getAdSupplier().releaseAdFetchLock(true);
				} catch (Exception ex) {
					if (AdConfig.DEBUG) 
						ex.printStackTrace();
					EventManager.logExceptionEvent(ex, false, 0);
				}
			}
		});
	}

	protected MdotmAdSupplier getAdSupplier() {
		return (MdotmAdSupplier) mAdSupplier;
	}

	@Override
	public void onReceiveInterstitialAd() {
		// While caching, the interstitial is kept instead of shown: the supplier is flagged as
		// holding a cached ad and the lock is released with false.
		if (getCachingStatus() == CachingMode.BEING_CACHED) {
			//need to access the UI thread here to show the toast
			handler.post( new Runnable() {

				@Override
				public void run() {
					// A dummy response in the caching branch updates eligibility without recording
					// a network call or touching the cached-ad flag.
					if (getAdSupplier().isDummyAdActive()){
						updateEligibility(4);
						getAdSupplier().setDummyAdActive(false);
					} else {
						getAdSupplier().onAdNetworkCall("onReceiveInterstitalAd");
						if (AdConfig.DEBUG) {
							Log.d(TAG,
									"Caching ad without displaying. Setting hasCachedAd flag to true");
							String toastStr = getAdSupplier().adNetworkType.getSupplierName()+": caching ad";
							Utility.toastMsg(
									(Activity) context,
									toastStr);
						}
						getAdSupplier().setHasCachedAd(true);
						getAdSupplier().releaseAdFetchLock(false);
					}
					
				}
				
			});
		} else {
			onReceiveAd(true);
		}
	}

	@Override
	public void onReceiveBannerAd() {
		// Banners take the display path whatever the caching status, unlike interstitials.
		getAdSupplier().onAdNetworkCall("onReceiveBannerAd");
		onReceiveAd(false);
	}

	public void onFailedToReceiveAd() {
		//next few lines needs to be done on UI thread
		handler.post(new Runnable() {

			@Override
			public void run() {
				try {
					// The early return also skips setIsCaching(false) at the end of this task.
					if (getAdSupplier().isDummyAdActive()){
						getAdSupplier().updateFailureEligibility();
						getAdSupplier().setDummyAdActive(false);
						
						return;
					}
					if (AdConfig.DEBUG) {
						String message = "onFailedToReceiveAd ()";
						Log.d(TAG, message);
						Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
					}

					getAdSupplier().endAutoRefreshForBanner();
					AdWrapper tAdWrapper = adSupplierListener
							.fetchFailedExpiryValidation(getAdSupplier()
									.getAdRequestQueue());
					// Same rule as elsewhere: only a present, unexpired wrapper accepted by
					// getCachingStatusForAdWrapper is reported as failed.
					if (getCachingStatusForAdWrapper(tAdWrapper) && (tAdWrapper != null && !tAdWrapper.isExpired())) {
						tAdWrapper.setFailureReason(AdValidator.getFetchFailed(getAdSupplier().getAdNetworkType()));
						adSupplierListener.onAdLoadFailed(tAdWrapper);
					}
					// Only a failure during caching tells the supplier that its preload failed.
					if (getCachingStatus() == CachingMode.BEING_CACHED){
						getAdSupplier().preloadAdFailed();
					}
					getAdSupplier().releaseAdFetchLock(false);
					
				} catch (Exception ex) {
					if (AdConfig.DEBUG)
						ex.printStackTrace();
					EventManager.logExceptionEvent(ex, false, 0);
				}
				
				// Placed outside the try, so caching is cleared even when a step above throws.
				getAdSupplier().setIsCaching(false);
			}

		});
	}

	public void onDismissScreenCustom() {
		getAdSupplier().onAdNetworkCall("onDismissScreenCustom");
		handler.post( new Runnable() {

			@Override
			public void run() {
				try{
					if (AdConfig.DEBUG) {
						Log.d(TAG, "onDismissScreenCustom");
						Toast.makeText(context, "onDismissScreenCustom", Toast.LENGTH_SHORT).show();
					}
					if (AdConfig.DEBUG)	Log.d(TAG, "is caching enabled? "+getAdSupplier().isCachingEnabled("default"));
					// The dismissed wrapper becomes the supplier's cache wrapper before canPreload
					// decides whether to fetch a replacement.
					mAdSupplier.setCacheWrapper(adWrapper);
					if (getAdSupplier().canPreload(true)) {
						if (AdConfig.DEBUG)
							Log.d(TAG,
									"Requesting for a new ad to be cached after the current ad is dismissed");

						
						// The replacement is requested for the same location category as the ad
						// just dismissed.
						adSupplierListener.preloadAd(adWrapper
								.getLocationCategory());
					}

					// banner and square ads are not reported as closed here;
					// other ads and xpromo units are
					if ((!adWrapper.isBannerAd() && !adWrapper.isSquareAd())
							|| adWrapper.isXpromoUnitAd()) {
						// Marked NO_ERROR so the close reported with "user_closed" is not read as
						// a failure.
						adWrapper.setFailureReason(ShowAdErrorType.NO_ERROR.toString());
						adSupplierListener.onAdClosed(adWrapper, "user_closed");
					}
				}catch (Exception ex) {
					if(AdConfig.DEBUG) ex.printStackTrace();
					EventManager.logExceptionEvent(ex, false, 0);	
				}
			}
			
		});
	}

	@Override
	public void onFailedToReceiveBannerAd() {
		getAdSupplier().onAdNetworkCall("onFailToReceiveBannerAd");
		onFailedToReceiveAd();
	}

	@Override
	public void onFailedToReceiveInterstitialAd() {
		getAdSupplier().onAdNetworkCall("onFailToReceiveInterstitalAd");
		onFailedToReceiveAd();
	}

	@Override
	public void onBannerAdClick() {
		if (AdConfig.DEBUG)
			Log.d(TAG, "onBannerAdClick callback");
		getAdSupplier().onAdNetworkCall("onBannerAdClick");
		onAdClick();
	}

	@Override
	public void onInterstitialAdClick() {
		if (AdConfig.DEBUG)
			Log.d(TAG, "onInterstitalAdClick callback");
		getAdSupplier().onAdNetworkCall("onInterstitialAdClick");
		onAdClick();
	}
	
	/**
	 * Reports the wrapper last set through setAdWrapper; listener exceptions are logged and not
	 * rethrown.
	 */
	private void onAdClick(){
		handler.post(new Runnable() {
			@Override
			public void run() {
				try{
					adSupplierListener.onAdClicked(adWrapper);
				}catch (Exception ex) {
					if(AdConfig.DEBUG) ex.printStackTrace();
					EventManager.logExceptionEvent(ex, false, 0);	
				}
			}
		});
		
	}

	/**
	 * Each dismissal path records its own event name, and onDismissScreenCustom then records a
	 * second one.
	 */
	@Override
	public void onDismissScreen() {
		getAdSupplier().onAdNetworkCall("onDismissScreen");
		onDismissScreenCustom();
	}

	@Override
	public void onInterstitialDismiss() {
		getAdSupplier().onAdNetworkCall("onInterstitalDismissScreen");
		onDismissScreenCustom();
	}

	@Override
	public void onLeaveApplicationFromBanner() {
		getAdSupplier().onAdNetworkCall("onLeaveApplicationFromBanner");
	}

	@Override
	public void onLeaveApplicationFromInterstitial() {
		getAdSupplier().onAdNetworkCall("onLeaveApplicationFromInterstital");
	}

	@Override
	public void willShowInterstitial() {
		
	}

	@Override
	public void didShowInterstitial() {
		
	}
	
	/**
	 * Acts only when Eligibility.checkForEligibility returns a non-empty set for this supplier's
	 * name. With an empty set, neither eligibility nor banner auto-refresh changes.
	 */
	private void updateEligibility(int status) {
		AdNetworkType netType = getAdSupplier().getAdNetworkType();
		Set<AdType> eligibilityCheckNeededSet = Eligibility
				.checkForEligibility(netType.getSupplierName());
		if (eligibilityCheckNeededSet.size() > 0) {
			if (AdConfig.DEBUG)
				Log.d(TAG,
						"onReceiveAd: Updating eligibility to true for MDOTM");
			adSupplierListener
					.updateEligibility(
							netType, status);
			getAdSupplier().endAutoRefreshForBanner();
		}
	}

}
