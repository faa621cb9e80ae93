// Stands in for the old libGDX engine (0.9.x API): a 4x4 matrix, column-major in val.
package com.badlogic.gdx.math;

import com.badlogic.gdx.utils.GdxRuntimeException;

public class Matrix4 {
	public static final int M00 = 0, M01 = 4, M02 = 8, M03 = 12;
	public static final int M10 = 1, M11 = 5, M12 = 9, M13 = 13;
	public static final int M20 = 2, M21 = 6, M22 = 10, M23 = 14;
	public static final int M30 = 3, M31 = 7, M32 = 11, M33 = 15;
	public final float[] val = new float[16];

	public Matrix4 () {
		idt();
	}

	public Matrix4 set (Matrix4 m) {
		System.arraycopy(m.val, 0, val, 0, 16);
		return this;
	}

	public Matrix4 idt () {
		java.util.Arrays.fill(val, 0);
		val[M00] = val[M11] = val[M22] = val[M33] = 1;
		return this;
	}

	/** this = this * m */
	public Matrix4 mul (Matrix4 m) {
		float[] a = val, b = m.val, r = new float[16];
		for (int row = 0; row < 4; row++)
			for (int col = 0; col < 4; col++) {
				float sum = 0;
				for (int k = 0; k < 4; k++)
					sum += a[k * 4 + row] * b[col * 4 + k];
				r[col * 4 + row] = sum;
			}
		System.arraycopy(r, 0, val, 0, 16);
		return this;
	}

	public float det () {
		float[] m = val;
		float d = 0;
		for (int c = 0; c < 4; c++)
			d += (c % 2 == 0 ? 1 : -1) * m[c * 4] * minor(m, 0, c);
		return d;
	}

	private static float minor (float[] m, int row, int col) {
		float[] s = new float[9];
		int i = 0;
		for (int c = 0; c < 4; c++) {
			if (c == col) continue;
			for (int r = 0; r < 4; r++) {
				if (r == row) continue;
				s[i++] = m[c * 4 + r];
			}
		}
		return s[0] * (s[4] * s[8] - s[7] * s[5]) - s[3] * (s[1] * s[8] - s[7] * s[2]) + s[6] * (s[1] * s[5] - s[4] * s[2]);
	}

	/** Inverts in place; throws GdxRuntimeException when the matrix is singular. */
	public Matrix4 inv () {
		float det = det();
		if (det == 0) throw new GdxRuntimeException("non-invertible matrix");
		float[] r = new float[16];
		for (int row = 0; row < 4; row++)
			for (int col = 0; col < 4; col++)
				r[row * 4 + col] = ((row + col) % 2 == 0 ? 1 : -1) * minor(val, row, col) / det;
		System.arraycopy(r, 0, val, 0, 16);
		return this;
	}

	public Matrix4 setToOrtho (float left, float right, float bottom, float top, float near, float far) {
		idt();
		val[M00] = 2 / (right - left);
		val[M11] = 2 / (top - bottom);
		val[M22] = -2 / (far - near);
		val[M03] = -(right + left) / (right - left);
		val[M13] = -(top + bottom) / (top - bottom);
		val[M23] = -(far + near) / (far - near);
		return this;
	}

	public Matrix4 setToOrtho2D (float x, float y, float width, float height) {
		return setToOrtho(x, x + width, y, y + height, 0, 1);
	}

	public Matrix4 setToTranslation (float x, float y, float z) {
		idt();
		val[M03] = x;
		val[M13] = y;
		val[M23] = z;
		return this;
	}

}
