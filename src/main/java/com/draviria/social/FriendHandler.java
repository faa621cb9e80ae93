/*
 * Sets up a friend-list request for one network and the signed-in user; a subclass parses the
 * answer into friends and finishes through setResponse or onError.
 */
package com.draviria.social;

import com.draviria.social.data.SocialFriend;
import com.draviria.social.data.SocialUser;

import java.util.List;

/**
 * Fetches the user's friends on a network ("me/friends"); subclasses read the answer and hand the
 * friends to setResponse. socialUser is the signed-in user, left out of the list.
 */
public abstract class FriendHandler extends SocialNetworkRequestHandler<List<SocialFriend>> {

	/**
	 * Kept for subclasses; the constructor stores it without a null check.
	 */
	protected SocialUser socialUser;

	public FriendHandler(ISocialNetwork network, SocialUser socialUser) {
		super(network);
		this.socialUser = socialUser;
		requestPath = "me/friends";
	}
}
