package com.draviria.ads;

import android.app.Activity;
import android.content.Intent;
import android.widget.RelativeLayout;

/**
 * The Class Adlooper.<br>
 * <br>
 * This class behaves as a wrapper around the ad aggregator; the developer needs to integrate only this class.<br>
 * Demo for Activity integration :<br> 
 * class MainActivity extends FragmentActivity {<br>
 * 		private Adlooper aL;<br>
 *		@Override<br>
 *		protected void onCreate(Bundle savedInstanceState) {<br>
 *			super.onCreate(savedInstanceState);<br>
 *			aL = new Adlooper(this,true);<br>
 *			......<br>
 *		}<br>
 *		@Override<br>
 *		protected void onStart() {<br>
 *			super.onStart();<br>
 *			aL.onStart();<br>
 *			// ...<br>
 *		}<br>
 *		@Override<br>
 *		protected void onResume() {<br>
 *			super.onResume();<br>
 *			aL.onResume();<br>
 *			// ...<br>
 *		}<br>
 *		@Override<br>
 *		protected void onPause() {<br>
 *			super.onPause();<br>
 *			aL.onPause();<br>
 *			// ...<br>
 *		}<br>
 *		@Override<br>
 *		protected void onStop() {<br>
 *			super.onStop();<br>
 *			aL.onStop();<br>
 *			// ...<br>
 *		}<br>
 *		@Override<br>
 *		protected void onDestroy() {<br>
 *			super.onDestroy();<br>
 *			aL.onDestroy();<br>
 *			// ...<br>
 *		}<br>
 *		@Override<br>
 *		public void onBackPressed() {<br>
 *			if(!aL.onBackPressed()){<br>
 *				super.onBackPressed();<br>
 *			}<br>
 *		}<br>
 *		@Override<br>
 *		public void onActivityResult(int requestCode, int resultCode, Intent data) {<br>
 *			super.onActivityResult(requestCode, resultCode, data);<br>
 *			aL.onAdActivityResult(requestCode, resultCode, data);<br>
 *			// ...<br>
 *		}<br>
 *		@Override<br>
 *		public void onWindowFocusChanged(boolean hasFocus) {<br>
 *			super.onWindowFocusChanged(hasFocus);<br>
 *			aL.onOrientationChange();<br>
 *			// ...<br>
 *		}<br>
 *		// ...<br>
 * }<br>
 */
public class Adlooper{
	
	/**
	 * Builds the aggregator immediately, so every other method on this instance works until
	 * onDestroy or reset sets it to null.
	 */
	public Adlooper(Activity activity, boolean debug_mode) {
		super();
		aggregator = new Aggregator(activity, debug_mode);
	}
	
	/** The aggregator. */
	private Aggregator aggregator = null;
	/**
	 * Call this function in OnStart() of your activity. Like every forwarding method here, it does
	 * nothing once the aggregator has been cleared.
	 */
	public void onStart() {
		if (aggregator != null) {
			aggregator.onStart();
		}
	}
	
	
	/**
	 * Call this function in OnResume() of your activity.
	 */
	public void onResume() {
		if (aggregator != null) {
			aggregator.onResume();
		}
	}
	
	/**
	 * Call this function in OnStop() of your activity.
	 */
	public void onStop() {
		if (aggregator != null) {
			aggregator.onStop();
		}
	}
	
	/**
	 * The activity and debug flag are not used: this only stops the aggregator and clears the
	 * shared instance, so the instance stays inert afterwards and a new one must come from init or
	 * getSharedInstance.
	 */
	public void reset(Activity activity, boolean debug_mode) {
		if (aggregator != null) {
			aggregator.onStop(true);
		}
		aggregator = null;
		// Clears the static singleton even when this object is not the shared instance, so the
		// next getSharedInstance call builds a fresh one.
		adlooperInstance = null;
	}
	
	/**
	 * Call this function in OnPause() of your activity.
	 */
	public void onPause() {
		if (aggregator != null) {
			aggregator.onPause();
		}
	}
	
	
	/**
	 * Call this function in OnDestroy() of your activity.
	 */
	public void onDestroy() {
		if (aggregator != null) {
			// Stops with the true flag, the same call reset makes, before the reference is
			// dropped.
			aggregator.onStop(true);
		}
		aggregator = null;
		// Dropping the static reference lets getSharedInstance create a new instance bound to the
		// next activity instead of holding this one.
		adlooperInstance = null;
	}
	
	/**
	 * Wrap the same function in OnBackPressed(with any override overload methods) of your activity.
	 */
	public boolean onBackPressed() {
		// Returns false once cleared, so the activity falls through to its own back handling.
		return aggregator != null ? aggregator.onBackPressed() : false;
	}
	
    /**
     * Display Ad with default level and default placement.
     */
    public void showAd() {
		if (aggregator != null) {
			aggregator.showAd();
		}
	}
    
    /**
     * Display Ad with default level and supplied placement.
     * @param placementName the placement
     */
    public void showAd(final String placementName) {
		if (aggregator != null) {
			// A trigger level of 0 stands for the default level here.
			aggregator.showAd(placementName, 0);
		}
	}
    
    /**
     * Display Ad with supplied level and placement.
     * @param placementName the placement
     * @param triggerLevel the trigger level
     */
    public void showAd(final String placementName, final int triggerLevel) {
		if (aggregator != null) {
			aggregator.showAd(placementName, triggerLevel);
		}
	}
    
    /**
    * Display Ad with supplied level, placement and customized Relative Layout as container for banner ads.
    * @param placementName the placement
    * @param triggerLevel the trigger level
    * @param customContainer the container
    */
   public void showAd(final String placementName, final int triggerLevel, final RelativeLayout customContainer) {
   	if (aggregator != null) {
   		aggregator.showAd(placementName, triggerLevel, customContainer);
   	}
   }
    
	/**
	 * Forwards to a specific supplier by name; triggerLevel is boxed and is handed on as given,
	 * null included.
	 */
	public void showAdBySupplier(final String supplierName, final String placementName, final String triggerId, final Integer triggerLevel, RelativeLayout customContainer) {
		if (aggregator != null) {
			aggregator.showAdBySupplier(supplierName, placementName, triggerId, triggerLevel, customContainer);
		}
	}
	
    /**
     * Closes the ad window.
     */
    public void closeAd() {
		if (aggregator != null) {
			aggregator.closeAd(false);
		}
	}
	
	/**
	 * Closes the ad window.
	 * @param isAppClosing whether the app is closing
	 */
	public void closeAd(boolean isAppClosing) {
		if (aggregator != null) {
			aggregator.closeAd(isAppClosing);
		}
	}
	
	/**
	 * Call this function in OnActivityResult() of your activity.
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	public void onAdActivityResult(int requestCode, int resultCode, Intent data) {
		if (aggregator != null) {
			aggregator.onAdActivityResult(requestCode, resultCode, data);
		}
	}
	
	/**
	 * Call this function in OnWindowFocusChanged() of your activity.<br>
	 * This method will be used to reposition the ad component if the ad is shown at the time of orientation changes.
	 */
	public void onOrientationChange() {
		if (aggregator != null) {
			aggregator.onOrientationChange();
		}
	}
	
	/**
	 * Set the listener which gets the callbacks of closing and other actions on the Ad layout.
	 * @param adLooperListener
	 */
	public void setAdLooperListener(AdLooperListener adLooperListener) {
		if (aggregator != null) {
			aggregator.setAdLooperListener(adLooperListener);
		}
	}
	
	/**
	 * Get the listener callback
	 * @return adLooperListener
	 */
	public AdLooperListener getAdLooperListener() {
		return aggregator != null ? aggregator.getAdLooperListener() : null;
	}
	
	/**
	 * Reports false when the aggregator has been cleared, not an error.
	 */
	public boolean isAdReady(String placementName) {
		return aggregator != null ? aggregator.isAdReady(placementName) : false;
	}
	
	public void showXpromoAd(int triggerLevel) {
		if (aggregator != null) {
			aggregator.showXpromoAd(triggerLevel);
		}
	}
	
	public void showCachedAd(String placementName, Integer triggerLevel) {
		if (aggregator != null) {
			aggregator.showCachedAd(placementName, triggerLevel);
		}
	}
	
	public void requestRating() {
		if (aggregator != null) {
			aggregator.requestRating();
		}
	}
	
	public void requestRating(Integer triggerLevel) {
		if (aggregator != null) {
			aggregator.requestRating(triggerLevel);
		}
	}
	
	public void requestRating(String layoutType, Integer triggerLevel, RelativeLayout customContainer) {
		if (aggregator != null) {
			aggregator.requestRating(layoutType, triggerLevel, customContainer);
		}
	}
	
	public void onBannerCloseButtonClick() {
		if (aggregator != null) {
			aggregator.onBannerCloseButtonClick();
		}
	}
	
	/**
	* setting shorter and larger expiry intervals (for testing) (Do not call this function in production code)
	*/
	public void setAdExpiryTestParam(long lastrequestexpire, long lockexpire, long responseexpire) {
		if (aggregator != null) {
			aggregator.setAdExpiryTestParam(lastrequestexpire, lockexpire, responseexpire);
		}
	}

	/**
	 * Returns null when the aggregator has been cleared.
	 */
	public AdUnitType getAdUnitTypeFromPlacement(String placementName) {
		return aggregator != null ? aggregator.getAdUnitTypeFromPlacement(placementName) : null;
	}
	
	/**
	 * Resets the preferences/statistics of ads shown and all the earlier preferences are removed. Its like this is a first install of user.
	 */
	public void clearPrefs() {
		if (aggregator != null) {
			aggregator.clearPrefs();
		}
	}
	
	/** The single instance of Adlooper. if developer require, it can choose this way of getting instance. */
	private static Adlooper adlooperInstance = null;
	
	/**
	 * Gets the default shared instance of Adlooper.
	 * @param activity the activity
	 * @return the shared instance
	 */
	public static Adlooper getSharedInstance(Activity activity){
		return Adlooper.getSharedInstance(activity, false);
	}
	
	/**
	 * Gets the default shared instance of Adlooper.
	 * @param activity the activity
	 * @param debug if debug is true debug mode is activated
	 * @return the shared instance
	 */
	public static Adlooper getSharedInstance(Activity activity, Boolean debug){
		// Lazy creation without synchronization; the debug flag only takes effect on the call that
		// creates the instance, and later calls return the existing one whatever activity they
		// pass.
		if(adlooperInstance == null){
			adlooperInstance = new Adlooper(activity,debug);
		}
		return adlooperInstance;
	}
	
	
	/**
	 * Gets the prepared instance of Adlooper.
	 * @param activity the activity
	 * @return the instance
	 */
	public static Adlooper init(Activity activity){
		return Adlooper.init(activity, false);
	}

	/**
	 * Gets the prepared instance of Adlooper.
	 * @param activity the activity
	 * @param debug if debug is true debug mode is activated
	 * @return the instance
	 */
	public static Adlooper init(Activity activity,Boolean debug){
		// Unlike getSharedInstance, this always replaces the instance: the old aggregator is
		// stopped first, then a new one is built for the given activity.
		if(adlooperInstance != null){
			adlooperInstance.reset(activity,debug);
			// reset has already cleared the static field; this repeats it before the replacement
			// is assigned.
			adlooperInstance = null;
		}
		adlooperInstance = new Adlooper(activity,debug);
		return adlooperInstance;
	}
	
	public void cacheKdd(String placement) {
		if (aggregator != null) {
			aggregator.cacheKdd(placement);
		}
	}
	
	public boolean isKddReady(String placement) {
		return aggregator != null ? aggregator.isKddReady(placement) : false;
	}

	public void refreshBanner() {
		if (aggregator != null) {
			aggregator.refreshBanner();
		}
	}
}
