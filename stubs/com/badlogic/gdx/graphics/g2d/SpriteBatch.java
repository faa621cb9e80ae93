// Stands in for the old libGDX engine (0.9.x API): the 2D batch renderer. It keeps its colour, matrices and
// drawing state and checks begin/end pairing; it draws nothing.
package com.badlogic.gdx.graphics.g2d;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.utils.Disposable;

public class SpriteBatch implements Disposable {
	private final Matrix4 projectionMatrix = new Matrix4();
	private final Matrix4 transformMatrix = new Matrix4();
	private final Color color = new Color(1, 1, 1, 1);
	private boolean drawing;
	/** Draw calls since begin(). */
	public int renderCalls = 0;

	public SpriteBatch () {
		this(1000);
	}

	public SpriteBatch (int size) {
		// Ignores size and fixes the projection to 480 by 800, where libGDX builds a mesh for size
		// sprites and fits the projection to the screen.
		projectionMatrix.setToOrtho2D(0, 0, 480, 800);
	}

	public void begin () {
		if (drawing) throw new IllegalStateException("you have to call SpriteBatch.end() first");
		renderCalls = 0;
		drawing = true;
	}

	public void end () {
		if (!drawing) throw new IllegalStateException("SpriteBatch.begin must be called before end.");
		drawing = false;
	}

	public boolean isDrawing () {
		return drawing;
	}

	private void drawn () {
		if (!drawing) throw new IllegalStateException("SpriteBatch.begin must be called before draw.");
		// Draws nothing and counts draw calls, whereas libGDX counts mesh flushes.
		renderCalls++;
	}

	public void draw (Texture texture, float x, float y) {
		drawn();
	}

	public void draw (Texture texture, float x, float y, float width, float height) {
		drawn();
	}

	public void draw (TextureRegion region, float x, float y) {
		drawn();
	}

	public void draw (TextureRegion region, float x, float y, float width, float height) {
		drawn();
	}

	public void draw (TextureRegion region, float x, float y, float originX, float originY, float width, float height,
		float scaleX, float scaleY, float rotation) {
		drawn();
	}

	public void flush () {
	}

	public void setColor (Color tint) {
		color.set(tint);
	}

	public void setColor (float r, float g, float b, float a) {
		color.set(r, g, b, a);
	}

	public Color getColor () {
		return color;
	}

	public Matrix4 getProjectionMatrix () {
		return projectionMatrix;
	}

	public Matrix4 getTransformMatrix () {
		return transformMatrix;
	}

	public void setProjectionMatrix (Matrix4 projection) {
		projectionMatrix.set(projection);
	}

	public void setTransformMatrix (Matrix4 transform) {
		transformMatrix.set(transform);
	}

	public void dispose () {
	}
}
