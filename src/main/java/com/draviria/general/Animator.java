/*
 * Abstract scene actor that draws one frame per call from a texture asset, falling back to the
 * previous asset while the current one is not loaded. Walking assets move the actor sideways
 * between minTranslateX and maxTranslateX, turning at each bound and stepping offsetx only when
 * the shown frame changes; other assets play until hasFinished, then the actor removes itself and
 * notifies its listener. Frame choice, walkability, step size and bound offsets come from
 * getCurrentFrameForDraw, isWalkable, getStepSize and getOffsetX.
 */
package com.draviria.general;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Logger;
import com.draviria.monstercastle.assets.GameAssetManager;

public abstract class Animator<T extends GameAssetManager.TextureAsset> extends Actor implements IAnimator<T> {
	public static Logger logger = new Logger(SpriteAnimator.class.getName());

	/**
	 * Scale to apply once the asset is loaded; kept apart from scaleX and scaleY so a fallback
	 * asset keeps drawing at the old scale.
	 */
	protected float newScaleX = 1;
	protected float newScaleY = 1;
	protected float stateTime;
	protected float offsetx;
	protected float minTranslateX;
	protected float maxTranslateX;
	protected float offsety;
	protected boolean looping;
	protected Direction direction;

	public T animationAsset;
	public T lastAnimationAsset;
	public TextureRegion currentAnimationFrame;
	public TextureRegion lastAnimationFrame;
	public AnimationListener listener;

	float frameWidth;
	float frameHeight;
	public boolean alreadyDisposed = false;

	private int startTime;
	int timeDuration;

	public Animator(String id) {
		super(id);
	}

	public void setListener(AnimationListener listener) {
		this.listener = listener;
	}

	public void setLooping(boolean looping) {
		this.looping = looping;
	}

	@Override
	public void draw(SpriteBatch batch, float parentAlpha) {
		// The tint is set before the early returns, so it stays on the batch even when nothing is
		// drawn.
		batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);

		T animationAsset = this.animationAsset;

		if (animationAsset == null) {
			return;
		}

		if (!animationAsset.isLoaded()) {
			// The previous asset stands in while the new one loads, and the old scale is kept with
			// it.
			animationAsset = this.lastAnimationAsset;
		} else {
			this.scaleX = newScaleX;
			this.scaleY = newScaleY;
		}

		if (animationAsset == null || !animationAsset.isLoaded()) {
			onAssetNotLoaded(batch, parentAlpha);
			return;
		}

		// State time advances only while an asset is actually drawn, by the frame delta.
		this.stateTime += Gdx.graphics.getDeltaTime();
		animationAsset.onDraw();
		boolean isWalkable = isWalkable(animationAsset);

		if (isWalkable) {
			// Bounds are widened by the asset's offset: with minTranslateX 0, maxTranslateX 100
			// and offset 10 the actor turns right below -10 and left above 110.
			if (offsetx < minTranslateX - getOffsetX(animationAsset)) {
				direction = Direction.RIGHT;
			}
			if (offsetx > maxTranslateX + getOffsetX(animationAsset)) {
				direction = Direction.LEFT;
			}

			this.currentAnimationFrame = getCurrentFrameForDraw(animationAsset, direction != Direction.LEFT);

			float stepSize = getStepSize(animationAsset);
			if (direction == Direction.LEFT) {
				stepSize = -stepSize;
			}

			// Stepping only when the frame changes ties walking speed to the animation's frame
			// rate, not the display rate.
			if (this.lastAnimationFrame == null || this.lastAnimationFrame != this.currentAnimationFrame) {
				offsetx += stepSize;
			}
		} else {
			// The actor is removed before the listener runs, so onComplete sees it already
			// detached.
			if (hasFinished(animationAsset)) {
				remove();
				if (listener != null) {
					listener.onComplete();
				}
				return;
			}
			this.currentAnimationFrame = getCurrentFrameForDraw(animationAsset);
		}

		TextureRegion frameTobeDrawn = this.currentAnimationFrame;

		// When no frame is chosen the previous one is redrawn.
		if (frameTobeDrawn == null) {
			frameTobeDrawn = this.lastAnimationFrame;
		}

		if (frameTobeDrawn != null) {
			batch.draw(frameTobeDrawn, getUpdatedX(isWalkable && direction != Direction.LEFT), getUpdatedY(), 0, 0,
					Math.abs(frameTobeDrawn.getRegionWidth()), Math.abs(frameTobeDrawn.getRegionHeight()), scaleX, scaleY, 0);
			// Recorded so the next call can tell whether the frame changed.
			this.lastAnimationFrame = this.currentAnimationFrame;
		}

	}

	protected void onAssetNotLoaded(SpriteBatch batch, float parentAlpha) {
	};

	public float getUpdatedX(boolean isWalkable) {
		return x + offsetx;
	}

	public float getUpdatedY() {
		return y + offsety;
	}

	public Direction getDirection() {
		return direction;
	}

	private TextureRegion getCurrentFrameForDraw(T animationAsset) {
		return getCurrentFrameForDraw(animationAsset, false);
	};

	@Override
	public Actor hit(float x, float y) {
		// Returning null means touches never hit the animator.
		return null;
	}

	/**
	 * Example: startTime 2 and timeDuration 3 finish once stateTime exceeds 5; with no start time,
	 * a zero duration never finishes and a nonzero one counts as finished, as does having no
	 * asset.
	 */
	public boolean isFinished() {
		boolean isFinished = true;
		if (animationAsset != null)
			if (startTime != 0) {
				isFinished = stateTime - startTime > timeDuration;
			} else if (timeDuration == 0)
				isFinished = false;
		return isFinished;
	}

	/**
	 * A nonzero start time makes isFinished measure the duration from that point in stateTime.
	 */
	public void setDuration(int time, int startTime) {
		this.startTime = startTime;
		this.timeDuration = time;
	}

	public void setCurrentAnimationFrame() {
		this.currentAnimationFrame = getCurrentFrameForDraw(this.animationAsset, false);

	}

}
