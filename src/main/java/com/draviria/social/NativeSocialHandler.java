/*
 * Adds a login check per network; the plain isLoggedIn() passes FACEBOOK to it, so an implementer
 * writes only the one-argument form.
 */
package com.draviria.social;

/**
 * A platform social handler that can tell the login state per network; the game's own check asks
 * for Facebook.
 */
public interface NativeSocialHandler extends INativeSocialHandler {
	boolean isLoggedIn(SocialNetworkSource socialNetwork);

	@Override
	default boolean isLoggedIn() {
		return isLoggedIn(SocialNetworkSource.FACEBOOK);
	}
}
