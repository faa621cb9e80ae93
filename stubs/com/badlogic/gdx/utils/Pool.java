// Stands in for the old libGDX engine (0.9.x API): a pool of reusable objects.
package com.badlogic.gdx.utils;

import java.util.ArrayList;
import java.util.List;

public abstract class Pool<T> {
	public final int max;
	private final ArrayList<T> freeObjects;

	public Pool () {
		this(16, Integer.MAX_VALUE);
	}

	public Pool (int initialCapacity) {
		this(initialCapacity, Integer.MAX_VALUE);
	}

	public Pool (int initialCapacity, int max) {
		this.freeObjects = new ArrayList<T>(initialCapacity);
		this.max = max;
	}

	protected abstract T newObject ();

	/** Returns a free object, or a new one when none is free. */
	public T obtain () {
		return freeObjects.isEmpty() ? newObject() : freeObjects.remove(freeObjects.size() - 1);
	}

	/** Puts an object back for reuse; it is dropped when the pool already holds max objects. */
	public void free (T object) {
		if (object == null) throw new IllegalArgumentException("object cannot be null.");
		if (freeObjects.size() < max) freeObjects.add(object);
	}

	/**
	 * Takes a java.util.List here, while the libGDX Pool.freeAll takes the engine's own Array
	 * type.
	 */
	public void freeAll (List<T> objects) {
		for (T object : objects)
			free(object);
	}

	public void clear () {
		freeObjects.clear();
	}

	public int getFree () {
		return freeObjects.size();
	}
}
