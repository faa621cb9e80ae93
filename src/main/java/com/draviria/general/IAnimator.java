/*
 * Contract for animating objects of type T: the frame to draw, walkability, completion, step size
 * and horizontal offset.
 */
package com.draviria.general;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

public interface IAnimator<T> {
	public TextureRegion getCurrentFrameForDraw(T animatedObject, boolean i);
	public boolean isWalkable(T animatedObject);
	public boolean hasFinished(T animatedObject);
	public float getStepSize(T animatedObject);
	public float getOffsetX(T animatedObject);
}
