/*
 * Both overrides set Game.connectionError at once and hand the popup work to
 * Game.setRunnableAfterLoading. The runnable checks the current state again before touching the
 * UI.
 */
package com.draviria.monstercastle.backend;

import com.draviria.backend.ConnectionErrorType;
import com.draviria.backend.NetworkMonitor;
import com.draviria.monstercastle.Game;
import com.draviria.monstercastle.stage.UiStage;
import com.draviria.monstercastle.ui.ConnectionErrorPopup;
import com.draviria.monstercastle.ui.Popup;

/**
 * Shows a connection error to the player: the blocking ConnectionErrorPopup, opened and hidden on
 * the render thread, and Game.connectionError, which makes the game hide it and resume syncing on
 * resume.
 */
public class MCNetworkMonitor extends NetworkMonitor {

	@Override
	public void blockOnConnectionError(final ConnectionErrorType type) {
		super.blockOnConnectionError(type);
		// Set before the runnable runs: if hideConnectionErrorPopup comes in between, the runnable
		// sees NO_ERROR and shows nothing.
		Game.connectionError = type;
		Game.setRunnableAfterLoading(new Runnable() {
			@Override
			public void run() {
				if (UiStage.uiStage != null && Game.connectionError != ConnectionErrorType.NO_ERROR) {
					UiStage.showConnectionErrorPopup(type);
				}
			}
		});
	}

	@Override
	public void hideConnectionErrorPopup() {
		super.hideConnectionErrorPopup();
		Game.connectionError = ConnectionErrorType.NO_ERROR;
		Game.setRunnableAfterLoading(new Runnable() {
			@Override
			public void run() {
				// Only an open popup is hidden, so a hide with no popup shown does nothing.
				if (UiStage.uiStage != null && Popup.openedPopups.contains(ConnectionErrorPopup.popup)) {
					ConnectionErrorPopup.popup.hidePopup();
				}
			}
		});
	}
}
