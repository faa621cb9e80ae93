// Stands in for the old libGDX engine (0.9.x era). Named resources (regions, nine-patches, fonts, colours) and widget styles,
// loaded from the old skin JSON with one texture. Format read here:
// { resources: { <class name>: { <name>: <value>, ... }, ... }, styles: { <style class name>: { <name>: { field: value } } } }
// TextureRegion value {x, y, width, height}; NinePatch value such a region or an array of 9 of them;
// BitmapFont value {file: "x.fnt"} (next to the skin file, glyphs on the skin texture); Color value {r, g, b, a}. Style fields naming another resource are looked up by name.
package com.badlogic.gdx.scenes.scene2d.ui;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;

import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class Skin {
	private final Map<Class<?>, Map<String, Object>> resources = new HashMap<Class<?>, Map<String, Object>>();
	private final Texture texture;
	private FileHandle skinFile;

	public Skin(FileHandle skinFile, FileHandle textureFile) {
		this(skinFile, new Texture(textureFile));
	}

	public Skin(FileHandle skinFile, Texture texture) {
		this.texture = texture;
		this.skinFile = skinFile;
		try {
			JsonReader reader = new JsonReader(new InputStreamReader(skinFile.read(), StandardCharsets.UTF_8));
			reader.setLenient(true);
			JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
			if (root.has("resources")) load(root.getAsJsonObject("resources"), false);
			if (root.has("styles")) load(root.getAsJsonObject("styles"), true);
		} catch (Exception ex) {
			throw new GdxRuntimeException("Error reading skin: " + skinFile, ex);
		}
	}

	private void load(JsonObject byClass, boolean styles) throws Exception {
		for (Map.Entry<String, JsonElement> typeEntry : byClass.entrySet()) {
			Class<?> type = Class.forName(typeEntry.getKey());
			for (Map.Entry<String, JsonElement> entry : typeEntry.getValue().getAsJsonObject().entrySet()) {
				Object value = styles ? readStyle(type, entry.getValue().getAsJsonObject()) : readResource(type, entry.getValue());
				addResource(entry.getKey(), value);
			}
		}
	}

	private Object readResource(Class<?> type, JsonElement json) {
		if (type == TextureRegion.class) return readRegion(json.getAsJsonObject());
		if (type == NinePatch.class) {
			if (json.isJsonObject()) return new NinePatch(readRegion(json.getAsJsonObject()));
			JsonArray parts = json.getAsJsonArray();
			TextureRegion[] patches = new TextureRegion[parts.size()];
			for (int i = 0; i < patches.length; i++)
				patches[i] = readRegion(parts.get(i).getAsJsonObject());
			return new NinePatch(patches);
		}
		if (type == BitmapFont.class) {
			JsonElement file = json.isJsonObject() ? json.getAsJsonObject().get("file") : json;
			return new BitmapFont(skinFile.sibling(file.getAsString()), new TextureRegion(texture), false);
		}
		if (type == Color.class) {
			JsonObject c = json.getAsJsonObject();
			return new Color(c.get("r").getAsFloat(), c.get("g").getAsFloat(), c.get("b").getAsFloat(), c.has("a") ? c.get("a").getAsFloat() : 1);
		}
		throw new GdxRuntimeException("Unknown skin resource type: " + type.getName());
	}

	private TextureRegion readRegion(JsonObject r) {
		return new TextureRegion(texture, r.get("x").getAsInt(), r.get("y").getAsInt(), r.get("width").getAsInt(), r.get("height").getAsInt());
	}

	/** Builds a style object, filling its public fields: resource names are looked up, numbers and strings are taken as they are. */
	private Object readStyle(Class<?> type, JsonObject json) throws Exception {
		Object style = type.getDeclaredConstructor().newInstance();
		for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
			Field field = type.getField(entry.getKey());
			if (Modifier.isStatic(field.getModifiers())) continue;
			Class<?> fieldType = field.getType();
			JsonElement value = entry.getValue();
			if (fieldType == float.class) field.setFloat(style, value.getAsFloat());
			else if (fieldType == int.class) field.setInt(style, value.getAsInt());
			else if (fieldType == boolean.class) field.setBoolean(style, value.getAsBoolean());
			else if (fieldType == String.class) field.set(style, value.getAsString());
			else if (value.isJsonPrimitive()) field.set(style, getResource(value.getAsString(), fieldType));
			else field.set(style, readResource(fieldType, value));
		}
		return style;
	}

	/** Every loaded resource and style passes through here. */
	public void addResource(String name, Object resource) {
		if (resource == null) throw new IllegalArgumentException("resource cannot be null");
		Map<String, Object> byName = resources.get(resource.getClass());
		if (byName == null) resources.put(resource.getClass(), byName = new HashMap<String, Object>());
		byName.put(name, resource);
	}

	@SuppressWarnings("unchecked")
	public <T> T getResource(String name, Class<T> type) {
		Map<String, Object> byName = resources.get(type);
		Object resource = byName == null ? null : byName.get(name);
		if (resource == null) throw new GdxRuntimeException("No " + type.getName() + " registered with name: " + name);
		return (T) resource;
	}

	public boolean hasResource(String name, Class type) {
		Map<String, Object> byName = resources.get(type);
		return byName != null && byName.containsKey(name);
	}

	public <T> T getStyle(String name, Class<T> type) {
		return getResource(name, type);
	}

	/** The name a style (or resource) is registered under, or null. */
	public String findStyleName(Object style) {
		if (style == null) return null;
		Map<String, Object> byName = resources.get(style.getClass());
		if (byName != null)
			for (Map.Entry<String, Object> entry : byName.entrySet())
				if (entry.getValue() == style) return entry.getKey();
		return null;
	}

	public NinePatch getPatch(String name) {
		return getResource(name, NinePatch.class);
	}

	public TextureRegion getRegion(String name) {
		return getResource(name, TextureRegion.class);
	}

	public BitmapFont getFont(String name) {
		return getResource(name, BitmapFont.class);
	}

	public void dispose() {
		texture.dispose();
		for (Object font : resources.getOrDefault(BitmapFont.class, new HashMap<String, Object>()).values())
			((BitmapFont) font).dispose();
	}
}
