/*
 * Tests PendingDownload storage through AssetHelper on the game's DynamicAssetsDbHelper database
 * under Robolectric. setUp silences Gdx.app, clears all static caches and the helper, then hands
 * the helper's connection source to AssetHelper and creates the CollectorEdition table. Teardown
 * clears the same state, so each test works on a freshly opened helper.
 */
package com.draviria.monstercastle.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.draviria.db.PendingDownload;
import com.draviria.monstercastle.db.user.CollectorEdition;
import com.draviria.monsterpark.db.DynamicAssetsDbHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.List;

/** The pending downloads table over the game's own ORMLite helper: one row per file, the lowest level kept. */
@RunWith(RobolectricTestRunner.class)
public class MarketDbTest {

	@Before
	public void setUp() throws Exception {
		// The market code logs through Gdx.app; a silent one is enough here.
		Gdx.app = (Application) Proxy.newProxyInstance(Application.class.getClassLoader(),
				new Class<?>[] { Application.class }, (proxy, method, args) -> null);
		reset();
		// Taken after reset, so AssetHelper gets the connection of a freshly opened helper.
		ConnectionSource source = DynamicAssetsDbHelper.getHelper(RuntimeEnvironment.getApplication()).getConnectionSource();
		AssetHelper.setConnectionSource(source);
		// Not in the schema list: DatabaseLoader.runMigrations creates it.
		TableUtils.createTableIfNotExists(source, CollectorEdition.class);
	}

	@After
	public void tearDown() {
		reset();
	}

	/**
	 * Runs both before and after each test, so no static cache, activity state or open helper
	 * carries from one test to the next.
	 */
	private static void reset() {
		AssetHelper.dispose();
		DbObjectCache.clear();
		Activity.clear();
		DynamicAssetsDbHelper.checkAndCloseHelper();
	}

	@Test
	public void aPendingDownloadIsQueuedOnceAndRemoved() {
		// Relies on setUp having already handed AssetHelper its connection source.
		AssetHelper.init();
		PendingDownload.pushDownloadIntoDb(new PendingDownload("rooms", "shopx.png", "rooms/shopx.png", 3));
		// The same file queued again with level 1 still leaves one row, and that row keeps the
		// lower level: 1 rather than 3.
		PendingDownload.pushDownloadIntoDb(new PendingDownload("rooms", "shopx.png", "rooms/shopx.png", 1));

		List<PendingDownload> queued = AssetHelper.getAllPendingDownloads(0, 30);
		assertEquals(1, queued.size());
		assertEquals(1, queued.get(0).minLevel);

		// Removing by the row's id empties the queue.
		PendingDownload.removeDownloadFromDb(queued.get(0).id);
		assertTrue(AssetHelper.getAllPendingDownloads(0, 30).isEmpty());
	}
}
