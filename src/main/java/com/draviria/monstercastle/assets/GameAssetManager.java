/*
 * Resolves game file paths to readable handles and manages texture assets on top of the libGDX
 * AssetManager. findFile is the one lookup used by the engine's resolver and by getFileHandle, and
 * so by TextureAsset.load. Because of that, skins and textures follow the same rule: the download
 * folder first, then the APK. TextureAsset keeps two shared static structures: a map from file
 * name to asset, and a queue of assets waiting to load. asyncLoad and isLoaded() add to the queue,
 * each assetManager.update() call drains a few of them, and unload or dispose take assets back
 * out.
 */
package com.draviria.monstercastle.assets;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Finds the game's files and loads its textures. A path is either inside the APK (relative, read
 * with Gdx.files.internal) or in the download folder (absolute). A download-folder path whose file
 * is not there yet falls back to the same file shipped in the APK: the part after the last
 * "assets/" (or "assets_non2/") folder of the path.
 */
public class GameAssetManager {

	/**
	 * Single shared instance; TextureAsset.load reaches files through it, so every texture uses
	 * the same lookup.
	 */
	public static final ResolvingAssetManager assetManager = new ResolvingAssetManager();

	public static class ResolvingAssetManager extends AssetManager {

		/** Skins and other engine-loaded files are found the same way as textures. */
		public ResolvingAssetManager() {
			super(new FileHandleResolver() {
				public FileHandle resolve(String fileName) {
					FileHandle file = findFile(fileName);
					// Never returns null: when findFile finds nothing, the engine still gets an
					// internal handle for the name as given.
					return file != null ? file : Gdx.files.internal(fileName);
				}
			});
		}

		/**
		 * True when the file can be read, from the download folder or from the APK.
		 */
		public boolean resolve(String path) {
			return getFileHandle(path) != null;
		}

		/**
		 * True only when the file itself is on storage (a downloaded file), without the APK
		 * fallback.
		 */
		public boolean fileExists(String path) {
			// Relative (bundled) paths always give false here. A missing absolute file also gives
			// false, even when getBundledPath would find an APK copy.
			return path != null && path.startsWith("/") && Gdx.files.absolute(path).exists();
		}

		/**
		 * The readable file for the path, or null when it is neither downloaded nor bundled.
		 */
		public FileHandle getFileHandle(String path) {
			return findFile(path);
		}

		/**
		 * Null or empty paths find nothing. A relative path is looked up only in the APK; an
		 * absolute one is looked up on storage first.
		 */
		static FileHandle findFile(String path) {
			if (path == null || path.length() == 0)
				return null;
			if (path.startsWith("/")) {
				FileHandle file = Gdx.files.absolute(path);
				if (file.exists())
					return file;
				// Example: "/sdcard/x/assets/themes/a.png", missing on storage, is looked up as
				// "themes/a.png" in the APK. A path containing none of the folders finds nothing.
				String bundled = getBundledPath(path);
				return bundled == null ? null : getInternal(bundled);
			}
			return getInternal(path);
		}

		private static FileHandle getInternal(String path) {
			FileHandle file = Gdx.files.internal(path);
			// A handle to a missing internal file is turned into null, so callers can tell found
			// from not found.
			return file.exists() ? file : null;
		}

		static String getBundledPath(String path) {
			// The download folder mirrors the bundled tree, as in ".../assets/downloads/themes/x".
			for (String delimiter : new String[] { "/assets_non2/downloads/", "/assets/downloads/", "/assets_non2/", "/assets/" }) {
				int index = path.lastIndexOf(delimiter);
				if (index >= 0)
					return path.substring(index + delimiter.length());
			}
			return null;
		}

		/**
		 * Runs the engine's loading step, then loads the texture assets waiting in the queue.
		 */
		@Override
		public synchronized boolean update() {
			// The engine step runs first and its result is kept; texture loading still happens on
			// every call, even once the engine has nothing left.
			boolean done = super.update();
			TextureAsset.loadQueued();
			// Done only when the engine is done and the texture queue is empty after this step, so
			// callers keep calling until both are true.
			return done && TextureAsset.isAllLoaded();
		}
	}

	/**
	 * One texture file, or a region of it, shared by every actor that shows it. Assets register
	 * themselves by file name when created, so TextureAsset.get finds them again. Loading is
	 * either synchronous (syncLoad) or queued (asyncLoad) and done by assetManager.update() on the
	 * render thread; asking isLoaded() of an asset that was never requested queues it.
	 */
	public static class TextureAsset {
		/**
		 * Every asset by file name; a second asset created for the same name replaces the first
		 * one here.
		 */
		private static final Map<String, TextureAsset> assets = new HashMap<String, TextureAsset>();
		/**
		 * Assets waiting to load, in request order. It has its own lock, separate from the assets
		 * map.
		 */
		private static final List<TextureAsset> queue = new ArrayList<TextureAsset>();
		/** Queued assets loaded per assetManager.update() call, besides the alwaysReload ones. */
		static final int LOADS_PER_UPDATE = 5;
		/** Assets of released types are unloaded after this long without being drawn. */
		static final long UNUSED_TIMEOUT = 30000;
		private static final long UNUSED_CHECK_INTERVAL = 5000;
		/**
		 * How many assets joined the queue since it last ran empty; the denominator of
		 * getLoadingPercentage.
		 */
		private static int queuedBatch = 0;
		/**
		 * Zero, so the first disposeUnusedAssets call always runs its scan.
		 */
		private static long lastUnusedCheck = 0;

		public String fileName;
		protected String defaultFileName;
		protected int regionX, regionY;
		/**
		 * A null width or height means the region is the whole texture.
		 */
		protected Integer regionWidth, regionHeight;
		/**
		 * The size given at construction until load, then the size of the built region.
		 */
		public float width, height;
		protected Pixmap.Format format;
		protected AssetType type;

		protected Texture texture;
		protected TextureRegion region;
		protected NinePatch patch;
		public boolean isLoaded = false;
		/**
		 * Set once the asset is queued or loading, which keeps asyncLoad from queuing it twice;
		 * only unload clears it.
		 */
		protected boolean requested = false;
		/**
		 * Such assets skip the per-update limit, reload at once in reloadAll and are never
		 * unloaded as unused.
		 */
		protected boolean alwaysReload = false;
		public boolean drawn = false;
		/**
		 * Milliseconds of the last draw or load, compared with UNUSED_TIMEOUT.
		 */
		protected long lastDrawTime;

		public TextureAsset(String fileName) {
			this(fileName, null, null, null, null, null, AssetType.GAMEASSET);
		}

		public TextureAsset(String fileName, int width, int height) {
			this(fileName, 0, 0, width, height, null, AssetType.GAMEASSET);
		}

		public TextureAsset(String fileName, int x, int y, int width, int height) {
			this(fileName, x, y, width, height, null, AssetType.GAMEASSET);
		}

		public TextureAsset(String fileName, int x, int y, int width, int height, AssetType type) {
			this(fileName, x, y, width, height, null, type);
		}

		public TextureAsset(String fileName, int x, int y, int width, int height, Pixmap.Format format, AssetType type) {
			this(fileName, Integer.valueOf(x), Integer.valueOf(y), Integer.valueOf(width), Integer.valueOf(height), format, type);
		}

		protected TextureAsset(String fileName, Integer x, Integer y, Integer width, Integer height, Pixmap.Format format, AssetType type) {
			this.fileName = fileName;
			// x and y default to 0 while width and height stay null, so the one-argument form
			// covers the whole texture.
			this.regionX = x == null ? 0 : x;
			this.regionY = y == null ? 0 : y;
			this.regionWidth = width;
			this.regionHeight = height;
			if (width != null)
				this.width = width;
			if (height != null)
				this.height = height;
			this.format = format;
			this.type = type == null ? AssetType.GAMEASSET : type;
			// Registration happens in the constructor, so any new TextureAsset, loaded or not,
			// becomes what get returns for its name.
			synchronized (assets) {
				assets.put(fileName, this);
			}
		}

		public static TextureAsset get(String fileName) {
			synchronized (assets) {
				return assets.get(fileName);
			}
		}

		/**
		 * The asset for the file, created when missing; it shows defaultFileName while the file
		 * itself cannot be found.
		 */
		public static TextureAsset get(String fileName, String defaultFileName) {
			// defaultFileName is set only on a newly made asset; an existing one keeps whatever
			// fallback it already had.
			TextureAsset asset = get(fileName);
			if (asset == null) {
				asset = new TextureAsset(fileName);
				asset.defaultFileName = defaultFileName;
			}
			return asset;
		}

		public static TextureAsset get(String fileName, String defaultFileName, int width, int height) {
			TextureAsset asset = get(fileName);
			if (asset == null) {
				asset = new TextureAsset(fileName, width, height);
				asset.defaultFileName = defaultFileName;
			}
			return asset;
		}

		public static TextureAsset getTextureAsset(String fileName) {
			return getTextureAsset(fileName, false);
		}

		public static TextureAsset getTextureAsset(String fileName, boolean sync) {
			TextureAsset asset = get(fileName);
			if (asset == null)
				asset = new TextureAsset(fileName);
			// With sync the file loads now, on the calling thread; otherwise the asset waits for a
			// later update.
			if (sync)
				asset.syncLoad();
			else
				asset.asyncLoad();
			return asset;
		}

		public static void loadAsset(TextureAsset asset) {
			asset.asyncLoad();
		}

		/**
		 * True when no requested asset waits in the loading queue.
		 */
		public static boolean isAllLoaded() {
			synchronized (queue) {
				return queue.isEmpty();
			}
		}

		/**
		 * Share of the assets queued since the queue was last empty that have been loaded, 0 to
		 * 100.
		 */
		public static int getLoadingPercentage() {
			synchronized (queue) {
				// An empty queue reads as complete, even right after a batch finished.
				if (queue.isEmpty() || queuedBatch == 0)
					return 100;
				// Integer math, rounded down: 10 queued since the queue was empty with 4 still
				// waiting gives 100 * 6 / 10 = 60.
				return 100 * (queuedBatch - queue.size()) / queuedBatch;
			}
		}

		/**
		 * Called on pause: the textures may be lost with the GL context, so every loaded asset is
		 * unloaded; alwaysReload assets load again at once, the others are queued, so the loading
		 * screen waits for them.
		 */
		public static void reloadAll() {
			List<TextureAsset> all;
			synchronized (assets) {
				// A copy, so the unloading and loading below run without holding the map lock.
				all = new ArrayList<TextureAsset>(assets.values());
			}
			for (TextureAsset asset : all) {
				if (!asset.isLoaded)
					continue;
				// unload clears isLoaded and requested, which asyncLoad needs before it will queue
				// the asset again.
				asset.unload();
				if (asset.alwaysReload)
					asset.syncLoad();
				else
					asset.asyncLoad();
			}
		}

		/**
		 * Unloads assets of released types (see AssetType) that have not been drawn for
		 * UNUSED_TIMEOUT ms. Runs at most every few seconds.
		 */
		public static void disposeUnusedAssets() {
			long now = System.currentTimeMillis();
			// Throttle to one scan per UNUSED_CHECK_INTERVAL. An asset last drawn at t goes at the
			// first scan more than 30000 ms after t.
			if (now - lastUnusedCheck < UNUSED_CHECK_INTERVAL)
				return;
			lastUnusedCheck = now;
			List<TextureAsset> all;
			synchronized (assets) {
				all = new ArrayList<TextureAsset>(assets.values());
			}
			for (TextureAsset asset : all) {
				// isKeptLoaded on the asset's type decides which types may be released at all.
				if (asset.isLoaded && !asset.alwaysReload && !asset.type.isKeptLoaded()
						&& now - asset.lastDrawTime > UNUSED_TIMEOUT) {
					asset.unload();
				}
			}
		}

		static void loadQueued() {
			List<TextureAsset> toLoad = new ArrayList<TextureAsset>();
			synchronized (queue) {
				int others = 0;
				for (Iterator<TextureAsset> it = queue.iterator(); it.hasNext();) {
					TextureAsset asset = it.next();
					// alwaysReload assets are all taken regardless of the limit, other assets only
					// until LOADS_PER_UPDATE are taken. Example: 8 ordinary and 2 alwaysReload
					// assets queued gives 7 loads this call, with 3 left.
					if (asset.alwaysReload || others < LOADS_PER_UPDATE) {
						if (!asset.alwaysReload)
							others++;
						toLoad.add(asset);
						it.remove();
					}
				}
			}
			// Loading runs after the queue lock is released, so other threads can queue assets
			// while textures are being created.
			for (TextureAsset asset : toLoad)
				asset.load();
		}

		public void asyncLoad() {
			if (isLoaded || requested)
				return;
			requested = true;
			synchronized (queue) {
				// An empty queue starts a new batch, so the percentage counts only this round of
				// requests.
				if (queue.isEmpty())
					queuedBatch = 0;
				queue.add(this);
				queuedBatch++;
			}
		}

		public void syncLoad() {
			if (isLoaded)
				return;
			synchronized (queue) {
				// Taken out of the queue first, so a later update does not load it a second time.
				queue.remove(this);
			}
			requested = true;
			load();
		}

		/**
		 * Loads the file (or the default file when the file cannot be found). A failed load leaves
		 * the asset requested but not loaded, until unload() lets it be requested again.
		 */
		protected void load() {
			// The same lookup as the engine uses: download folder, then the APK copy.
			FileHandle file = assetManager.getFileHandle(fileName);
			// The default is tried only when the file itself is not found, not when it is found
			// but fails to load.
			if (file == null && defaultFileName != null)
				file = assetManager.getFileHandle(defaultFileName);
			if (file == null)
				return;
			try {
				loadFile(file);
			} catch (RuntimeException e) {
				// Disposes any texture made before the failure; isLoaded stays false.
				releaseFile();
				return;
			}
			isLoaded = true;
			// Counts as drawn now, so a newly loaded asset is not released as unused before its
			// first draw.
			lastDrawTime = System.currentTimeMillis();
		}

		protected void loadFile(FileHandle file) {
			texture = new Texture(file);
			buildRegion();
		}

		protected void buildRegion() {
			// Both sizes are needed for a sub-region; with either one null, the whole texture is
			// used.
			if (regionWidth != null && regionHeight != null)
				region = new TextureRegion(texture, regionX, regionY, regionWidth, regionHeight);
			else
				region = new TextureRegion(texture);
			// The stored size follows the actual region, replacing any size given at construction.
			width = region.getRegionWidth();
			height = region.getRegionHeight();
			// Dropped so that getPatch builds a new nine-patch from the new region.
			patch = null;
		}

		protected void releaseFile() {
			if (texture != null)
				texture.dispose();
			texture = null;
			region = null;
			patch = null;
		}

		/**
		 * Drops the texture; the next isLoaded() or draw requests it again.
		 */
		public void unload() {
			synchronized (queue) {
				// A queued asset is taken out, so a pending update does not load it after the
				// unload.
				queue.remove(this);
			}
			releaseFile();
			isLoaded = false;
			// Clearing requested lets asyncLoad or isLoaded() request the asset again.
			requested = false;
		}

		/**
		 * Unloads and forgets the asset, so the next get() for the file creates a new one.
		 */
		public void dispose() {
			unload();
			synchronized (assets) {
				// Removes the entry only when this very asset is registered, so disposing a
				// replaced asset leaves the newer one for the same name.
				if (assets.get(fileName) == this)
					assets.remove(fileName);
			}
		}

		public boolean isLoaded() {
			// Asking has a side effect: an asset that was never requested, or was unloaded, gets
			// queued.
			if (!isLoaded && !requested)
				asyncLoad();
			return isLoaded;
		}

		public void setAlwaysReload(boolean alwaysReload) {
			this.alwaysReload = alwaysReload;
		}

		public void setRegion(int width, int height) {
			regionWidth = width;
			regionHeight = height;
			this.width = width;
			this.height = height;
			// When the asset is not loaded, the new size takes effect at the next load, through
			// buildRegion.
			if (isLoaded && texture != null)
				buildRegion();
		}

		public void onDraw() {
			drawn = true;
			// lastDrawTime is what disposeUnusedAssets measures against UNUSED_TIMEOUT.
			lastDrawTime = System.currentTimeMillis();
		}

		public Texture getTexture() {
			return texture;
		}

		public TextureRegion getTextureRegion() {
			return region;
		}

		public NinePatch getPatch() {
			// Built lazily from the current region and cached until buildRegion or releaseFile
			// clears it; null while not loaded.
			if (patch == null && region != null)
				patch = new NinePatch(region);
			return patch;
		}

		public float getWidth() {
			return width;
		}

		public float getHeight() {
			return height;
		}
	}
}
