// Stands in for the old libGDX engine (0.9.x era).
package com.badlogic.gdx.scenes.scene2d.actions;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.AnimationAction;

public class MoveBy extends AnimationAction {
	static final ActionResetingPool<MoveBy> pool = new ActionResetingPool<MoveBy>(4, 100) {
		@Override
		protected MoveBy newObject() {
			return new MoveBy();
		}
	};

	protected float x, y, startX, startY;

	public static MoveBy $(float x, float y, float duration) {
		MoveBy action = pool.obtain();
		action.x = x;
		action.y = y;
		action.init(duration);
		return action;
	}

	@Override
	public void setTarget(Actor actor) {
		super.setTarget(actor);
		startX = actor.x;
		startY = actor.y;
	}

	@Override
	public void act(float delta) {
		float alpha = createInterpolatedAlpha(delta);
		target.x = startX + x * alpha;
		target.y = startY + y * alpha;
	}

	@Override
	public void finish() {
		super.finish();
		pool.free(this);
	}

	@Override
	public Action copy() {
		return withInterpolator($(x, y, duration));
	}
}
