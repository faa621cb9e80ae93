/*
 * Coordinates every ad shown in a host activity. The activity builds one instance, forwards its
 * lifecycle and back-press events, and calls the showAd variants. Each request is checked against
 * stored preferences, wrapped in an AdWrapper, sent to a supplier chosen by AdNetworkSupplier, and
 * the result is displayed in the banner, square or interstitial view. Supplier callbacks for load
 * success or failure, display, click and close flow back here and are relayed to AdTracker and an
 * optional AdLooperListener. The isfetchingAd flag, with its start time kept in preferences, lets
 * only one request run at a time, and currentAdWrapper and activeAdSupplier hold the request in
 * flight and the ad on screen. Public entry points check AdConfig.IS_ADLOOPER_READY, which the
 * constructor clears when a required library fails to verify.
 */
package com.draviria.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.draviria.ads.events.EventManager;
import com.draviria.ads.service.AdInstallReceiver;
import com.draviria.ads.service.InstallReferrerReceiver;
import com.draviria.ads.suppliers.AdType;
import com.draviria.ads.suppliers.BaseAdSupplier;
import com.draviria.ads.suppliers.BaseSupplierDelegate;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Implements IAdSupplierListener so that suppliers and views can report fetch results, display,
 * clicks and closes back to this coordinator.
 */
public class Aggregator implements IAdSupplierListener {

	/**
	 * Static value that suppliers write through setAdDismissedUnexpectedly; pauseOnMain resets it
	 * to 0 each time the host pauses.
	 */
	private static int adDismissedUnexpectedly = 0;

	/**
	 * Cleared on pause and set again on resume; setAppOrientation reads the configuration only
	 * while this is true, so a query made while paused returns the last recorded orientation.
	 */
	private static boolean canSetAppOrientation = true;
	/**
	 * Static application context returned by getAppContextStatic; it is null before construction
	 * and again after destroy.
	 */
	private static Context appCtx;
	private static String TAG = Aggregator.class.getSimpleName();
	public static String PACKAGE_NAME;
	/**
	 * Supplier named by the current request, or AdConfig.ALL when none was named; onAdLoadFailed
	 * reads it to choose between full rotation and retrying only the named supplier.
	 */
	private static String currentAdSupplierString = AdConfig.ALL;

	private Activity activity;
	private Context applicationContext;

	private BannerView bannerView;
	private InterstitialView interstitialView;
	private SquareView squareView;

	private BackendAsyncUpdate backendUpdateHelper;
	private AdValidator adValidator;
	private AdTracker adTracker;
	private Handler mainHandler;
	private IPopup fiveStarView;

	/**
	 * Supplier whose ad is on screen. It is set when a new ad loads or displays and cleared in
	 * onAdClosed; back presses, pause and resume are routed to it.
	 */
	private BaseAdSupplier activeAdSupplier;

	private AdLooperListener adLooperListener;

	/**
	 * Single in-flight request lock. Read it through getIsFetchingAdFlag, which releases it once
	 * it has been held longer than the configured expiry.
	 */
	private boolean isfetchingAd = false;
	private AdNetworkSupplier adNetworkSupplier;

	private AdWrapper currentAdWrapper = null;

	/**
	 * In-memory count of show requests per placement, used for frequency capping; it starts empty
	 * for each new instance and is not saved.
	 */
	private Map<String, Integer> showAdReqRecurrenceMap;

	/**
	 * Set by each showAd and showCachedAd entry point before the request starts; when true, a
	 * supplier with no cached ad for the placement is treated as a failure instead of being asked
	 * to fetch.
	 */
	private boolean cachedOnly = false;

	private static String appOrientation;
	private static String publicIpAdress;

	public Aggregator(final Activity gameActivity,
			RelativeLayout defaultContainer,
			RelativeLayout squarecustomContainer, boolean debug_mode) {
		// Initialisation order matters here: URLs, EventManager and preferences must exist before
		// updateApplicationDetails and the helpers that read preferences.
		try {
			appCtx = gameActivity.getApplicationContext();
			mainHandler = new Handler(Looper.getMainLooper());
			// Writes the global debug switch, so every debug log and toast in the library follows
			// the value given to the most recent constructor.
			AdConfig.DEBUG = debug_mode;

			activity = gameActivity;
			applicationContext = activity.getApplicationContext();
			PACKAGE_NAME = activity.getPackageName();

			AdConfig.updateUrls(PACKAGE_NAME);
			EventManager.init(applicationContext);
			Utility.updateAdViewDimensionsByScreenSize(applicationContext);
			Utility.updatePermissionsObtainedFromActivityContext(applicationContext);
			AdPreferences.getInstance(applicationContext);
			// Resets the once-per-session caching mark so that cacheAds runs again after suppliers
			// initialise or the backend sync completes.
			AdPreferences.setBoolean("are_ads_cached", false);
			updateApplicationDetails();
			try {
				// The result is ignored; the call only forces GoogleUtility to load. A VerifyError
				// here makes the constructor return before any view or helper is created, so those
				// fields stay null and IS_ADLOOPER_READY is false.
				GoogleUtility.isNullOrEmpty("");
			} catch (VerifyError vfy) {
				if (AdConfig.DEBUG)
					Log.i(TAG,
							"ADLOOPER HALTED!!! Google Play Services Library Misisng, make sure that you link google-play-services-library project in your app");
				if (AdConfig.DEBUG)
					vfy.printStackTrace();
				AdConfig.IS_ADLOOPER_READY = false;
				return;
			}
			
			// Views are created before setAppOrientation and initFiveStarPopup because both use
			// the activity and the popup is built against this instance.
			interstitialView = new InterstitialView(activity, this);
			bannerView = new BannerView(activity, this, defaultContainer);
			squareView = new SquareView(activity, this, squarecustomContainer);

			setAppOrientation();
			initFiveStarPopup();

			adValidator = new AdValidator();
			adTracker = new AdTracker();
			backendUpdateHelper = new BackendAsyncUpdate(applicationContext,
					this, mainHandler);

			adNetworkSupplier = new AdNetworkSupplier(activity, this);

			// onCreate runs last because it uses adTracker, backendUpdateHelper and
			// adNetworkSupplier, which must already be assigned.
			AdPreferences.refreshUserLevels(adValidator);
			onCreate();
		} catch (Exception e) {
			if (AdConfig.DEBUG) {
				Log.d(TAG, "Exception ocurred while initializing Adlooper");
				e.printStackTrace();
			}
			EventManager.logExceptionEvent(e, true, 0);
		} catch (VerifyError ve) {
			if (AdConfig.DEBUG)
				Log.i(TAG,
						"Adlooper not ready, Some required library is missing");
			if (AdConfig.DEBUG)
				ve.printStackTrace();
			AdConfig.IS_ADLOOPER_READY = false;
		}
	}

	/**
	 * Passes null as the container, so banner and square views both start with no default
	 * container.
	 */
	public Aggregator(final Activity activity, boolean debug_mode) {
		this(activity, null, debug_mode);
	}

	/**
	 * Uses the same container for banner and square ads.
	 */
	public Aggregator(final Activity activity, RelativeLayout defaultContainer,
			boolean debug_mode) {
		this(activity, defaultContainer, defaultContainer, debug_mode);

	}

	/**
	 * Each value is stored only when the lookup returns non-null, so a failed lookup keeps
	 * whatever was saved before; the static getPackageName, getAppName and getAppVersion read
	 * these keys back with fallback defaults.
	 */
	private void updateApplicationDetails() {
		String packageName = Utility.getCurrentPkgName(applicationContext);
		if (packageName != null)
			AdPreferences.setString("package_name", packageName);
		String appName = Utility.getCurrentApplicationName(applicationContext);
		if (appName != null)
			AdPreferences.setString("app_name", appName);
		String appVersion = Utility.getAppVersion(applicationContext);
		if (appVersion != null)
			AdPreferences.setString("app_version", appVersion);
	}

	/**
	 * Called once from the constructor. It marks the app as running, starts a backend update,
	 * increments the launch counter (for example a stored 4 becomes 5), and looks up the receiver
	 * positions while they are still 0.
	 */
	public void onCreate() {
		AdPreferences.setBoolean("is_app_stopped", false);

		adTracker.notifyAdAggregatorStart(getAdSupplierList());
		updateBackend(false);
		getAdSupplierList();
		fetchPublicIpAddress();

		AdPreferences
				.setInt(
						"app_init_count_key",
						AdPreferences
								.getInt("app_init_count_key") + 1);
		checkForUtmDetailsUpdate();

		// A stored position of 0 means the receiver was never found or never searched for, so the
		// scan is repeated on every launch until it finds a position.
		if (AdPreferences.getInt("ad_install_receiver_position_key",
				0) == 0)
			queryBroadCastReceiverWithIntent(Intent.ACTION_PACKAGE_ADDED);

		// The key text, space included, must match the one written in
		// updateReceiverPositionInPreferences, or the position is never seen as set.
		if (AdPreferences.getInt(
				"install _referrer_receiver_position_key", 0) == 0)
			queryBroadCastReceiverWithIntent("com.android.vending.INSTALL_REFERRER");

	}

	/**
	 * Contacts the server only when no earlier update was recorded and an utm_source value has
	 * been stored.
	 */
	private void checkForUtmDetailsUpdate() {
		if (AdPreferences.getUpdateServerWithUtmDetails() == false
				&& (AdPreferences.getString("utm_source") != null)) {
			if (AdConfig.DEBUG)
				Log.d(TAG,
						"Server utm details update was NOT set, contacting server to update utm_details");
			InstallReferrerReceiver.updateServerWithUtmDetails(this.applicationContext);
		}

	}

	/**
	 * Builds the popup by reflection from the class name in AdConfig; that class must implement
	 * IPopup and have a public (Context, Aggregator) constructor. On any failure fiveStarView
	 * stays null and requestRating returns false.
	 */
	private void initFiveStarPopup() {
		String clazzName = AdConfig.getFiveStarPopupClassName();
		try {
			Class<?> popupClass = Class.forName(clazzName);
			Constructor<?> constructor = popupClass.getConstructor(
					Context.class, Aggregator.class);
			fiveStarView = (IPopup) constructor.newInstance(activity, this);
		} catch (Exception e) {
			if (AdConfig.DEBUG) {
				Log.d(TAG, "Cannot create instance of FiveStarView");
				e.printStackTrace();
			}
			EventManager.logExceptionEvent(e, true, 0);
		}
	}

	/**
	 * Pending URLs are kept as one string joined by "#!#!#"; for example "a#!#!#b" yields two
	 * retries. A null value means there is nothing to retry.
	 */
	private void retryFailedUrls() {
		try {
			String existingPendingUrls = AdPreferences
					.getString("retry_urls_key");
			if (AdConfig.DEBUG)
				Log.d("LogSender", "existing Pending urls are: "
						+ existingPendingUrls);
			if (existingPendingUrls == null) {
				if (AdConfig.DEBUG)
					Log.d("LogSender",
							"existing Pending urls is NULL, so not doing anything ");
				return;
			}
			String[] pendingUrls = existingPendingUrls.split("#!#!#");
			for (String pendingUrl : pendingUrls) {
				if (AdConfig.DEBUG)
					Log.d("LogSender", "existing Pending url is: "
							+ pendingUrl);
				EventManager.retryFailedUrl(pendingUrl);
			}
		} catch (Exception ex) {
			EventManager.logExceptionEvent(ex, true, 0);
			if (AdConfig.DEBUG)
				Log.d(TAG, "error in retrying failed urls - " + ex.getMessage());
		}
	}

	/**
	 * Should be called on activity onStart. Marks the app as running and
	 * retries the pending failed urls.
	 */
	public void onStart() {
		if (AdConfig.IS_ADLOOPER_READY) {
			AdPreferences.setBoolean("is_app_stopped", false);
			retryFailedUrls();
		} else {
			Log.i(TAG,
					"Adlooper not ready, Some required library is missing");
		}
	}

	/**
	 * Should be called on activity onStop
	 */
	public void onStop() {
		if (AdConfig.IS_ADLOOPER_READY) {
			if (!activity.isFinishing()) {
				if (AdConfig.DEBUG)
					Log.d(TAG, "Adlooper::APPCYCLE::IS NOT FINISHING");
			} else {
				AdPreferences.setBoolean("is_app_stopped", true);
				// stopOnMain, resumeOnMain, pauseOnMain, finishOnMain and setIpAddress are named
				// by string in these safeExecute calls, so renaming one of those private methods
				// requires changing its string too.
				Utility.safeExecute("stopOnMain", this, mainHandler, true);
				onDestroy();
			}
		} else {
			Log.i(TAG,
					"Adlooper not ready, Some required library is missing");
		}

	}

	/**
	 * Stops every supplier, force-closes any ad with isAppClosing true, then removes each view
	 * that has a parent from the window manager.
	 */
	private void stopOnMain() {
		if (getAdSupplierList() != null) {
			for (BaseAdSupplier adSupplier : getAdSupplierList().values()) {
				if (adSupplier != null) {
					adSupplier.onStop();
				}
			}
		}

		closeAd(true);
		if (activity != null) {
			WindowManager wm = (WindowManager) activity
					.getSystemService(Context.WINDOW_SERVICE);

			if (interstitialView != null && interstitialView.getParent() != null) {
				interstitialView.removeFrom(wm);
			}
			if (bannerView != null && bannerView.getParent() != null)
				bannerView.removeFrom(wm);

			if (squareView != null && squareView.getParent() != null)
				squareView.removeFrom(wm);

			if (fiveStarView != null)
				fiveStarView.removeFromWindowManager();
		}
	}

	/**
	 * Delays destroy by 5000 ms (5 s) instead of running it at once, so the stop work posted just
	 * before runs while the views and supplier list are still set.
	 */
	private void onDestroy() {
		Runnable destroyTask = new Runnable() {
			@Override
			public void run() {
				destroy();
			}
		};

		mainHandler.postDelayed(destroyTask, 5000);
	}

	/**
	 * With force true, stop and destroy run immediately on the calling thread with no delay;
	 * otherwise this behaves like onStop().
	 */
	public void onStop(boolean force) {
		if (AdConfig.IS_ADLOOPER_READY) {
			if (force) {
				stopOnMain();
				destroy();
			} else
				onStop();
		} else {
			Log.i(TAG,
					"Adlooper not ready, Some required library is missing");
		}

	}

	/**
	 * Each view is destroyed before its field is nulled. After this call activity, the views,
	 * adNetworkSupplier, adValidator and adTracker are null, while mainHandler,
	 * backendUpdateHelper and activeAdSupplier keep their values.
	 */
	protected void destroy() {
		Log.i("Aggregator", "destroy method called of Aggregator");
		EventManager.onStop();
		appCtx = null;

		if (bannerView != null)
			bannerView.destroy();
		if (interstitialView != null)
			interstitialView.destroy();
		if (squareView != null)
			squareView.destroy();
		if (fiveStarView != null)
			fiveStarView.destroy();

		activity = null;
		bannerView = null;
		interstitialView = null;
		squareView = null;
		fiveStarView = null;
		adNetworkSupplier = null;

		adValidator = null;
		adTracker = null;
	}

	/**
	 * Sets the application is_paused status to false on activity onResume
	 */
	public void onResume() {
		if (AdConfig.IS_ADLOOPER_READY) {
			try {
				// is_app_paused defaults to true, so the first resume counts as coming back from a
				// pause. The backend is refreshed when more than 86400 s has passed since
				// last_app_init_time; for example a gap of 90,000,000 ms gives 90000 s, which
				// passes, and the resume time becomes the new reference.
				Long resumeTime = System.currentTimeMillis();
				boolean isAppPaused = AdPreferences.getBoolean(
						"is_app_paused", true);

				AdPreferences.setBoolean("is_app_paused", false);

				Long lastAppInitTime = AdPreferences
						.getLong("last_app_init_time");
				if (isAppPaused
						&& (((resumeTime - lastAppInitTime) / 1000) > TimeUnit.DAYS
								.toSeconds(1))) {
					updateBackend(false);
					AdPreferences
							.setLong("last_app_init_time", resumeTime);
				}

				// start_time is the reference that onPause uses to compute the session length.
				AdPreferences.setLong("start_time", resumeTime);
			} catch (Exception ex) {
				EventManager.logExceptionEvent(ex, true, 0);
			}
			Utility.safeExecute("resumeOnMain", this, mainHandler, true);
		} else {
			Log.i(TAG,
					"Adlooper not ready, Some required library is missing");
		}
	}

	private void resumeOnMain() {
		if (AdConfig.DEBUG)
			Log.d(TAG, "resumeOnMain:: Can set orientation now");
		canSetAppOrientation = true;
		if (bannerView != null)
			bannerView.onResume();
		if (squareView != null)
			squareView.onResume();
		if (activeAdSupplier != null)
			activeAdSupplier.onResume();
	}

	/**
	 * Sets the application is_paused status to true on activity onPause and
	 * logs the session length
	 */

	public void onPause() {
		if (AdConfig.IS_ADLOOPER_READY) {
			try {
				long endTime = System.currentTimeMillis();
				AdPreferences.setBoolean("is_app_paused", true);
				long startTime = AdPreferences.getLong("start_time");
				// Session length is in whole seconds; for example an end 125,500 ms after
				// start_time logs 125. Values below 0 or above 7200 s (two hours) are reported as
				// an exception event, not as a session.
				long sessionLength = (endTime - startTime) / 1000;
				if (sessionLength < 0 || sessionLength > 7200) {
					throw new Exception(
							"Session Length is ivalid (either <0 or >7200) -"
									+ sessionLength);
				}
				EventManager.logSessionLengthPrimitiveEvent(sessionLength);
			} catch (Exception ex) {
				EventManager.logExceptionEvent(ex, true, 0);
			}
			Utility.safeExecute("pauseOnMain", this, mainHandler, true);
		} else {
			Log.i(TAG,
					"Adlooper not ready, Some required library is missing");
		}
	}

	/**
	 * Stops orientation updates and resets the dismissed-unexpectedly value before pausing the
	 * views and the active supplier.
	 */
	private void pauseOnMain() {
		if (AdConfig.DEBUG)
			Log.d(TAG, "pauseOnMain:: Do not set orientation, till resume");
		canSetAppOrientation = false;
		adDismissedUnexpectedly = 0;
		if (bannerView != null)
			bannerView.onPause();
		if (squareView != null)
			squareView.onPause();
		if (activeAdSupplier != null)
			activeAdSupplier.onPause();
	}

	/**
	 * 
	 * This should be called from the parent Activity onBackPressed() method. If
	 * this method returns true, the caller should not handle this event.
	 * 
	 * returns true if event was consumed, false otherwise
	 */
	public boolean onBackPressed() {
		// Uses a non-forced close, so banner and square ads stay open; the result is true when the
		// rating popup or the active supplier consumed the press.
		boolean handled = false;
		if (AdConfig.IS_ADLOOPER_READY) {
			try {
				handled = closeAdIfExists(false, false);
			} catch (Exception e) {
				if (AdConfig.DEBUG)
					e.printStackTrace();
				EventManager.logExceptionEvent(e, true, 0);
			}
		} else {
			Log.i(TAG,
					"Adlooper not ready, Some required library is missing");
		}
		return handled;
	}

	/**
	 * Closes the active ad, if any. Can be called as an alternative to
	 * onBackPressed(); this method does not return a boolean.
	 */
	public void closeAd(boolean isAppClosing) {
		if (AdConfig.IS_ADLOOPER_READY) {
			try {
				// Off the main thread the close is only posted to mainHandler, so it has not
				// happened yet when this method returns.
				if (!Utility.isMainThread()) {
					closeAdIfExistsOnMainThread(true, isAppClosing);
				} else {
					closeAdIfExists(true, isAppClosing);
				}
			} catch (Exception e) {
				if (AdConfig.DEBUG)
					e.printStackTrace();
				EventManager.logExceptionEvent(e, true, 0);
			}
		} else {
			Log.i(TAG,
					"Adlooper not ready, Some required library is missing");
		}
	}

	/**
	 * Finds the 1-based position of this library's receiver among the receivers in the app's own
	 * package that resolve the action, and stores it, with 0 meaning not found. A receiver matches
	 * either by naming the target class in a meta-data value or by being that class itself. For
	 * example receivers [X, AdInstallReceiver] store 2.
	 */
	public void queryBroadCastReceiverWithIntent(String action) {
		try {
			PackageManager packageManager = applicationContext
					.getPackageManager();
			ApplicationInfo appInfo = applicationContext.getApplicationInfo();
			String applicationPackageName = appInfo.packageName;

			Intent intent = new Intent(action);
			// Clearing the component and setting the package limits the query to receivers
			// declared by this app.
			intent.setComponent(null);
			intent.setPackage(applicationPackageName);

			// Install-broadcast filters usually declare the "package" data scheme, and an intent
			// with no data would not match a filter that declares a scheme, so a bare package URI
			// is attached.
			if (action.equals(Intent.ACTION_PACKAGE_ADDED)) {
				Uri.Builder builder = new Uri.Builder();
				builder.scheme("package");
				Uri myUri = builder.build();
				intent.setData(myUri);
			}
			if (AdConfig.DEBUG)
				Log.d("queryBroadCastReceiverWithIntent", "Data for intent "
						+ action + " is : " + intent.getDataString()
						+ " and scheme is : " + intent.getScheme());
			List<ResolveInfo> activities = packageManager.queryBroadcastReceivers(intent,
					PackageManager.GET_META_DATA);

			// check our receiver in activities list
			int count = 0;
			// count rises only for entries that have an ActivityInfo, so entries without one do
			// not shift the stored position.
			for (ResolveInfo resolveInfo : activities) {
				ActivityInfo activityInfo = resolveInfo.activityInfo;
				if (activityInfo == null)
					continue;
				count++;
				// Errors reading one receiver's meta-data are swallowed so that the scan goes on
				// to the next receiver.
				try {
					Bundle bundle = activityInfo.metaData;
					if (bundle != null) {
						Set<String> keys = bundle.keySet();
						for (String metaDataName : keys) {
							String fullClassPath = bundle
									.getString(metaDataName);
							Log.d("queryBroadCastReceiverWithIntent",
									"Forwarded receiver present: "
											+ fullClassPath);
							if (applicationPackageName
									.equals(activityInfo.applicationInfo.packageName)
									&& this.getReceiverClassName(action).equals(
											fullClassPath)) {
								updateReceiverPositionInPreferences(action,
										count);
								return;
							}
						}

					}
				} catch (Exception e) {
					if (AdConfig.DEBUG) {
						Log.d("queryBroadCastReceiverWithIntent",
								"Exception while getting the meta data from ReceiverInfo");
						e.printStackTrace();
					}
				}
				if (AdConfig.DEBUG)
					Log.d("queryBroadCastReceiverWithIntent",
							"Receiver present - " + activityInfo.name
									+ " and application package name is - "
									+ activityInfo.applicationInfo.packageName
									+ " and count is "
									+ count);
				if (applicationPackageName
						.equals(activityInfo.applicationInfo.packageName)
						&& getReceiverClassName(action).equals(
								activityInfo.name)) {
					int position = count;
					updateReceiverPositionInPreferences(action, position);
					return;
				}
			}
			// our receiver was not found
			updateReceiverPositionInPreferences(action, 0);
		} catch (Exception e) {
			if (AdConfig.DEBUG) {
				Log.d(TAG,
						"Exception ocurred while querying for BroadcastReceivers: "
								+ e.getMessage());
				e.printStackTrace();
			}
		}
	}

	public void updateReceiverPositionInPreferences(String action, int pos) {
		if (AdConfig.DEBUG)
			Log.d("queryBroadCastReceiverWithIntent", "Updating Receiver "
					+ this.getReceiverClassName(action) + " with position as "
					+ pos);
		if (action.equals(Intent.ACTION_PACKAGE_ADDED))
			AdPreferences.setInt("ad_install_receiver_position_key",
					pos);
		else if (action.equals("com.android.vending.INSTALL_REFERRER"))
			AdPreferences
					.setInt("install _referrer_receiver_position_key",
							pos);

	}

	/**
	 * Returns an empty string for any action other than the two receiver actions handled here.
	 */
	public String getReceiverClassName(String action) {
		if (action.equals(Intent.ACTION_PACKAGE_ADDED))
			return AdInstallReceiver.class.getName();
		else if (action.equals("com.android.vending.INSTALL_REFERRER"))
			return InstallReferrerReceiver.class.getName();
		return "";
	}

	/**
	 * The rating popup is handled first. With an active supplier, the interstitial view always
	 * gets the back press; banner and square ads are closed only when force is true, and an xpromo
	 * unit is hidden through hideXpromoAd instead of bannerView.close.
	 */
	private boolean closeAdIfExists(boolean force, boolean isAppClosing) {
		boolean backPressHandled = false;

		if (fiveStarView != null && fiveStarView.isPopupActive()) {
			fiveStarView.onBackPressed();
			backPressHandled = true;
		}

		if (activeAdSupplier != null) {
			BaseAdSupplier adSupplier = activeAdSupplier;

			if (interstitialView != null) {
				interstitialView.onBackPressed();

			}

			// Activity is captured before any forced close, so the supplier is consulted only when
			// neither a banner nor a square ad was showing at entry.
			boolean isBannerActive = false;

			if (bannerView != null) {
				isBannerActive = bannerView.isActive();
				if (force)
					if (currentAdWrapper.isXpromoUnitAd())
						hideXpromoAd(true);
					else
						bannerView.close(isAppClosing);
			}

			boolean isSquareActive = false;

			if (squareView != null) {
				isSquareActive = squareView.isActive();
				if (force)
					squareView.close(isAppClosing);
			}

			if (adSupplier != null && !isBannerActive && !isSquareActive) {
				backPressHandled = adSupplier.onBackPressed();
			}
		}

		return backPressHandled;
	}

	public boolean requestRating() {
		return requestRating("", 0, null);
	}

	public boolean requestRating(Integer triggerLevel) {
		return requestRating("", triggerLevel, null);
	}

	/**
	 * Logs the request and, when popup assets are missing, also logs a failure; the popup is still
	 * shown whenever adValidator allows it for this level, and true is returned only then.
	 */
	public boolean requestRating(String layoutType, Integer triggerLevel,
			RelativeLayout customContainer) {
		if (fiveStarView != null) {
			EventManager.logFiveStarRequested(triggerLevel);
			if (fiveStarView != null && !fiveStarView.arePopupAssetsReady())
				EventManager.logFiveStarFailed(triggerLevel,
						"fivestar_bitmap_unavailable");
			if (adValidator.checkAppInitForFiveStar(triggerLevel)) {
				fiveStarView.displayPopup();
				return true;
			}
		} else {
			Log.i(TAG,
					"Adlooper not ready, Some required library is missing");
		}
		return false;
	}

	public void showAdBySupplier(String supplier, String triggerCategory,
			String triggerId, Integer triggerLevel) {
		showAdBySupplier(supplier, triggerCategory, triggerId, triggerLevel,
				null);
	}

	/**
	 * Gatekeeper for every show request, in this order: placement list loaded and containing the
	 * category, game tag and app IDs present, frequency cap, level record, request lock,
	 * named-supplier list, banner or square already showing, global ads disabled. The first
	 * failure ends the call with a tracker event and/or the onAdRequestFailed callback.
	 */
	public synchronized void showAdBySupplier(String supplier,
			String triggerCategory, String triggerId, Integer triggerLevel,
			RelativeLayout customContainer) {
		if (AdConfig.DEBUG)
			Log.d(TAG, "supplier: " + supplier + ", triggerCategory: "
					+ triggerCategory + ", triggerID: " + triggerId
					+ ", triggerLevel: " + triggerLevel);

		try {

			if ((triggerCategory != null)
					&& (triggerCategory != "")) {
				triggerCategory = triggerCategory.toLowerCase();
			}

			// An empty list means the placement data has not been fetched yet, so nothing can be
			// validated.
			Set<String> locationList = TriggerParameter.getLocationList()
					.keySet();
			Log.d(TAG, "location list: " + locationList);
			if (locationList.isEmpty()) {
				Log.e(TAG,
						"DIFF url failed, Returning without showing ad");
				adTracker.notifyAdRequested(
						0,
						triggerCategory,
						triggerLevel,
						AdPreferences.getInt(triggerCategory, -1),
						ShowAdErrorType.APP_DATA_NOT_UPDATED);
				triggerAdRequestFailureCallback(null,
						ShowAdErrorType.APP_DATA_NOT_UPDATED);

			} else if (!locationList.contains(triggerCategory)) {
				Log.e(TAG,
						"Placement name not valid, Returning without showing ad");
				adTracker.notifyAdRequested(
						0,
						triggerCategory,
						triggerLevel,
						AdPreferences.getInt(triggerCategory, -1),
						ShowAdErrorType.PLACEMENT_NOT_VALID);
				triggerAdRequestFailureCallback(null,
						ShowAdErrorType.PLACEMENT_NOT_VALID);

			} else {

				String gameTag = getGametag();
				if (gameTag != null && !gameTag.isEmpty()
						&& AdPreferences.getBoolean("app_ids_present")) {

					int recurrence = AdPreferences.getInt(
							AdConfig.getAdRecurrenceKey(triggerCategory), 1);
					if (AdConfig.DEBUG)
						Log.d(TAG, "[recurrence] = " + recurrence);

					// Frequency capping applies only when no supplier is named and the placement's
					// stored type is neither banner nor square.
					if (supplier == null) {
						if (showAdReqRecurrenceMap == null) {
							showAdReqRecurrenceMap = new HashMap<String, Integer>();
						}

						if (!AdPreferences
								.getString(
										AdConfig.getTriggerAdTypeKey(triggerCategory))
								.equals(AdUnitType.BANNER.getName())
								&& !AdPreferences
										.getString(
												AdConfig.getTriggerAdTypeKey(triggerCategory))
										.equals(AdUnitType.SQUARE.getName())) {
							// The counter increments before the check. With a recurrence of 3,
							// calls 1 and 2 are rejected, call 3 continues, 4 and 5 are rejected,
							// 6 continues; the default of 1 lets every call through.
							int i = (showAdReqRecurrenceMap
									.get(triggerCategory) == null) ? 0
									: (showAdReqRecurrenceMap
											.get(triggerCategory));
							i++;
							showAdReqRecurrenceMap.put(triggerCategory, i);

							if (AdConfig.DEBUG)
								Log.d(TAG, "[recurrence] current count for this placement is " + i
										+ ", placement: " + triggerCategory);

							if (i % recurrence != 0) {
								adTracker
										.notifyAdRequested(
												-1,
												triggerCategory,
												triggerLevel,
												AdPreferences
														.getInt(triggerCategory,
																-1),
												ShowAdErrorType.NOT_REACHED_FREQUENCY_VALUE);
								triggerAdRequestFailureCallback(
										null,
										ShowAdErrorType.NOT_REACHED_FREQUENCY_VALUE);
								if (AdConfig.DEBUG)
									Log.d(TAG,
											"[recurrence] don't show the ad");
								return;
							}

						}

					} else {
						if (AdConfig.DEBUG)
							Log.d(TAG,
									"frequency not to be applied if supplier name is mentioned - "
											+ supplier);
					}

					// Keeps the highest level seen for each placement: a stored 3 becomes 5 on a
					// level-5 request but stays 3 on a level-2 request.
					if (AdPreferences
							.getInt("current_level#"
									+ triggerCategory) < triggerLevel) {
						AdPreferences
								.setInt("current_level#"
										+ triggerCategory, triggerLevel);
					}
					// Checked before the lock is taken; getIsFetchingAdFlag also releases a lock
					// whose request has expired.
					if (getIsFetchingAdFlag()) {
						Log.e(TAG,
								"Already fetching an ad, returning without fetching ad");
						triggerAdRequestFailureCallback(null,
								ShowAdErrorType.AD_FETCH_ALREADY_ACTIVE);

						return;
					}

					if (supplier != null && getAdSupplierList() == null) {
						Log.e(TAG,
								"AdSupplier List empty hence returning without fetching ad");
						triggerAdRequestFailureCallback(null,
								ShowAdErrorType.AD_SUPPLIERS_LIST_EMPTY);
						return;
					}

					// An active banner or square blocks every new request, interstitials included.
					if (bannerView.isActive() || squareView.isActive()) {
						Log.e(TAG,
								"Either Banner or Square Ad is active hence not fetching any ad");
						triggerAdRequestFailureCallback(null,
								ShowAdErrorType.BANNER_OR_SQUARE_VIEW_ALREADY_ACTIVE);
						return;
					}
					// From here the lock is held, so each later failure path must release it: the
					// global-disabled branch below, an invalid request in
					// showAdBySupplier(AdWrapper), allAdSupplierFailHandling, and the catch
					// blocks.
					setIsFetchingAdFlag(true);
					if (adValidator.isGlobalAdsDisabled())

					{
						Log.e(TAG,
								"Global Ads are disabled returning without showing ad");
						adTracker
								.notifyAdRequested(
										0,
										triggerCategory,
										triggerLevel,
										AdPreferences
												.getInt(triggerCategory, -1),
										ShowAdErrorType.AD_DISABLED);
						setIsFetchingAdFlag(false);
						triggerAdRequestFailureCallback(null,
								ShowAdErrorType.AD_DISABLED);
						return;
					}

					// Start of main work
					if (triggerCategory == null)
						triggerCategory = "default";

					AdWrapper adWrapper = new AdWrapper(triggerCategory,
							triggerId, triggerLevel, supplier, customContainer);

					// Off the main thread the wrapper is posted to mainHandler, because the
					// request touches views.
					if (!Utility.isMainThread()) {
						showAdBySupplierOnMainThread(adWrapper);
					} else {
						showAdBySupplier(adWrapper);
					}
				} else {
					Log.e(TAG,
							"ERROR: Game Tag is null or market wrapper is still updating ,so returning without showing ad");
				}
				// Runs for both the dispatch branch and the missing-game-tag branch, but not after
				// the early returns above. The missing-game-tag branch fires no listener callback.
				updateBackend(true);
			}
		} catch (Exception e) {
			if (AdConfig.DEBUG) {
				e.printStackTrace();
			}

			EventManager.logExceptionEvent(e, true, 0);

			// Releases the lock so that an exception does not block new requests until the lock
			// expires.
			setIsFetchingAdFlag(false);

		}

	}

	/**
	 * The banner or square container is reset before validation, so a rejected request can still
	 * have switched the target container.
	 */
	private void showAdBySupplier(AdWrapper adWrapper) {
		if (!adWrapper.isInterstitialAd())
		{
			if (adWrapper.isSquareAd())
				squareView.resetContainer(adWrapper.customContainer,
						adWrapper.isXpromoUnitAd());
			else
				bannerView.resetContainer(adWrapper.customContainer,
						adWrapper.isXpromoUnitAd());
		}

		// Map resets happen before validation, which reads supplier state through
		// checkValidSupplier.
		adNetworkSupplier.resetMaps(adWrapper);

		if (!showAndNotifyAdValid(adWrapper)) {
			Log.e(TAG,
					"Ad is not valid, returning without showing ad");

			setIsFetchingAdFlag(false);
			return;
		}

		// The wrapper becomes current only after it passes validation, so a rejected request
		// leaves the previous currentAdWrapper in place.
		currentAdWrapper = adWrapper;
		currentAdSupplierString = adWrapper.supplierString;

		if (currentAdSupplierString == null)
			currentAdSupplierString = AdConfig.ALL;

		AdPreferences.refreshUserLevels(adValidator);
		adTracker.notifyAdRequested(adWrapper.getAdRequestId(),
				adWrapper.getLocationCategory(), adWrapper.getLocationLevel(),
				AdPreferences.getLocationId(adWrapper.getLocationCategory()),
				ShowAdErrorType.NO_ERROR);

		if (adWrapper.supplierString != null) {
			getAdFromGivenSupplier(adWrapper.supplierString, adWrapper);
		} else {
			getAdFromSupplier(adWrapper);
		}

		// A Timer bound to this wrapper starts after dispatch; suppliers may answer before it
		// starts.
		Timer timer = new Timer(adWrapper, Aggregator.this,
				adNetworkSupplier, activity);
		timer.start();

	}

	public synchronized void showAdBySupplierOnMainThread(
			final AdWrapper adWrapper) {

		// synchronized only covers posting the runnable; showAdBySupplier itself runs later on the
		// main thread outside this lock.
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				try {
					showAdBySupplier(adWrapper);
				} catch (Exception e) {
					if (AdConfig.DEBUG) {
						e.printStackTrace();
					}
					EventManager.logExceptionEvent(e, true, 0);

					setIsFetchingAdFlag(false);

				}

			}
		});
	}

	public synchronized void closeAdIfExistsOnMainThread(final boolean force,
			final boolean isAppClosing) {

		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				try {
					closeAdIfExists(force, isAppClosing);
				} catch (Exception e) {
					if (AdConfig.DEBUG) {
						e.printStackTrace();
					}
					EventManager.logExceptionEvent(e, true, 0);

				}
			}
		});
	}

	@Deprecated
	public void showAd(String triggerCategory, String triggerId,
			Integer triggerLevel, int adAllowedby) {
		showAd(triggerCategory, triggerId, triggerLevel);
	}

	/**
	 * The null literal selects the RelativeLayout overload, since null cannot be an int or a
	 * boolean. The deprecated overloads skip the IS_ADLOOPER_READY check.
	 */
	public void showAd(String triggerCategory, Integer triggerLevel) {
		if (AdConfig.IS_ADLOOPER_READY) {
			cachedOnly = false;
			showAd(triggerCategory, "", triggerLevel, null);
		} else {
			Log.i(TAG,
					"Adlooper not ready, Some required library is missing");
		}
	}

	/**
	 * Show an ad for the given trigger location in the screen
	 * 
	 * @param triggerCategory
	 * @param triggerId
	 * @param triggerLevel
	 */
	@Deprecated
	public void showAd(String triggerCategory, String triggerId,
			Integer triggerLevel) {
		cachedOnly = false;
		showAd(triggerCategory, triggerId, triggerLevel, null);
	}

	/**
	 * Stores the caller's cachedOnly choice in the field before starting the request.
	 */
	@Deprecated
	public void showAd(String triggerCategory, String triggerId,
			Integer triggerLevel, boolean cachedOnly) {
		this.cachedOnly = cachedOnly;
		showAdBySupplier(null, triggerCategory, triggerId, triggerLevel, null);
	}

	public void showCachedAd(String triggerCategory, Integer triggerLevel) {
		if (AdConfig.IS_ADLOOPER_READY) {
			cachedOnly = true;
			showAdBySupplier(null, triggerCategory, "", triggerLevel,
					null);
		} else {
			Log.i(TAG,
					"Adlooper not ready, Some required library is missing");
		}
	}

	@Deprecated
	public void showAd(String triggerCategory, String triggerId,
			Integer triggerLevel, RelativeLayout bannerContainer) {
		cachedOnly = false;
		showAdBySupplier(null, triggerCategory, triggerId, triggerLevel,
				bannerContainer);
	}

	public void showAd(String triggerCategory, Integer triggerLevel,
			RelativeLayout bannerContainer) {
		if (AdConfig.IS_ADLOOPER_READY) {
			cachedOnly = false;
			showAdBySupplier(null, triggerCategory, "", triggerLevel,
					bannerContainer);
		} else {
			Log.i(TAG,
					"Adlooper not ready, Some required library is missing");
		}
	}

	/**
	 * Shows an ad for the "default" placement
	 */
	public void showAd() {
		if (AdConfig.IS_ADLOOPER_READY) {
			cachedOnly = false;
			showAdBySupplier(null, "default", "default", 0, null);
		} else {
			Log.i(TAG,
					"Adlooper not ready, Some required library is missing");
		}
	}

	/**
	 * Shows an ad for the "default" placement in the given container
	 */
	public void showAd(RelativeLayout bannerLayout) {
		if (AdConfig.IS_ADLOOPER_READY) {
			cachedOnly = false;
			showAdBySupplier(null, "default", "default", 0, bannerLayout);
		} else {
			Log.i(TAG,
					"Adlooper not ready, Some required library is missing");
		}
	}

	/**
	 * Sends the request to the supplier named "adlooper" with placement "xpromoadunit"; naming a
	 * supplier bypasses the frequency cap, and the whole call is gated by checkAppInitForXpromo.
	 */
	public void showXpromoAd(int userLevel) {
		if (AdConfig.IS_ADLOOPER_READY) {
			if (this.adValidator.checkAppInitForXpromo())
				this.showAdBySupplier("adlooper", "xpromoadunit",
						"feed_monster", userLevel,
						null);
		} else {
			Log.i(TAG,
					"Adlooper not ready, Some required library is missing");
		}
	}

	public void hideXpromoAd() {
		if (AdConfig.IS_ADLOOPER_READY) {
			this.hideXpromoAd(false);
		} else {
			Log.i(TAG,
					"Adlooper not ready, Some required library is missing");
		}
	}

	/**
	 * Xpromo units are hidden through squareView.slideUpBanner even when reached from the banner
	 * branch of closeAdIfExists.
	 */
	public void hideXpromoAd(boolean closedByUser) {
		squareView.slideUpBanner(true, closedByUser);

	}

	/**
	 * A closed wrapper is only logged and gets no callback, and the lock is not released here.
	 * Otherwise the wrapper keeps its current supplier unless AdNetworkSupplier asks to move on.
	 * When no supplier is left, the failure handling runs.
	 */
	protected void getAdFromSupplier(AdWrapper adWrapper) {

		if (adWrapper.isClosed()) {
			EventManager.logExceptionEvent(
					new Exception(adValidator.getAppClosedError(adWrapper)),
					false, 0);
		} else {

			BaseAdSupplier adSupplier = adWrapper.getAdSupplier();

			if (adNetworkSupplier.shouldGetNextAdSupplier(adWrapper)) {
				adSupplier = getAdSupplier(adWrapper);
			}

			if (adSupplier != null) {
				adWrapper.setAdSupplier(adSupplier);
				adWrapper.setAdNetRequestedTime();
				// In cached-only mode a supplier with nothing cached is reported through
				// onAdLoadFailed, which records the failure and calls back into this method, so
				// the chain goes on until no supplier is returned.
				if (cachedOnly
						&& !adSupplier.isAdCached(adWrapper
								.getLocationCategory())) {
					onAdNetworkCall(adWrapper, "noCachedAdPresent");
					onAdLoadFailed(adWrapper);
				} else
					adSupplier.getAdForLocation(activity, adWrapper);
			} else {
				allAdSupplierFailHandling(adWrapper);
			}

		}
	}

	/**
	 * Same flow as getAdFromSupplier, but the supplier always comes from getGivenSupplier by name
	 * and is never swapped for the next one in rotation.
	 */
	private void getAdFromGivenSupplier(String supplier, AdWrapper adWrapper) {

		if (adWrapper.isClosed()) {
			EventManager.logExceptionEvent(
					new Exception(adValidator.getAppClosedError(adWrapper)),
					false, 0);
		} else {

			BaseAdSupplier adSupplier = adNetworkSupplier.getGivenSupplier(
					supplier, adWrapper);

			if (adSupplier != null) {
				adWrapper.setAdSupplier(adSupplier);
				adWrapper.setAdNetRequestedTime();
				if (cachedOnly
						&& !adSupplier.isAdCached(adWrapper
								.getLocationCategory())) {
					onAdNetworkCall(adWrapper, "noCachedAdPresent");
					onAdLoadFailed(adWrapper);
				} else {
					if (AdConfig.DEBUG)
						Log.d(TAG, "Sending ad request for location - " + adWrapper.getLocation() + " to Supplier: " + supplier);
					adSupplier.getAdForLocation(activity, adWrapper);
				}
			} else {
				allAdSupplierFailHandling(adWrapper);
			}

		}
	}

	/**
	 * Marks the wrapper as having tried every network, tells both views, reports to the tracker
	 * with a clone and fires the load-failed callback. If cloning fails, the tracker event and the
	 * callback are skipped but the lock is still released.
	 */
	private void allAdSupplierFailHandling(AdWrapper adWrap) {
		adWrap.setAllAdnetworksTried(true);
		try {
			bannerView.onAllAdSupplierFail(adWrap.isXpromoUnitAd());
			squareView.onAllAdSupplierFail(adWrap.isXpromoUnitAd());
			adTracker.notifyAdFetchFailed(
					ShowAdErrorType.ALL_AD_SUPPLIER_FETCH_FAILED.toString(),
					(AdWrapper) adWrap.clone());
			triggerAdLoadFailedCallback(adWrap,
					ShowAdErrorType.ALL_AD_SUPPLIER_FETCH_FAILED);
		} catch (CloneNotSupportedException e) {
			if (AdConfig.DEBUG) {
				e.printStackTrace();
			}
		}
		setIsFetchingAdFlag(false);
		// For interstitials the placement and its native ads are preloaded again after the
		// failure.
		if (adWrap.isInterstitialAd()) {
			cacheAdForLocation(adWrap.getLocationCategory());
			adNetworkSupplier.preloadNativeAdsForLocation(adWrap.getLocationCategory());
		}
	}

	/**
	 * Validates the ad request; on failure notifies the tracker and the
	 * listener.
	 * 
	 * @param adWrapper
	 * @return true if the ad can be requested
	 */
	private boolean showAndNotifyAdValid(AdWrapper adWrapper) {

		ShowAdErrorType failureType = null;

		String triggerCategory = adWrapper.getLocationCategory();
		String triggerId = adWrapper.getLocation();
		Integer triggerLevel = adWrapper.getLocationLevel();

		RelativeLayout customContainer = adWrapper.customContainer;

		if (adWrapper.isBannerAd()) {
			if (!(bannerView != null && bannerView.isActive())) {
				// check applicable only for banner
			} else {
				return false;
			}
		} else if (adWrapper.isSquareAd()) {
			// check applicable only for Square
			if (!(squareView != null && squareView.isActive())) {
				if (adWrapper.isXpromoUnitAd()) {
					/*
					 * In a show ad call, if the location category is
					 * xpromoadunit, and suppose developer doesn't create any
					 * square container to show the ad in a UI element, then
					 * also we won't throw this kind of error for xpromoadunit.
					 */
				} else if (customContainer != null
						|| squareView.isBaseContainerAvailable()) {
					// a container is available
				} else {
					failureType = ShowAdErrorType.CONTAINER_UNAVAILABLE_FOR_SQUARE_ADS;
					Log.e(TAG, "Ad not valid, Failure Type: "
							+ failureType);
					adTracker.notifyAdRequested(
							0,
							adWrapper.getLocationCategory(),
							adWrapper.getLocationLevel(),
							AdPreferences
									.getLocationId(triggerCategory),
							failureType);

					triggerAdLoadFailedCallback(adWrapper, failureType);
					return false;
				}

			} else {
				return false;
			}
		}

		// We ignore the check of min app init for xpromoadunit
		if ("xpromoadunit".equals(triggerCategory)
				|| adValidator.checkAppInitForAds())

		{
			// min app init reached
		} else {
			failureType = ShowAdErrorType.MIN_APP_INIT_NOT_REACHED;
		}

		if (failureType == null) {
			failureType = adValidator.checkForLocation(triggerCategory,
					adWrapper, triggerId, triggerLevel);

		}

		if (failureType == null
				&& !adNetworkSupplier
						.checkValidSupplier(adWrapper)
				&& !"xpromoadunit".equals(adWrapper
						.getLocationCategory())) {

			failureType = ShowAdErrorType.ALL_AD_SUPPLIER_DISABLED;
		}

		if (failureType != null) {

			Log.e(TAG, "Ad not valid, Failure Type: "
					+ failureType);

			adTracker.notifyAdRequested(
					0,
					adWrapper.getLocationCategory(),
					adWrapper.getLocationLevel(),
					AdPreferences.getLocationId(triggerCategory),
					failureType);

			triggerAdLoadFailedCallback(adWrapper, failureType);

			return false;

		} else {
			return true;
		}
	}

	/**
	 * Every caller here passes a null wrapper, because these failures happen before a wrapper is
	 * built or validated.
	 */
	private void triggerAdRequestFailureCallback(AdWrapper adWrapper,
			ShowAdErrorType failureType) {

		if (adLooperListener != null) {
			if (AdConfig.DEBUG)
				Log.d(TAG,
						"[AdEventListener] adEventListener is NOT null, delegate method called for adRequestFailed, with message: "
								+ failureType.toString()
								+ ", "
								+ failureType.getMessage());

			adLooperListener.onAdRequestFailed(failureType.getMessage());
			adTracker.notifyCallbackDelegateMethod(adWrapper,
					"onAdRequestFailed", failureType.toString() + ", "
							+ failureType.getMessage());

		} else {
			if (AdConfig.DEBUG)
				Log.d(TAG,
						"[AdEventListener] adEventListener is NULL - onAdRequestFailed callback not being called");
		}
	}

	/**
	 * The listener method is chosen by the wrapper's unit type; a wrapper of unknown type gets no
	 * callback.
	 */
	private void triggerAdLoadFailedCallback(AdWrapper adWrap,
			ShowAdErrorType failureType) {
		String reason = failureType.getMessage();
		if (adLooperListener != null) {
			if (AdConfig.DEBUG)
				Log.d(TAG,
						"[AdEventListener] adEventListener is NOT null, delegate method called for adloadfailed");
			if (adWrap.isInterstitialAd()) {
				if (AdConfig.DEBUG)
					Log.d(TAG,
							"[AdEventListener] adEventListener is NOT null, delegate method for Interstitial called, message: "
									+ failureType.toString()
									+ ", "
									+ failureType.getMessage());

				adLooperListener.onInterstitialAdLoadFailed(reason);
				adTracker.notifyCallbackDelegateMethod(adWrap,
						"onInterstitialAdLoadFailed",
						failureType.toString() + ", " + failureType.getMessage());

			} else if (adWrap.isBannerAd()) {
				if (AdConfig.DEBUG)
					Log.d(TAG,
							"[AdEventListener] adEventListener is NOT null, delegate method for Banner called"
									+ failureType.toString()
									+ ", "
									+ failureType.getMessage());

				adLooperListener.onBannerAdLoadFailed(reason);
				adTracker.notifyCallbackDelegateMethod(adWrap,
						"onBannerAdLoadFailed", failureType.toString() + ", "
								+ failureType.getMessage());

			} else if (adWrap.isSquareAd()) {
				if (AdConfig.DEBUG)
					Log.d(TAG,
							"[AdEventListener] adEventListener is NOT null, delegate method for Square called"
									+ failureType.toString()
									+ ", "
									+ failureType.getMessage());

				adLooperListener.onSquareAdLoadFailed(reason);
				adTracker.notifyCallbackDelegateMethod(adWrap,
						"onSquareAdLoadFailed", failureType.toString() + ", "
								+ failureType.getMessage());

			} else {
				if (AdConfig.DEBUG)
					Log.d(TAG,
							"[AdEventListener] adEventListener is NOT null, Ad type - Unknown - no delegate method called for adloadfailed");
			}
		} else {
			if (AdConfig.DEBUG)
				Log.d(TAG,
						"[AdEventListener] adEventListener is NULL - adloadfailed callback not being called");
		}
	}

	/**
	 * Marks the wrapper as received and reports the fetch. A refresh is only displayed. A new ad
	 * also updates retry state, is displayed, increments the placement counts, becomes the active
	 * supplier and releases the lock.
	 */
	@Override
	public final void onAdLoadSuccessful(AdWrapper adWrapper,
			BaseSupplierDelegate.CachingMode throughCaching) {
		adWrapper.setAdAlreadyReceived(true);
		adWrapper.incrementSuccessCount();
		adWrapper.setAdNetSuccessfulFetchTime();

		adTracker.notifyAdFetchSuccessful(null, adWrapper, throughCaching);

		if (!adWrapper.isClosed()) {
			if (adWrapper.isRefresh()) {
				displayView(adWrapper);
			} else {
				adNetworkSupplier.updateFetchRetryForAdWrapper(adWrapper);

				displayView(adWrapper);

				updateLocationCount(adWrapper);
				// The host may have closed the ad on its own thread while it was being shown; a closed
				// ad's supplier would take every later BACK.
				if (!adWrapper.isClosed())
					activeAdSupplier = adWrapper.getAdSupplier();
				setIsFetchingAdFlag(false);
			}
		} else {
			EventManager.logExceptionEvent(
					new Exception(adValidator.getAppClosedError(adWrapper)),
					false, 0);
		}
	}

	/**
	 * A square ad with no current holder is dropped without a callback, and only a debug log
	 * records it.
	 */
	private void displayView(AdWrapper adWrapper) {
		if (adWrapper.isBannerAd()) {
			bannerView.displayAd(adWrapper);
		} else if (adWrapper.isSquareAd()) {
			if (squareView.getCurrentHolder() != null)
				squareView.displayAd(adWrapper);
			else if (AdConfig.DEBUG)
				Log.d(TAG,
						"Current holder for Square Ad is null hence not displaying the Square Ad");

		} else {
			interstitialView.displayAd(adWrapper);
		}	
	}

	/**
	 * Increments the category's display count. When a default location exists and differs from the
	 * wrapper's location, that default's count is also incremented; for example counts 4 and 7
	 * become 5 and 8. cacheAdForLocation compares these counts with the placement limits.
	 */
	private void updateLocationCount(AdWrapper adWrapper) {
		int prevCount = AdPreferences
				.getLocationDisplayCount(adWrapper.getLocationCategory());
		AdPreferences.setLocationDisplayCount(adWrapper.getLocationCategory(),
				prevCount + 1);

		if (adWrapper.getDefaultLocation() != null
				&& !adWrapper.getLocation().equals(
						adWrapper.getDefaultLocation())) {
			int prevDefaultCount = AdPreferences
					.getLocationDisplayCount(adWrapper.getDefaultLocation());
			AdPreferences.setLocationDisplayCount(
					adWrapper.getDefaultLocation(), prevDefaultCount + 1);

		}

	}

	@Override
	public final void onAdDisplay(AdWrapper adWrapper) {
		if (AdConfig.DEBUG)
			Log.d(this.getClass().getName(),
					"now processing post display code");
		adTracker.notifyAdDisplayed(adWrapper);

		// Refreshes do not change the active supplier and add no global impression timestamp.
		if (!adWrapper.isRefresh()) {
			activeAdSupplier = adWrapper.getAdSupplier();
			AdPreferences.addImpressionTimestamp(AdNetworkType.globalAds);
		}

		if (adLooperListener != null) {
			if (AdConfig.DEBUG)
				Log.d(TAG,
						"[AdEventListener] adEventListener is NOT null, delegate method called");
			if (adWrapper.isInterstitialAd()) {
				if (AdConfig.DEBUG)
					Log.d(TAG,
							"[AdEventListener] adEventListener is NOT null, delegate method for Interstitial called");

				adLooperListener.onInterstitialAdDisplay();
				adTracker
						.notifyCallbackDelegateMethod(adWrapper,
								"onInterstitialAdDisplay");

			} else if (adWrapper.isBannerAd()) {
				if (AdConfig.DEBUG)
					Log.d(TAG,
							"[AdEventListener] adEventListener is NOT null, delegate method for Banner called");

				adLooperListener.onBannerAdDisplay();
				adTracker.notifyCallbackDelegateMethod(adWrapper,
						"onBannerAdDisplay");

			} else if (adWrapper.isSquareAd()) {
				if (AdConfig.DEBUG)
					Log.d(TAG,
							"[AdEventListener] adEventListener is NOT null, delegate method for Square called");
				adLooperListener.onSquareAdDisplay();
				adTracker.notifyCallbackDelegateMethod(adWrapper,
						"onSquareAdDisplay");

			} else {
				if (AdConfig.DEBUG)
					Log.d(TAG,
							"[AdEventListener] adEventListener is NOT null, Ad type - Unknown - no delegate method called");
			}
		} else {
			if (AdConfig.DEBUG)
				Log.d(TAG,
						"[AdEventListener] adEventListener is NULL");
		}
	}

	/**
	 * A supplier already in the wrapper's failed list is ignored, so repeated failure callbacks do
	 * not start a second retry. Otherwise retry state is updated, the supplier is marked failed,
	 * limits are updated and the next attempt goes through rotation or the named supplier.
	 */
	@Override
	public final void onAdLoadFailed(AdWrapper adWrapper) {

		try {
			BaseAdSupplier failedAdSupp = adWrapper.getAdSupplier();
			AdNetworkType failedAdNetwork = failedAdSupp.getAdNetworkType();

			if (AdConfig.DEBUG)
				Log.e(this.getClass().getName(), "Ad load failed for ad network: "
						+ failedAdNetwork.getSupplierName());

			String error;
			if (adWrapper.getFailureReason() == null) {
				error = ShowAdErrorType.AD_SUPPLIER_FETCH_FAILED.toString();
			} else {
				error = adWrapper.getFailureReason();
			}

			if (!adWrapper.getFailedNetworkList().contains(failedAdSupp)) {

				updateAdFetchRetry(adWrapper);

				// An error naming this network and ADS_FETCH_FAILED is reported and marked failed
				// only when canRetry allows it; otherwise the supplier is not added to the failed
				// list.
				if (error.contains(failedAdNetwork.name
						.toUpperCase())
						&& error.contains("ADS_FETCH_FAILED")) {
					if (adNetworkSupplier.canRetry(adWrapper,
							failedAdNetwork)) {
						adTracker.notifyAdFetchFailed(error,
								(AdWrapper) adWrapper.clone());
						adWrapper.addToFailedSuppliers(failedAdSupp);
					}

				} else {
					// In cached-only mode the tracker event is skipped, but the supplier is still
					// marked failed.
					if (!cachedOnly)
						adTracker.notifyAdFetchFailed(error,
								(AdWrapper) adWrapper.clone());
					adWrapper.addToFailedSuppliers(failedAdSupp);
				}

				adNetworkSupplier
						.updateAdLimitExceed(adWrapper);

				if (currentAdSupplierString == AdConfig.ALL) {
					getAdFromSupplier(adWrapper);
				} else {
					getAdFromGivenSupplier(currentAdSupplierString, adWrapper);
				}

			}

		} catch (Exception e) {
			if (AdConfig.DEBUG) {
				e.printStackTrace();
			}
			setIsFetchingAdFlag(false);
		}
	}

	@Override
	public void logAdFetchSuccessfull(String error, AdWrapper adWrapper,
			BaseSupplierDelegate.CachingMode throughCaching) {
		try {
			// Sends a clone so the tracker keeps a snapshot that later changes to the wrapper do
			// not alter.
			adTracker.notifyAdFetchSuccessful(error,
					(AdWrapper) adWrapper.clone(), throughCaching);
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void logAdFetchFailed(String error, AdWrapper adWrapper) {
		try {
			// Marks the current supplier as failed before reporting, so onAdLoadFailed ignores a
			// later failure callback from the same supplier.
			adWrapper.addToFailedSuppliers(adWrapper.getAdSupplier());
			adTracker.notifyAdFetchFailed(error,
					(AdWrapper) adWrapper.clone());
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}

	}

	public final void showMoreAd(Object object) {
	}

	@Override
	public final void onAdClicked(AdWrapper adWrapper) {
		// A click is handled only while the is_clicked preference is false; clicks made while it
		// is true are only logged.
		if (!AdPreferences.getBoolean("is_clicked")) {

			adTracker.notifyAdClicked(adWrapper);
			AdPreferences.setPrefForAdInstallCallback(adWrapper);
			if (adLooperListener != null) {
				if (AdConfig.DEBUG)
					Log.d(TAG,
							"[AdEventListener] adEventListener is NOT null, delegate method called");
				if (adWrapper.isInterstitialAd()) {
					if (AdConfig.DEBUG)
						Log.d(TAG,
								"[AdEventListener] adEventListener is NOT null, delegate method for Interstitial called");

					adLooperListener.onInterstitalAdClick();
					adTracker.notifyCallbackDelegateMethod(adWrapper,
							"onInterstitialAdClick");

				} else if (adWrapper.isBannerAd()) {
					if (AdConfig.DEBUG)
						Log.d(TAG,
								"[AdEventListener] adEventListener is NOT null, delegate method for Banner called");

					adLooperListener.onBannerAdClick();
					adTracker.notifyCallbackDelegateMethod(adWrapper,
							"onBannerAdClick");

				} else if (adWrapper.isSquareAd()) {
					if (AdConfig.DEBUG)
						Log.d(TAG,
								"[AdEventListener] adEventListener is NOT null, delegate method for Square called");

					adLooperListener.onSquareAdClick();
					adTracker.notifyCallbackDelegateMethod(adWrapper,
							"onSquareAdClick");

				} else {
					if (AdConfig.DEBUG)
						Log.d(TAG,
								"[AdEventListener] adEventListener is NOT null, Ad type - Unknown - no delegate method called");
				}
			} else {
				if (AdConfig.DEBUG)
					Log.d(TAG,
							"[AdEventListener] adEventListener is NULL");
			}
		} else {
			if (AdConfig.DEBUG)
				Log.d("onAdClicked",
						"Ad clicked more than once in small timestamp");
		}
		

	}

	@Override
	public void onAdClosed(AdWrapper adWrapper, String reason) {
		// Acts only while an ad is active; activeAdSupplier is cleared at the end, so a second
		// close for the same ad does nothing.
		if (activeAdSupplier != null) {
			if (AdConfig.DEBUG)
				Log.d(TAG, "Calling onAdCLosed for Ad Network: "
						+ adWrapper.getAdSupplier().getAdNetworkType().name);
			adTracker.notifyAdClosed(adWrapper, reason);

			if (adLooperListener != null) {
				if (AdConfig.DEBUG)
					Log.d(TAG,
							"[AdEventListener] adEventListener is NOT null, delegate method called");
				if (adWrapper.isInterstitialAd()) {
					if (AdConfig.DEBUG)
						Log.d(TAG,
								"[AdEventListener] adEventListener is NOT null, delegate method for Interstitial called");

					adLooperListener.onInterstitialAdDismiss();
					adTracker.notifyCallbackDelegateMethod(adWrapper,
							"onInterstitialAdDismiss", reason);

				} else if (adWrapper.isBannerAd()) {
					if (AdConfig.DEBUG)
						Log.d(TAG,
								"[AdEventListener] adEventListener is NOT null, delegate method for Banner called");

					adLooperListener.onBannerAdDismiss();
					adTracker.notifyCallbackDelegateMethod(adWrapper,
							"onBannerAdDismiss", reason);

				} else if (adWrapper.isSquareAd()) {
					if (AdConfig.DEBUG)
						Log.d(TAG,
								"[AdEventListener] adEventListener is NOT null, delegate method for Square called");

					adLooperListener.onSquareAdDismiss();
					adTracker.notifyCallbackDelegateMethod(adWrapper,
							"onSquareAdDismiss", reason);

				} else {
					if (AdConfig.DEBUG)
						Log.d(TAG,
								"[AdEventListener] adEventListener is NOT null, Ad type - Unknown - no delegate method called");
				}
			} else {
				if (AdConfig.DEBUG)
					Log.d(TAG,
							"[AdEventListener] adEventListener is NULL");
			}

			if (AdConfig.DEBUG)
				Log.d(TAG,
						"OVERLAPPING::onAdClosed:: activeAdSupplier in Aggregator is - "
								+ activeAdSupplier.getAdNetworkType()
										.getSupplierName()
								+ " and adSupplier in AdWrapper is - "
								+ adWrapper.getAdSupplier()
										.getAdNetworkType().getSupplierName());

			activeAdSupplier.onAdClosed(adWrapper);
			// Marking the supplier's request queue closed, and the wrapper below, makes later load
			// callbacks for this request be logged instead of displayed.
			if (activeAdSupplier.getAdRequestQueue() != null)
				activeAdSupplier.getAdRequestQueue().setClosed(true);

			// All three views are told to exit whatever the ad type, so each view must tolerate
			// exit when it shows nothing.
			interstitialView.exit(reason);
			bannerView.exit(reason);
			squareView.exit(reason);

			activeAdSupplier = null;

			adWrapper.setClosed(true);

		}
	}

	private final void updateBackend(boolean noAppInit) {

		backendUpdateHelper.update(noAppInit);

	}

	/**
	 * Static, so receivers can call it without an Aggregator; it initialises preferences and
	 * EventManager from the receiver's context, and is_app_stopped is passed through as
	 * setPending.
	 */
	public static void onAdUnInstallReceiver(Context context, String packageName) {

		AdPreferences.getInstance(context.getApplicationContext());
		if (EventManager.getAppContext() == null)
			EventManager.init(context);

		boolean setPending = AdPreferences.getBoolean(
				"is_app_stopped");

		AdPreferences.onAdUnInstallReceiver(packageName, setPending);

	}

	public static final void onAdInsallReceiver(Context context,
			String pkgName) {

		AdPreferences.getInstance(context.getApplicationContext());
		if (EventManager.getAppContext() == null)
			EventManager.init(context);

		boolean setPending = AdPreferences.getBoolean(
				"is_app_stopped");

		AdPreferences.onAdInsallReceiver(pkgName, setPending);

	}

	// ///////////////////////////////////////Callbacks between Ad Suppliers and
	// Aggregator///////////////////////////////////////////////////////////

	@Override
	public final void setAdDismissedUnexpectedly(int value) {
		adDismissedUnexpectedly = value;
	}

	/**
	 * Without an explicit type, eligibility is recorded for the interstitial ad type.
	 */
	@Override
	public final void updateEligibility(AdNetworkType netType, int eligible) {
		updateEligibility(netType, eligible, AdType.INTERSTITIAL);
	}

	@Override
	public final void updateEligibility(AdNetworkType netType, int eligible,
			AdType adType) {
		// The value is stored and sent with the game tag only when checkForEligibilityBeforeUpdate
		// accepts it; the stored value is the combined result of constructFinalEligible, not the
		// raw input. Exceptions are swallowed.
		try {
			if (Eligibility
					.checkForEligibilityBeforeUpdate(netType.getSupplierName(),
							eligible, adType)) {
				int newEligible = Eligibility.constructFinalEligible(netType,
						eligible, adType);
				AdPreferences.setEligible(netType, newEligible, adType);
				DownloadHelper.updateEligibilityStatus(AppAdSupplier
						.getSupplierId(netType.getSupplierName()), AdPreferences
						.getString("game_tag"), newEligible);
			}
		} catch (Exception e) {
			if (AdConfig.DEBUG) {
				Log.d(TAG, "Cannot update Eligibility of Ad Network "
						+ netType.getSupplierName()
						+ " because of Exception: " + e.getMessage());
				e.printStackTrace();
			}
		}

	}

	@Override
	public final Map<AdNetworkType, BaseAdSupplier> getAdSupplierListForLocation(
			String location) {
		return adNetworkSupplier.getAdSupplierListForLocation(location);
	}

	private Map<AdNetworkType, BaseAdSupplier> getAdSupplierList() {
		return adNetworkSupplier.getAdSupplierList();
	}

	private BaseAdSupplier getAdSupplier(AdWrapper adWrapper) {
		return adNetworkSupplier.getAdSupplier(adWrapper);
	}

	public void updateAdFetchRetry(AdWrapper adWrapper) {
		adNetworkSupplier.updateAdFetchRetry(adWrapper);
	}

	/**
	 * Returns null before any instance is built and after destroy.
	 */
	public final static Context getAppContextStatic() {
		return appCtx;
	}

	public final static String getGametag() {
		return AdPreferences.getString("game_tag");
	}

	public final static String getDevId() {
		return AdPreferences.getString("dev_id_key");
	}

	public final static String getKiwiUserId() {
		return AdPreferences.getString("kiwi_user_id");
	}

	/**
	 * These read preferences with fallback strings, unlike the static PACKAGE_NAME field, which
	 * comes straight from the activity.
	 */
	public final static String getPackageName() {
		return AdPreferences.getStringGameParam("package_name", "unknownPkg");
	}

	public final static String getAppName() {
		return AdPreferences.getStringGameParam("app_name", "unknownApp");
	}

	public final static String getAppVersion() {
		return AdPreferences.getStringGameParam("app_version", "unknownVersion");
	}

	@Override
	public final BannerView getBannerView() {
		return bannerView;
	}

	@Override
	public final SquareView getSquareView() {
		return squareView;
	}

	long getRefreshInterval() {
		return AdPreferences.getRefreshInterval();
	}

	long getXpromoUnitDisplayInterval() {
		return AdPreferences.getXpromoUnitDisplayInterval();
	}

	public String getFiveStarTitle() {
		return AdPreferences.getTitleForFiveStar();
	}

	public String getFiveStarMessage() {
		return AdPreferences.getMessageForFiveStar();
	}

	public String getFiveStarButtonText() {
		return AdPreferences.getButtonForFiveStar();

	}

	@Override
	public void onAdRequestExpired(String error, AdWrapper adWrapper) {

		onAdRequestExpired(error, adWrapper, true);

	}

	/**
	 * Marks the wrapper expired and, when asked, reports it and fires the load-failed callback.
	 * The lock is released only when the expired request is the current one.
	 */
	@Override
	public void onAdRequestExpired(String error, AdWrapper adWrapper,
			boolean sendAdReqExpiredEvent) {

		adWrapper.setIsExpired(true);
		if (sendAdReqExpiredEvent) {
			adTracker.notifyAdRequestExpired(error, adWrapper);
			triggerAdLoadFailedCallback(adWrapper,
					ShowAdErrorType.LAST_ADREQUEST_EXPIRED);
		}
		if (currentAdWrapper.getAdRequestId() == adWrapper.getAdRequestId())
			this.setIsFetchingAdFlag(false);

	}

	/**
	 * The start time is written only when the lock is taken; getIsFetchingAdFlag measures the
	 * expiry from it.
	 */
	public void setIsFetchingAdFlag(boolean isFetchingAd) {

		this.isfetchingAd = isFetchingAd;
		if (this.isfetchingAd) {
			AdPreferences.setLong("fetchingstart_time", System.currentTimeMillis());
		}
	}

	public boolean getIsFetchingAdFlag() {
		// Expiry is checked lazily on read: with a start of 1,000,000 ms and an interval of 30,000
		// ms, any read at 1,030,000 ms or later releases the lock, clears supplier locks, marks
		// the current supplier failed and reports the expiry.
		if (isfetchingAd && (System.currentTimeMillis() >= (AdPreferences
				.getLong("fetchingstart_time")
				+ AdPreferences.getInstance().getAdrequestedExpireInterval()))) {
			if (isfetchingAd) {
				// the last ad request has expired, release it
				String error = ShowAdErrorType.LAST_ADREQUEST_EXPIRED
						.toString();
				this.setIsFetchingAdFlag(false);
				adNetworkSupplier
						.clearAllAdSupplierLocks();
				if ((currentAdWrapper != null)
						&& (currentAdWrapper.getAdSupplier() != null)
						&& (!((currentAdWrapper.getFailedNetworkList()
								.contains(currentAdWrapper.getAdSupplier()))))) {
					currentAdWrapper
							.addToFailedSuppliers(currentAdWrapper
									.getAdSupplier());
				}
				adNetworkSupplier
						.notifyAdSupplierOnAdExpire(currentAdWrapper
								.getAdRequestId());
				adTracker.notifyAdRequestExpired(error, currentAdWrapper);
			}
		}
		return isfetchingAd;
	}

	/**
	 * Rebuilds the supplier list after a backend sync, then caches ads unless that was already
	 * done this session.
	 */
	void onSyncComplete() {
		if (adNetworkSupplier != null)
			adNetworkSupplier.initAdSupplierList();
		if (!AdPreferences.getBoolean("are_ads_cached"))
			cacheAds();
	}

	@Override
	public void onSuppliersInitialized() {
		if (!AdPreferences.getBoolean("are_ads_cached"))
			cacheAds();
	}

	/**
	 * When no address is known this starts a fetch and returns the current value at once; when the
	 * fetch runs on its background thread, the result is null or empty until it finishes.
	 */
	public static String getPublicIpAdress() {
		if (publicIpAdress == null || "".equals(publicIpAdress))
			fetchPublicIpAddress();
		return publicIpAdress;
	}

	public static void setPublicIpAdress(String publicIpAdress) {
		Aggregator.publicIpAdress = publicIpAdress;
	}

	public static void fetchPublicIpAddress() {
		// A stored client_ip_key value is used directly; only an empty one starts the background
		// lookup.
		String ipAddress = AdPreferences.getString("client_ip_key", "");
		if (!"".equals(ipAddress)) {
			setPublicIpAdress(ipAddress);
		} else {
			Thread ipThread = new Thread(new Runnable() {

				@Override
				public void run() {
					Utility.safeExecute("setIpAddress", Aggregator.class, null,
							false);
				}
			});
			ipThread.start();
		}
	}

	/**
	 * Runs on the background thread started by fetchPublicIpAddress and stores whatever Utility
	 * returns.
	 */
	private static void setIpAddress() {
		String ipAddr = Utility.getPublicIpAddress();
		setPublicIpAdress(ipAddr);
		if (AdConfig.DEBUG)
			Log.d(TAG,
					".............Setting the Public ClIENT IP address obtained from third party IP Provider : "
							+ ipAddr);
	}

	public static String getAppOrientation() {
		if (AdConfig.DEBUG)
			Log.d(TAG, "getAppOrientation:: Returning orientation as "
					+ appOrientation);
		// A null or empty value is reported as "undefined".
		return (appOrientation == null || appOrientation == "") ? "undefined"
				: appOrientation;
	}

	@Override
	public String getAppOrientationAtRuntime() {
		this.setAppOrientation();
		return getAppOrientation();

	}

	public void setAppOrientation() {
		if (AdConfig.DEBUG)
			Log.d(TAG, "setAppOrientation called");
		// Maps only landscape and portrait; any other configuration value is recorded as
		// "undefined".
		if (canSetAppOrientation) {
				int orientation = activity.getResources().getConfiguration().orientation;
				if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
					appOrientation = "landscape";
				} else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
					appOrientation = "portrait";
				} else {
					appOrientation = "undefined";
				}
		}
	}

	/**
	 * Resets the container of at most one view, the banner taking priority when both are active.
	 */
	public void onOrientationChange() {
		setAppOrientation();
		if (bannerView != null && bannerView.isActive())
			bannerView.forceResetContainerWithCurrentHolder();
		else if (squareView != null && squareView.isActive())
			squareView.forceResetContainerWithCurrentHolder();
	}
	
	@Override
	public void onBannerCloseButtonClick() {
		// A close button press is a forced close that is not app closing, so banner and square
		// views close as well.
		closeAd(false);
	}

	public void finish() {
		Utility.safeExecute("finishOnMain", this, mainHandler, true);
	}

	/**
	 * Like stopOnMain but schedules no destroy. The interstitial view is removed whatever its
	 * parent, while banner and square are removed only when their parent is the window manager
	 * itself.
	 */
	private void finishOnMain() {
		if (getAdSupplierList() != null) {
			for (BaseAdSupplier adSupplier : getAdSupplierList().values()) {
				if (adSupplier != null) {
					adSupplier.onStop();
				}
			}
		}
		closeAd(true);
		if (activity != null) {
			WindowManager wm = (WindowManager) activity
					.getSystemService(Context.WINDOW_SERVICE);
			if (interstitialView != null)
				interstitialView.removeFrom(wm);
			if(bannerView!=null && bannerView.getParent()== wm)
				bannerView.removeFrom(wm);
			if (squareView != null && squareView.getParent() == wm)
				squareView.removeFrom(wm);
			if (fiveStarView != null)
				fiveStarView.removeFromWindowManager();
		}
	}

	@Override
	public void onAdNetworkCall(AdWrapper adwrapper, String methodName) {
		adTracker.notifyAdNetworkCall(adwrapper, methodName);
	}


	/**
	 * Skipped once xpromo_assets_copied_key is true. The copy runs on a new thread, and the flag
	 * becomes true only when every listed file copies, so a partial copy is tried in full on a
	 * later call.
	 */
	public static void copyXpromoAssetsToSdCard(final Context ctx,
			final String xpromoAssetsPath) {
		try {
			if (Utility.checkExternalMedia()) {
				if (!AdPreferences.getBoolean("xpromo_assets_copied_key")) {
					if (AdConfig.DEBUG)
						Log.d(TAG,
								"Xpromo Assets Not copied to Sd Card preparing to copy them from assets folder of apk");
					Thread copyThread = new Thread(new Runnable() {

						@Override
						public void run() {
							boolean allAssetsCopied = true;
							AssetManager assetManager = ctx.getAssets();
							String[] files = null;
							try {
								files = assetManager.list(xpromoAssetsPath);
							} catch (IOException e) {
								Log.e("tag", "Failed to get asset file list from assets/" + xpromoAssetsPath, e);
								return;
							}
							// The loop runs only when list() succeeded; an IOException returns above
							// and leaves the copied flag unset, so the copy is tried again later.
							for (String filename : files) {
								boolean isCopied = Utility.copyImageFileToSdCard(assetManager, filename, xpromoAssetsPath);
								if (isCopied == false)
									allAssetsCopied = false;
							}
							if (allAssetsCopied) {
								if (AdConfig.DEBUG)
									Log.d(TAG,
															"All Assets copied from xpromo assets folder to SD Card, hence making XPROMO_ASSETS_COPIED_KEY boolean as true in the preferences");

								AdPreferences.setBoolean(
										"xpromo_assets_copied_key", true);
							} else {

								if (AdConfig.DEBUG)
									Log.d(TAG,
															"Atleast one of the xpromo assets were not copied to SD Card, hence keeping XPROMO_ASSETS_COPIED_KEY boolean as false in the preferences");

								AdPreferences.setBoolean(
										"xpromo_assets_copied_key", false);
							}
						}
					});
					copyThread.start();
				} else {
					if (AdConfig.DEBUG)
						Log.d(TAG,
								"Xpromo Assets already present in Sd Card hence not copying them from assets folder of apk");
				}
			}
		} catch (VerifyError ve) {
			if (AdConfig.DEBUG)
				Log.i(TAG,
						"Adlooper not ready, Some required library is missing");
			if (AdConfig.DEBUG)
				ve.printStackTrace();
		}
	}

	@Override
	public boolean isCachingEnabledForApp() {
		return adValidator != null
				&& adValidator.checkAppInitForAds();
	}

	public Activity getActivity() {
		return activity;
	}

	public AdLooperListener getAdLooperListener() {
		return adLooperListener;
	}

	public void setAdLooperListener(AdLooperListener adLooperListener) {
		this.adLooperListener = adLooperListener;
	}

	@Override
	public void logNetworkRequested(AdWrapper adWrapper) {

		try {
			adTracker.notifyNetworkRequested((AdWrapper) adWrapper.clone());
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The rating is logged as a string with level 0 and empty extra fields, and acceptance is
	 * stored in preferences.
	 */
	public void onRateAppClicked(float rating) {
		EventManager.logFiveStarAccepted(0,"", ""+rating);
		AdPreferences.setBoolean("fivestar_accepted", true);
	}

	public void onRateAppClosed(String reason) {
		if (fiveStarView != null) {
			fiveStarView.exit(reason);
			EventManager.logFiveStarClosed(0,reason);
		}
	}

	public void onRateAppDisplayed() {
		EventManager.logFiveStarShown(0);
		// Counts every popup display; for example a stored 2 becomes 3.
		AdPreferences.setInt("fivestar_count_key",
				(AdPreferences.getInt("fivestar_count_key", 0) + 1));
	}

	/**
	 * Runs at most once per session, from sync completion or supplier initialisation. It needs
	 * suppliers, caching enabled and a loaded placement list, and it sets are_ads_cached only
	 * after every placement and native ads have been asked to preload.
	 */
	public void cacheAds() {
		if (AdPreferences.getBoolean("are_ads_cached"))
			return;
		if (!adNetworkSupplier.adSuppliersPresent() || !isCachingEnabledForApp())
			return;
		Set<String> locationList = TriggerParameter.getLocationList().keySet();
		if (locationList == null || locationList.isEmpty()) {
			if (AdConfig.DEBUG)
				Log.d(TAG, "Ads were not cached as location list is empty");
			return;
		}
		for (String location : locationList) {
			cacheAdForLocation(location);
		}
		adNetworkSupplier.preloadNativeAds();
		AdPreferences.setBoolean("are_ads_cached", true);
	}

	/**
	 * A negative limit means no cap. With a limit of 3 and a display count of 3 the preload is
	 * skipped; with a count of 2 it goes ahead. The throwaway wrapper in debug mode only reports
	 * the skip.
	 */
	private void cacheAdForLocation(String location) {
		int locationDisplayCount = AdPreferences.getLocationDisplayCount(location);
		int locationLimit = AdPreferences.getLocationLimit(location);
		if (locationLimit >= 0
				&& locationDisplayCount >= locationLimit) {
			// location limit exceeded
			if (AdConfig.DEBUG) {
				AdWrapper newAdWrapper = new AdWrapper(location, "0", 0);
				newAdWrapper.setAdUnitType(AdPreferences
						.getString(AdConfig.getTriggerAdTypeKey(location)));
				onAdNetworkCall(newAdWrapper,
						"preloadAdFailed: Limit exceeded for location: "
								+ location);
			}
			return;
		}
		adNetworkSupplier.preloadAd(location);
	}

	@Override
	public void preloadAdFailed(String location) {
		adNetworkSupplier.preloadAdFailed(location);
	}

	@Override
	public void preloadAd(String location) {
		cacheAdForLocation(location);		
	}

	@Override
	public AdWrapper fetchSuccessfullExpiryValidation(
			AdRequestQueue adReqeuestQueue, BaseSupplierDelegate.CachingMode cachingStatus) {

		return adReqeuestQueue.fetchSuccessfullExpiryValidation(cachingStatus);

	}

	@Override
	public AdWrapper fetchFailedExpiryValidation(AdRequestQueue adReqeuestQueue) {

		return adReqeuestQueue.fetchFailedExpiryValidation();
	}

	/**
	 * Overwrites the expiry values kept on the preferences instance, which the expiry checks then
	 * use in place of the configured ones.
	 */
	public void setAdExpiryTestParam(long lastrequestexpire, long lockexpire,
			long responseexpire) {
		AdPreferences.getInstance().tempLockExpire = lockexpire;

		AdPreferences.getInstance().tempRequestExpire = lastrequestexpire;

		AdPreferences.getInstance().tempResponseExpire = responseexpire;

	}
	
	public void clearPrefs() {
		AdPreferences.clearPrefs();
	}

	/**
	 * Ready only when a cached wrapper exists for the placement and its supplier confirms a cached
	 * ad. In debug mode the result is also shown as a toast, which needs a non-null activity.
	 */
	public boolean isAdReady(String location) {
		boolean isReady = false;
		if (AdConfig.IS_ADLOOPER_READY) {
			Map<String, AdWrapper> cachedWrappersMap = adNetworkSupplier
					.getCacheWrapperList();
			if (cachedWrappersMap != null) {
				AdWrapper cachedWrapper = cachedWrappersMap.get(location);
				if (cachedWrapper != null) {
					BaseAdSupplier cachedSupplier = cachedWrapper
							.getAdSupplier();
					if (cachedSupplier != null
							&& cachedSupplier.isAdCached(location)) {
						if (AdConfig.DEBUG) {
							String toastStrSuccess = "Cached Ad Ready with "
									+ cachedSupplier.getAdNetworkType()
											.getSupplierName()
									+ " for placement: " + location;
							Log.d(TAG, toastStrSuccess);
							Utility.toastMsg(activity, toastStrSuccess);
						}
						return true;

					}
				}
			}
			if (AdConfig.DEBUG) {
				String toastStrFailure = "Cached Ad NOT Ready for placement: "
						+ location;
				Log.d(TAG, toastStrFailure);
				Utility.toastMsg(activity, toastStrFailure);
			}
		} else {
			Log.i(TAG,
					"Adlooper not ready, Some required library missing");
		}
		return isReady;
	}
	
	/**
	 * Maps the placement's stored ad type name to its AdUnitType.
	 */
	public AdUnitType getAdUnitTypeFromPlacement(String placementName){
		AdUnitType.BANNER.getName();
		
		return AdUnitType.getAdUnitTypeByName(AdPreferences
							.getString(AdConfig.getTriggerAdTypeKey(placementName)));
	}
	
	public void onAdActivityResult(int requestCode, int resultCode, Intent data) {
		if (AdConfig.IS_ADLOOPER_READY) {
		// Only request code 581 is forwarded, and only when a supplier is registered under the
		// name checked here.
		if (requestCode == 581
				&& adNetworkSupplier != null
				&& adNetworkSupplier.doesAdNetworkExists("playhaven")) {
			adNetworkSupplier.getAdSupplierByName("playhaven")
					.onAdActivityResult(requestCode, resultCode, data);
		}
		}
		else {
			Log.i(TAG,
					"Adlooper not ready, Some required library missing");
		}
	}

	@Override
	public void onAdCacheSuccess(AdWrapper adWrapper) {
		// No adWrapper data reaches the listener; it only learns that some ad was cached.
		if (adLooperListener != null) {
			adLooperListener.onAdCacheSuccess();
		}
		
	}
	
	
	
	/**
	 * Indicates caching suppliers that it must cache kdd for the given location
	 * right now
	 * 
	 * @param location
	 */
	public void cacheKdd(String location) {
		if (adNetworkSupplier != null)
			adNetworkSupplier.cacheKdd(location);
	}

	/**
	 * Returns whether kdd is ready for the given placement; false if there is
	 * no ad network supplier.
	 * 
	 * @param placement
	 */
	public boolean isKddReady(String placement) {
		if (adNetworkSupplier != null)
			return adNetworkSupplier.isKddReady(placement);
		return false;
	}
	
	/**
	 * Refreshes only while the banner is active; otherwise nothing happens.
	 */
	public void refreshBanner(){
		if(bannerView!=null && bannerView.isActive()){
			bannerView.refreshBanner();
		}
	}

	@Override
	public AdType getAdType(AdWrapper adWrapper) {
		// Returns null for a wrapper that is not an interstitial, banner or square ad.
		if(adWrapper.isInterstitialAd()){
			return AdType.INTERSTITIAL;
		}else if(adWrapper.isBannerAd()){
			return AdType.BANNER;
		}else if(adWrapper.isSquareAd()){
			return AdType.SQUARE;
		}
		return null;
	}
	

}
