// Stands in for the old libGDX engine (0.9.x era).
package com.badlogic.gdx.scenes.scene2d.actions;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.AnimationAction;

public class FadeTo extends AnimationAction {
	static final ActionResetingPool<FadeTo> pool = new ActionResetingPool<FadeTo>(4, 100) {
		@Override
		protected FadeTo newObject() {
			return new FadeTo();
		}
	};

	protected float alpha, startAlpha;

	public static FadeTo $(float alpha, float duration) {
		FadeTo action = pool.obtain();
		action.alpha = Math.min(Math.max(alpha, 0), 1);
		action.init(duration);
		return action;
	}

	@Override
	public void setTarget(Actor actor) {
		super.setTarget(actor);
		startAlpha = actor.color.a;
	}

	@Override
	public void act(float delta) {
		float alpha = createInterpolatedAlpha(delta);
		target.color.a = startAlpha + (this.alpha - startAlpha) * alpha;
	}

	@Override
	public void finish() {
		super.finish();
		pool.free(this);
	}

	@Override
	public Action copy() {
		return withInterpolator($(alpha, duration));
	}
}
