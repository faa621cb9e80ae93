/*
 * Keeps one BaseSocialNetwork per SocialNetworkSource in a static map, plus one static waiting
 * popup shared by all networks. initialize stores the popup and makes sure the network for the
 * source exists, while getNetwork creates networks lazily. Each instance builds request handlers
 * for its source: a new LoginHandler, a friend handler bound to the current user, and a feed-post
 * handler filled from PublishData.
 */
package com.draviria.social;

import com.draviria.monstercastle.ui.SocialWaitingPopup;
import com.draviria.social.data.PublishData;
import com.draviria.social.data.SocialUser;
import com.draviria.social.kiwi.KiwiFriendHandler;

import java.util.EnumMap;
import java.util.Map;

/**
 * The social networks, one per source, and the waiting popup that shows while a request is out:
 * onRequestStart shows it, onRequestFinish hides it. Each network makes the handlers for its login,
 * friend list and publish requests.
 */
public class BaseSocialNetwork implements ISocialNetwork {

	public static final String LOGGING_TAG = "SOCIAL";

	/**
	 * The map is keyed by source, and access to it goes through the synchronized getNetwork.
	 */
	private static final Map<SocialNetworkSource, BaseSocialNetwork> networks =
			new EnumMap<SocialNetworkSource, BaseSocialNetwork>(SocialNetworkSource.class);
	private static SocialWaitingPopup waitingPopup;

	private final SocialNetworkSource source;
	/** The signed-in user on this network, set by its LoginHandler. */
	SocialUser currentUser;

	private BaseSocialNetwork(SocialNetworkSource source) {
		this.source = source;
	}

	/** The app key and permissions are the platform handler's (see SocialConfig.FacebookConfig). */
	public static void initialize(SocialWaitingPopup _waitingPopup, SocialNetworkSource source, String _appKey,
			String[] _permissions) {
		// The popup is replaced on every call, so the most recently initialized source's popup
		// serves all networks.
		waitingPopup = _waitingPopup;
		getNetwork(source);
	}

	/**
	 * The method is synchronized, so two threads asking for the same source get the same instance.
	 */
	public static synchronized ISocialNetwork getNetwork(SocialNetworkSource source) {
		BaseSocialNetwork network = networks.get(source);
		if (network == null) {
			network = new BaseSocialNetwork(source);
			networks.put(source, network);
		}
		return network;
	}

	public static void onRequestStart() {
		// Before initialize, the popup is null and requests run without it.
		if (waitingPopup != null) {
			waitingPopup.show();
		}
	}

	public static void onRequestFinish() {
		if (waitingPopup != null) {
			waitingPopup.hide();
		}
	}

	@Override
	public SocialNetworkSource getNetworkSource() {
		return source;
	}

	@Override
	public LoginHandler getLoginHandler() {
		return new LoginHandler(this);
	}

	@Override
	public FriendHandler getSocialFriendsHandler() {
		// currentUser is captured when the handler is created, so a handler made before login
		// holds null.
		return new KiwiFriendHandler(this, currentUser);
	}

	/** A wall post ("me/feed") of the message with its link, title and picture. */
	@Override
	public SocialNetworkEmptyRequestHandler getPublishHandler(PublishData data) {
		SocialNetworkEmptyRequestHandler handler = new SocialNetworkEmptyRequestHandler(this);
		handler.requestPath = "me/feed";
		putParam(handler, "message", data.messsage);
		putParam(handler, "link", data.linkURL);
		putParam(handler, "name", data.linkTitle);
		putParam(handler, "picture", data.iconURL);
		return handler;
	}

	/**
	 * Null fields are skipped, so the request leaves them out instead of sending them.
	 */
	private static void putParam(SocialNetworkRequestHandler<?> handler, String name, String value) {
		if (value != null) {
			handler.requestParams.put(name, value);
		}
	}
}
