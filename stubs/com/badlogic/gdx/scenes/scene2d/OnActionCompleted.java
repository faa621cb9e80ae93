// Stands in for the old libGDX engine (0.9.x era).
package com.badlogic.gdx.scenes.scene2d;

public interface OnActionCompleted {
	void completed(Action action);
}
