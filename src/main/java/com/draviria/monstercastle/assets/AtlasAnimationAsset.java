/*
 * Loads the whole atlas in loadFile rather than a single texture region, so the constructor passes
 * no region values to TextureAsset. getRegion looks frames up by name and index and hands out
 * mirrored copies, cached per frame. The cache lives as long as the atlas and is cleared with it
 * in releaseFile. getAnimationAsset reuses the asset registered for a file when it is an atlas
 * asset.
 */
package com.draviria.monstercastle.assets;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import java.util.HashMap;
import java.util.Map;

/**
 * An animation packed in a texture atlas (a .txt pack file with its page images beside it). The
 * frames of an animation are the regions named after it, with the frame number as index.
 */
public class AtlasAnimationAsset extends GameAssetManager.TextureAsset {

	protected TextureAtlas atlas;
	private final Map<String, TextureAtlas.AtlasRegion> flippedRegions = new HashMap<String, TextureAtlas.AtlasRegion>();

	public AtlasAnimationAsset(String fileName, AssetType type) {
		// No region values: the atlas pack file, not TextureAsset, describes where each frame
		// lies.
		super(fileName, null, null, null, null, null, type);
	}

	public static AtlasAnimationAsset getAnimationAsset(String fileName, AssetType type) {
		GameAssetManager.TextureAsset asset = get(fileName);
		if (asset instanceof AtlasAnimationAsset)
			return (AtlasAnimationAsset) asset;
		// A new asset is made when nothing is registered under the name or the registered asset is
		// of another kind.
		return new AtlasAnimationAsset(fileName, type);
	}

	/** GameStage calls this when it clears the stage; the loaded atlases keep no count to reset. */
	public static void resetLoadedAnimationCount() {
	}

	@Override
	protected void loadFile(FileHandle file) {
		// TextureAtlas reads the pack file and loads its page images from the same directory.
		atlas = new TextureAtlas(file);
	}

	@Override
	protected void releaseFile() {
		if (atlas != null)
			atlas.dispose();
		atlas = null;
		// The cached mirrored regions point into the disposed textures, so they are cleared too;
		// the next load builds them again.
		flippedRegions.clear();
		super.releaseFile();
	}

	/**
	 * Frame index of the animation called name, mirrored horizontally when flipped; null while
	 * the atlas is not loaded or has no such frame.
	 */
	public TextureRegion getRegion(String name, int index, boolean flipped) {
		if (atlas == null)
			return null;
		TextureAtlas.AtlasRegion region = atlas.findRegion(name, index);
		if (region == null || !flipped)
			return region;
		// A key such as "walk#3" keeps one mirrored copy per frame, so repeated draws do not
		// allocate.
		String key = name + "#" + index;
		TextureAtlas.AtlasRegion flippedRegion = flippedRegions.get(key);
		if (flippedRegion == null) {
			flippedRegion = new TextureAtlas.AtlasRegion(region);
			// Swapping U and U2 draws the same pixels right to left, which mirrors the frame.
			flippedRegion.setU(region.getU2());
			flippedRegion.setU2(region.getU());
			flippedRegions.put(key, flippedRegion);
		}
		return flippedRegion;
	}
}
