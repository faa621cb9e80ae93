/*
 * Turns a friends-list JSON reply into SocialFriend objects and passes the list on through
 * setResponse. It leaves out the entry whose id matches socialUser and any duplicates. A reply
 * that cannot be parsed is logged and reported to onError as IMPROPER_RESPONSE.
 */
package com.draviria.social.kiwi;

import com.draviria.Log.Log;
import com.draviria.social.BaseSocialNetwork;
import com.draviria.social.FriendHandler;
import com.draviria.social.ISocialNetwork;
import com.draviria.social.SocialErrors;
import com.draviria.social.data.SocialFriend;
import com.draviria.social.data.SocialUser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The KiwiFriendHandler
 * This class is responsible for parsing the friends list response
 * returned from KiwiNetwork.
 */
public class KiwiFriendHandler extends FriendHandler {
	
	public KiwiFriendHandler(ISocialNetwork network, SocialUser userData) {
		super(network, userData);
	}

	@Override
	public void onComplete(String response, Object state) {
		super.onComplete(response,state);
		Log.d("SOCIAL",response + "Social network is " + network.getNetworkSource().getName());
		ArrayList<SocialFriend> installedFriends = null;
		ArrayList<SocialFriend> invitableFriends = null;
		JSONArray friendsArr = null;
		try {
			installedFriends = new ArrayList<SocialFriend>();
			invitableFriends = new ArrayList<SocialFriend>();
			//JSONArray of friends informations
			JSONObject allFriends = new JSONObject(response);
			// The reply must be an object with a "data" array; anything else throws JSONException,
			// and no list is set.
			friendsArr = allFriends.getJSONArray("data");
			for (int i = 0; i < friendsArr.length(); i++) {
					JSONObject object = friendsArr.getJSONObject(i);
					SocialFriend friend = new SocialFriend();
					// A missing "id" or "name" throws and drops the whole list, while a missing
					// picture becomes an empty string through optString.
					friend.networkUserId = object.getString("id");
					//check if this is the current userId
					if (! (null != socialUser && friend.networkUserId.equals(socialUser.networkUserId)))
					{
						friend.setNetworkUserName(object.getString("name"));
						friend.networkSource = network.getNetworkSource().getName();
						friend.picture = object.optString("picture");
						// The duplicate check uses SocialFriend's equals, scanning the list built
						// so far.
						if (!installedFriends.contains(friend) ){
							installedFriends.add(friend);
						}
					}

			}
			setResponse(installedFriends);
		} catch (JSONException ex) {
			Log.e(BaseSocialNetwork.LOGGING_TAG,"Error in getting the friends",ex);
			onError(SocialErrors.IMPROPER_RESPONSE);
		}
	}

}
