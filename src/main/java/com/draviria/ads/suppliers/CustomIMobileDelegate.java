/*
 * Turns i-mobile ad request results into calls on the shared ImobileAdSupplier and the
 * IAdSupplierListener. While the supplier's static dummy-ad flag is set, a result only updates
 * eligibility (status 4 on completion, failure eligibility on failure), clears the flag and posts
 * dummyAdCallbackhandling. Otherwise, a completion whose result name contains SUCCEED_CLICK is
 * reported as a click. Any other completion validates the queued wrapper and displays it, and a
 * failure reports a load failure and removes the banner. Listener work and fetch-lock release run
 * in tasks posted to the supplier's handler.
 */
package com.draviria.ads.suppliers;

import android.content.Context;
import android.util.Log;

import com.draviria.ads.AdConfig;
import com.draviria.ads.AdValidator;
import com.draviria.ads.AdWrapper;
import com.draviria.ads.IAdSupplierListener;
import com.draviria.ads.events.EventManager;

import jp.co.imobile.android.AdRequestResult;
import jp.co.imobile.android.AdView;
import jp.co.imobile.android.AdViewRequestListener;

public class CustomIMobileDelegate extends BaseSupplierDelegate implements AdViewRequestListener {
	
	private static final String TAG = CustomIMobileDelegate.class.getName();
	/**
	 * Matched as a substring of the result enum's name, so any completion whose name contains it
	 * is routed to the click path instead of the load path.
	 */
	private static final String CLICK_RESULT = "SUCCEED_CLICK";
	private Context context;
	/**
	 * Passed to onAdClicked as it stands, so a click before setAdWrapper is called reports null.
	 */
	public AdWrapper adWrapper;
	private IAdSupplierListener adSupplierListener;
	
	
	public CustomIMobileDelegate(ImobileAdSupplier imobileAdSupplier, Context context, IAdSupplierListener adSupplierListener) {
		this.context = context;
		this.adSupplierListener = adSupplierListener;
		// Stored in the inherited field; getAdSupplier casts it back to ImobileAdSupplier for
		// every callback below.
		this.mAdSupplier = imobileAdSupplier;
	}
	
	@Override
	public void setAdWrapper(AdWrapper adWrapper) {
		this.adWrapper = adWrapper;		
	}

	@Override
	public AdWrapper getAdWrapper() {
		return this.adWrapper;
	}
	
	public void onCompleted(AdRequestResult result, AdView adView) {
		// The flag is cleared before the posted callback runs, so the next result from the network
		// takes the normal path.
		if(ImobileAdSupplier.isDummyAdActive()){
			if (AdConfig.DEBUG) Log.d(TAG, "Imobile Dummy Ad Request Completed, hence making the Ad Supplier Eligible");
			adSupplierListener.updateEligibility(getAdSupplier().getAdNetworkType(), 4);
			ImobileAdSupplier.setDummyAdStatus(false);
			getAdSupplier().handler.post(new Runnable() {

				@Override
				public void run() {
					getAdSupplier().dummyAdCallbackhandling();
				}
			});
		}
		else{
		if(AdConfig.DEBUG) Log.i(TAG, "IMobile Ad Request Completed, Request Result is: " + result.getResult().name());
		// A click also arrives through onCompleted, so it must be separated here or it would be
		// treated as a fresh ad load and displayed again.
		if(result.getResult().name().contains(CLICK_RESULT)){
			// Onclick event
			getAdSupplier().onAdNetworkCall("onBannerClick");
			getAdSupplier().handler.post(new Runnable() {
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
		else {
		//on Complete event
			getAdSupplier().onAdNetworkCall("onCompleted");
		getAdSupplier().handler.post(new Runnable() {
			@Override
			public void run() {
				try{
					// The wrapper comes from the supplier's request queue rather than from
					// adWrapper; a null or expired result skips display.
					AdWrapper tAdWrapper = adSupplierListener.fetchSuccessfullExpiryValidation(getAdSupplier().getAdRequestQueue(), getCachingStatus());
					if (tAdWrapper != null && !tAdWrapper.isExpired()) {
						tAdWrapper.setViewType(true);
						adSupplierListener.onAdLoadSuccessful(tAdWrapper, getCachingStatus());
						if(AdConfig.DEBUG) Log.d(TAG, "Showing the received ad. Not caching");
						getAdSupplier().displayAd(tAdWrapper.getLocationCategory(), getCachingStatus());
					}
					// Released with true even when nothing was shown, so an expired request still
					// frees the supplier for the next fetch.
					getAdSupplier().releaseAdFetchLock(true);
				}catch (Exception ex) {
					if(AdConfig.DEBUG) ex.printStackTrace();
					EventManager.logExceptionEvent(ex, false, 0);	
				}
			}
		});}
	}}

	public void onFailed(AdRequestResult result, AdView adView) {
		if(ImobileAdSupplier.isDummyAdActive()){
			getAdSupplier().updateFailureEligibility();
			ImobileAdSupplier.setDummyAdStatus(false);
			getAdSupplier().handler.post(new Runnable() {
				
				@Override
				public void run() {
					getAdSupplier().dummyAdCallbackhandling();
				}
			});
		}
		else{
		if(AdConfig.DEBUG) Log.i(TAG, "IMobile Ad Request Failed, Request Result is: " + result.getResult().name());
		//on Failed Event
		getAdSupplier().onAdNetworkCall("onFailed");
		getAdSupplier().handler.post(new Runnable() {
			@Override
			public void run() {
				try{
					AdWrapper tAdWrapper = adSupplierListener.fetchFailedExpiryValidation(getAdSupplier().getAdRequestQueue());
					// Failure is reported only for a present, unexpired wrapper that
					// getCachingStatusForAdWrapper accepts; in every case the lock is still
					// released and the banner removed.
					if(getCachingStatusForAdWrapper(tAdWrapper) && (tAdWrapper != null && !tAdWrapper.isExpired())){
						tAdWrapper.setFailureReason(AdValidator.getFetchFailed(getAdSupplier().getAdNetworkType()));
						adSupplierListener.onAdLoadFailed(tAdWrapper);
					}
					
					getAdSupplier().releaseAdFetchLock(false);
					getAdSupplier().removeBannerFromView();
					
				} catch (Exception ex) {
					if(AdConfig.DEBUG) ex.printStackTrace();
					EventManager.logExceptionEvent(ex, false, 0);
				}
			}
		});
		}
	}
	
	public ImobileAdSupplier getAdSupplier(){
		// The cast is skipped when no supplier is set, so the method then returns null.
		return (mAdSupplier != null ? (ImobileAdSupplier) mAdSupplier : null);
	}

}
