/*
 * Cuts the loaded sheet into TextureRegions and wraps them in an Animation when TextureAsset loads
 * the file. The Animation is dropped again on release, so animation is null whenever the texture
 * is not loaded.
 */
package com.draviria.monstercastle.assets;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.draviria.general.Animation;

/**
 * A sprite sheet of equal frames, cols by rows, read left to right and top to bottom, played at
 * fps frames per second.
 */
public class AnimationAsset extends GameAssetManager.TextureAsset {

	/** The spinner drawn over images that are still loading. */
	public static final AnimationAsset LOADING_ASSET = new AnimationAsset("ui/loadingasset.png", 0, 0, 512, 64, 8, 1, 8,
			false, 0, 0, 12, AssetType.DEFAULT);
	/** The animated ribbon over the title of the congratulation popups. */
	public static final AnimationAsset POPUP_TITLE = new AnimationAsset("ui/popuptitle.png", 0, 0, 512, 256, 1, 2, 2,
			false, 0, 0, 6, AssetType.DEFAULT);

	public Animation animation;
	public int cols, rows, frameCount, fps;
	public int frameWidth, frameHeight;
	public boolean walkable;
	public float stepSize;
	public float xOffset;

	public AnimationAsset(String fileName, int x, int y, int width, int height, int cols, int rows, int frameCount,
			boolean walkable, int stepSize, int xOffset, int fps, AssetType type) {
		super(fileName, x, y, width, height, type);
		// Each value is clamped so a bad entry cannot divide by zero or index past the sheet: cols
		// and rows become at least 1, and frameCount lies between 1 and cols × rows.
		this.cols = Math.max(1, cols);
		this.rows = Math.max(1, rows);
		this.frameCount = Math.max(1, Math.min(frameCount, this.cols * this.rows));
		this.walkable = walkable;
		this.stepSize = stepSize;
		this.xOffset = xOffset;
		// A zero or negative rate falls back to 12 frames per second.
		this.fps = fps <= 0 ? 12 : fps;
		// Integer division: LOADING_ASSET gives 512 / 8 = 64 by 64 / 1 = 64, and POPUP_TITLE gives
		// frames of 512 by 128.
		this.frameWidth = width / this.cols;
		this.frameHeight = height / this.rows;
	}

	@Override
	protected void loadFile(FileHandle file) {
		super.loadFile(file);
		TextureRegion[] frames = new TextureRegion[frameCount];
		Vector2[] uAndU2 = new Vector2[frameCount];
		for (int i = 0; i < frameCount; i++) {
			// Frame i sits in column i % cols and row i / cols, offset by the region origin. With
			// 8 columns, frame 10 is at column 2 of row 1.
			frames[i] = new TextureRegion(texture, regionX + (i % cols) * frameWidth, regionY + (i / cols) * frameHeight,
					frameWidth, frameHeight);
			uAndU2[i] = new Vector2(frames[i].getU(), frames[i].getU2());
		}
		// Each frame lasts 1 / fps seconds: 12 fps gives about 0.083 s.
		animation = new Animation(fileName, 1f / fps, frames, uAndU2);
	}

	@Override
	protected void releaseFile() {
		super.releaseFile();
		animation = null;
	}
}
