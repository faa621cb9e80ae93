// Stands in for the old libGDX engine (0.9.x API): a texture atlas read from the engine's text format (a page
// image name, page settings, then regions with rotate/xy/size/orig/offset/index lines). A page image that cannot
// be read becomes a blank texture of the page's size, so the regions still keep their sizes.
package com.badlogic.gdx.graphics.g2d;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap.Format;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.GdxRuntimeException;

public class TextureAtlas implements Disposable {
	public static class AtlasRegion extends TextureRegion {
		public int index;
		public String name;
		public float offsetX;
		public float offsetY;
		public int packedWidth;
		public int packedHeight;
		public int originalWidth;
		public int originalHeight;
		public boolean rotate;
		public int[] splits;

		public AtlasRegion (Texture texture, int x, int y, int width, int height) {
			super(texture, x, y, width, height);
			originalWidth = packedWidth = width;
			originalHeight = packedHeight = height;
		}

		public AtlasRegion (AtlasRegion region) {
			setRegion(region);
			index = region.index;
			name = region.name;
			offsetX = region.offsetX;
			offsetY = region.offsetY;
			packedWidth = region.packedWidth;
			packedHeight = region.packedHeight;
			originalWidth = region.originalWidth;
			originalHeight = region.originalHeight;
			rotate = region.rotate;
			splits = region.splits;
		}
	}

	private final Set<Texture> textures = new LinkedHashSet<Texture>();
	private final List<AtlasRegion> regions = new ArrayList<AtlasRegion>();

	public TextureAtlas () {
	}

	public TextureAtlas (FileHandle packFile) {
		this(packFile, packFile.parent(), false);
	}

	public TextureAtlas (FileHandle packFile, boolean flip) {
		this(packFile, packFile.parent(), flip);
	}

	public TextureAtlas (FileHandle packFile, FileHandle imagesDir) {
		this(packFile, imagesDir, false);
	}

	public TextureAtlas (FileHandle packFile, FileHandle imagesDir, boolean flip) {
		BufferedReader reader = new BufferedReader(new InputStreamReader(packFile.read()), 64);
		try {
			Texture page = null;
			String pageName = null;
			int[] pageSize = null;
			String pageFilter = null;
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.trim().length() == 0) {
					page = null;
					pageName = null;
					continue;
				}
				boolean indented = Character.isWhitespace(line.charAt(0));
				int colon = line.indexOf(':');
				if (pageName == null) {
					pageName = line.trim();
					pageSize = null;
					pageFilter = null;
					continue;
				}
				if (!indented && colon != -1) {
					String key = line.substring(0, colon).trim(), value = line.substring(colon + 1).trim();
					if (key.equals("size")) pageSize = ints(value);
					if (key.equals("filter")) pageFilter = value;
					// Page keys other than size and filter, such as format and repeat, are skipped
					// here, while libGDX uses them for the page's pixel format and wrap.
					continue;
				}
				if (!indented) {
					if (page == null) {
						page = loadPage(imagesDir.child(pageName), pageSize);
						if (pageFilter != null) {
							String[] f = pageFilter.split(",");
							page.setFilter(TextureFilter.valueOf(f[0].trim()), TextureFilter.valueOf(f[1].trim()));
						}
					}
					AtlasRegion region = new AtlasRegion(page, 0, 0, 0, 0);
					region.name = line.trim();
					region.index = -1;
					regions.add(region);
					continue;
				}
				if (colon == -1 || regions.isEmpty()) continue;
				AtlasRegion region = regions.get(regions.size() - 1);
				String key = line.substring(0, colon).trim(), value = line.substring(colon + 1).trim();
				if (key.equals("rotate"))
					region.rotate = Boolean.parseBoolean(value);
				else if (key.equals("xy")) {
					int[] xy = ints(value);
					region.setRegion(xy[0], xy[1], 0, 0);
				} else if (key.equals("size")) {
					int[] size = ints(value);
					int x = region.getRegionX(), y = region.getRegionY();
					int w = region.rotate ? size[1] : size[0], h = region.rotate ? size[0] : size[1];
					region.setRegion(x, y, w, h);
					region.packedWidth = size[0];
					region.packedHeight = size[1];
					region.originalWidth = size[0];
					region.originalHeight = size[1];
					if (flip) region.flip(false, true);
				} else if (key.equals("split"))
					region.splits = ints(value);
				else if (key.equals("orig")) {
					int[] orig = ints(value);
					region.originalWidth = orig[0];
					region.originalHeight = orig[1];
				} else if (key.equals("offset")) {
					int[] offset = ints(value);
					region.offsetX = offset[0];
					region.offsetY = offset[1];
				} else if (key.equals("index")) region.index = Integer.parseInt(value);
			}
		} catch (IOException ex) {
			throw new GdxRuntimeException("Error reading pack file: " + packFile, ex);
		} catch (RuntimeException ex) {
			throw new GdxRuntimeException("Error reading pack file: " + packFile, ex);
		} finally {
			try {
				reader.close();
			} catch (IOException ignored) {
			}
		}
	}

	private Texture loadPage (FileHandle imageFile, int[] pageSize) {
		Texture texture;
		try {
			texture = new Texture(imageFile);
		} catch (RuntimeException ex) {
			// An unreadable page image becomes a blank texture of the page size, 2048 square when
			// no size line came first, where libGDX throws.
			int w = pageSize != null ? pageSize[0] : 2048, h = pageSize != null ? pageSize[1] : 2048;
			texture = new Texture(w, h, Format.RGBA8888);
		}
		textures.add(texture);
		return texture;
	}

	private static int[] ints (String value) {
		String[] parts = value.split(",");
		int[] result = new int[parts.length];
		for (int i = 0; i < parts.length; i++)
			result[i] = Integer.parseInt(parts[i].trim());
		return result;
	}

	public AtlasRegion addRegion (String name, Texture texture, int x, int y, int width, int height) {
		textures.add(texture);
		AtlasRegion region = new AtlasRegion(texture, x, y, width, height);
		region.name = name;
		region.index = -1;
		regions.add(region);
		return region;
	}

	public AtlasRegion addRegion (String name, TextureRegion textureRegion) {
		return addRegion(name, textureRegion.texture, textureRegion.getRegionX(), textureRegion.getRegionY(),
			textureRegion.getRegionWidth(), textureRegion.getRegionHeight());
	}

	public List<AtlasRegion> getRegions () {
		return regions;
	}

	/** The first region with the name, or null. */
	public AtlasRegion findRegion (String name) {
		for (AtlasRegion region : regions)
			if (region.name.equals(name)) return region;
		return null;
	}

	public AtlasRegion findRegion (String name, int index) {
		for (AtlasRegion region : regions)
			if (region.name.equals(name) && region.index == index) return region;
		return null;
	}

	/** All regions with the name, in index order. */
	public List<AtlasRegion> findRegions (String name) {
		List<AtlasRegion> matched = new ArrayList<AtlasRegion>();
		for (AtlasRegion region : regions)
			if (region.name.equals(name)) matched.add(new AtlasRegion(region));
		java.util.Collections.sort(matched, new java.util.Comparator<AtlasRegion>() {
			public int compare (AtlasRegion a, AtlasRegion b) {
				return Integer.compare(a.index, b.index);
			}
		});
		return matched;
	}

	public Set<Texture> getTextures () {
		return textures;
	}

	public void dispose () {
		for (Texture texture : textures)
			texture.dispose();
		textures.clear();
	}
}
