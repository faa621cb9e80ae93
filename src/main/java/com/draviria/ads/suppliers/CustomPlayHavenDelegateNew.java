/*
 * Connects PlayHaven placement, request and view callbacks to the app's ad supplier listener.
 * Placement and click callbacks are posted to the supplier's handler. There they either cache the
 * loaded placement in the supplier's tag-keyed map, or check the queued request and display the
 * placement for it, then release the supplier's fetch lock. The adWrapper field is the shared
 * state: a successful display sets it, and the close, click and failure paths read it.
 * Open-request responses only update the supplier's eligibility.
 */
package com.draviria.ads.suppliers;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.draviria.ads.AdConfig;
import com.draviria.ads.AdPreferences;
import com.draviria.ads.AdValidator;
import com.draviria.ads.AdWrapper;
import com.draviria.ads.IAdSupplierListener;
import com.draviria.ads.ShowAdErrorType;
import com.draviria.ads.Utility;
import com.draviria.ads.events.EventManager;
import com.playhaven.android.Placement;
import com.playhaven.android.PlacementListener;
import com.playhaven.android.PlayHavenException;
import com.playhaven.android.req.RequestListener;
import com.playhaven.android.view.PlayHavenListener;
import com.playhaven.android.view.PlayHavenView;

public class CustomPlayHavenDelegateNew extends BaseSupplierDelegate implements PlacementListener,RequestListener,PlayHavenListener{


	private static final String TAG = CustomPlayHavenDelegateNew.class.getName();
	private IAdSupplierListener adSupplierListener;
	/**
	 * Wrapper of the request whose placement was last displayed; stays null until contentLoaded
	 * displays one, or until set from outside.
	 */
	private AdWrapper adWrapper;
	
	/**
	 * Cast to Activity for the debug toast while caching, so it must be an Activity when
	 * AdConfig.DEBUG is on.
	 */
	Context context;
	
	public CustomPlayHavenDelegateNew(Context context, IAdSupplierListener adSupplierListener,PlayhavenAdSupplier phAdSupplier) {
		this.context = context;
		this.adSupplierListener = adSupplierListener;
		mAdSupplier = phAdSupplier;
	}
	
	// ************************** PlacementListener methods ****************************
	
	/**
	 * contentLoaded method:
	 * 
	 * Called when the placement content has loaded. While caching, the placement
	 * is stored for later; otherwise it is displayed for the pending request.
	 * 
	 */
	public void contentLoaded(final Placement placement) {
		
		// All state changes run as a posted task on the supplier's handler, not on the thread that
		// delivered the callback.
		mAdSupplier.handler.post(new Runnable() {
			@Override
			public void run() {
			try {
				
				mAdSupplier.onAdNetworkCall("contentLoaded");
				
				if(AdConfig.DEBUG)
					Log.i(TAG,"Playhaven received for placement: '" + placement.getPlacementTag() + "' Calling onAdLoadSuccessful");
				
				// A caching load only stores the placement under its tag for a later display;
				// nothing is shown and no wrapper is set.
				if(getCachingStatus() == CachingMode.BEING_CACHED) {
					if(AdConfig.DEBUG) {
						Log.d(TAG,"Adding this location's cache in PreloadeAd_Map for location: " +placement.getPlacementTag());
						String toastStr = mAdSupplier.adNetworkType.getSupplierName() + ": caching ad";
						Utility.toastMsg((Activity)context,toastStr);
					}
					((PlayhavenAdSupplier)mAdSupplier).getLocPHrequestMap().put(placement.getPlacementTag(),placement);
				} else {

					// For a live request, the queued wrapper is checked for expiry. If it is
					// missing or expired, the placement is neither stored nor shown.
					AdWrapper tAdWrapper = adSupplierListener.fetchSuccessfullExpiryValidation(mAdSupplier.getAdRequestQueue(), getCachingStatus());
					if(tAdWrapper != null && !tAdWrapper.isExpired()) {
						((PlayhavenAdSupplier)mAdSupplier).getLocPHrequestMap().put(placement.getPlacementTag(),placement);

						// Saved before displayAd so the later close, click and failure callbacks
						// can report against this request.
						setAdWrapper(tAdWrapper);
						getAdSupplier().displayAd(placement.getPlacementTag(),getCachingStatus());
					}
				}
				// Reached after caching, display or drop alike; success passes true, while
				// contentFailed passes false.
				mAdSupplier.releaseAdFetchLock(true);
			}catch(Exception e) {
				if(AdConfig.DEBUG)
					e.printStackTrace();
				EventManager.logExceptionEvent(e, false, 0);
			}
			}
		});
	}
	
    /**
     * contentFailed callback method:
     * 
     * Called when loading the placement content fails. Reports the failure for
     * the pending request, if it is still alive, and releases the fetch lock.
     * 
     */
    public void contentFailed(final Placement placement, final PlayHavenException err) {
    	// Logged even when debugging is off, unlike most messages here.
    	Log.i(TAG,"Playhaven failed for placement'" + placement.getPlacementTag());
    	
    	mAdSupplier.handler.post(new Runnable() {
			@Override
			public void run() {
    	    try {
    	    	
    	    	mAdSupplier.onAdNetworkCall("contentFailed");
    	    	
    	    	if(getCachingStatus() == CachingMode.BEING_CACHED) {
    	    		mAdSupplier.preloadAdFailed();
    	    	}
    	    	// Outside caching, a failure is reported only once an earlier display has set
    	    	// adWrapper; before that, the failure just releases the lock.
    	    	if(getCachingStatus() != CachingMode.BEING_CACHED && adWrapper != null) {
    				AdWrapper tAdWrapper = adSupplierListener.fetchFailedExpiryValidation(mAdSupplier.getAdRequestQueue());
    				if(tAdWrapper != null && !tAdWrapper.isExpired()) {
    					tAdWrapper.setFailureReason(AdValidator.getFetchFailed(mAdSupplier.getAdNetworkType()));
    					adSupplierListener.onAdLoadFailed(tAdWrapper);
    				}
    	    	}
    	    	mAdSupplier.releaseAdFetchLock(false);
    	    }catch(Exception e) {
    	    	if(AdConfig.DEBUG)
    	    		e.printStackTrace();
    	    	EventManager.logExceptionEvent(e, false, 0);
    	    }
            // Outside the try block, so failure eligibility is updated even if the reporting above
            // threw.
            getAdSupplier().updateFailureEligibility();
			}
		});
    }
    
    /**
     * contentDismissed
     * @param placement - Placement that was dismissed from the placement window.
     * @param reason - reason for dismiss. 
     * @param userData - Bundle data
     */
    public void contentDismissed(Placement placement, PlayHavenView.DismissType reason, Bundle userData) {
    	Log.i(TAG,"Callback::contentDismissed::Playhaven ad dismissed for placement Dismiss type: " + reason.toString());
    }


	public void setAdWrapper(AdWrapper adWrapper) {
		this.adWrapper = adWrapper;
	}		
	
	public AdWrapper getAdWrapper() {
		return this.adWrapper;
	}

	protected PlayhavenAdSupplier getAdSupplier() {
		return (PlayhavenAdSupplier) mAdSupplier;
	}

	/**
	 * Needs adWrapper to be set; if it is null, the resulting exception is caught and logged as an
	 * exception event instead of a close.
	 */
	public void onAdClosed() {
		mAdSupplier.handler.post(new Runnable() {
			@Override
			public void run() {
			try {
				if(AdConfig.DEBUG)
					Log.i(TAG,"AD DISMISSED: User dismissed ad, location: " + adWrapper.getLocation());
				adWrapper.setFailureReason(ShowAdErrorType.NO_ERROR.toString());
				adSupplierListener.onAdClosed(adWrapper,"user_closed");
			}catch(Exception e) {
				if(AdConfig.DEBUG)
					e.printStackTrace();
				EventManager.logExceptionEvent(e, false, 0);
			}
			}
		});
	}

	public void onAdClicked() {
		
		mAdSupplier.handler.post(new Runnable() {
			@Override
			public void run() {
			try {
				
				mAdSupplier.onAdNetworkCall("onAdClicked");
				
				// A click is reported as a click followed by a close with reason "user_clicked".
				if(getAdWrapper() != null) {
					if(AdConfig.DEBUG)
						Log.i(TAG,"AD DISMISSED: User clicked on Ad for location: " + adWrapper.getLocation());
					adWrapper.setFailureReason(ShowAdErrorType.NO_ERROR.toString());
					adSupplierListener.onAdClicked(adWrapper);
					adSupplierListener.onAdClosed(adWrapper, "user_clicked");
				} else {
					// Fall back to the wrapper info stored in preferences
					AdWrapper tempAdWrapper = getAdWrapperFromString(AdPreferences.getString("playhaven_adwrapper_info"));
					if(tempAdWrapper != null) {
						if(AdConfig.DEBUG)
							Log.i(TAG,"AD DISMISSED: User clicked on Ad for location: " + tempAdWrapper.getLocation());
						tempAdWrapper.setFailureReason(ShowAdErrorType.NO_ERROR.toString());
						adSupplierListener.onAdClicked(tempAdWrapper);
						adSupplierListener.onAdClosed(tempAdWrapper, "user_clicked");
					} else {
						if(AdConfig.DEBUG)
							Log.e(TAG,"Some problem occured while extracting the adWrapper from adPreferences to log the ad Click event, not logging adClicked and adClosed events");
					}
				}
				
			}catch(Exception e) {
				if(AdConfig.DEBUG)
					e.printStackTrace();
				EventManager.logExceptionEvent(e, false, 0);
			}
			}
		});
		
		
	}
	
	// Rebuilds an AdWrapper from its comma separated form; empty ids become -1
	private AdWrapper getAdWrapperFromString(String wrap) {
		// For "12,3,7,game,x,loc" this gives request id 12, id 3, type id 7, game name "game" and
		// location "loc"; the fifth field is ignored. split drops trailing empty fields, so
		// "12,3,7,game,x," yields five fields and the method returns null. A non-numeric id throws
		// NumberFormatException.
		String[] arr = wrap.split(",");
		AdWrapper wrapper = null;
		if(arr.length >= 6) {
			long adRequestId = (arr[0] == null || arr[0].isEmpty()) ? -1 : Long.parseLong(arr[0]); 
			int id = (arr[1] == null || arr[1].isEmpty()) ? -1 : Integer.parseInt(arr[1]);
			int typeId = (arr[2] == null || arr[2].isEmpty()) ? -1 : Integer.parseInt(arr[2]);
			String gameName = arr[3];
			// The supplier comes from this delegate rather than from the stored string.
			BaseAdSupplier adSupp = mAdSupplier;
			String location = arr[5];
			wrapper = new AdWrapper(adRequestId, id, typeId, gameName, adSupp, location);
		}
		return wrapper;
	}
	
	
	@Override
	public void viewFailed(PlayHavenView view, PlayHavenException err) {
		Log.i(TAG,"Playhaven ad view failed: " + err.getMessage());
   	}


	@Override
	public void viewDismissed(PlayHavenView view,PlayHavenView.DismissType reason, Bundle userData) {
		Log.i(TAG,"Callback::contentDismissed::Playhaven ad dismissed for placement Dismiss type: " + reason.toString());
	}

	//******************************************* RequestListener callbacks
		
	@Override
	public void handleResponse(Context ctx, String json) {
		  try {
			  if(AdConfig.DEBUG)
				  Log.d(TAG,"Playhaven Open Request is Successfull ");
			  // A successful open request updates this network's eligibility with code 4.
			  adSupplierListener.updateEligibility(mAdSupplier.getAdNetworkType(), 4);
		  }catch(Exception e) {
			  if(AdConfig.DEBUG)
				  e.printStackTrace();
			  EventManager.logExceptionEvent(e, false, 0);
		  }
	}

	@Override
	public void handleResponse(Context ctx, PlayHavenException err) {
		if(AdConfig.DEBUG)
			Log.v(TAG,"Playhaven Open Request is Unsuccessfull, error: " + err.getMessage());
		// A failed open request goes through the same failure-eligibility update as contentFailed.
		getAdSupplier().updateFailureEligibility();
	}
}
