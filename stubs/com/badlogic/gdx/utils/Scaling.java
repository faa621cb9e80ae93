// Stands in for the old libGDX engine (0.9.x API): how a source size is scaled into a target size.
package com.badlogic.gdx.utils;

import com.badlogic.gdx.math.Vector2;

public enum Scaling {
	fit, fill, fillX, fillY, stretch, stretchX, stretchY, none;

	private static final Vector2 temp = new Vector2();

	/** Returns the scaled size (a shared temporary vector). */
	public Vector2 apply (float sourceWidth, float sourceHeight, float targetWidth, float targetHeight) {
		switch (this) {
		case fit: {
			float scale = targetHeight / targetWidth > sourceHeight / sourceWidth ? targetWidth / sourceWidth : targetHeight
				/ sourceHeight;
			return temp.set(sourceWidth * scale, sourceHeight * scale);
		}
		case fill: {
			float scale = targetHeight / targetWidth < sourceHeight / sourceWidth ? targetWidth / sourceWidth : targetHeight
				/ sourceHeight;
			return temp.set(sourceWidth * scale, sourceHeight * scale);
		}
		case fillX: {
			float scale = targetWidth / sourceWidth;
			return temp.set(sourceWidth * scale, sourceHeight * scale);
		}
		case fillY: {
			float scale = targetHeight / sourceHeight;
			return temp.set(sourceWidth * scale, sourceHeight * scale);
		}
		case stretch:
			return temp.set(targetWidth, targetHeight);
		case stretchX:
			return temp.set(targetWidth, sourceHeight);
		case stretchY:
			return temp.set(sourceWidth, targetHeight);
		default:
			return temp.set(sourceWidth, sourceHeight);
		}
	}
}
