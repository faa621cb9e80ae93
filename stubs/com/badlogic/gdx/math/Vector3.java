// Stands in for the old libGDX engine (0.9.x API): a 3D vector.
package com.badlogic.gdx.math;

public class Vector3 {
	public float x, y, z;

	public Vector3 () {
	}

	public Vector3 (float x, float y, float z) {
		set(x, y, z);
	}

	public Vector3 (Vector3 v) {
		set(v);
	}

	public Vector3 set (float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
		return this;
	}

	public Vector3 set (Vector3 v) {
		return set(v.x, v.y, v.z);
	}

	public Vector3 add (float x, float y, float z) {
		return set(this.x + x, this.y + y, this.z + z);
	}

	/** Multiplies by the matrix and divides by w (a projection). */
	public Vector3 prj (Matrix4 matrix) {
		float[] m = matrix.val;
		float w = x * m[Matrix4.M30] + y * m[Matrix4.M31] + z * m[Matrix4.M32] + m[Matrix4.M33];
		float lw = w == 0 ? 1 : 1f / w;
		return set((x * m[Matrix4.M00] + y * m[Matrix4.M01] + z * m[Matrix4.M02] + m[Matrix4.M03]) * lw, (x * m[Matrix4.M10] + y
			* m[Matrix4.M11] + z * m[Matrix4.M12] + m[Matrix4.M13])
			* lw, (x * m[Matrix4.M20] + y * m[Matrix4.M21] + z * m[Matrix4.M22] + m[Matrix4.M23]) * lw);
	}

	@Override
	public String toString () {
		return x + "," + y + "," + z;
	}
}
