/*
 * Callbacks for one queued request: ServerSyncManager calls updateUserAssetIdInUrl on every send
 * attempt and, once the request leaves the queue, one of the other two.
 */
package com.draviria.backend;

/**
 * Receives the game server's answer to one request sent through ServerApi.
 */
public interface GameServerNotifier {

	/**
	 * Called just before a queued request is sent, so an id that changed while it waited (an asset
	 * bought with a temporary id) can be put into the url.
	 */
	String updateUserAssetIdInUrl(String url);

	void onGameServerResponse(GameResponse response);

	/** The server refused the request or gave an answer that cannot be read. */
	void onGameServerRequestFailure();
}
