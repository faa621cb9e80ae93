// Stands in for the old libGDX engine (0.9.x era): an action running over a duration.
package com.badlogic.gdx.scenes.scene2d;

public abstract class AnimationAction extends Action {
	protected float duration, invDuration, taken;
	protected Actor target;
	protected boolean done;
	protected Interpolator interpolator;

	@Override
	public boolean isDone() {
		return done;
	}

	/** Starts the animation on the actor from the beginning; subclasses record their start values after it. */
	@Override
	public void setTarget(Actor actor) {
		target = actor;
		taken = 0;
		done = false;
	}

	@Override
	public Actor getTarget() {
		return target;
	}

	@Override
	public void finish() {
		super.finish();
		if (interpolator != null) interpolator.finished();
	}

	@Override
	public void reset() {
		super.reset();
		interpolator = null;
		target = null;
		taken = 0;
		done = false;
	}

	public AnimationAction setInterpolator(Interpolator interpolator) {
		this.interpolator = interpolator;
		return this;
	}

	/** Advances the clock by delta and returns the (interpolated) progress 0..1; sets done at the end. */
	protected float createInterpolatedAlpha(float delta) {
		taken += delta;
		if (taken >= duration) {
			taken = duration;
			done = true;
			return 1;
		}
		float alpha = taken * invDuration;
		return interpolator == null ? alpha : interpolator.getInterpolation(alpha);
	}

	/** Shared setup for the built-in animations. */
	protected void init(float duration) {
		this.duration = duration;
		this.invDuration = duration == 0 ? 0 : 1 / duration;
		this.taken = 0;
		this.done = false;
	}

	/** Copies the interpolator (if any) onto a copy of this action. */
	protected <T extends AnimationAction> T withInterpolator(T copy) {
		if (interpolator != null) copy.setInterpolator(interpolator.copy());
		return copy;
	}
}
