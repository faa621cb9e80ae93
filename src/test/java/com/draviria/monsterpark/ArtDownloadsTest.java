/*
 * Drives the whole art download path. A temporary folder acts as the art server root through the
 * monsterpark.server.assets property. A market row names one file, and the game queues it as a
 * pending download row while it loads. Robolectric only records service starts, so the test pulls
 * them off the application shadow and runs DownloadManager and then MCStorageManager itself. It
 * then polls until the pending row is gone and compares the stored file with the source. The
 * helpers next and names pick the matching intent out of the recorded starts.
 */
package com.draviria.monsterpark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.draviria.general.Config;
import com.draviria.monstercastle.db.AssetHelper;
import com.draviria.monsterpark.downloads.MCStorageManager;
import com.draviria.services.DownloadManager;
import com.draviria.stub.server.GameServerStandIn;
import com.google.gson.JsonParser;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

/**
 * Art the market names is queued by the game as a pending download, fetched from the art server by the
 * download service, put in place by the storage service, and its pending row is then removed.
 */
@RunWith(RobolectricTestRunner.class)
public class ArtDownloadsTest {

	/**
	 * JUnit makes a fresh folder for each test and deletes it afterwards. Its subfolder must match
	 * the subFolderName and urlTail of the market row.
	 */
	@Rule
	public TemporaryFolder serverArt = new TemporaryFolder();

	@Test
	public void queuedArtIsFetchedAndStored() throws Exception {
		File art = new File(serverArt.newFolder("roomAnimations"), "lobbyfx.png");
		Files.write(art.toPath(), new byte[] { (byte) 0x89, 'P', 'N', 'G', 1, 2, 3 });
		// Set before the harness starts, so the game resolves downloads against this folder. A
		// system property stays set for the rest of the JVM.
		System.setProperty("monsterpark.server.assets", serverArt.getRoot().getPath());
		// the market names the file among its downloads; the game queues it as it loads the market
		GameServerStandIn.MARKET_ROWS.put("miscDownloads", JsonParser.parseString("[{\"id\":7,\"dummyVersion\":1,"
				+ "\"subFolderName\":\"roomAnimations\",\"finalFileName\":\"lobbyfx.png\",\"urlTail\":\"roomAnimations/lobbyfx.png\"}]").getAsJsonArray());
		GameHarness harness = new GameHarness();
		assertTrue("park loaded", harness.runUntilLoaded(120));
		Application app = harness.activity.getApplication();

		assertEquals("queued", 1, AssetHelper.getDownloadDao().queryForEq("urlTail", "roomAnimations/lobbyfx.png").size());
		// One second is enough here because the start was requested during loading, which has
		// already finished. The storage hand-off below gets 20 seconds.
		Intent download = next(app, DownloadManager.class.getName(), 1);
		assertNotNull("the game started the download service", download);
		// Robolectric records startService calls instead of running them, so each service is built
		// and started here with flags 0 and start id 1.
		Robolectric.buildService(DownloadManager.class, download).create().startCommand(0, 1);
		Intent store = next(app, MCStorageManager.class.getName(), 20);
		assertNotNull("the download service handed the file to the storage service", store);
		Robolectric.buildService(MCStorageManager.class, store).create().startCommand(0, 1);

		File stored = new File(Config.APP_DOWNLOAD_DIR + "roomAnimations", "lobbyfx.png");
		// Polls up to 100 times at 100 ms, about 10 seconds, and stops early once the pending row
		// is gone. If it never goes, the last assertion fails.
		for (int i = 0; i < 100 && !AssetHelper.getDownloadDao().queryForEq("urlTail", "roomAnimations/lobbyfx.png").isEmpty(); i++)
			Thread.sleep(100);
		assertTrue("stored in the game's art folder", stored.isFile());
		// The comparison is byte for byte, so the particular bytes written above don't matter.
		assertTrue(java.util.Arrays.equals(Files.readAllBytes(art.toPath()), Files.readAllBytes(stored.toPath())));
		assertEquals("the pending row is gone", 0, AssetHelper.getDownloadDao().queryForEq("urlTail", "roomAnimations/lobbyfx.png").size());
	}

	/** The next service start of the given class for the file, waiting up to the given seconds for it. */
	private static Intent next(Application app, String service, int seconds) throws Exception {
		// Makes seconds * 10 passes of 100 ms each; for example, 20 seconds gives 200 passes.
		for (int i = 0; i < seconds * 10; i++) {
			// Each pass drains every recorded start. Starts for another service or another file
			// are consumed and dropped, so a later call can't find them.
			for (Intent started; (started = shadowOf(app).getNextStartedService()) != null;)
				if (started.getComponent() != null && service.equals(started.getComponent().getClassName()) && names(started, "lobbyfx.png"))
					return started;
			Thread.sleep(100);
		}
		return null;
	}

	/**
	 * True when any extra's string form ends with the file name, whatever its key, so the match
	 * holds however the services name their extras.
	 */
	private static boolean names(Intent intent, String file) {
		for (String key : intent.getExtras().keySet())
			if (String.valueOf(intent.getExtras().get(key)).endsWith(file))
				return true;
		return false;
	}
}
