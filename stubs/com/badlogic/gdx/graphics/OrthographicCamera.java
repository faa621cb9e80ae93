// Stands in for the old libGDX engine (0.9.x API): an orthographic 2D camera with zoom.
package com.badlogic.gdx.graphics;

public class OrthographicCamera extends Camera {
	public float zoom = 1;

	public OrthographicCamera () {
		this.near = 0;
	}

	public OrthographicCamera (float viewportWidth, float viewportHeight) {
		this.viewportWidth = viewportWidth;
		this.viewportHeight = viewportHeight;
		this.near = 0;
		update();
	}

	@Override
	public void update () {
		projection.setToOrtho(zoom * -viewportWidth / 2, zoom * viewportWidth / 2, zoom * -viewportHeight / 2, zoom
			* viewportHeight / 2, Math.abs(near), Math.abs(far));
		// The view looks down -z with y up, so it is a translation by -position.
		view.setToTranslation(-position.x, -position.y, -position.z);
		// Direction and up are ignored here, while the engine builds the view as a look-at from
		// position along direction with up.
		combined.set(projection).mul(view);
		invProjectionView.set(combined).inv();
	}
}
