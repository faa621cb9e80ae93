// Stands in for the old libGDX engine (0.9.x era). Eases in and out along a cosine curve.
package com.badlogic.gdx.scenes.scene2d.interpolators;

import com.badlogic.gdx.scenes.scene2d.Interpolator;

public class AccelerateDecelerateInterpolator implements Interpolator {
	public static AccelerateDecelerateInterpolator $() {
		return new AccelerateDecelerateInterpolator();
	}

	@Override
	public float getInterpolation(float input) {
		return (float) (Math.cos((input + 1) * Math.PI) / 2 + 0.5);
	}

	@Override
	public void finished() {
	}

	@Override
	public Interpolator copy() {
		return $();
	}
}
