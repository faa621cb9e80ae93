/*
 * Each handler it returns carries this network, since every handler constructor takes an
 * ISocialNetwork; getPublishHandler also takes the post to send.
 */
package com.draviria.social;

import com.draviria.social.data.PublishData;

/**
 * One social network: it names its source and makes the handlers for its requests.
 */
public interface ISocialNetwork {
	SocialNetworkSource getNetworkSource();

	LoginHandler getLoginHandler();

	FriendHandler getSocialFriendsHandler();

	SocialNetworkEmptyRequestHandler getPublishHandler(PublishData data);
}
