// Stands in for the old libGDX engine (0.9.x API): a loader that loads in one call.
package com.badlogic.gdx.assets.loaders;

import com.badlogic.gdx.assets.AssetLoaderParameters;
import com.badlogic.gdx.assets.AssetManager;

public abstract class SynchronousAssetLoader<T, P extends AssetLoaderParameters<T>> extends AssetLoader<T, P> {
	public SynchronousAssetLoader (FileHandleResolver resolver) {
		super(resolver);
	}

	public abstract T load (AssetManager assetManager, String fileName, P parameter);
}
