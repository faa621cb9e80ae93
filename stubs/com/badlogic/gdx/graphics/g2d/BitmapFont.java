// Stands in for the old libGDX engine (0.9.x API): a bitmap font. The BMFont text file's "common" line (lineHeight)
// and "char" lines (xadvance, height) give the metrics, so text bounds are computed for real as the engine does
// (widths are the sum of the glyphs' advances, the cap height is a capital's glyph height); a font without a file
// or without glyphs gives every glyph one width, half the line height. Drawing does nothing visible.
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
	private final int[] advances = new int[128];
	private final boolean hasGlyphs;
	private final float baseCapHeight;
	private float scaleX = 1, scaleY = 1;
	private final Color color = new Color(1, 1, 1, 1);
	private final TextBounds textBounds = new TextBounds();
	private boolean disposed;

	/** The engine's built-in default font. */
	public BitmapFont () {
		// No font file is read here, so this font gets the default metrics; the engine's default
		// font loads a bundled Arial font and its image from the class path.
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
		// Without a region this uses a blank 256 by 128 texture, where the engine loads the page
		// image that the font file names.
		this.region = region != null ? region : new TextureRegion(new Texture(256, 128, Format.RGBA8888));
		this.flipped = flip;
		String text = readFontFile(fontFile);
		Matcher m = Pattern.compile("lineHeight=(\\d+)").matcher(text);
		this.baseLineHeight = m.find() ? Integer.parseInt(m.group(1)) : DEFAULT_LINE_HEIGHT;
		int[] heights = new int[128];
		boolean any = false;
		Matcher c = Pattern.compile("char id=(\\d+).*?height=(\\d+).*?xadvance=(-?\\d+)").matcher(text);
		while (c.find()) {
			int id = Integer.parseInt(c.group(1));
			// Glyph ids of 128 and above are dropped here, so those characters take no room; the
			// engine keeps glyphs over the whole char range.
			if (id >= advances.length) continue;
			heights[id] = Integer.parseInt(c.group(2));
			advances[id] = Integer.parseInt(c.group(3));
			any = true;
		}
		this.hasGlyphs = any;
		float cap = Math.round(baseLineHeight * 0.7f);
		for (char ch : "MNBDCEFGHIJKLOPQRSTUVWXZ".toCharArray())
			if (heights[ch] > 0) {
				cap = heights[ch];
				break;
			}
		this.baseCapHeight = cap;
	}

	private static String readFontFile (FileHandle fontFile) {
		try {
			// A missing or unreadable font file gives default metrics here, where the engine
			// throws a GdxRuntimeException.
			if (fontFile != null && fontFile.exists()) return fontFile.readString();
		} catch (RuntimeException ignored) {
			// unreadable font file: default metrics
		}
		return "";
	}

	public float getGlyphWidth () {
		return Math.round(baseLineHeight / 2) * scaleX;
	}

	/** The advance of one character; characters the font lacks take no room. */
	private float advance (char ch) {
		if (!hasGlyphs) return getGlyphWidth();
		return ch < advances.length ? advances[ch] * scaleX : 0;
	}

	/**
	 * Kerning pairs are not read, so these widths leave out the kerning the engine adds between
	 * glyph pairs.
	 */
	private float width (CharSequence str, int start, int end) {
		float width = 0;
		for (int i = start; i < end; i++)
			width += advance(str.charAt(i));
		return width;
	}

	public float getLineHeight () {
		return baseLineHeight * scaleY;
	}

	public float getCapHeight () {
		return baseCapHeight * scaleY;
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
		textBounds.width = width(str, start, end);
		textBounds.height = getCapHeight();
		return textBounds;
	}

	public TextBounds getMultiLineBounds (CharSequence str) {
		String[] lines = str.toString().split("\n", -1);
		float longest = 0;
		for (String line : lines)
			longest = Math.max(longest, width(line, 0, line.length()));
		textBounds.width = longest;
		textBounds.height = getCapHeight() + (lines.length - 1) * getLineHeight();
		return textBounds;
	}

	public TextBounds getWrappedBounds (CharSequence str, float wrapWidth) {
		List<String> lines = wrap(str, wrapWidth);
		float longest = 0;
		for (String line : lines)
			longest = Math.max(longest, width(line, 0, line.length()));
		textBounds.width = longest;
		textBounds.height = getCapHeight() + (lines.size() - 1) * getLineHeight();
		return textBounds;
	}

	/** Splits text into lines at newlines and between words so each line fits wrapWidth. */
	public List<String> wrap (CharSequence str, float wrapWidth) {
		List<String> lines = new ArrayList<String>();
		for (String paragraph : str.toString().split("\n", -1)) {
			String line = "";
			for (String word : paragraph.split(" ")) {
				String candidate = line.length() == 0 ? word : line + " " + word;
				if (width(candidate, 0, candidate.length()) <= wrapWidth || line.length() == 0)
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
		float width = 0;
		int index = start;
		for (; index < end; index++) {
			width += advance(str.charAt(index));
			if (width > availableWidth) break;
		}
		return index - start;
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
