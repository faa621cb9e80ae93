/*
 * Handles the Play Store install-referrer broadcast: it first forwards the intent to every
 * receiver class listed in its manifest meta-data, then parses the referrer's utm parameters into
 * preferences and, when a user id is known, reports them to the server. onReceive clears the
 * "updated" flag before calling parseReferrer. parseReferrer writes the utm_* preference keys, and
 * updateServerWithUtmDetails reads those same keys back to build the request and sets the flag. A
 * failed async request resets the flag to false.
 */
package com.draviria.ads.service;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.draviria.ads.AdAsyncDownload;
import com.draviria.ads.AdConfig;
import com.draviria.ads.AdPreferences;
import com.draviria.ads.DownloadHelper;
import com.draviria.ads.Utility;
import com.draviria.ads.events.EventManager;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * A BroadcastReceiver that listens for the INSTALL_REFERRER intent and stores the
 * utm details of the referrer.
 */


public class InstallReferrerReceiver extends BroadcastReceiver {
    static final String INSTALL_REFERRER_ACTION = "com.android.vending.INSTALL_REFERRER";
    /**
     * Names this class for the ComponentName lookup, so it must match the class's real package and
     * name.
     */
    static final String CLASS_PATH = "com.draviria.ads.service.InstallReferrerReceiver";
    final String TAG = InstallReferrerReceiver.class.getName();
    
    /**
     * These public fields start empty; of the four, only utmSource is read, in parseReferrer's
     * debug log.
     */
    public String utmSource = "";
    public String utmCampaign = "";
    public String utmMedium = "";
    public String utmContent = "";
    
    boolean googleAppStore = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("InstallReferrerReceiver","Received Intent: "+intent.getAction()); 
        try{
            PackageManager pm = context.getPackageManager();
            ComponentName component = new ComponentName(context,  CLASS_PATH);
            ActivityInfo ai = pm.getReceiverInfo(component, PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            // If the receiver declares no meta-data, bundle is null and this throws; the general
            // catch below swallows it, so referrer handling still runs.
            Set<String> keys = bundle.keySet();
            for (String metaDataName : keys) {
                String fullClassPath =  bundle.getString(metaDataName);
                // Each forwarded receiver is a fresh instance and gets the same context and
                // intent.
                BroadcastReceiver refReceiver = (BroadcastReceiver) Class.forName(fullClassPath).newInstance();
                refReceiver.onReceive(context, intent);
                Log.i("PASS REFERRER TO...", fullClassPath); 
            }
           
            
            
            
            
        }catch(PackageManager.NameNotFoundException e){
            Log.i(getClass().getSimpleName(), "Exception while getting the meta data from ReceiverInfo");
            e.printStackTrace();
        }catch (Exception e) {
			if (AdConfig.DEBUG) {
				e.printStackTrace();
			}
		}
                
        
        AdConfig.updateUrls(Utility.getCurrentPkgName(context));
    	
    	/*
    	 *  First initialize the preferences and event manager if not yet done
    	 */
    	AdPreferences.getInstance(context.getApplicationContext());
        // Initialises EventManager only when it has no application context yet, so a receiver
        // running in a cold process can still log events.
        if(EventManager.getAppContext()==null){
        	EventManager.init(context.getApplicationContext());
        }
        
        
        // Any other action is reported as an exception event and stops here, before the referrer
        // extra is read.
        if (!INSTALL_REFERRER_ACTION.equals(intent.getAction())) {
        	
            EventManager.logExceptionWithComments("install_referrer_action_incorrect:"+intent.getAction(), 0);
            return;
        }

        

		String referrerString = intent.getStringExtra("referrer");

		try {
			if (referrerString != null) {
				if (AdConfig.DEBUG) {
					Log.d(TAG, "Setting update server with utm details flag to FALSE for reinstall case");
				}
				// Clearing the flag first means that, on this path, only a missing user_id can
				// keep parseReferrer from sending the update.
				AdPreferences.setUpdateServerWithUtmDetails(false);

				parseReferrer(context, intent, referrerString);

			} else {

				if (AdConfig.DEBUG) {
					Log.d(TAG, "referrer string from google intent is NULL");
				}

			}
		} catch (Exception e) {

			// Errors from parsing or storing the referrer are reported to EventManager instead of
			// crashing the receiver.
			EventManager.logExceptionEvent(e, false, 0);
		}
       
    }
    
    

    /**
     * Returns the value stored for key, or "organic" if there is none.
     */
    public String getSourceDetailsValue(final Map<String, String> referrerDetails, final String key) {
    	// For example, a referrer without utm_medium makes this return "organic" for that key.
    	if(referrerDetails.get(key)==null){
    		return "organic";
    	}else{
    		return referrerDetails.get(key);
    	}
    }
    
    
    /**
     * Builds the query parameters sent with the utm details update.
     */
    public static String getParametersForUpdateUtmDetails(Context context){
    	String gaid = AdConfig.getGAID();
		// Missing device, user and app ids become empty strings, while a missing user id becomes
		// "-1".
		String devId = (AdPreferences.getString("dev_id_key") == null) ? "" : AdPreferences
				.getString("dev_id_key");
		String kiwiUserId = (AdPreferences.getString("kiwi_user_id") == null) ? "" : AdPreferences
				.getString("kiwi_user_id");
		String appId = (AdPreferences.getString("game_tag") == null) ? "" : AdPreferences
				.getString("game_tag");
		String userId = (AdPreferences.getString("user_id") == null) ? "-1" : AdPreferences
				.getString("user_id");
		// The utm values are read without a default, so a missing key is concatenated as the text
		// "null".
		String utm_source = AdPreferences.getString("utm_source");
		String utm_medium = AdPreferences.getString("utm_medium");
		String utm_campaign = AdPreferences.getString("utm_campaign");
		String utm_content = AdPreferences.getString("utm_content");
		String utm_other = AdPreferences.getString("utm_other");

		// Gives, for example,
		// "user_id=42&gaid=...&app_id=...&dev_id=...&kiwi_user_id=...&package_name=...&utm_source=google&...",
		// with each value inserted as stored and not URL-encoded.
		String params="user_id="+userId+"&gaid="+gaid+"&app_id="+appId;
		params+="&dev_id="+devId+"&kiwi_user_id="+kiwiUserId+"&package_name="+Utility.getCurrentPkgName(context);
		params+="&utm_source="+utm_source;
		params+="&utm_campaign="+utm_campaign;
		params+="&utm_medium="+utm_medium;
		params+="&utm_content="+utm_content;
		params+="&utm_other="+utm_other;

		return params;
    }

	/**
	 * Splits the referrer into key/value pairs and stores the five utm_* keys in preferences,
	 * using "organic" for any that are absent. Then it calls the server update only when user_id
	 * is known and the flag is still false.
	 */
	public void parseReferrer(Context context,Intent intent,String referrerString){
		// Referrer string we will get would be something like
		// utm_source=utmSourceVal&utm_campaign=utmCampaignVal&utm_medium=utmMediamVal&utm_content=utmContendVal
		Map<String, String> sourceDetails = new HashMap<String, String>();
		boolean unknownParameters=false;
		String others = "";
		try {

		// For example, "utm_source=google&utm_medium=cpc" becomes the map entries
		// utm_source→google and utm_medium→cpc.
		String[] paramValList = referrerString.split("&");
		for (String s : paramValList) {
			// Only the text between the first and second "=" is kept, so "a=b=c" stores "b";
			// "utm_term=" splits to a single element because trailing empty strings are dropped,
			// and it counts as unknown.
			String[] keyValList = s.split("=");
			if(keyValList!=null && keyValList.length >1){
			sourceDetails.put(keyValList[0], keyValList[1]);
			if (AdConfig.DEBUG) {
				Log.d("InstallReferrer", "key:" + keyValList[0] + ", value:" + keyValList[1]);
			}
			}else{
				/*
				 * Parameter without a value; remember it as unknown
				 */
				unknownParameters=true;
				// Unknown names are collected as "name:" for the debug log only; they are never
				// written to preferences.
				others+=keyValList[0]+":";
			}
		}
		}catch(Exception e){
			if (AdConfig.DEBUG) {
				Log.d("InstallReferrer", "Error in parsing referral string");
			}
			EventManager.logExceptionEvent(e, false, 0);
		}
        
        
        
        try{

			// These writes run even if parsing failed part way through, so keys parsed before the
			// error are still kept and the rest fall back to "organic".
			AdPreferences.setString("utm_source", getSourceDetailsValue(sourceDetails, "utm_source"));
			AdPreferences.setString("utm_medium", getSourceDetailsValue(sourceDetails, "utm_medium"));
			AdPreferences.setString("utm_campaign", getSourceDetailsValue(sourceDetails, "utm_campaign"));
			AdPreferences.setString("utm_content", getSourceDetailsValue(sourceDetails, "utm_content"));
			// utm_other is filled only from an explicit utm_other key in the referrer, not from
			// the unknown parameters gathered above.
			AdPreferences.setString("utm_other", getSourceDetailsValue(sourceDetails, "utm_other"));
        
        }catch(Exception e) {
			
        	if (AdConfig.DEBUG) {
				Log.d("InstallReferrer", "Error in getting source and user details");
			}

        	EventManager.logExceptionEvent(e, false, 0);
        	

        }
       
        

        
        
		try {

			String userId = (AdPreferences.getString("user_id") == null) ? "-1" : AdPreferences
					.getString("user_id");
			// The update is skipped when no user id is stored ("-1") or when an earlier update
			// already set the flag.
			if (userId.equals("-1") || AdPreferences.getUpdateServerWithUtmDetails()) {
				if (AdConfig.DEBUG) {
					Log.d(TAG, "Don't update utm details if user_id is unknown or already updated");
				}
			} else {
				updateServerWithUtmDetails(context);
			}

			if (AdConfig.DEBUG) {
				Log.d("InstallReferrer", "Completed: utm_source: " + utmSource + ", utmSource from preferences:"
						+AdPreferences.getString("utm_source"));
				if(unknownParameters){
					Log.d(TAG, "unknown parameters found in install referrer - "+others);
				}
			}

		} catch (Exception e) {
			if (AdConfig.DEBUG) {
				Log.d("InstallReferrer", "Exception raised while contacting server to updater user details");
			}

			EventManager.logExceptionEvent(e, false, 0);

		}
	}

	/**
	 * Builds the query on the calling thread, then sends it with an asynchronous download and
	 * marks the details as sent straight away.
	 */
	public static void updateServerWithUtmDetails(Context context){

		/**
		 * Send the utm details to the server asynchronously
		 */
		final String params = getParametersForUpdateUtmDetails(context);

		if (AdConfig.DEBUG) {
			Log.d("IRR", "Parameters for update_utm_details url: " + params);
		}

		AdAsyncDownload asyncDownloadTask = new AdAsyncDownload() {

			@Override
			public void request() throws Exception {
				String updateUserDetailsUrl = AdConfig.UPDATE_UTM_DETAILS_URL;
				// The parameter string is appended directly to the configured base URL, so that
				// URL must already end where the query begins.
				updateUserDetailsUrl += params;
				String response = DownloadHelper.readFromUrl(updateUserDetailsUrl, AdPreferences
						.getString("game_tag"));
				if (AdConfig.DEBUG) {
					Log.d("IRR", "response from updateUserDetails - " + response);
				}
			}

			@Override
			public void onFailure() {
				if (AdConfig.DEBUG) {
					Log.d("IRR", "Error while contacting server for utm_details update");
				}
				// Resetting the flag lets a later call send the utm details again.
				AdPreferences.setUpdateServerWithUtmDetails(false);
			}
		};

		// Handler() binds to the calling thread's Looper, so this method must run on a thread that
		// has one, such as the main thread where onReceive is delivered.
		Handler handler = new Handler();
		DownloadHelper downloadHelper = new DownloadHelper(handler);
		downloadHelper.asyncDownload(asyncDownloadTask);

		/* Mark as updated so that it isn't sent again */
		AdPreferences.setUpdateServerWithUtmDetails(true);

	}

}
