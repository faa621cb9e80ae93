/*
 * Contract a platform implements to run social requests; each call takes the handler that carries
 * the request and then gets its RequestListener callbacks.
 */
package com.draviria.social;

/**
 * The platform side of the social networks, as the game reaches it through
 * ApplicationInterface.getSocialHandler().
 */
public interface INativeSocialHandler {
	boolean isLoggedIn();

	void logout(SocialNetworkRequestHandler reqHandler);

	void request(SocialNetworkRequestHandler reqHandler);

	void sendAppRequest(Object context, SocialNetworkRequestHandler reqHandler);
}
