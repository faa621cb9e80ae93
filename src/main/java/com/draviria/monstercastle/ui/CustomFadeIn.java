/*
 * Pooled fade that raises the target's alpha from its value at setTarget time up to 1 over the
 * duration. setTarget records the starting alpha and the gap to 1 and resets progress. act applies
 * start plus gap times the interpolated progress, and sets exactly 1 once done. finish returns the
 * instance to the pool and then notifies the listener.
 */
package com.draviria.monstercastle.ui;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.AnimationAction;
import com.badlogic.gdx.scenes.scene2d.actions.ActionResetingPool;

public class CustomFadeIn extends AnimationAction
{
	/** Fades the target from its current alpha up to 1 over the given duration. */
	public static CustomFadeIn $(final float duration)
	{
		CustomFadeIn action = pool.obtain();
		action.duration = duration;
		action.invDuration = 1f / duration;
		return action;
	}

	private static final ActionResetingPool<CustomFadeIn> pool = new ActionResetingPool<CustomFadeIn>(4, 100)
	{
		@Override
		protected CustomFadeIn newObject()
		{
			return new CustomFadeIn();
		}
	};

	protected float startAlpha = 0, deltaAlpha = 0;

	@Override
	public void setTarget(final Actor actor)
	{
		this.target = actor;
		startAlpha = target.color.a;
		deltaAlpha = 1.0f - target.color.a;
					
		taken = 0;
		done = false;
	}

	@Override
	public void act(final float delta)
	{
		// Advances the inherited progress and sets done once the duration has elapsed.
		float alpha = createInterpolatedAlpha(delta);
	    
	    if (done)
	    {
	    	target.color.a = 1.0f;
	    }
	    else
	    {
	    	// Starting at 0.4 with progress 0.5 gives 0.4 + 0.6 × 0.5 = 0.7.
	    	target.color.a = startAlpha + (deltaAlpha * alpha);
	    }
	}

	@Override
	public void finish()
	{
		pool.free(this);
		if (listener != null)
		{
			listener.completed(this);
		}
	}

	@Override
	public Action copy()
	{
		CustomFadeIn fadeIn = $(duration);
		if (interpolator != null)
		{
			fadeIn.setInterpolator(interpolator.copy());
		}
		return fadeIn;
	}

	public static void clear()
	{
		pool.clear();
	}
}
