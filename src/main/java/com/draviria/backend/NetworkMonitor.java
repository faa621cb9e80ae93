/*
 * Stores one error type: blockOnConnectionError sets it, hideConnectionErrorPopup clears it and
 * isBlocked reports it.
 */
package com.draviria.backend;

/**
 * Holds the connection-error state of the client. The sync manager blocks on a failed request;
 * the game hides the error once the player resumes. Subclasses show the error to the player.
 */
public class NetworkMonitor {

	/**
	 * Protected, so the subclasses that show the popup can read which error occurred.
	 */
	protected ConnectionErrorType errorType = ConnectionErrorType.NO_ERROR;

	public void blockOnConnectionError(ConnectionErrorType type) {
		errorType = type;
	}

	public void hideConnectionErrorPopup() {
		errorType = ConnectionErrorType.NO_ERROR;
	}

	public boolean isBlocked() {
		return errorType != ConnectionErrorType.NO_ERROR;
	}
}
