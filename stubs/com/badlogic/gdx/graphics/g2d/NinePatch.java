// Stands in for the old libGDX engine (0.9.x API): a stretchable image of one or nine regions. It keeps its
// regions and sizes; drawing does nothing visible.
package com.badlogic.gdx.graphics.g2d;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;

public class NinePatch {
	public static final int TOP_LEFT = 0, TOP_CENTER = 1, TOP_RIGHT = 2, MIDDLE_LEFT = 3, MIDDLE_CENTER = 4, MIDDLE_RIGHT = 5,
		BOTTOM_LEFT = 6, BOTTOM_CENTER = 7, BOTTOM_RIGHT = 8;

	private final TextureRegion[] patches = new TextureRegion[9];
	private final Color color = new Color(1, 1, 1, 1);

	public NinePatch (Texture texture, int left, int right, int top, int bottom) {
		this(new TextureRegion(texture), left, right, top, bottom);
	}

	/** Splits the region: left/right widths and top/bottom heights stay fixed, the middle stretches. */
	public NinePatch (TextureRegion region, int left, int right, int top, int bottom) {
		int middleWidth = region.getRegionWidth() - left - right;
		int middleHeight = region.getRegionHeight() - top - bottom;
		int[] xs = {0, left, left + middleWidth}, ws = {left, middleWidth, right};
		int[] ys = {0, top, top + middleHeight}, hs = {top, middleHeight, bottom};
		for (int row = 0; row < 3; row++)
			for (int col = 0; col < 3; col++)
				if (ws[col] > 0 && hs[row] > 0) patches[row * 3 + col] = new TextureRegion(region, xs[col], ys[row], ws[col], hs[row]);
	}

	/** One region (stretched as a whole) or nine regions, top left to bottom right. */
	public NinePatch (TextureRegion... patches) {
		// A single region is accepted here as the stretched middle, where the engine's varargs
		// constructor throws IllegalArgumentException unless it gets exactly nine.
		if (patches == null || (patches.length != 1 && patches.length != 9))
			throw new IllegalArgumentException("NinePatch needs one or nine TextureRegions.");
		if (patches.length == 1)
			this.patches[MIDDLE_CENTER] = patches[0];
		else
			System.arraycopy(patches, 0, this.patches, 0, 9);
	}

	public NinePatch (Texture texture) {
		this(new TextureRegion(texture));
	}

	public NinePatch (NinePatch ninePatch) {
		this(ninePatch, ninePatch.color);
	}

	public NinePatch (NinePatch ninePatch, Color color) {
		System.arraycopy(ninePatch.patches, 0, patches, 0, 9);
		this.color.set(color);
	}

	private float width (int index) {
		return patches[index] == null ? 0 : patches[index].getRegionWidth();
	}

	private float height (int index) {
		return patches[index] == null ? 0 : patches[index].getRegionHeight();
	}

	public float getLeftWidth () {
		return Math.max(width(TOP_LEFT), Math.max(width(MIDDLE_LEFT), width(BOTTOM_LEFT)));
	}

	public float getRightWidth () {
		return Math.max(width(TOP_RIGHT), Math.max(width(MIDDLE_RIGHT), width(BOTTOM_RIGHT)));
	}

	public float getTopHeight () {
		return Math.max(height(TOP_LEFT), Math.max(height(TOP_CENTER), height(TOP_RIGHT)));
	}

	public float getBottomHeight () {
		return Math.max(height(BOTTOM_LEFT), Math.max(height(BOTTOM_CENTER), height(BOTTOM_RIGHT)));
	}

	public float getMiddleWidth () {
		return Math.max(width(TOP_CENTER), Math.max(width(MIDDLE_CENTER), width(BOTTOM_CENTER)));
	}

	public float getMiddleHeight () {
		return Math.max(height(MIDDLE_LEFT), Math.max(height(MIDDLE_CENTER), height(MIDDLE_RIGHT)));
	}

	public float getTotalWidth () {
		return getLeftWidth() + getMiddleWidth() + getRightWidth();
	}

	public float getTotalHeight () {
		return getTopHeight() + getMiddleHeight() + getBottomHeight();
	}

	public Texture getTexture () {
		for (TextureRegion patch : patches)
			if (patch != null) return patch.getTexture();
		return null;
	}

	public void setColor (Color color) {
		this.color.set(color);
	}

	public Color getColor () {
		return color;
	}

	public void draw (SpriteBatch batch, float x, float y, float width, float height) {
		for (TextureRegion patch : patches)
			if (patch != null) batch.draw(patch, x, y, width, height);
	}
}
