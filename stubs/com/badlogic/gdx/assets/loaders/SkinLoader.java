// Stands in for the old libGDX engine (0.9.x era): loads a Skin (JSON file plus one texture) for AssetManager.
package com.badlogic.gdx.assets.loaders;

import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetLoaderParameters;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

import java.util.List;

public class SkinLoader extends SynchronousAssetLoader<Skin, SkinLoader.SkinParameter> {
	public SkinLoader(FileHandleResolver resolver) {
		super(resolver);
	}

	/** The texture defaults to the skin file's name with ".png". */
	@Override
	public Skin load(AssetManager assetManager, String fileName, SkinParameter parameter) {
		String texturePath = parameter != null && parameter.texturePath != null ? parameter.texturePath
			: fileName.replaceAll("\\.[^./]*$", "") + ".png";
		return new Skin(resolve(fileName), resolve(texturePath));
	}

	@SuppressWarnings("rawtypes")
	@Override
	public List<AssetDescriptor> getDependencies(String fileName, SkinParameter parameter) {
		// No dependencies are listed, so AssetManager neither loads nor reference-counts the
		// texture, which is resolved directly in load; libGDX's SkinLoader lists the skin's
		// texture as a dependency.
		return null;
	}

	public static class SkinParameter extends AssetLoaderParameters<Skin> {
		public final String texturePath;

		public SkinParameter(String texturePath) {
			this.texturePath = texturePath;
		}
	}
}
