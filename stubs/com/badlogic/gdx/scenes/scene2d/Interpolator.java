// Stands in for the old libGDX engine (0.9.x era): maps linear progress 0..1 to eased progress.
package com.badlogic.gdx.scenes.scene2d;

public interface Interpolator {
	float getInterpolation(float input);

	void finished();

	Interpolator copy();
}
