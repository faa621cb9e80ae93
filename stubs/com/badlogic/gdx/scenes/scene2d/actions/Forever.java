// Stands in for the old libGDX engine (0.9.x era). Repeats a copy of its action without end.
package com.badlogic.gdx.scenes.scene2d.actions;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;

public class Forever extends Action {
	static final ActionResetingPool<Forever> pool = new ActionResetingPool<Forever>(4, 100) {
		@Override
		protected Forever newObject() {
			return new Forever();
		}
	};

	protected Action action;
	protected Actor target;

	public static Forever $(Action action) {
		Forever forever = pool.obtain();
		forever.action = action;
		return forever;
	}

	@Override
	public void setTarget(Actor actor) {
		target = actor;
		action.setTarget(actor);
	}

	@Override
	public Actor getTarget() {
		return target;
	}

	@Override
	public void act(float delta) {
		action.act(delta);
		if (action.isDone()) {
			Action done = action;
			action = done.copy();
			done.finish();
			action.setTarget(target);
		}
	}

	@Override
	public boolean isDone() {
		return false;
	}

	@Override
	public void finish() {
		action.finish();
		super.finish();
		pool.free(this);
	}

	@Override
	public Action copy() {
		return $(action.copy());
	}
}
