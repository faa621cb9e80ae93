// Stand-in for the old Facebook SDK's Facebook class. No account is signed in unless a run signs one
// in with signInTestAccount(...); without one, login is cancelled. With one, authorize grants a
// token, and the Graph requests ("me", "me/friends", POST "me/feed") and the "apprequests" dialog
// are answered later on the main looper from that account's data held here. Nothing goes out; what
// was posted and the app requests sent are kept, readable by tests.
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Facebook {
	private static final long TOKEN_LIFETIME_MS = 60L * 24 * 60 * 60 * 1000;

	private static String accountId;
	private static String accountName;
	private static Map<String, String> accountFriends = new LinkedHashMap<String, String>();
	private static String accountToken;
	private static int issued;
	private static final List<Bundle> posts = Collections.synchronizedList(new ArrayList<Bundle>());
	private static final List<Bundle> appRequests = Collections.synchronizedList(new ArrayList<Bundle>());

	private final String appId;
	private String accessToken;
	private long accessExpires;

	public interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();

		void onCancel(DialogInterface dialog);
	}

	public interface ServiceListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(Error e);
	}

	/**
	 * Test hook: signs in the account that later logins use. Each friend is given as "id:name".
	 * Tokens given out earlier stop being accepted.
	 */
	public static synchronized void signInTestAccount(String id, String name, String... friends) {
		accountId = id;
		accountName = name;
		accountFriends = new LinkedHashMap<String, String>();
		for (String friend : friends) {
			int colon = friend.indexOf(':');
			accountFriends.put(colon < 0 ? friend : friend.substring(0, colon), colon < 0 ? friend : friend.substring(colon + 1));
		}
		accountToken = "token-" + id + "-" + (++issued);
	}

	/** Test hook: signs the account out; its tokens stop being accepted and logins are cancelled. */
	public static synchronized void signOutTestAccount() {
		accountId = null;
		accountName = null;
		accountFriends = new LinkedHashMap<String, String>();
		accountToken = null;
	}

	/** Test hook: the parameters of every feed post made so far (Graph POST "me/feed"). */
	public static List<Bundle> getPublishedPosts() {
		synchronized (posts) {
			return new ArrayList<Bundle>(posts);
		}
	}

	/** Test hook: the parameters of every "apprequests" dialog answered so far. */
	public static List<Bundle> getSentAppRequests() {
		synchronized (appRequests) {
			return new ArrayList<Bundle>(appRequests);
		}
	}

	static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	public Facebook(String appId) {
		this.appId = appId;
	}

	public void authorize(Activity activity, String[] permissions, final DialogListener listener) {
		// No login screen or single sign-on is started, unlike the SDK. The answer always comes
		// later on the main looper: it grants the signed-in test account's token, or calls
		// onCancel when no account is signed in.
		post(new Runnable() {
			public void run() {
				String token;
				synchronized (Facebook.class) {
					token = accountToken;
				}
				if (token == null) {
					listener.onCancel();
					return;
				}
				accessToken = token;
				accessExpires = System.currentTimeMillis() + TOKEN_LIFETIME_MS;
				Bundle values = new Bundle();
				values.putString("access_token", accessToken);
				values.putString("expires_in", String.valueOf(TOKEN_LIFETIME_MS / 1000));
				listener.onComplete(values);
			}
		});
	}

	/**
	 * Does nothing in this stub, unlike the SDK, where it finishes single sign-on by passing the
	 * activity's result on to the authorize listener.
	 */
	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
	}

	public boolean extendAccessToken(Context context, final ServiceListener listener) {
		// Binds to no service, unlike the SDK, where false means the binding to the Facebook app
		// failed. Here false means only that this object's token is not the signed-in account's
		// current one. Otherwise the expiry is pushed out here and now.
		if (!isAccepted()) {
			return false;
		}
		accessExpires = System.currentTimeMillis() + TOKEN_LIFETIME_MS;
		post(new Runnable() {
			public void run() {
				Bundle values = new Bundle();
				values.putString("access_token", accessToken);
				values.putString("expires_in", String.valueOf(TOKEN_LIFETIME_MS / 1000));
				listener.onComplete(values);
			}
		});
		return true;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public long getAccessExpires() {
		return accessExpires;
	}

	public void setAccessToken(String token) {
		accessToken = token;
	}

	public void setAccessExpires(long time) {
		accessExpires = time;
	}

	public boolean isSessionValid() {
		return accessToken != null && (accessExpires == 0 || System.currentTimeMillis() < accessExpires);
	}

	public void dialog(Context context, final String action, final Bundle parameters, final DialogListener listener) {
		// Shows no web dialog, unlike the SDK, which opens one for any action. Only "apprequests"
		// is answered, and it is recorded. Any other action gets onError, and a token that is not
		// accepted gets onCancel.
		post(new Runnable() {
			public void run() {
				if (!isAccepted()) {
					listener.onCancel();
					return;
				}
				Bundle values = new Bundle();
				if ("apprequests".equals(action)) {
					appRequests.add(new Bundle(parameters));
					values.putString("request", String.valueOf(System.nanoTime()));
					String to = parameters.getString("to");
					if (to != null && to.length() > 0) {
						String[] ids = to.split(",");
						for (int i = 0; i < ids.length; i++) {
							values.putString("to[" + i + "]", ids[i].trim());
						}
					}
				} else {
					listener.onError(new DialogError("unsupported dialog " + action));
					return;
				}
				listener.onComplete(values);
			}
		});
	}

	/** Whether this object's session is valid and holds the signed-in account's current token. */
	private boolean isAccepted() {
		synchronized (Facebook.class) {
			return isSessionValid() && accessToken.equals(accountToken);
		}
	}

	/** The Graph API's JSON answer to a request made with this object's token. */
	String answerGraph(String graphPath, Bundle params, String httpMethod) {
		try {
			if (!isAccepted()) {
				// The session is known to be invalid from here on.
				accessToken = null;
				accessExpires = 0;
				return error("OAuthException", "Error validating access token", 190);
			}
			String path = graphPath == null ? "" : graphPath.replaceFirst("^/+", "");
			boolean post = "POST".equalsIgnoreCase(httpMethod);
			synchronized (Facebook.class) {
				if (path.equals("me") && !post) {
					return new JSONObject().put("id", accountId).put("name", accountName).toString();
				}
				if (path.equals("me/friends") && !post) {
					JSONArray data = new JSONArray();
					for (Map.Entry<String, String> friend : accountFriends.entrySet()) {
						data.put(new JSONObject().put("id", friend.getKey()).put("name", friend.getValue()));
					}
					return new JSONObject().put("data", data).toString();
				}
				if (path.equals("me/feed") && post) {
					posts.add(params == null ? new Bundle() : new Bundle(params));
					return new JSONObject().put("id", accountId + "_" + posts.size()).toString();
				}
			}
			return error("GraphMethodException", "Unsupported request " + httpMethod + " /" + path, 100);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String error(String type, String message, int code) throws JSONException {
		return new JSONObject().put("error", new JSONObject().put("message", message).put("type", type).put("code", code))
				.toString();
	}
}
