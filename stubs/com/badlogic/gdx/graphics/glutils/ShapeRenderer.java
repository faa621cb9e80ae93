// Stands in for the old libGDX engine (0.9.x era): immediate-mode shape drawing; no GL, so nothing is drawn.
package com.badlogic.gdx.graphics.glutils;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Matrix4;

public class ShapeRenderer {
	public enum ShapeType {
		Line, Rectangle, FilledRectangle
	}

	private final Color color = new Color(1, 1, 1, 1);
	private final Matrix4 projection = new Matrix4(), transform = new Matrix4();
	private ShapeType currentType;

	public void begin(ShapeType type) {
		if (currentType != null) throw new IllegalStateException("Call end() before beginning a new shape batch");
		currentType = type;
	}

	public void end() {
		currentType = null;
	}

	public void filledRect(float x, float y, float width, float height) {
		// Only checks the shape type; libGDX also queues the rectangle's vertices, which it draws
		// on end().
		if (currentType != ShapeType.FilledRectangle) throw new IllegalStateException("Must call begin(ShapeType.FilledRectangle)");
	}

	public void setColor(Color color) {
		this.color.set(color);
	}

	public void setColor(float r, float g, float b, float a) {
		color.set(r, g, b, a);
	}

	public void setProjectionMatrix(Matrix4 matrix) {
		projection.set(matrix);
	}

	public void setTransformMatrix(Matrix4 matrix) {
		transform.set(matrix);
	}

	public void translate(float x, float y, float z) {
		float[] m = transform.val;
		m[Matrix4.M03] += m[Matrix4.M00] * x + m[Matrix4.M01] * y + m[Matrix4.M02] * z;
		m[Matrix4.M13] += m[Matrix4.M10] * x + m[Matrix4.M11] * y + m[Matrix4.M12] * z;
		m[Matrix4.M23] += m[Matrix4.M20] * x + m[Matrix4.M21] * y + m[Matrix4.M22] * z;
	}

}
