/*
 * Checks that a download the primary server refuses is tried on the primary again, then fetched
 * from the backup URL and handed on for copying. A local HttpServer on a free loopback port serves
 * both URLs: /assets/ always answers 404 and /backup/assets/ answers with a fixed body. Each
 * handler counts its hits in an AtomicInteger, because handlers run on the server's threads. The
 * test calls DownloadManager.onHandleIntent directly on its own thread, so all requests are done
 * when it returns. Config.downloadListener is static, so it is set in the test and cleared in
 * stopServer.
 */
package com.draviria.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.draviria.util.Config;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private HttpServer server;
	private final AtomicInteger primaryHits = new AtomicInteger();
	private final AtomicInteger backupHits = new AtomicInteger();

	@Before
	public void startServer() throws IOException {
		// Port 0 lets the system pick a free port, which the test reads back from getAddress().
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/assets/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				primaryHits.incrementAndGet();
				// A length of -1 sends the 404 with no body.
				exchange.sendResponseHeaders(404, -1);
				exchange.close();
			}
		});
		server.createContext("/backup/assets/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				backupHits.incrementAndGet();
				byte[] body = "from backup".getBytes(StandardCharsets.UTF_8);
				// The declared length is the body's 11 bytes, so the client reads exactly "from
				// backup".
				exchange.sendResponseHeaders(200, body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		server.start();
	}

	@After
	public void stopServer() {
		server.stop(0);
		Config.downloadListener = null;
	}

	@Test
	public void downloadFailingOnPrimaryServerIsFetchedFromBackup() throws Exception {
		final String root = folder.getRoot().getAbsolutePath() + "/";
		Config.downloadListener = new Config.DownloadListener() {
			public String getAssetsRootPath() {
				return root;
			}

			public void onDownloadComplete(String urlTail) {
			}

			public void onDownloadFailed(String urlTail, Enum<?> status) {
			}

			public void onUnzip(String filePath) {
			}
		};
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		String tempFile = root + "tmp/room.png";
		// Download id 7 must come back as the DOWNLOAD_ID extra of the storage request; the two
		// URLs differ only in the /backup prefix.
		DownloadTask task = new DownloadTask(RuntimeEnvironment.getApplication(), 7, base + "/assets/rooms/room.png",
				base + "/backup/assets/rooms/room.png", "rooms/room.png", tempFile, root + "rooms/", "room.png",
				false, 0, StorageManager.class);

		DownloadManager service = Robolectric.buildService(DownloadManager.class).create().get();
		service.onHandleIntent(task);

		// Three requests reach the primary before the single one to the backup; this test pins
		// that retry count.
		assertEquals(3, primaryHits.get());
		assertEquals(1, backupHits.get());
		// The body lands in the temporary file, and the copy is requested through the StorageTask
		// checked next.
		assertEquals("from backup", new String(Files.readAllBytes(new File(tempFile).toPath()), StandardCharsets.UTF_8));
		Intent stored = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertNotNull(stored);
		assertTrue(stored instanceof StorageTask);
		assertEquals(StorageTask.STORAGE_OPERATION.COPY_OP.name(), stored.getStringExtra(StorageTask.OPERATION));
		assertEquals(7, stored.getIntExtra(StorageTask.DOWNLOAD_ID, -1));
		assertEquals(StorageManager.class.getName(), stored.getComponent().getClassName());
	}
}
