/*
 * Runs ServerApi against GameServerStandIn, a local HTTP server started on a free port for each
 * test. The server's address reaches the client through a system property followed by
 * ServerConfig.reload. Actions wait in a ServerSyncManager and go out as one batch on
 * flushPendingActions, and each notifier gets its response in the order the actions were taken. A
 * NetworkMonitor subclass records the error type, so tests can check that a failed batch blocks
 * the manager until resume.
 */
package com.draviria.monstercastle.backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.draviria.backend.ConnectionErrorType;
import com.draviria.backend.GameResponse;
import com.draviria.backend.GameServerNotifier;
import com.draviria.backend.NetworkMonitor;
import com.draviria.backend.ServerAction;
import com.draviria.backend.ServerSyncManager;
import com.draviria.general.Config;
import com.draviria.monstercastle.db.UserAsset;
import com.draviria.monstercastle.db.user.ResourceType;
import com.draviria.monstercastle.user.User;
import com.draviria.stub.server.GameServerStandIn;
import com.draviria.util.Utilities;

/**
 * The client rules the jobs rest on, through ServerApi against the game server stand-in:
 * batching and flush, a failed request blocking play, and the /diff split.
 */
public class ServerApiTest {

	private NetworkMonitor monitor;
	/**
	 * Set only by the monitor override; it stays null until something blocks.
	 */
	private ConnectionErrorType blockedOn;
	private ServerSyncManager syncManager;

	/** Keeps what the server answered. */
	private static class Recorder implements GameServerNotifier {
		final List<GameResponse> responses = new ArrayList<GameResponse>();
		int failures;

		public String updateUserAssetIdInUrl(String url) {
			return url;
		}

		public synchronized void onGameServerResponse(GameResponse response) {
			responses.add(response);
		}

		public synchronized void onGameServerRequestFailure() {
			failures++;
		}
	}

	@Before
	public void setUp() throws Exception {
		GameServerStandIn.reset();
		// Port 0 lets the server pick a free port, which start returns.
		int port = GameServerStandIn.start(0);
		System.setProperty(Config.SERVER_PROPERTY, "http://127.0.0.1:" + port);
		// Must follow setProperty, so the base and batch URLs are rebuilt from the new address.
		ServerConfig.reload();
		monitor = new NetworkMonitor() {
			public void blockOnConnectionError(ConnectionErrorType type) {
				// The parent still does its own blocking; the override only records the type
				// afterwards.
				super.blockOnConnectionError(type);
				blockedOn = type;
			}
		};
		Utilities.initNetworkConfig(monitor, 60000, 10, true, ServerConfig.BATCH_REQUESTS_URL);
		syncManager = new ServerSyncManager();
		ServerApi.setSyncManager(syncManager);
		// A user with a null id first asks the server for a new id. The returned itemId then
		// becomes the id of User.user, which every later action uses.
		User.user = new User(GameServer.generateUserId(new User((String) null)).itemId);
	}

	@After
	public void tearDown() {
		// Runs while the server is still up, before it is stopped.
		syncManager.notifyGameExit();
		GameServerStandIn.stop();
	}

	@Test
	public void actionsWaitInBatchModeAndGoInOneBatchOnFlush() {
		Recorder recorder = new Recorder();
		HashMap<ResourceType, Long> spent = new HashMap<ResourceType, Long>();
		// Spending is a negative change: 5 gold taken away.
		spent.put(ResourceType.GOLD, -5L);
		syncManager.setForcedBatchMode(true);
		ServerApi.takeAction(ServerAction.PURCHASE, recorder, spent);
		ServerApi.takeAction(ServerAction.JAM_POPUP, recorder, "market", "yes", "lobby", "", "");
		ServerApi.takeAction(ServerAction.RESOURCES_DIFF, recorder, false, false);
		// While batch mode is forced, a flush sends nothing.
		syncManager.flushPendingActions();
		assertEquals("nothing goes while batch mode is forced", 0, GameServerStandIn.getBatchCount());

		syncManager.setForcedBatchMode(false);
		// Once forcing is off, the three actions leave in a single batch and come back as three
		// responses in order.
		syncManager.flushPendingActions();
		assertEquals(1, GameServerStandIn.getBatchCount());
		assertEquals(3, recorder.responses.size());
		GameResponse purchase = recorder.responses.get(0);
		assertEquals(ServerAction.PURCHASE, purchase.action);
		long itemId = Long.parseLong(purchase.itemId);
		// Integer division by INCREMENT_ID_MULTIPLIER must give back the user id, so the item id
		// is the user id times the multiplier plus a remainder smaller than it.
		assertTrue("a bought item gets an id in the user's range",
				itemId / UserAsset.INCREMENT_ID_MULTIPLIER == Long.parseLong(User.getUserId()));
		assertEquals(ServerAction.RESOURCES_DIFF, recorder.responses.get(2).action);
		GameServerStandIn.UserState stored = GameServerStandIn.getUser(User.getUserId());
		assertEquals(3, stored.actions.size());
		// The server's stored gold is its starting gold minus the 5 spent.
		assertEquals(Long.valueOf(GameServerStandIn.START_RESOURCES[0] - 5), stored.resources.get("gold"));
	}

	@Test
	public void resourcesDiffBringsGrantsBySource() {
		Recorder recorder = new Recorder();
		// The grant is stored on the server before the diff, and the diff answer groups it first
		// by source ("tapjoy") and then by resource.
		GameServerStandIn.grantResources(User.getUserId(), "tapjoy", "gold", 7);
		ServerApi.takeAction(ServerAction.RESOURCES_DIFF, recorder, true, false);
		syncManager.flushPendingActions();
		assertEquals(1, recorder.responses.size());
		assertEquals(Integer.valueOf(7), recorder.responses.get(0).getSourceResources().get("tapjoy").get("gold"));
	}

	@Test
	public void failedRequestBlocksUntilResume() throws Exception {
		Recorder recorder = new Recorder();
		// nothing listens on port 1
		Utilities.initNetworkConfig(monitor, 60000, 10, true, "http://127.0.0.1:1/batch/process");
		ServerApi.takeAction(ServerAction.JAM_POPUP, recorder, "market", "no", "lobby", "", "");
		syncManager.flushPendingActions();
		// The connection failure blocks the manager with the NETWORK type.
		assertTrue(syncManager.isBlocked());
		assertEquals(ConnectionErrorType.NETWORK, blockedOn);

		Utilities.initNetworkConfig(monitor, 60000, 10, true, ServerConfig.BATCH_REQUESTS_URL);
		// Even with a working URL again, a blocked manager sends nothing.
		syncManager.flushPendingActions();
		assertEquals("nothing goes while blocked", 0, GameServerStandIn.getBatchCount());
		monitor.hideConnectionErrorPopup();
		// The popup is hidden first, then resume lifts the block. The next flush sends the request
		// kept for a retry, so the recorder sees a response and no failure.
		syncManager.resume(true);
		syncManager.flushPendingActions();
		assertFalse(syncManager.isBlocked());
		assertEquals("the request kept for a retry went", 1, recorder.responses.size());
		assertEquals(0, recorder.failures);
	}

	@Test
	public void serverErrorBlocksWithImproperResponse() {
		// A live server answering on an unknown path does not fail the connection, so the block
		// uses SERVER_IMPROPER_RESPONSE instead of NETWORK.
		Utilities.initNetworkConfig(monitor, 60000, 10, true, ServerConfig.SERVER_BASE_URL + "/no/such/batch");
		ServerApi.takeAction(ServerAction.JAM_POPUP, new Recorder(), "market", "no", "lobby", "", "");
		syncManager.flushPendingActions();
		assertTrue(syncManager.isBlocked());
		assertEquals(ConnectionErrorType.SERVER_IMPROPER_RESPONSE, blockedOn);
	}
}
