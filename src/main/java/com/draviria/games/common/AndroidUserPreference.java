/*
 * Implements UserPreference on Android: string and boolean values are written to and read from one
 * private SharedPreferences file named by SHARED_PREFS_NAME, while device and account details come
 * from the current User object, mostly with spaces turned into underscores. The advertising ID,
 * limit-tracking flag and Google Play services version live in static fields that a background
 * thread fills; initializeAdidData starts that thread and getADID calls it and then waits for the
 * ready flag. A single shared instance is kept by getInstance.
 */
package com.draviria.games.common;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.draviria.monstercastle.user.User;
import com.draviria.util.UserPreference;
import com.draviria.util.Utilities;

public class AndroidUserPreference implements UserPreference {

	private Context context = null;

	public static String SHARED_PREFS_NAME = "generalPreferences";
	private static AndroidUserPreference userPreference;
	private static String adid;
	private static String googlePlaysServicesVersion;
	private static boolean isLimitTrackEnabled;
	private static volatile boolean isAdIdInitialised = false;
	private static boolean isAdIdInitialisationStarted = false;

	/**
	 * Returns the shared instance, replacing it with a new one on the given context when none
	 * exists yet or when create is true; synchronized so two first callers cannot each build their
	 * own.
	 */
	public static synchronized AndroidUserPreference getInstance(boolean create, Context context) {
		if (userPreference == null || create)
			userPreference = new AndroidUserPreference(context);
		return userPreference;
	}

	public AndroidUserPreference(Context context) {
		this.context = context;
	}

	@Override
	public void put(String key, String value) {
		SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(key, value);
		// commit saves the edit synchronously, so the caller is blocked until the value is
		// written.
		editor.commit();
	}

	@Override
	public void put(String key, boolean value) {
		SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(key, value);
		editor.commit();

	}

	@Override
	public String getString(String key, String defaultValue) {
		String val = defaultValue;

		// Any exception while opening or reading the preferences is printed and the caller's
		// default is returned instead.
		try {
			SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
			val = prefs.getString(key, defaultValue);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return val;
	}

	@Override
	public boolean getBoolean(String key) {
		return getBoolean(key, false);
	}

	@Override
	public String getString(String key) {
		// A missing key yields an empty string rather than null.
		return getString(key, "");
	}

	@Override
	public String getADID() {
		// Starts the lookup thread only if it is needed; when adid already holds a value not
		// starting with NOTFOUND_, nothing new is started.
		initializeAdidData(context);
		// Blocks until the background lookup has finished
		while(!isAdIdInitialised){
			
		}	
		return adid;
	}

	public static synchronized void initializeAdidData(final Context ctx) {
		// A lookup starts only when none is running and no usable ID is stored, so a null ID or
		// one beginning with NOTFOUND_ is looked up again on a later call.
		if (!isAdIdInitialisationStarted && (adid == null || adid.startsWith("NOTFOUND_"))) {
			isAdIdInitialisationStarted = true;
			// Cleared before the thread starts so getADID waits for this new lookup rather than
			// returning the old value.
			isAdIdInitialised = false;
				Thread t = new Thread(new Runnable() {
					@Override
					public void run() {
						setADID(Utilities.getGoogleAdId(ctx));
						setIsLimitTrackingEnabled(Utilities.getIsLimitedTrackingEnabled(ctx));	
						setGooglePlayServicesVersion(Utilities.getGooglePlayServicesVersion());
						// Set only after all three values are stored; because the flag is
						// volatile, a thread that sees it true also sees those earlier writes.
						isAdIdInitialised = true;
						// Resetting the started flag lets a later call retry if the stored ID
						// still begins with NOTFOUND_.
						isAdIdInitialisationStarted =false;
					}
			});

			t.start();
		}
	}
		

	private static void setADID(String _adid) {
		adid = _adid;
	}

	private static void setIsLimitTrackingEnabled(boolean _isLimitTrackEnabled) {
		isLimitTrackEnabled = _isLimitTrackEnabled;
	}

	private static void setGooglePlayServicesVersion(String version) {
		googlePlaysServicesVersion = version;
	}

	public String getAppVersion() {

		return User.getUser() != null ? User.getUser().appVersion : null;
	}

	@Override
	public String getConnectionDetails() {
		// Spaces become underscores, so "Wi Fi" reads "Wi_Fi"; without a user this returns null
		// while most other getters here return an empty string.
		return User.getUser() != null ? User.getUser().connectionDetails.replaceAll(" ", "_") : null;
	}

	@Override
	public String getPrimaryEmail() {
		return User.getUser() != null ? User.getUser().email : "";
	}

	public String getCarrierName() {
		// Non-ASCII characters are replaced first, then spaces, so "Télé Net" becomes "T_l__Net".
		return User.getUser() != null ? User.getUser().carrierName.replaceAll("[^\\p{ASCII}]", "_").replaceAll(" ", "_") : "";
	}

	public String getDeviceModel() {
		return User.getUser() != null ? User.getUser().deviceModel.replaceAll(" ", "_") : "";
	}

	public String getDeviceManufacturer() {
		return User.getUser() != null ? User.getUser().manufacturer.replaceAll(" ", "_") : "";
	}

	public int getSdkVersion() {
		return User.getUser() != null ? User.getUser().sdkVersion : 0;
	}

	public String getReleaseVersion() {
		return User.getUser() != null ? User.getUser().releaseVersion : "";
	}

	public String getAndroidId() {
		return User.getUser() != null ? User.getUser().androidID : "";
	}

	public String getPackageName() {
		return User.getUser() != null ? User.getUser().packageName : null;
	}

	public String getDeviceId() {
		return User.getUser() != null ? User.getUser().deviceId : "";
	}

	@Override
	public boolean clear() {
		return false;
	}

	@Override
	public void remove(String key) {
	}

	@Override
	public void removeAll() {
	}

	@Override
	public String getGooglePlayServicesVersion() {
		return googlePlaysServicesVersion;
	}

	@Override
	public boolean getIsLimitTrackingEnabled() {
		return isLimitTrackEnabled;
	}

	@Override
	public boolean getBoolean(String key, boolean defaultValue) {
		boolean val = defaultValue;
		try {
			SharedPreferences prefs = context
					.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
			val = prefs.getBoolean(key, defaultValue);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return val;
	}

	@Override
	public String getReferrerDetails(String storageKey) {
		// With nothing stored under the key the referrer reads "organic"; spaces become
		// underscores.
		String referrer = getString(storageKey, "organic");
		return referrer.replace(" ", "_");
	}

	public void initializeUserPreferences(Activity act){

	}

	public void savePendingUserPreferences(){

	}

	public String getFBAttributionId(){
		return null;
	}

	public boolean isPlanPurchaseTransactionEntryExists(String planIdentifier){
		return false;
	}



	public String getUserLocation(){
		// Without a current user the location is an empty string.
		if(User.getUser()==null)
			return "";
		return User.getUser().getUserLocation();
	}


	public int appMetricSampleSize(){
		return 0;
	}

	public void removeProcessedTransaction(String generatedKey){
	}

	public void updateProcessedTransactionIsProcessed(String generatedKey,boolean status){
	}

	public void updateProcessedTransactionIsConsumed(String generatedKey,boolean status){
	}

	public void addUnprocessedTransaction(String key,String hybridItemId,String originalItemId,boolean isOneTime,boolean isRecurrent,
								   String orderId,String orderToken,String sku, long oldestTxnTime , long newestTxnTime){
	}
}
