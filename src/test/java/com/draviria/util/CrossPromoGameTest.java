package com.draviria.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.draviria.games.common.AndroidUserPreference;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A campaign is fetched from the server at most once per interval and remembered by game id. */
@RunWith(RobolectricTestRunner.class)
public class CrossPromoGameTest {

	private HttpServer server;
	private volatile String query;

	@After
	public void stop() {
		if (server != null) server.stop(0);
	}

	@Test
	public void campaignIsFetchedThenWaitsForTheInterval() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/xpromo", new HttpHandler() {
			public void handle(HttpExchange exchange) {
				try {
					query = exchange.getRequestURI().getQuery();
					byte[] body = "{\"gameId\":9,\"gameName\":\"Other Game\",\"packageName\":\"com.example.other\"}"
							.getBytes("UTF-8");
					exchange.sendResponseHeaders(200, body.length);
					OutputStream out = exchange.getResponseBody();
					out.write(body);
					out.close();
				} catch (Exception e) {
					// the test sees no campaign
				} finally {
					exchange.close();
				}
			}
		});
		server.start();
		UserPreference pref = AndroidUserPreference.getInstance(true, RuntimeEnvironment.getApplication());
		HashMap<String, String> details = new HashMap<String, String>();
		details.put("uid", "77");
		CrossPromoGame.initialize(pref, null, "4", "en", false, details,
				"http://127.0.0.1:" + server.getAddress().getPort());

		Future<CrossPromoGame> task = CrossPromoGame.checkAndgetXPromoGame(5, RuntimeEnvironment.getApplication(), true);
		assertNotNull(task);
		CrossPromoGame game = task.get(10, TimeUnit.SECONDS);
		assertEquals("Other Game", game.gameName);
		assertEquals(CrossPromoGame.XpromoGameState.NOT_INSTALLED, game.gameState);
		assertEquals("game_id=4&locale=en&level=5&uid=77", query);
		assertSame(game, CrossPromoGame.getCrossPromoGame(9, "deal"));
		assertNull(CrossPromoGame.getCrossPromoGame(8, "deal"));

		CrossPromoGame.setLastXPromoCampaignTime();
		assertNull(CrossPromoGame.checkAndgetXPromoGame(6, RuntimeEnvironment.getApplication(), true));
		assertSame(game, CrossPromoGame.onPackageInstalled("com.example.other"));
		assertEquals(CrossPromoGame.XpromoGameState.INSTALLED, game.gameState);
	}
}
