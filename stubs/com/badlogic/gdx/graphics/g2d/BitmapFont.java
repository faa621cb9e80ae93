// Stands in for the old libGDX engine (0.9.x API): a bitmap font. Every glyph has one fixed width (half the line
// height, which is read from the .fnt file's "lineHeight" when there is one), so text bounds are computed for
// real; drawing does nothing visible.
package com.badlogic.gdx.graphics.g2d;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap.Format;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.utils.Disposable;

public class BitmapFont implements Disposable {
	public static class TextBounds {
		public float width;
		public float height;

		public TextBounds () {
		}

		public TextBounds (TextBounds bounds) {
			set(bounds);
		}

		public void set (TextBounds bounds) {
			width = bounds.width;
			height = bounds.height;
		}
	}

	private static final float DEFAULT_LINE_HEIGHT = 18;

	private final TextureRegion region;
	private final boolean flipped;
	private final float baseLineHeight;
	private float scaleX = 1, scaleY = 1;
	private final Color color = new Color(1, 1, 1, 1);
	private final TextBounds textBounds = new TextBounds();
	private boolean disposed;

	/** The engine's built-in default font. */
	public BitmapFont () {
		this(false);
	}

	public BitmapFont (boolean flip) {
		this(null, (TextureRegion)null, flip);
	}

	public BitmapFont (FileHandle fontFile, boolean flip) {
		this(fontFile, (TextureRegion)null, flip);
	}

	public BitmapFont (FileHandle fontFile, FileHandle imageFile, boolean flip) {
		this(fontFile, imageFile != null && imageFile.exists() ? new TextureRegion(new Texture(imageFile)) : null, flip);
	}

	public BitmapFont (FileHandle fontFile, TextureRegion region, boolean flip) {
		this.region = region != null ? region : new TextureRegion(new Texture(256, 128, Format.RGBA8888));
		this.flipped = flip;
		this.baseLineHeight = readLineHeight(fontFile);
	}

	private static float readLineHeight (FileHandle fontFile) {
		try {
			if (fontFile != null && fontFile.exists()) {
				Matcher m = Pattern.compile("lineHeight=(\\d+)").matcher(fontFile.readString());
				if (m.find()) return Integer.parseInt(m.group(1));
			}
		} catch (RuntimeException ignored) {
			// unreadable font file: default metrics
		}
		return DEFAULT_LINE_HEIGHT;
	}

	public float getGlyphWidth () {
		return Math.round(baseLineHeight / 2) * scaleX;
	}

	public float getLineHeight () {
		return baseLineHeight * scaleY;
	}

	public float getCapHeight () {
		return Math.round(baseLineHeight * 0.7f) * scaleY;
	}

	public TextBounds draw (SpriteBatch batch, CharSequence str, float x, float y) {
		return draw(batch, str, x, y, 0, str.length());
	}

	public TextBounds draw (SpriteBatch batch, CharSequence str, float x, float y, int start, int end) {
		batch.draw(region, x, y - getCapHeight(), 0, 0);
		return getBounds(str, start, end);
	}

	public TextBounds getBounds (CharSequence str) {
		return getBounds(str, 0, str.length());
	}

	public TextBounds getBounds (CharSequence str, int start, int end) {
		textBounds.width = Math.max(0, end - start) * getGlyphWidth();
		textBounds.height = getCapHeight();
		return textBounds;
	}

	public TextBounds getMultiLineBounds (CharSequence str) {
		String[] lines = str.toString().split("\n", -1);
		int longest = 0;
		for (String line : lines)
			longest = Math.max(longest, line.length());
		textBounds.width = longest * getGlyphWidth();
		textBounds.height = getCapHeight() + (lines.length - 1) * getLineHeight();
		return textBounds;
	}

	public TextBounds getWrappedBounds (CharSequence str, float wrapWidth) {
		List<String> lines = wrap(str, wrapWidth);
		int longest = 0;
		for (String line : lines)
			longest = Math.max(longest, line.length());
		textBounds.width = longest * getGlyphWidth();
		textBounds.height = getCapHeight() + (lines.size() - 1) * getLineHeight();
		return textBounds;
	}

	/** Splits text into lines at newlines and between words so each line fits wrapWidth. */
	public List<String> wrap (CharSequence str, float wrapWidth) {
		List<String> lines = new ArrayList<String>();
		int maxGlyphs = Math.max(1, (int)(wrapWidth / getGlyphWidth()));
		for (String paragraph : str.toString().split("\n", -1)) {
			String line = "";
			for (String word : paragraph.split(" ")) {
				String candidate = line.length() == 0 ? word : line + " " + word;
				if (candidate.length() <= maxGlyphs || line.length() == 0)
					line = candidate;
				else {
					lines.add(line);
					line = word;
				}
			}
			lines.add(line);
		}
		return lines;
	}

	/** How many glyphs from start fit in availableWidth. */
	public int computeVisibleGlyphs (CharSequence str, int start, int end, float availableWidth) {
		int fit = (int)(availableWidth / getGlyphWidth());
		return Math.max(0, Math.min(end - start, fit));
	}

	public void setColor (Color color) {
		this.color.set(color);
	}

	public void setColor (float r, float g, float b, float a) {
		color.set(r, g, b, a);
	}

	public Color getColor () {
		return color;
	}

	public void setScale (float scaleX, float scaleY) {
		this.scaleX = scaleX;
		this.scaleY = scaleY;
	}

	public void setScale (float scaleXY) {
		setScale(scaleXY, scaleXY);
	}

	public float getScaleX () {
		return scaleX;
	}

	public float getScaleY () {
		return scaleY;
	}

	public TextureRegion getRegion () {
		return region;
	}

	public boolean isFlipped () {
		return flipped;
	}

	public boolean isDisposed () {
		return disposed;
	}

	public void dispose () {
		disposed = true;
		region.getTexture().dispose();
	}
}
