// Stands in for the old libGDX engine (0.9.x API): loads a Texture (PNG or the engine's CIM) for AssetManager.
package com.badlogic.gdx.assets.loaders;

import java.util.List;

import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetLoaderParameters;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Pixmap.Format;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureFilter;

/**
 * Everything is loaded in one synchronous call. libGDX's TextureLoader is asynchronous: it decodes
 * the image off the render thread, then creates the texture on it.
 */
public class TextureLoader extends SynchronousAssetLoader<Texture, TextureLoader.TextureParameter> {
	public static class TextureParameter extends AssetLoaderParameters<Texture> {
		public Format format = null;
		public boolean genMipMaps = false;
		public TextureFilter minFilter = TextureFilter.Nearest;
		public TextureFilter magFilter = TextureFilter.Nearest;
	}

	public TextureLoader (FileHandleResolver resolver) {
		super(resolver);
	}

	@Override
	public Texture load (AssetManager assetManager, String fileName, TextureParameter parameter) {
		Texture texture = new Texture(resolve(fileName), parameter != null ? parameter.format : null, parameter != null
			&& parameter.genMipMaps);
		if (parameter != null) texture.setFilter(parameter.minFilter, parameter.magFilter);
		return texture;
	}

	@SuppressWarnings("rawtypes")
	@Override
	public List<AssetDescriptor> getDependencies (String fileName, TextureParameter parameter) {
		return null;
	}
}
