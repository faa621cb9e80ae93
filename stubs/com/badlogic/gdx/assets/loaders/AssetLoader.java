// Stands in for the old libGDX engine (0.9.x API): base of the loaders AssetManager uses per asset type.
// Dependencies are a java.util.List here.
package com.badlogic.gdx.assets.loaders;

import java.util.List;

import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetLoaderParameters;
import com.badlogic.gdx.files.FileHandle;

public abstract class AssetLoader<T, P extends AssetLoaderParameters<T>> {
	private final FileHandleResolver resolver;

	public AssetLoader (FileHandleResolver resolver) {
		this.resolver = resolver;
	}

	public FileHandle resolve (String fileName) {
		return resolver.resolve(fileName);
	}

	/** Assets that must be loaded first (AssetManager loads them and counts their references), or null. */
	@SuppressWarnings("rawtypes")
	public abstract List<AssetDescriptor> getDependencies (String fileName, P parameter);
}
