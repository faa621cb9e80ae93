/*
 * Turns Tnk ad callbacks into the app's ad supplier listener events. onShow is the point where a
 * queued request counts as loaded. onFailure turns a numeric reason into a label and sends it
 * through onFailedToReceiveAd, which reports the failure if the request is still alive. Both paths
 * release the supplier's fetch lock. Close events report against the adWrapper given through
 * setAdWrapper, so it must be set before the ad closes.
 */
package com.draviria.ads.suppliers;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.draviria.ads.AdConfig;
import com.draviria.ads.AdNetworkType;
import com.draviria.ads.AdValidator;
import com.draviria.ads.AdWrapper;
import com.draviria.ads.IAdSupplierListener;
import com.draviria.ads.events.EventManager;
import com.tnkfactory.ad.TnkAdListener;

public class CustomTnkDelegate extends BaseSupplierDelegate implements TnkAdListener{
	
	private static final String TAG = CustomTnkDelegate.class.getName();
	
	private Context context;
	private IAdSupplierListener adSupplierListener;
	private AdWrapper adWrapper;
	private CachingMode cachingMode;
	private Handler handler;
	
	public CustomTnkDelegate(TnkAdSupplier adSupplier,Context context, IAdSupplierListener adSupplierListener, Handler handler) {
		this.context = context;
		this.adSupplierListener = adSupplierListener;
		this.handler = handler;
		mAdSupplier = adSupplier;
	}
	
	
	public void setAdWrapper(AdWrapper adWrapper) {
		this.adWrapper = adWrapper;
	}
	
	public AdWrapper getAdWrapper() {
		return adWrapper;
	}
	
	

	public void onClose(int type) {
	  // Close types 0 and 2 both report a plain close; type 1 reports a click and then a close.
	  // Any other value reports nothing.
	  switch (type) {
	    case 0:  // back key
	    	adSupplierListener.onAdClosed(adWrapper,"user_closed");
	    	break;
	    case 1:  // user click
	    	adSupplierListener.onAdClicked(adWrapper);
	    	adSupplierListener.onAdClosed(adWrapper,"user_clicked");
	    	break;
	    case 2:  // user close
	    	adSupplierListener.onAdClosed(adWrapper,"user_closed");
	    	break;
	  }
	}

	public void onShow() {
		if(AdConfig.DEBUG)
			Log.d(TAG,"onShow called");
		
		getAdSupplier().onAdNetworkCall("onShow");
		
		try {
			AdNetworkType netType = getAdSupplier().getAdNetworkType();
			// The queued request is treated as successful only when the ad is actually shown. If
			// it has expired or is missing, no success is reported.
			AdWrapper tAdWrapper = adSupplierListener.fetchSuccessfullExpiryValidation(getAdSupplier().getAdRequestQueue(),getCachingStatus());
			if(tAdWrapper != null && !tAdWrapper.isExpired()) {
				tAdWrapper.setViewType(true);
				adSupplierListener.onAdLoadSuccessful(tAdWrapper,getCachingStatus());
			}
			
			// Released with false even though the ad was shown.
			getAdSupplier().releaseAdFetchLock(false);
			
			// Eligibility code 5 is applied even when no live wrapper was found, in which case a
			// null wrapper is passed to getAdType.
			adSupplierListener.updateEligibility(netType,5,adSupplierListener.getAdType(tAdWrapper));
		}catch(Exception e) {
			if(AdConfig.DEBUG)
				e.printStackTrace();
			EventManager.logExceptionEvent(e, false, 0);
		}
	}

	public void onFailedToReceiveAd(String info) {
		try {
			
			if(AdConfig.DEBUG) {
				String message = "Tnk Ad Failed : " + info;
				Log.d(TAG,message);
				Toast.makeText(context,message,Toast.LENGTH_SHORT).show();
			}
			
			//check if this is from preloading
			if(getCachingStatus() != CachingMode.BEING_CACHED && adWrapper != null) {
				// Runs only after adWrapper has been set and outside caching. An expired or
				// missing queued wrapper is logged only in debug mode.
				AdWrapper tAdWrapper = adSupplierListener.fetchFailedExpiryValidation(getAdSupplier().getAdRequestQueue());
				if(tAdWrapper != null && !tAdWrapper.isExpired()){
					if(AdConfig.DEBUG) {
						String message = "wrapper alive. Going to log onFailedToReceiveAd ()";
						Log.d(TAG,message);
						Toast.makeText(context,message,Toast.LENGTH_SHORT).show();
					}
					tAdWrapper.setFailureReason(AdValidator.getFetchFailed(getAdSupplier().getAdNetworkType()));
					adSupplierListener.onAdLoadFailed(tAdWrapper);
				}
				else{
					if(AdConfig.DEBUG) {
						String message = "logging supplier response expired" ;
						Log.d(TAG,message);
						Toast.makeText(context,message,Toast.LENGTH_SHORT).show();
					}
				}
			}
			
			// The lock is released whether or not a failure was reported.
			getAdSupplier().releaseAdFetchLock(false);
		}catch(Exception e) {
			if(AdConfig.DEBUG)
				e.printStackTrace();
			EventManager.logExceptionEvent(e, false, 0);
		}
	}


	public TnkAdSupplier getAdSupplier() {
		return (TnkAdSupplier)mAdSupplier;
	}

	public void onFailure(int reason) {
		  String reasonDesc = "unknown";
		  
		  // Codes not listed keep "unknown". For example, -3 becomes "fail_timeout", which is
		  // passed on as the info text and appears only in debug output.
		  switch (reason) {
		    case -9:
		      reasonDesc = "fail_system";
		      break;
		    case -5:
		      reasonDesc = "fail_not_prepared";
		      break;
		    case -4:
		      reasonDesc = "fail_cancelled";
		      break;
		    case -3:
		      reasonDesc = "fail_timeout";
		      break;
		    case -2:
		      reasonDesc = "fail_no_image";
		      break;
		    case -1:
		      reasonDesc = "fail_no_ad";
		      break;
		  }
		  
		  if(AdConfig.DEBUG)
			  Log.d(TAG,"onFailure() called, error: " + reasonDesc);
		  
		  getAdSupplier().onAdNetworkCall("onFailure");
		  
		  onFailedToReceiveAd(reasonDesc);
		}

		/**
		 * Only logs; success is reported from onShow instead.
		 */
		public void onLoad() {
			if(AdConfig.DEBUG)
				Log.d(TAG,"onLoad() called");
		}
}
