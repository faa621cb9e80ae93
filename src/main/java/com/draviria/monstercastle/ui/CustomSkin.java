/*
 * Skin that switches every BitmapFont resource's texture to linear filtering before registering
 * it, and passes other resources through unchanged.
 */
package com.draviria.monstercastle.ui;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

public class CustomSkin extends Skin{
	public CustomSkin(FileHandle skinFile, FileHandle textureFile) {
		super(skinFile, textureFile);
	}

	public CustomSkin(FileHandle skinFile, Texture texture) {
		super(skinFile, texture);
	}

	@Override
	public void addResource (String name, Object resource) {
		if (resource != null && resource instanceof BitmapFont) {
			BitmapFont font = (BitmapFont)resource;
			// The filter is set on the font's whole page texture, so scaled glyphs are smoothed
			// and anything else drawn from that texture is too.
			font.getRegion().getTexture().setFilter(TextureFilter.Linear, TextureFilter.Linear);
		}

		super.addResource(name, resource);
	}
}
