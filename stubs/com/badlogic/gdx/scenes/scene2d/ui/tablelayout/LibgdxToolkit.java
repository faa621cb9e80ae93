// Stands in for the old libGDX engine's table-layout toolkit (0.9.x era): finds widget classes named in layout files.
package com.badlogic.gdx.scenes.scene2d.ui.tablelayout;

import com.badlogic.gdx.utils.GdxRuntimeException;

import java.util.ArrayList;
import java.util.List;

public class LibgdxToolkit {
	static final List<String> classPrefixes = new ArrayList<String>();

	static {
		classPrefixes.add("com.badlogic.gdx.scenes.scene2d.ui.");
		classPrefixes.add("com.badlogic.gdx.scenes.scene2d.ui.tablelayout.");
		classPrefixes.add("com.badlogic.gdx.scenes.scene2d.");
	}

	/** Layout files may name classes under this package prefix (e.g. "com.example.widgets.") by their short name. */
	public static void addClassPrefix(String prefix) {
		if (!classPrefixes.contains(prefix)) classPrefixes.add(prefix);
	}

	/** Resolves a full class name, or a short one (first letter in either case) under one of the prefixes. */
	static Class<?> classForName(String name) {
		List<String> candidates = new ArrayList<String>();
		candidates.add(name);
		String capitalized = Character.toUpperCase(name.charAt(0)) + name.substring(1);
		for (String prefix : classPrefixes) {
			candidates.add(prefix + name);
			candidates.add(prefix + capitalized);
		}
		for (String candidate : candidates) {
			try {
				return Class.forName(candidate);
			} catch (ClassNotFoundException | NoClassDefFoundError ex) {
				// try the next prefix
			}
		}
		throw new GdxRuntimeException("Unable to find widget class: " + name);
	}
}
