/*
 * Frame sequence of texture regions, each paired with stored left and right texture coordinates.
 * getKeyFrame picks a frame from elapsed time, clamping to the last frame or wrapping around, and
 * writes the stored pair into that region in normal or swapped order so one region can be drawn
 * facing either way.
 */
package com.draviria.general;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;

public class Animation {
	public String name;
	public float frameDuration;
	final TextureRegion[] keyFrames;
	final Vector2[] UandU2;

	public Animation(float frameDuration, TextureRegion[] keyFrames, Vector2[] UandU2) {
		this(null, frameDuration, keyFrames, UandU2);
	}

	public Animation(String name, float frameDuration, TextureRegion[] keyFrames, Vector2[] UandU2) {
		this.name = name;
		this.frameDuration = frameDuration;
		this.keyFrames = keyFrames;
		this.UandU2 = UandU2;
	}

	public void resetTexture(Texture texture) {
		for (int i = 0; i < this.keyFrames.length; i++) {
			keyFrames[i].setTexture(texture);
		}
	}

	public boolean hasFinished(float stateTime, boolean loop) {
		int frameNumber = (int) (stateTime / frameDuration);
		// Example: with 0.1 s frames and 4 key frames, a state time of 0.45 gives frame 4, past
		// the last index 3, so a non-looping animation has finished; looping ones never finish.
		return !loop && frameNumber > keyFrames.length - 1;
	}

	public TextureRegion getKeyFrame(float stateTime, boolean loop, boolean flipped) {
		int frameNumber = (int) (stateTime / frameDuration);

		if (!loop) {
			frameNumber = Math.min(keyFrames.length - 1, frameNumber);
		} else {
			frameNumber = frameNumber % keyFrames.length;
		}

		if (!flipped) {
			// x is written as U and y as U2; the flipped branch swaps them, mirroring the frame
			// horizontally.
			keyFrames[frameNumber].setU(UandU2[frameNumber].x);
			keyFrames[frameNumber].setU2(UandU2[frameNumber].y);
		} else {
			keyFrames[frameNumber].setU(UandU2[frameNumber].y);
			keyFrames[frameNumber].setU2(UandU2[frameNumber].x);
		}

		return keyFrames[frameNumber];
	}

	public TextureRegion getKeyFrame(int frameNumber) {
		return keyFrames[frameNumber];
	}

}
