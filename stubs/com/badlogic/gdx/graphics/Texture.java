// Stands in for the old libGDX engine (0.9.x API): a GPU texture. Nothing is uploaded; the texture keeps the
// size and format of its image (read from the file's header) and its filter and wrap settings.
package com.badlogic.gdx.graphics;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap.Format;
import com.badlogic.gdx.utils.Disposable;

public class Texture implements Disposable {
	public enum TextureFilter {
		Nearest, Linear, MipMap, MipMapNearestNearest, MipMapLinearNearest, MipMapNearestLinear, MipMapLinearLinear;

		public boolean isMipMap () {
			return this != Nearest && this != Linear;
		}
	}

	/**
	 * Stored but never read here; the engine throws for sides that are not powers of two while
	 * this is true and GL ES 2.0 is not in use.
	 */
	static boolean enforcePotImages = true;

	private final int width, height;
	private final Format format;
	private final FileHandle file;
	private TextureFilter minFilter = TextureFilter.Nearest, magFilter = TextureFilter.Nearest;
	private boolean disposed;

	public Texture (FileHandle file) {
		this(file, null, false);
	}

	public Texture (FileHandle file, boolean useMipMaps) {
		this(file, null, useMipMaps);
	}

	/**
	 * useMipMaps is ignored here, while the engine builds mipmaps when it is true.
	 */
	public Texture (FileHandle file, Format format, boolean useMipMaps) {
		Pixmap pixmap = new Pixmap(file);
		this.width = pixmap.getWidth();
		this.height = pixmap.getHeight();
		this.format = format != null ? format : pixmap.getFormat();
		this.file = file;
	}

	public Texture (Pixmap pixmap) {
		this(pixmap, pixmap.getFormat(), false);
	}

	public Texture (Pixmap pixmap, boolean useMipMaps) {
		this(pixmap, pixmap.getFormat(), useMipMaps);
	}

	public Texture (Pixmap pixmap, Format format, boolean useMipMaps) {
		this.width = pixmap.getWidth();
		this.height = pixmap.getHeight();
		this.format = format;
		this.file = null;
	}

	public Texture (int width, int height, Format format) {
		this.width = width;
		this.height = height;
		this.format = format;
		this.file = null;
	}

	public int getWidth () {
		return width;
	}

	public int getHeight () {
		return height;
	}

	public Format getFormat () {
		return format;
	}

	public void bind () {
	}

	public void setFilter (TextureFilter minFilter, TextureFilter magFilter) {
		this.minFilter = minFilter;
		this.magFilter = magFilter;
	}

	public TextureFilter getMinFilter () {
		return minFilter;
	}

	public TextureFilter getMagFilter () {
		return magFilter;
	}

	public boolean isDisposed () {
		return disposed;
	}

	public void dispose () {
		disposed = true;
	}

	public static void setEnforcePotImages (boolean enforcePotImages) {
		Texture.enforcePotImages = enforcePotImages;
	}
}
