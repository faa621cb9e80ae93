/*
 * Exercises GameAssetManager.TextureAsset under Robolectric, with small PNG headers written into a
 * temporary folder to act as downloaded images. Calling isLoaded on an unloaded asset queues it
 * with the shared assetManager, and only a later assetManager.update loads it. isAllLoaded and
 * getLoadingPercentage report over everything queued. Since assetManager is static and shared,
 * each test starts from whatever the previous one left queued.
 */
package com.draviria.monstercastle.assets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidFiles;
import com.draviria.monstercastle.assets.GameAssetManager.TextureAsset;

import android.content.Context;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The texture loading rules the jobs rest on: what asking for an asset queues, what the loading
 * screen waits for, what a pause does, and where a download-folder path is read from.
 */
@RunWith(RobolectricTestRunner.class)
public class TextureAssetLoadingTest {
	@Rule
	public TemporaryFolder downloads = new TemporaryFolder();

	@Before
	public void setUp() {
		Context context = RuntimeEnvironment.getApplication();
		// Gdx.files must be set before any path is resolved: internal files come from the app's
		// assets, local ones from its files directory.
		Gdx.files = new AndroidFiles(context.getAssets(), context.getFilesDir().getPath());
		// Drains anything an earlier test left queued, so isAllLoaded starts out true.
		GameAssetManager.assetManager.update();
	}

	/** A PNG header (signature and IHDR) of the given size, all the texture stand-in reads. */
	private String png(String name, int width, int height) throws IOException {
		File file = new File(downloads.getRoot(), name);
		DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		out.writeInt(13);
		out.writeBytes("IHDR");
		out.writeInt(width);
		out.writeInt(height);
		out.write(new byte[] { 8, 6, 0, 0, 0 });
		out.writeInt(0);
		out.close();
		return file.getAbsolutePath();
	}

	@Test
	public void askingWhetherLoadedQueuesTheAssetAndUpdateLoadsIt() throws IOException {
		TextureAsset asset = new TextureAsset(png("queued.png", 32, 16));
		// Building an asset queues nothing, so everything still counts as loaded.
		assertTrue(TextureAsset.isAllLoaded());

		// This call is what queues the asset. From here isAllLoaded is false and the percentage is
		// 0 until update runs.
		assertFalse(asset.isLoaded());
		assertFalse(TextureAsset.isAllLoaded());
		assertEquals(0, TextureAsset.getLoadingPercentage());

		GameAssetManager.assetManager.update();
		assertTrue(asset.isLoaded());
		assertTrue(TextureAsset.isAllLoaded());
		// With one asset queued and now loaded, the percentage is 100.
		assertEquals(100, TextureAsset.getLoadingPercentage());
		assertEquals(32f, asset.getWidth(), 0);
		assertEquals(16f, asset.getTextureRegion().getRegionHeight(), 0);
	}

	@Test
	public void pauseReloadsAlwaysReloadAssetsAtOnceAndQueuesTheRest() throws IOException {
		TextureAsset logo = new TextureAsset(png("logo.png", 8, 8), 0, 0, 8, 8);
		TextureAsset popup = new TextureAsset(png("popup.png", 8, 8), 0, 0, 8, 8);
		// syncLoad loads at once, without waiting for an update.
		logo.syncLoad();
		logo.setAlwaysReload(true);
		popup.syncLoad();

		// Assets marked always-reload load again straight away, while the others are only queued,
		// so the popup stays unloaded until the next update.
		TextureAsset.reloadAll();

		assertTrue(logo.isLoaded);
		assertFalse(popup.isLoaded);
		assertFalse(TextureAsset.isAllLoaded());
		GameAssetManager.assetManager.update();
		assertTrue(popup.isLoaded);
		assertTrue(TextureAsset.isAllLoaded());
	}

	@Test
	public void aMissingFileDoesNotHoldUpLoadingAndIsRequestedAgainAfterUnload() {
		TextureAsset missing = new TextureAsset(new File(downloads.getRoot(), "notyet.png").getAbsolutePath());
		assertFalse(missing.isLoaded());
		// The update tries the absent file and gives up. The asset stays unloaded but no longer
		// counts as pending, so loading is not held up.
		GameAssetManager.assetManager.update();

		assertFalse(missing.isLoaded());
		assertTrue(TextureAsset.isAllLoaded());

		// After unload, the next isLoaded queues the file again, and isAllLoaded is false until
		// another update.
		missing.unload();
		assertFalse(missing.isLoaded());
		assertFalse(TextureAsset.isAllLoaded());
		// Leaves the queue drained for whatever runs next.
		GameAssetManager.assetManager.update();
	}

	@Test
	public void aMissingFileShowsItsDefaultFile() throws IOException {
		String fallback = png("default.png", 4, 4);
		// The requested path does not exist, so loading falls back to the given default file and a
		// texture is still present.
		TextureAsset asset = TextureAsset.get(new File(downloads.getRoot(), "icon.png").getAbsolutePath(), fallback, 4, 4);
		asset.syncLoad();
		assertTrue(asset.isLoaded);
		assertNotNull(asset.getTexture());
	}

	@Test
	public void aDownloadFolderPathIsReadFromStorageOrElseFromTheBundledCopy() throws IOException {
		String downloaded = png("downloaded.png", 4, 4);
		// A file that exists on storage passes both checks.
		assertTrue(GameAssetManager.assetManager.fileExists(downloaded));
		assertTrue(GameAssetManager.assetManager.resolve(downloaded));

		String bundled = downloads.getRoot().getAbsolutePath() + "/assets/ui/NewFixedAsset/bgbigpopup.png";
		assertFalse(GameAssetManager.assetManager.fileExists(bundled));
		// resolve accepts the bundled popup background even though fileExists finds nothing on
		// storage. none.png has neither a stored nor a bundled copy, so it is rejected.
		assertTrue(GameAssetManager.assetManager.resolve(bundled));
		assertFalse(GameAssetManager.assetManager.resolve(downloads.getRoot().getAbsolutePath() + "/assets/ui/none.png"));
	}
}
