/*
 * Pooled scene2d action that fades an actor's alpha from its value at attach time to a target
 * clamped to [0, 1] over a duration. $ takes an instance from the shared pool and sets the target
 * and timing. setTarget captures the start alpha and resets progress, so it must run before act.
 * finish hands the instance back to the pool.
 */
package com.draviria.monstercastle.ui;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.AnimationAction;
import com.badlogic.gdx.scenes.scene2d.actions.ActionResetingPool;

public class CustomFadeto extends AnimationAction{
	private static final ActionResetingPool<CustomFadeto> pool = new ActionResetingPool<CustomFadeto>(4, 100) {
		@Override
		protected CustomFadeto newObject () {
			return new CustomFadeto();
		}
	};
	protected float startAlpha, toAlpha = 0;
	protected float deltaAlpha = 0;

	/** Fades the actor's alpha to the given value, clamped to [0, 1], over the duration */
	static public CustomFadeto $ (float alpha, float duration) {
		CustomFadeto action = pool.obtain();
		action.toAlpha = Math.min(Math.max(alpha, 0), 1);
		action.duration = duration;
		// A zero duration gives an infinite invDuration under float division.
		action.invDuration = 1.0f / duration;
		return action;
	}

	@Override
	public void setTarget (Actor actor) {
		target = actor;
		startAlpha = target.color.a;
		deltaAlpha = toAlpha - target.color.a;
		taken = 0;
		done = false;
	}

	@Override
	public void act (float delta) {
		float alpha = createInterpolatedAlpha(delta);
		// Once done, the exact target alpha is written, so the last interpolated step cannot leave
		// it slightly off.
		if(done)
		{
			target.color.a = toAlpha;
		}
		else
		{
			float val =  startAlpha + deltaAlpha * alpha;
			// The clamp holds alpha in [0, 1] even when the interpolator overshoots: start 0.2,
			// delta 0.8 and factor 1.1 give 1.08, which is written as 1.
			target.color.a = Math.min(Math.max(val, 0), 1);
		}
	}

	@Override
	public void finish () {
		super.finish();
		// After this the instance may be handed out again by the next $ call, so the caller must
		// not keep using it.
		pool.free(this);
	}

	@Override
	public Action copy () {
		CustomFadeto fadeTo = $(toAlpha, duration);
		if (interpolator != null) fadeTo.setInterpolator(interpolator.copy());
		return fadeTo;
	}

	public static void clear () {
		pool.clear();
	}
}
