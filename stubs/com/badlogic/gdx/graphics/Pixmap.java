// Stands in for the old libGDX engine (0.9.x API): an image in memory. Only its size and format are kept (read
// from the PNG header, the engine's zlib-compressed CIM header, or Android's bitmap decoder); drawing into it
// changes nothing.
package com.badlogic.gdx.graphics;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.InflaterInputStream;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.GdxRuntimeException;

public class Pixmap implements Disposable {
	public enum Format {
		Alpha, Intensity, LuminanceAlpha, RGB565, RGBA4444, RGB888, RGBA8888;

		/** The format numbers the engine's CIM files store. */
		static Format fromGdx2DPixmapFormat (int format) {
			switch (format) {
			case 1:
				return Alpha;
			case 2:
				return LuminanceAlpha;
			case 3:
				return RGB888;
			case 5:
				return RGB565;
			case 6:
				return RGBA4444;
			default:
				// Unknown numbers fall back to RGBA8888 here, where the engine throws a
				// GdxRuntimeException.
				return RGBA8888;
			}
		}
	}

	private final int width, height;
	private final Format format;
	private final Color color = new Color(1, 1, 1, 1);
	private boolean disposed;

	public Pixmap (int width, int height, Format format) {
		this.width = width;
		this.height = height;
		this.format = format;
	}

	public Pixmap (FileHandle file) {
		this(readBytes(file), file);
	}

	private Pixmap (byte[] data, Object source) {
		int[] info = readInfo(data, source);
		this.width = info[0];
		this.height = info[1];
		this.format = Format.values()[info[2]];
	}

	private static byte[] readBytes (FileHandle file) {
		try {
			return file.readBytes();
		} catch (RuntimeException ex) {
			throw new GdxRuntimeException("Couldn't load file: " + file, ex);
		}
	}

	/** Width, height and format ordinal of an encoded image. */
	static int[] readInfo (byte[] data, Object source) {
		try {
			if (data.length >= 24 && (data[0] & 0xff) == 0x89 && data[1] == 'P' && data[2] == 'N' && data[3] == 'G') {
				DataInputStream in = new DataInputStream(new ByteArrayInputStream(data, 16, 8));
				int colorType = data.length > 25 ? data[25] : 6;
				Format format = colorType == 2 ? Format.RGB888 : colorType == 0 ? Format.Intensity
					: colorType == 4 ? Format.LuminanceAlpha : Format.RGBA8888;
				return new int[] {in.readInt(), in.readInt(), format.ordinal()};
			}
			if (data.length >= 2 && (data[0] & 0xff) == 0x78) {
				DataInputStream in = new DataInputStream(new InflaterInputStream(new ByteArrayInputStream(data)));
				int w = in.readInt(), h = in.readInt();
				return new int[] {w, h, Format.fromGdx2DPixmapFormat(in.readInt()).ordinal()};
			}
			int[] size = decodeBounds(data);
			if (size != null) return new int[] {size[0], size[1], Format.RGBA8888.ordinal()};
		} catch (IOException ex) {
			throw new GdxRuntimeException("Couldn't load file: " + source, ex);
		}
		throw new GdxRuntimeException("Couldn't load file: " + source + " (unknown image format)");
	}

	private static int[] decodeBounds (byte[] data) {
		try {
			android.graphics.BitmapFactory.Options options = new android.graphics.BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			InputStream in = new ByteArrayInputStream(data);
			android.graphics.BitmapFactory.decodeStream(in, null, options);
			if (options.outWidth > 0 && options.outHeight > 0) return new int[] {options.outWidth, options.outHeight};
		} catch (Throwable ignored) {
			// no Android bitmap decoder here
		}
		return null;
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

	public void setColor (float r, float g, float b, float a) {
		color.set(r, g, b, a);
	}

	public void setColor (Color color) {
		this.color.set(color);
	}

	public void fill () {
	}

	public void drawPixmap (Pixmap pixmap, int x, int y) {
	}

	public boolean isDisposed () {
		return disposed;
	}

	public void dispose () {
		disposed = true;
	}
}
