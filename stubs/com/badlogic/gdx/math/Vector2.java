// Stands in for the old libGDX engine (0.9.x API): a 2D vector.
package com.badlogic.gdx.math;

public class Vector2 {
	public float x, y;

	public Vector2 () {
	}

	public Vector2 (float x, float y) {
		this.x = x;
		this.y = y;
	}

	public Vector2 (Vector2 v) {
		set(v);
	}

	public Vector2 set (Vector2 v) {
		x = v.x;
		y = v.y;
		return this;
	}

	public Vector2 set (float x, float y) {
		this.x = x;
		this.y = y;
		return this;
	}

	public Vector2 add (float x, float y) {
		this.x += x;
		this.y += y;
		return this;
	}

	public float dst (Vector2 v) {
		float dx = v.x - x, dy = v.y - y;
		return (float)Math.sqrt(dx * dx + dy * dy);
	}

	public boolean epsilonEquals (Vector2 other, float epsilon) {
		if (other == null) return false;
		return Math.abs(other.x - x) <= epsilon && Math.abs(other.y - y) <= epsilon;
	}

	/** Equal coordinates make equal vectors (the game keys its free-tile maps by them). */
	@Override
	public boolean equals (Object obj) {
		if (!(obj instanceof Vector2)) return false;
		Vector2 other = (Vector2)obj;
		return Float.floatToIntBits(x) == Float.floatToIntBits(other.x) && Float.floatToIntBits(y) == Float.floatToIntBits(other.y);
	}

	@Override
	public int hashCode () {
		return 31 * Float.floatToIntBits(x) + Float.floatToIntBits(y);
	}

	@Override
	public String toString () {
		return "[" + x + ":" + y + "]";
	}
}
