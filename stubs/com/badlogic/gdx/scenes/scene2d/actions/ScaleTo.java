// Stands in for the old libGDX engine (0.9.x era).
package com.badlogic.gdx.scenes.scene2d.actions;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.AnimationAction;

public class ScaleTo extends AnimationAction {
	static final ActionResetingPool<ScaleTo> pool = new ActionResetingPool<ScaleTo>(4, 100) {
		@Override
		protected ScaleTo newObject() {
			return new ScaleTo();
		}
	};

	protected float scaleX, scaleY, startX, startY;

	public static ScaleTo $(float scaleX, float scaleY, float duration) {
		ScaleTo action = pool.obtain();
		action.scaleX = scaleX;
		action.scaleY = scaleY;
		action.init(duration);
		return action;
	}

	@Override
	public void setTarget(Actor actor) {
		super.setTarget(actor);
		startX = actor.scaleX;
		startY = actor.scaleY;
	}

	@Override
	public void act(float delta) {
		float alpha = createInterpolatedAlpha(delta);
		target.scaleX = startX + (scaleX - startX) * alpha;
		target.scaleY = startY + (scaleY - startY) * alpha;
	}

	@Override
	public void finish() {
		super.finish();
		pool.free(this);
	}

	@Override
	public Action copy() {
		return withInterpolator($(scaleX, scaleY, duration));
	}
}
