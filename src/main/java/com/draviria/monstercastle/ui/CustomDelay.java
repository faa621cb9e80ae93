/*
 * Pooled scene2d action that waits for a set time and can then run a wrapped action. Instances
 * come from the static pool through the two $ factories and go back to it in finish; clear empties
 * the pool. Once the elapsed time passes the duration, act calls this action's completion listener
 * on each later call and forwards the time to the wrapped action, whose own listener fires when it
 * reports done.
 */
package com.draviria.monstercastle.ui;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.ActionResetingPool;

public class CustomDelay extends Action
{
	/**
	 * The pool starts with room for 4 instances and keeps at most 100 free ones.
	 */
	final static ActionResetingPool<CustomDelay> pool = new ActionResetingPool<CustomDelay>(4, 100)
	{
		@Override
		protected CustomDelay newObject()
		{
			return new CustomDelay();
		}
	}; 
	
	protected float duration, taken;
	protected Action action;
	protected Actor target;

	/** Creates a delay action with a target action */
	public static CustomDelay $(final Action action, final float duration)
	{
		final CustomDelay delay = pool.obtain();
		delay.duration = duration;
		delay.action = action;
		return delay;
	}

	/** Creates a delay with a fixed duration and no target action */
	public static CustomDelay $(final float duration)
	{
		final CustomDelay delay = pool.obtain();
		delay.duration = duration;
		delay.action = null;
		return delay;
	}

	@Override
	public void reset()
	{
		super.reset();
	}

	@Override
	public void setTarget(final Actor actor)
	{
		if (action != null)
		{
			action.setTarget(actor);
		}
		target = actor;
		// Start waiting again when the target is (re)set.
		taken = 0;
	}

	@Override
	public void act(final float delta)
	{
		taken += delta;
		// The test is strict: with a duration of 1 and two steps of 0.5, taken is exactly 1 and
		// the delay is not yet over.
		if (taken > duration)
		{
			this.callActionCompletedListener();
			if (action != null)
			{
				action.act(delta);
				if(action.isDone())
				{
					action.callActionCompletedListener();
				}
			}
		}
	}

	@Override
	public boolean isDone()
	{
		if (action != null)
		{
			return taken > duration && action.isDone();
		}
		else
		{
			return taken > duration;
		}
	}

	@Override
	public void finish()
	{
		pool.free(this);
		if (action != null)
		{
			action.finish();
		}
		super.finish();
	}

	@Override
	public Action copy()
	{
		// A copy also copies the wrapped action, so the two delays never share it.
		return (action != null ? $(action.copy(), duration) : $(duration));
	}
	
	public void setActionToNull()
	{
		action = null;
	}
	
	@Override
	public Actor getTarget()
	{
		return target;
	}
	
	public static void clear()
	{
		pool.clear();
	}
}
