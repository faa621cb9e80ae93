/*
 * Runs Facebook login, graph requests, logout and app-request dialogs through the Facebook Android
 * SDK. The access token and its expiry live in the activity's private preferences: the login and
 * logout listeners write or remove them, and isLoggedIn copies them into the Facebook object
 * before asking whether the session is valid. request either executes the call at once or first
 * opens the login dialog, and the dialog's completion then executes it. Responses reach the
 * caller's SocialNetworkRequestHandler either directly or through GenericResponseListener, which
 * checks the JSON for a token error first.
 */
package com.draviria.social.android;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Toast;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.AsyncFacebookRunner.RequestListener;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.Facebook.DialogListener;
import com.facebook.android.Facebook.ServiceListener;
import com.facebook.android.FacebookError;
import com.draviria.Log.Log;
import com.draviria.monstercastle.social.SocialConfig.FacebookConfig;
import com.draviria.social.NativeSocialHandler;
import com.draviria.social.SocialNetworkRequestHandler;
import com.draviria.social.SocialNetworkSource;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AndroidSocialHandler implements NativeSocialHandler{
	/**
	 * Preference keys used by every read and write of the saved session; changing a value makes
	 * tokens saved earlier unreadable.
	 */
	private static final String FACEBOOK_ACCESS_EXPIRES_NAME = "access_expires";
	private static final String FACEBOOK_ACCESS_TOKEN_NAME = "access_token";
	private Activity activity = null;
	private Facebook facebook = null;
	private AsyncFacebookRunner asyncFbRunner = null;
	private TokenRefreshServiceListener serviceListener = null;
	
	
	private class FacebookLoginListener implements DialogListener {
		private SocialNetworkRequestHandler requestListener = null;
		
		public FacebookLoginListener(SocialNetworkRequestHandler requestListener){
			this.requestListener = requestListener;
		}
		
		@Override
		public void onCancel() {
			this.requestListener.onError();
		}

		@Override
		public void onComplete(Bundle values) {
			Log.d("SOCIAL", "Facebook login successful, save the access token..");
            SharedPreferences mPrefs = activity.getPreferences(Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = mPrefs.edit();
            editor.putString(FACEBOOK_ACCESS_TOKEN_NAME, facebook.getAccessToken());
            editor.putLong(FACEBOOK_ACCESS_EXPIRES_NAME, facebook.getAccessExpires());
            editor.commit();
            // Passing false hands the caller's handler to the SDK directly, so a response after a
            // fresh login skips the token-error check and retry in GenericResponseListener.
            executeRequest(this.requestListener, false);
		}

		@Override
		public void onError(DialogError error) {
			this.requestListener.onError(error);
		}

		@Override
		public void onFacebookError(FacebookError error) {
			this.requestListener.onError(error);
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			this.requestListener.onError();
		}
	}
	
	
	/**
	 * Wraps the caller's handler for requests made with a session restored from preferences. Every
	 * SDK callback is forwarded, and onComplete first looks for a token error.
	 */
	private class GenericResponseListener implements RequestListener {
		protected SocialNetworkRequestHandler reqHandler = null;
		
		public GenericResponseListener(SocialNetworkRequestHandler reqHandler){
			this.reqHandler = reqHandler;
		}
		
	
		@Override
		public void onComplete(String response, final Object state) {
			Log.d("SOCIAL", "Response recieved : "+response);
			try{
				JSONObject json = new JSONObject(response);
				// When a response's nested error passes this check, the saved token and expiry are
				// removed and request runs again with the same handler.
				if(json.has("error")){
					JSONObject error = json.getJSONObject("error");
					if(error.has("type")&&error.getString("error").equals("OAuthException")){
			            SharedPreferences mPrefs = activity.getPreferences(Context.MODE_PRIVATE);
			            SharedPreferences.Editor editor = mPrefs.edit();
		                editor.remove(FACEBOOK_ACCESS_TOKEN_NAME);
		                editor.remove(FACEBOOK_ACCESS_EXPIRES_NAME);
			            editor.commit();
			            AndroidSocialHandler.this.request(this.reqHandler);
			            
					}
				}
			}catch(JSONException e){
				// A parse failure, such as a body that is not JSON, is only printed; the response
				// is still delivered below.
				e.printStackTrace();
				
			}
			// Runs for every response, including one that started a retry above, so the handler
			// can be called here and again by the retried request.
			this.reqHandler.onComplete(response, state);
		}

		@Override
		public void onFacebookError(FacebookError e, final Object state) {
			this.reqHandler.onFacebookError(e, state);
		}

		@Override
		public void onFileNotFoundException(FileNotFoundException e,
				final Object state) {
			this.reqHandler.onFileNotFoundException(e, state);	
		}

		@Override
		public void onIOException(IOException e, final Object state) {
			this.reqHandler.onIOException(e, state);
		}

		@Override
		public void onMalformedURLException(MalformedURLException e,
				Object state) {
			this.reqHandler.onMalformedURLException(e, state);
		}
	}
	
	/**
	 * Handles the logout response by clearing the saved session and then running the handler's own
	 * request without retry. This override never passes the logout response itself to the handler.
	 */
	private class FacebookLogoutListener extends GenericResponseListener{
		public FacebookLogoutListener(SocialNetworkRequestHandler reqHandler) {
			super(reqHandler);
		}

		@Override
		public void onComplete(String response, Object state) {
			Log.d("SOCIAL", "Facebook logout response recieved : "+response);
			SharedPreferences mPrefs = activity.getPreferences(Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = mPrefs.edit();
            editor.remove(FACEBOOK_ACCESS_TOKEN_NAME);
            editor.remove(FACEBOOK_ACCESS_EXPIRES_NAME);
            editor.commit();
            executeRequest(this.reqHandler, false);
		}
	}
	
	
	/**
	 * Receives only the result of extending the token; each callback is empty, so refresh results
	 * and errors are ignored.
	 */
	private static class TokenRefreshServiceListener implements ServiceListener{

		@Override
		public void onComplete(Bundle values) {
			
		}

		@Override
		public void onError(Error e) {
			
		}

		@Override
		public void onFacebookError(FacebookError e) {
			
		}
	}
	
	public AndroidSocialHandler(Activity activity){
		this.activity = activity;
		this.facebook = new Facebook(FacebookConfig.APP_KEY);
		this.asyncFbRunner = new AsyncFacebookRunner(facebook);
		this.serviceListener = new TokenRefreshServiceListener();
	}
	
	/**
	 * Must be called from the activity's onActivityResult so the SDK gets the login result and can
	 * call the login listener.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		facebook.authorizeCallback(requestCode, resultCode, data);
	}
	
	public void onResume(){
		facebook.extendAccessToken(this.activity, this.serviceListener);
	}
	
	@Override
	public void logout(SocialNetworkRequestHandler reqHandler) {
		this.asyncFbRunner.logout(this.activity, new FacebookLogoutListener(reqHandler));
	}

	@Override
	public boolean isLoggedIn(SocialNetworkSource socialNetwork) {
		SharedPreferences mPrefs = this.activity.getPreferences(Context.MODE_PRIVATE);
        String access_token = mPrefs.getString(FACEBOOK_ACCESS_TOKEN_NAME, null);
        // A missing token reads as null and a missing expiry as 0. Neither one overwrites the
        // Facebook object, which keeps whatever it already holds.
        long expires = mPrefs.getLong(FACEBOOK_ACCESS_EXPIRES_NAME, 0);
        if(access_token != null) {
        	Log.d("SOCIAL","Setting the facebook access token");
            facebook.setAccessToken(access_token);
        }
        if(expires != 0) {
        	Log.d("SOCIAL", "Setting the facebook access expires : "+expires);
            facebook.setAccessExpires(expires);
        }
    
        Log.d("SOCIAL",socialNetwork+" logged in status : "+facebook.isSessionValid());
        return facebook.isSessionValid();
	}

	@Override
	public void request(final SocialNetworkRequestHandler reqHandler) {
		// With a valid session the request runs at once through the token-checking listener.
		// Otherwise the login dialog opens on the UI thread, and the request runs from its
		// completion.
		if(this.isLoggedIn(reqHandler.network.getNetworkSource())){
			this.executeRequest(reqHandler, true);
		}else{
			this.activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
	                facebook.authorize(activity, FacebookConfig.PERMISSIONS, new FacebookLoginListener(reqHandler));
				}
			});
		}
	}
	
	/**
	 * retryOnFailure chooses the listener. True wraps the handler in GenericResponseListener, so a
	 * token error clears the session and retries; false gives the handler straight to the SDK.
	 */
	private void executeRequest(SocialNetworkRequestHandler reqHandler,boolean retryOnFailure){
		Log.d("SOCIAL","Executing the Facebook graph api : "+reqHandler.requestPath);
		Bundle params = new Bundle();
	    // Every key and value in requestParams must be a String; any other type fails here with a
	    // ClassCastException.
	    for(Object paramName:reqHandler.requestParams.keySet()){
	    	params.putString((String)paramName, (String)reqHandler.requestParams.get(paramName));
	    }
		// With a null path no graph call is made, and the handler is completed at once with a null
		// response and null state.
		if(reqHandler.requestPath!=null){
			if(retryOnFailure){
				asyncFbRunner.request(reqHandler.requestPath, params, reqHandler.requestMethod.name(), new GenericResponseListener(reqHandler), null);				
			}else{
				asyncFbRunner.request(reqHandler.requestPath, params, reqHandler.requestMethod.name(), reqHandler, null);
			}
		}else{
			reqHandler.onComplete(null, null);
		}
	}

	
	@Override
	public void sendAppRequest(final Object context, final SocialNetworkRequestHandler reqHandler){
		// context is cast to both Context and Activity, so it must be an Activity; the activity
		// given to the constructor is not used here.
		final Context ctx = (Context)context;
		Activity act = (Activity)context;
		final Bundle params = new Bundle();
	    for(Object paramName:reqHandler.requestParams.keySet()){
	    	params.putString((String)paramName, (String)reqHandler.requestParams.get(paramName));
	    }
		act.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The error and cancel callbacks below are empty, so the handler hears nothing
				// unless the dialog completes with a request id.
				facebook.dialog(ctx, "apprequests", params,  new DialogListener() {
					
					@Override
					public void onFacebookError(FacebookError error) {
					}
					
					@Override
					public void onError(DialogError error) {
					}
					
					@Override
					public void onComplete(Bundle values) {
						final String returnId = values.getString("request");
						if(returnId!=null){
							List<String> toNetworkIds = new ArrayList<String>();
							for(String key:values.keySet()){
								// Every returned key that starts with "to" is taken as a recipient
								// id, in the bundle's key order.
								if(key.startsWith("to")){
									toNetworkIds.add(values.getString(key));
								}
							}
							Toast.makeText(ctx, "Request sent: " + returnId, Toast.LENGTH_SHORT).show();
							// onComplete runs before setResponse, so the recipient list is not yet
							// set when the handler's onComplete is called.
							reqHandler.onComplete(null, null);
							reqHandler.setResponse(toNetworkIds);
						}
					}
					
					@Override
					public void onCancel(DialogInterface dialog) {
					}

					@Override
					public void onCancel() {
					}
				});
			}
		});
	}

}
