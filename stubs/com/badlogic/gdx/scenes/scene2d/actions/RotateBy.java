// Stands in for the old libGDX engine (0.9.x era).
package com.badlogic.gdx.scenes.scene2d.actions;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.AnimationAction;

public class RotateBy extends AnimationAction {
	static final ActionResetingPool<RotateBy> pool = new ActionResetingPool<RotateBy>(4, 100) {
		@Override
		protected RotateBy newObject() {
			return new RotateBy();
		}
	};

	protected float rotation, startRotation;

	public static RotateBy $(float rotation, float duration) {
		RotateBy action = pool.obtain();
		action.rotation = rotation;
		action.init(duration);
		return action;
	}

	@Override
	public void setTarget(Actor actor) {
		super.setTarget(actor);
		startRotation = actor.rotation;
	}

	@Override
	public void act(float delta) {
		float alpha = createInterpolatedAlpha(delta);
		target.rotation = startRotation + rotation * alpha;
	}

	@Override
	public void finish() {
		super.finish();
		pool.free(this);
	}

	@Override
	public Action copy() {
		return withInterpolator($(rotation, duration));
	}
}
