/*
 * Gives static entry points that pass social-network requests to the app's social handler, and
 * that record neighbors the game server confirms. initialize passes the waiting popup, app key and
 * permissions to BaseSocialNetwork. Login, publish and friend requests take a handler from the
 * chosen network, attach the caller's listener, and go through request(), which marks a request as
 * started before handing it over. addInstalledFriendsAsNeighbors posts friends to the game server,
 * moves the ones it confirms into the shared neighbor list and puts the rest back in the invite
 * tab's friend list.
 */
package com.draviria.monstercastle.social;

import com.draviria.backend.GameResponse;
import com.draviria.backend.GameServerNotifier;
import com.draviria.monstercastle.Game;
import com.draviria.monstercastle.backend.ServerApi;
import com.draviria.monstercastle.ui.SocialWaitingPopup;
import com.draviria.monstercastle.user.User;
import com.draviria.social.BaseSocialNetwork;
import com.draviria.social.FriendHandler;
import com.draviria.social.ISocialNetwork;
import com.draviria.social.LoginHandler;
import com.draviria.social.SocialNetworkEmptyRequestHandler;
import com.draviria.social.SocialNetworkEmptyResponseListener;
import com.draviria.social.SocialNetworkRequestHandler;
import com.draviria.social.SocialNetworkResponseListener;
import com.draviria.social.SocialNetworkSource;
import com.draviria.social.data.PublishData;
import com.draviria.social.data.SocialFriend;
import com.draviria.social.data.SocialNeighbor;
import com.draviria.social.data.SocialUser;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public abstract class SocialNetwork {

	public static final String LOGGING_TAG = "SOCIAL";

	public static void initialize(SocialWaitingPopup _waitingPopup)
	{
		BaseSocialNetwork.initialize(_waitingPopup, SocialNetworkSource.FACEBOOK,
				SocialConfig.FacebookConfig.APP_KEY, SocialConfig.FacebookConfig.PERMISSIONS);
	}


	/**
	 * Login, publish and requestSocialFriends go through here; logout and sendAppRequests call the
	 * platform handler directly.
	 */
	private static void request(SocialNetworkRequestHandler reqHandler)
	{
		BaseSocialNetwork.onRequestStart();
		Game.app.getSocialHandler().request(reqHandler);
	}

	public static void publish(SocialNetworkName socialNetwork, SocialNetworkEmptyResponseListener resListener, PublishData data)
	{
		// When not logged in, a login starts instead and the publish data is not kept here.
		if(isLoggedIn(socialNetwork)) {
			// The link title, URL and icon are overwritten with configured defaults, whatever the
			// caller set.
			data.linkTitle = SocialConfig.NEWS_FEED_DEFAULT_LINK_TITLE;
			data.linkURL 	= SocialConfig.NEWS_FEED_DEFAULT_LINK_URL;
			data.iconURL 	= SocialConfig.NEWS_FEED_DEFAULT_ICON_URL;
			SocialNetworkEmptyRequestHandler reqHandler = BaseSocialNetwork.getNetwork(socialNetwork.source).getPublishHandler(data);
			reqHandler.resListener = resListener;
			reqHandler.requestMethod = SocialNetworkRequestHandler.RequestMethod.POST;
			request(reqHandler);
		} else {
			login(socialNetwork, new SocialWidget.LoginListener(socialNetwork,false, null));
		}
	}

	public static class AppRequestHandler extends SocialNetworkRequestHandler<List<String>>
	{
		public AppRequestHandler(ISocialNetwork socialNetwork) {
			super(socialNetwork);
		}
	}

	public static void requestSocialFriends(SocialNetworkName socialNetwork, SocialNetworkResponseListener<List<SocialFriend>> resListener)
	{
		FriendHandler reqHandler = BaseSocialNetwork.getNetwork(socialNetwork.source).getSocialFriendsHandler();
		reqHandler.resListener = resListener;
		request(reqHandler);
	}

	public static void invite(SocialNetworkName socialNetwork, Set<SocialFriend> selectedFriends, SocialNetworkEmptyResponseListener resListener)
	{

	}

	/**
	 * Both the platform session and a stored profile for that network are required; either one
	 * alone returns false.
	 */
	public static boolean isLoggedIn(SocialNetworkName socialNetwork)
	{
		return Game.app.getSocialHandler().isLoggedIn() && User.socialProfiles.get(socialNetwork) != null;
	}

	public static void login(SocialNetworkName socialNetwork, SocialNetworkResponseListener<SocialUser> resListener)
	{
		LoginHandler loginHandler = BaseSocialNetwork.getNetwork(socialNetwork.source).getLoginHandler();
		loginHandler.resListener = resListener;
		request(loginHandler);
	}

	public static void logout(SocialNetworkName socialNetwork, SocialNetworkEmptyResponseListener resListener) {
		logout(socialNetwork,true,resListener);
	}

	public static void logout(SocialNetworkName socialNetwork, boolean showPopup, SocialNetworkEmptyResponseListener resListener)
	{
		// With showPopup false, no request start is signalled before logging out.
		if(showPopup) {
			BaseSocialNetwork.onRequestStart();
		}
		SocialNetworkEmptyRequestHandler reqHandler = new SocialNetworkEmptyRequestHandler(BaseSocialNetwork.getNetwork(socialNetwork.source));
		reqHandler.resListener = resListener;
		Game.app.getSocialHandler().logout(reqHandler);
	}

	public static void sendAppRequests(final Set<SocialFriend> friendId, SocialNetworkResponseListener<List<String>> responseListener)
	{
		// The friends' network ids are joined through CommaList's toString into the "to"
		// parameter; the request always uses the FACEBOOK network.
		ServerApi.CommaList<String> friendIds = new ServerApi.CommaList<String>();
		for (SocialFriend friend : friendId){
			friendIds.add(friend.networkUserId);
		}
		AppRequestHandler reqHandler = new AppRequestHandler(BaseSocialNetwork.getNetwork(SocialNetworkName.FACEBOOK.source));
		reqHandler.requestPath = "/apprequests";
		reqHandler.requestParams.put("to", friendIds.toString());
		reqHandler.requestParams.put("message", SocialConfig.NEWS_FEED_MESSAGE_INVITE_FRIENDS);
		reqHandler.resListener = responseListener;
		Game.app.getSocialHandler().sendAppRequest(Game.app.getContextObject(), reqHandler);
	}

	/**
	 * A neighbor whose source name maps to no enum constant gets null from SocialNetworkName.get,
	 * so it never matches a non-null network.
	 */
	public static List<SocialNeighbor> getNeighbors(SocialNetworkName network) {
		List<SocialNeighbor> neighbors = new ArrayList<SocialNeighbor>();
		for(SocialNeighbor neighbor : SocialNeighbor.getAllNeighbors()) {
			if(network == SocialNetworkName.get(neighbor.networkSource)) {
				neighbors.add(neighbor);
			}
		}
		return neighbors;
	}

	public static void addInstalledFriendsAsNeighbors(final SocialNetworkName  network, final List<SocialFriend> installedFriends){
		// The finish is signalled on failure, and on a response only when the game stages are
		// initialized.
		BaseSocialNetwork.onRequestStart();
		ServerApi.SocialServerApi.addDefaultFriends(network,installedFriends,new GameServerNotifier(){
			public String updateUserAssetIdInUrl(String s) {return s;}
			public void onGameServerResponse(GameResponse response) {
				// When stages are not ready, nothing in this block runs, including
				// onRequestFinish.
				if (Game.gameStagesInited)
				{
					// itemId holds comma-separated "networkUserId:userId" pairs, for example
					// "a1:45,b2:90" gives two new neighbors with user ids 45 and 90.
					String added=response.itemId;
					if(added!=""){
						String[] addedFriendIds=added.split(",");
						moveAddedFriendsToNeighbors(addedFriendIds);
					}
					else{
						// In this branch every installed friend goes back to the front of the
						// friend list, if that list exists.
						for(SocialFriend oldFriend:InviteNeighborsTab.installedFriends){
							if(InviteNeighborsTab.friends!=null){
								InviteNeighborsTab.friends.add(0,oldFriend);
							}
						}
					}
					// Redraws the invite tab and drops the cached visit table without switching to
					// it.
					if(InviteNeighborsTab.tab!=null){
						InviteNeighborsTab.tab.updateFriendsTab();
						if(InviteNeighborsTab.tab.socialMenu!=null){
							InviteNeighborsTab.tab.socialMenu.refreshVisitTab(false);
						}
					}
					BaseSocialNetwork.onRequestFinish();
				}
			}

			// Each entry is "networkUserId:userId"; friends not listed go back to the invite list
			private void moveAddedFriendsToNeighbors(String[] addedFriendIds){
				for(SocialFriend old:InviteNeighborsTab.installedFriends){
					boolean added=false;
					String networkUserId=old.networkUserId;
					for(String id:addedFriendIds){
						String[] networkId_userId=id.split(":");
						if(old.networkUserId.equals(networkId_userId[0])){
							// The user id is parsed as a long, so an entry without a colon or with
							// a non-numeric second part throws here.
							SocialNeighbor.getAllNeighbors().add(new SocialNeighbor(Long.parseLong(networkId_userId[1]), old.networkSource, old.networkUserId, old.getNetworkUserName()));
							added=true;
							break;
						}
					}
					if(!added && InviteNeighborsTab.friends!=null){
						// Inserting at index 0 reverses order: unconfirmed friends A then B leave
						// the list starting B, A.
						InviteNeighborsTab.friends.add(0,old);
					}
				}
			}

			// On failure only the waiting state ends, and the installed friends are not returned
			// to the friend list.
			public void onGameServerRequestFailure() {
				BaseSocialNetwork.onRequestFinish();
			}
		});
	}

}
