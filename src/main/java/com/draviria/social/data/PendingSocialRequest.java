package com.draviria.social.data;

/**
 * A neighbor request or gift waiting for the player's answer.
 */
public interface PendingSocialRequest {
	/** The answer went through: the request is no longer pending. */
	void complete(boolean accepted);
}
