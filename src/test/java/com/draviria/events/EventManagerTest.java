/*
 * Runs a JDK HttpServer on a free loopback port as the events endpoint. Each POST body is
 * URL-decoded and queued, so a test can take bodies in arrival order, with a timeout. The tests
 * point EventManager at this server, log events and check the decoded form fields. stopServer
 * re-inits EventManager with nulls and sending turned off before the server stops.
 */
package com.draviria.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Scanner;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Events reach the events server in the order logged, with the common fields. */
@RunWith(RobolectricTestRunner.class)
public class EventManagerTest {

	private HttpServer server;
	private final BlockingQueue<String> bodies = new LinkedBlockingQueue<String>();

	@Before
	public void startServer() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/events", new HttpHandler() {
			public void handle(HttpExchange exchange) {
				try {
					InputStream in = exchange.getRequestBody();
					// The \A delimiter reads the whole stream as a single token; an empty body
					// makes hasNext false and gives "".
					Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A");
					bodies.add(URLDecoder.decode(s.hasNext() ? s.next() : "", "UTF-8"));
					// 200 with a length of -1 means no response body is sent.
					exchange.sendResponseHeaders(200, -1);
				} catch (Exception e) {
					// the test sees no body
				} finally {
					exchange.close();
				}
			}
		});
		server.start();
	}

	@After
	public void stopServer() {
		EventManager.init(null, null, null, null, null, false);
		server.stop(0);
	}

	@Test
	public void eventsArePostedInOrderWithTheCommonFields() throws Exception {
		EventManager.init("http://127.0.0.1:" + server.getAddress().getPort() + "/events", "77", "1.0",
				"com.draviria.monsterpark", "0", true);
		EventManager.logRateAppEvent(12, "yes");
		EventManager.logOpenMonsterLogEvent(null);

		// poll returns null after 10 s, which the assertNotNull calls below catch.
		String first = bodies.poll(10, TimeUnit.SECONDS);
		String second = bodies.poll(10, TimeUnit.SECONDS);
		assertNotNull(first);
		assertNotNull(second);
		// The event name comes first, then user_id from init, then the common fields; the event's
		// own fields come last.
		assertTrue(first, first.startsWith("event=rate_app&user_id=77&"));
		assertTrue(first, first.contains("&level=12&answer=yes"));
		assertTrue(second, second.startsWith("event=open_monster_log&"));
		// A null argument is sent as an empty value, so the body ends in level= with nothing after
		// it.
		assertTrue(second, second.endsWith("&level="));
	}

	@Test
	public void resetStartsANewSession() throws Exception {
		EventManager.init("http://127.0.0.1:" + server.getAddress().getPort() + "/events", "77", "1.0", "p", "0", true);
		EventManager.logRateAppEvent(1, "no");
		// reset starts a new session, so two otherwise identical events carry different session_id
		// pairs.
		EventManager.reset();
		EventManager.logRateAppEvent(1, "no");
		String a = session(bodies.poll(10, TimeUnit.SECONDS));
		String b = session(bodies.poll(10, TimeUnit.SECONDS));
		assertEquals(false, a.equals(b));
	}

	/**
	 * Returns the whole session_id=... pair, or "" when the body has none.
	 */
	private static String session(String body) {
		for (String pair : body.split("&")) {
			if (pair.startsWith("session_id=")) return pair;
		}
		return "";
	}
}
