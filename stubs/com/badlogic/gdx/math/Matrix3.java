// Stands in for the old libGDX engine (0.9.x API): a 3x3 matrix, column-major in val.
package com.badlogic.gdx.math;

import com.badlogic.gdx.utils.GdxRuntimeException;

public class Matrix3 {
	public static final int M00 = 0, M01 = 3, M02 = 6, M10 = 1, M11 = 4, M12 = 7, M20 = 2, M21 = 5, M22 = 8;
	public float[] val = new float[9];

	public Matrix3 () {
		idt();
	}

	public Matrix3 idt () {
		java.util.Arrays.fill(val, 0);
		val[M00] = val[M11] = val[M22] = 1;
		return this;
	}

	public Matrix3 set (Matrix3 m) {
		System.arraycopy(m.val, 0, val, 0, 9);
		return this;
	}

	/** this = this * m */
	public Matrix3 mul (Matrix3 m) {
		float[] a = val, b = m.val, r = new float[9];
		for (int row = 0; row < 3; row++)
			for (int col = 0; col < 3; col++)
				r[col * 3 + row] = a[row] * b[col * 3] + a[3 + row] * b[col * 3 + 1] + a[6 + row] * b[col * 3 + 2];
		val = r;
		return this;
	}

	public float det () {
		float[] v = val;
		return v[M00] * v[M11] * v[M22] + v[M01] * v[M12] * v[M20] + v[M02] * v[M10] * v[M21] - v[M00] * v[M12] * v[M21] - v[M01]
			* v[M10] * v[M22] - v[M02] * v[M11] * v[M20];
	}

	/** Inverts in place; throws GdxRuntimeException when the matrix is singular. */
	public Matrix3 inv () {
		float det = det();
		if (det == 0) throw new GdxRuntimeException("Can't invert a singular matrix");
		float inv = 1f / det;
		float[] v = val, r = new float[9];
		r[M00] = inv * (v[M11] * v[M22] - v[M21] * v[M12]);
		r[M10] = inv * (v[M20] * v[M12] - v[M10] * v[M22]);
		r[M20] = inv * (v[M10] * v[M21] - v[M20] * v[M11]);
		r[M01] = inv * (v[M21] * v[M02] - v[M01] * v[M22]);
		r[M11] = inv * (v[M00] * v[M22] - v[M20] * v[M02]);
		r[M21] = inv * (v[M20] * v[M01] - v[M00] * v[M21]);
		r[M02] = inv * (v[M01] * v[M12] - v[M11] * v[M02]);
		r[M12] = inv * (v[M10] * v[M02] - v[M00] * v[M12]);
		r[M22] = inv * (v[M00] * v[M11] - v[M10] * v[M01]);
		val = r;
		return this;
	}
}
