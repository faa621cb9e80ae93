// Stands in for the old libGDX engine (0.9.x era). Marks its target for removal; the parent drops it during act.
package com.badlogic.gdx.scenes.scene2d.actions;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;

public class Remove extends Action {
	static final ActionResetingPool<Remove> pool = new ActionResetingPool<Remove>(4, 100) {
		@Override
		protected Remove newObject() {
			return new Remove();
		}
	};

	protected Actor target;
	protected boolean done;

	public static Remove $() {
		Remove action = pool.obtain();
		action.done = false;
		return action;
	}

	@Override
	public void setTarget(Actor actor) {
		target = actor;
		done = false;
	}

	@Override
	public Actor getTarget() {
		return target;
	}

	@Override
	public void act(float delta) {
		if (target != null) target.markToRemove(true);
		done = true;
	}

	@Override
	public boolean isDone() {
		return done;
	}

	@Override
	public void finish() {
		super.finish();
		pool.free(this);
	}

	@Override
	public Action copy() {
		return $();
	}
}
