/*
 * Sends a player's social actions for a network to the game server through
 * ServerApi.SocialServerApi: registering the profile, inviting friends, answering neighbor and
 * gift requests, and gifting neighbors. The request methods call BaseSocialNetwork.onRequestStart
 * first. They then wrap the caller's listener in a KiwiNetworkRequestHandler, which turns the
 * server's reply or failure into that listener's callbacks. afterRequestSuccess applies a
 * confirmed request locally; for an accepted neighbor it chains a default gift through
 * giftNeighbors without the loading popup. User.socialProfiles is the per-network profile store
 * that these methods read and write.
 */
package com.draviria.monstercastle.social;

import com.draviria.backend.GameResponse;
import com.draviria.backend.GameServerNotifier;
import com.draviria.monstercastle.backend.ServerApi;
import com.draviria.monstercastle.stage.GameStage;
import com.draviria.monstercastle.stage.UiStage;
import com.draviria.monstercastle.user.User;
import com.draviria.social.BaseSocialNetwork;
import com.draviria.social.SocialErrors;
import com.draviria.social.SocialNetworkEmptyRequestHandler;
import com.draviria.social.SocialNetworkEmptyResponseListener;
import com.draviria.social.SocialNetworkResponseListener;
import com.draviria.social.data.PendingSocialGift;
import com.draviria.social.data.PendingSocialNeighbor;
import com.draviria.social.data.PendingSocialRequest;
import com.draviria.social.data.SocialFriend;
import com.draviria.social.data.SocialNeighbor;
import com.draviria.social.data.SocialUser;

import java.util.HashSet;
import java.util.Set;

public class KiwiNetwork
{
	/**
	 * Keeps one profile per network. An unseen network stores the given user. A known network with
	 * the same networkUserId returns with no server call. A changed id is copied, with the new
	 * name, into the stored profile. In both cases that do not return, the passed user object, not
	 * the stored one, gets the networkSource tag and is sent to the server.
	 */
	public static void registerUser(SocialNetworkName socialNetwork, SocialUser user)
	{
		if(User.socialProfiles.containsKey(socialNetwork))
		{
			SocialUser oldSocialUser = User.socialProfiles.get(socialNetwork);
			
			if(! oldSocialUser.networkUserId.equals(user.networkUserId))
			{
				oldSocialUser.networkUserId = user.networkUserId;
				oldSocialUser.setNetworkUserName(user.getNetworkUserName());
			}
			else
				return;
		}
		else
			User.socialProfiles.put(socialNetwork, user);

		user.networkSource = socialNetwork.getName();
		ServerApi.SocialServerApi.registerUser(user);
	}

	// invite friends
	public static void inviteFriends(SocialNetworkName socialNetwork, Set<SocialFriend> friends, SocialNetworkEmptyResponseListener resListener)
	{
		// An empty set returns at once, so onRequestStart is not called and the listener never
		// gets a callback.
		if(! friends.isEmpty())
		{
			BaseSocialNetwork.onRequestStart();
			
			KiwiNetworkRequestHandler slh = new KiwiNetworkRequestHandler(socialNetwork);
			slh.resListener = resListener;
			
			// Sends the profile that registerUser stored for this network; the map lookup yields
			// null if none was registered.
			ServerApi.SocialServerApi.inviteFriends(User.socialProfiles.get(socialNetwork), friends, slh);
		}
	}
	
	public static void inviteDefaultFriend(SocialNetworkName socialNetwork, SocialNeighbor friend, SocialNetworkEmptyResponseListener resListener)
	{
		BaseSocialNetwork.onRequestStart();
		
		KiwiNetworkRequestHandler slh = new KiwiNetworkRequestHandler(socialNetwork);
		slh.resListener = resListener;
		
		// The server call always names KIWI; the socialNetwork argument only picks the network the
		// handler is built for.
		ServerApi.SocialServerApi.inviteDefaultFriend(SocialNetworkName.KIWI, friend, slh);
	}

	// respond to pending neighbor or gift request
	public static void respondToRequest(PendingSocialRequest pendingRequest, SocialNetworkResponseListener resListener, boolean responseStatus)
	{
		BaseSocialNetwork.onRequestStart();

		KiwiNetworkRequestHandler slh = new KiwiNetworkRequestHandler();
		slh.resListener = resListener;

		if(pendingRequest instanceof PendingSocialNeighbor)
			ServerApi.SocialServerApi.respondToNeighborRequest((PendingSocialNeighbor) pendingRequest, slh, responseStatus);
		else if(pendingRequest instanceof PendingSocialGift)
		{
			PendingSocialGift gift = (PendingSocialGift) pendingRequest;
			// Accepting a gift that can be sent back marks it REINITIATED; every other case, a
			// decline included, marks it ACCEPTED before it is sent.
			if(responseStatus && gift.isCanSendGiftBack())
			{
				gift.setStatus(PendingSocialGift.PendingSocialGiftStatus.REINITIATED);
			}
			else
			{
				gift.setStatus(PendingSocialGift.PendingSocialGiftStatus.ACCEPTED);
			}
			ServerApi.SocialServerApi.respondToGiftRequest((PendingSocialGift) pendingRequest, slh);
		}
	}

	// Respond to all pending neighbor requests
	public static void respondToNeighborRequests(Set<PendingSocialRequest> pendingRequest, SocialNetworkResponseListener resListener)
	{
		// Nothing is sent for an empty set, so no loading state starts.
		if(pendingRequest.size() < 1)
			return;

		BaseSocialNetwork.onRequestStart();

		KiwiNetworkRequestHandler slh = new KiwiNetworkRequestHandler();
		slh.resListener = resListener;

		ServerApi.SocialServerApi.respondToNeighborRequest(pendingRequest, slh);
	}

	/**
	 * Applies a request the server confirmed: the request is completed first, then the follow-up
	 * for its type runs.
	 */
	public static void afterRequestSuccess(PendingSocialRequest request, boolean accepted)
	{
		request.complete(accepted);
		if(request instanceof PendingSocialNeighbor && accepted)
		{
			PendingSocialNeighbor pendingNeighbor = (PendingSocialNeighbor) request;
			SocialNeighbor socialNeighbor = SocialNeighbor.get(pendingNeighbor.userId);
			Set<SocialNeighbor> neighbours = new HashSet<SocialNeighbor>();
			neighbours.add(socialNeighbor);
			// Welcomes a newly accepted neighbor with the default gift and no loading popup;
			// GiftNeighborListener ends the loading state only on a Boolean success.
			giftNeighbors(neighbours, SocialGift.getDefaultGift(), new GiftNeighborListener(), false);

			// Set right after the gift request is issued, without waiting for the server reply.
			socialNeighbor.lastGiftTime = GameStage.getServerTime(); // set last gift time as current server time.

		}
		if(request instanceof PendingSocialGift)
		{
			// A declined gift leaves the pending list; an accepted one stays in it.
			if(! accepted)
				PendingSocialGift.all.remove(request);
			 // Gifts that can be sent back update the gift tab; the others only raise the UI flag
			 // for the max-gifts popup.
			 if(((PendingSocialGift) request).isCanSendGiftBack())
				GiftNeighborsTab.giftedToNeighbor((PendingSocialGift)request, accepted);
			 else
				 UiStage.showMaxGiftsPopup = true;
		}
	}
	
	public static void giftNeighbors(Set<SocialNeighbor> neighbors, SocialGift gift, SocialNetworkEmptyResponseListener controller)
	{
		// Defaults to showing the loading popup.
		giftNeighbors(neighbors, gift, controller, true);
	}

	// gift the given neighbors, optionally showing the waiting popup
	public static void giftNeighbors(Set<SocialNeighbor> neighbors, SocialGift gift, SocialNetworkEmptyResponseListener controller, boolean showLoadingPopup)
	{
		if(! neighbors.isEmpty())
		{
			// Passing false skips onRequestStart, but the handler still forwards the result to
			// controller.
			if(showLoadingPopup)
				BaseSocialNetwork.onRequestStart();

			KiwiNetworkRequestHandler slh = new KiwiNetworkRequestHandler();
			slh.resListener = controller;

			ServerApi.SocialServerApi.giftNeighbors(neighbors, gift, slh);
		}
	}

	/**
	 * Only the Boolean onSuccess does anything, ending the loading state; every other callback is
	 * empty.
	 */
	public static class GiftNeighborListener implements SocialNetworkEmptyResponseListener
	{
		public void onSuccess(Boolean responseObj)
		{
			BaseSocialNetwork.onRequestFinish();
		}

		public void onError()
		{}

		@Override
		public void onComplete()
		{}

		@Override
		public void onError(SocialErrors errorCode)
		{}

		@Override
		public void onError(Exception ex)
		{}

		@Override
		public void onSuccess(Object responseObj)
		{}
	}

	/**
	 * Maps GameServerNotifier callbacks onto SocialNetworkEmptyRequestHandler. A server response
	 * goes to onComplete with an empty first argument, a failure goes to onError, and URLs pass
	 * through unchanged.
	 */
	public static class KiwiNetworkRequestHandler extends SocialNetworkEmptyRequestHandler implements GameServerNotifier
	{
		public KiwiNetworkRequestHandler()
		{
			// The no-argument form binds to the KIWI network.
			this(SocialNetworkName.KIWI);
		}

		public KiwiNetworkRequestHandler(SocialNetworkName snn)
		{
			// The network instance is looked up by the enum's source value.
			super(BaseSocialNetwork.getNetwork(snn.source));
		}

		@Override
		public void onGameServerResponse(GameResponse response)
		{
			onComplete("", response);
		}

		@Override
		public void onGameServerRequestFailure()
		{
			onError();  
		}

		@Override
		public String updateUserAssetIdInUrl(String url)
		{
			return url;
		}

	}
}
