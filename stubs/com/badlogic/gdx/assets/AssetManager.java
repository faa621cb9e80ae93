// Stands in for the old libGDX engine (0.9.x API): loads assets by file name and type through per-type loaders,
// keeps them with reference counts (dependencies counted too) and disposes them when the count reaches zero.
// Loading is synchronous: update() loads everything queued and returns true. The loader for a type is
// com.badlogic.gdx.assets.loaders.[Type]Loader (TextureLoader, SkinLoader) unless one is set.
package com.badlogic.gdx.assets;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.badlogic.gdx.assets.loaders.AssetLoader;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.assets.loaders.SynchronousAssetLoader;
import com.badlogic.gdx.assets.loaders.resolvers.InternalFileHandleResolver;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.Logger;

@SuppressWarnings({"rawtypes", "unchecked"})
public class AssetManager implements Disposable {
	private static class Entry {
		final Object asset;
		final Class type;
		int refCount = 1;
		final List<String> dependencies;

		Entry (Object asset, Class type, List<String> dependencies) {
			this.asset = asset;
			this.type = type;
			this.dependencies = dependencies;
		}
	}

	private final Map<String, Entry> assets = new LinkedHashMap<String, Entry>();
	private final List<AssetDescriptor> loadQueue = new ArrayList<AssetDescriptor>();
	private final Map<Class, AssetLoader> loaders = new HashMap<Class, AssetLoader>();
	private final FileHandleResolver resolver;
	private final Logger log = new Logger("AssetManager", Logger.ERROR);
	private int toLoad;

	public AssetManager () {
		this(new InternalFileHandleResolver());
	}

	public AssetManager (FileHandleResolver resolver) {
		this.resolver = resolver;
	}

	public FileHandleResolver getFileHandleResolver () {
		return resolver;
	}

	public synchronized <T, P extends AssetLoaderParameters<T>> void setLoader (Class<T> type, AssetLoader<T, P> loader) {
		loaders.put(type, loader);
	}

	/** The loader for the type; one not set is looked up as com.badlogic.gdx.assets.loaders.[Type]Loader. */
	public synchronized AssetLoader getLoader (Class type) {
		AssetLoader loader = loaders.get(type);
		if (loader == null) {
			try {
				Class<?> loaderClass = Class.forName("com.badlogic.gdx.assets.loaders." + type.getSimpleName() + "Loader");
				loader = (AssetLoader)loaderClass.getConstructor(FileHandleResolver.class).newInstance(resolver);
				loaders.put(type, loader);
			} catch (Exception ex) {
				return null;
			}
		}
		return loader;
	}

	public synchronized <T> void load (String fileName, Class<T> type) {
		load(fileName, type, null);
	}

	public synchronized <T> void load (String fileName, Class<T> type, AssetLoaderParameters<T> parameter) {
		if (getLoader(type) == null) throw new GdxRuntimeException("No loader for type: " + type.getSimpleName());
		Entry entry = assets.get(fileName);
		if (entry != null && entry.type != type)
			throw new GdxRuntimeException("Asset '" + fileName + "' already loaded as " + entry.type.getSimpleName());
		loadQueue.add(new AssetDescriptor<T>(fileName, type, parameter));
		toLoad++;
	}

	/** Loads everything queued. Returns true when nothing is left to load. */
	public synchronized boolean update () {
		while (!loadQueue.isEmpty()) {
			AssetDescriptor desc = loadQueue.remove(0);
			try {
				loadNow(desc);
			} catch (GdxRuntimeException ex) {
				throw ex;
			} catch (RuntimeException ex) {
				throw new GdxRuntimeException("Couldn't load asset: " + desc, ex);
			}
		}
		return true;
	}

	public synchronized void finishLoading () {
		update();
	}

	private void loadNow (AssetDescriptor desc) {
		Entry entry = assets.get(desc.fileName);
		if (entry != null) {
			entry.refCount++;
			for (String dependency : entry.dependencies)
				assets.get(dependency).refCount++;
			return;
		}
		AssetLoader loader = getLoader(desc.type);
		List<AssetDescriptor> dependencies = loader.getDependencies(desc.fileName, desc.params);
		List<String> dependencyNames = new ArrayList<String>();
		if (dependencies != null) for (AssetDescriptor dependency : dependencies) {
			loadNow(dependency);
			dependencyNames.add(dependency.fileName);
		}
		// Only synchronous loaders run here: an asynchronous one fails this cast and update()
		// rethrows the failure as "Couldn't load asset", whereas libGDX can load with either kind.
		Object asset = ((SynchronousAssetLoader)loader).load(this, desc.fileName, desc.params);
		if (asset == null) throw new GdxRuntimeException("Couldn't load asset: " + desc);
		assets.put(desc.fileName, new Entry(asset, desc.type, dependencyNames));
	}

	public synchronized <T> T get (String fileName, Class<T> type) {
		Entry entry = assets.get(fileName);
		if (entry == null || !type.isInstance(entry.asset)) throw new GdxRuntimeException("Asset not loaded: " + fileName);
		return (T)entry.asset;
	}

	public synchronized <T> T get (String fileName) {
		Entry entry = assets.get(fileName);
		if (entry == null) throw new GdxRuntimeException("Asset not loaded: " + fileName);
		return (T)entry.asset;
	}

	public synchronized boolean isLoaded (String fileName) {
		return fileName != null && assets.containsKey(fileName);
	}

	public synchronized boolean isLoaded (String fileName, Class type) {
		Entry entry = fileName == null ? null : assets.get(fileName);
		return entry != null && entry.type == type;
	}

	/** Drops one reference (a queued load is taken back instead); at zero the asset is disposed, and its
	 * dependencies lose one reference each. */
	public synchronized void unload (String fileName) {
		for (int i = loadQueue.size() - 1; i >= 0; i--)
			if (loadQueue.get(i).fileName.equals(fileName)) {
				loadQueue.remove(i);
				toLoad--;
				return;
			}
		Entry entry = assets.get(fileName);
		if (entry == null) throw new GdxRuntimeException("Asset not loaded: " + fileName);
		entry.refCount--;
		if (entry.refCount <= 0) {
			dispose(entry.asset);
			assets.remove(fileName);
		}
		for (String dependency : entry.dependencies)
			if (assets.containsKey(dependency)) unload(dependency);
	}

	private void dispose (Object asset) {
		if (asset instanceof Disposable) {
			((Disposable)asset).dispose();
			return;
		}
		// Assets that are not Disposable but have a public dispose() are disposed by reflection
		// here; libGDX's AssetManager disposes only Disposable assets.
		try {
			Method dispose = asset.getClass().getMethod("dispose");
			dispose.invoke(asset);
		} catch (NoSuchMethodException ex) {
			// nothing to release
		} catch (Exception ex) {
			log.error("Couldn't dispose " + asset, ex);
		}
	}

	public synchronized String getAssetFileName (Object asset) {
		for (Map.Entry<String, Entry> e : assets.entrySet())
			if (e.getValue().asset == asset) return e.getKey();
		return null;
	}

	public synchronized int getReferenceCount (String fileName) {
		Entry entry = assets.get(fileName);
		if (entry == null) throw new GdxRuntimeException("Asset not loaded: " + fileName);
		return entry.refCount;
	}

	public synchronized int getLoadedAssets () {
		return assets.size();
	}

	public synchronized int getQueuedAssets () {
		return loadQueue.size();
	}

	/** 0..1: how much of what was asked since the last clear has loaded. */
	public synchronized float getProgress () {
		if (toLoad == 0) return 1;
		return 1 - loadQueue.size() / (float)toLoad;
	}

	/** Unloads everything, whatever the reference counts, and empties the queue. */
	public synchronized void clear () {
		loadQueue.clear();
		for (Entry entry : new ArrayList<Entry>(assets.values()))
			dispose(entry.asset);
		assets.clear();
		toLoad = 0;
	}

	public synchronized void dispose () {
		clear();
	}

}
