/*
 * A scene2d animation action that moves an actor in a straight line to a given point, starting
 * from wherever the actor is when attached, with the interpolated progress from AnimationAction.
 * Instances come from a static pool through $(), get their start point in setTarget(), move in
 * act(), and go back to the pool in finish(), so a finished instance must not be kept.
 */
package com.draviria.monstercastle.ui;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.AnimationAction;
import com.badlogic.gdx.scenes.scene2d.actions.ActionResetingPool;

/**
 * Moves the actor to a position over a duration. Pooled like CustomFadeto: the instance returns
 * to the pool when it finishes.
 */
public class CustomMoveTo extends AnimationAction {
	/**
	 * The pool starts with 4 instances and holds at most 100 freed ones.
	 */
	private static final ActionResetingPool<CustomMoveTo> pool = new ActionResetingPool<CustomMoveTo>(4, 100) {
		@Override
		protected CustomMoveTo newObject () {
			return new CustomMoveTo();
		}
	};
	protected float x, y;
	protected float startX, startY;
	protected float deltaX, deltaY;

	static public CustomMoveTo $ (float x, float y, float duration) {
		CustomMoveTo action = pool.obtain();
		action.x = x;
		action.y = y;
		action.duration = duration;
		action.invDuration = 1.0f / duration;
		return action;
	}

	@Override
	public void setTarget (Actor actor) {
		target = actor;
		startX = target.x;
		startY = target.y;
		deltaX = x - target.x;
		// E.g. a target at x 10 moving to 50 gives deltaX 40, and alpha 0.5 puts it at 30.
		deltaY = y - target.y;
		taken = 0;
		done = false;
	}

	@Override
	public void act (float delta) {
		float alpha = createInterpolatedAlpha(delta);
		// Once done, the end point is set exactly, so rounding in alpha leaves no gap.
		if (done) {
			target.x = x;
			target.y = y;
		} else {
			target.x = startX + deltaX * alpha;
			target.y = startY + deltaY * alpha;
		}
	}

	@Override
	public void finish () {
		super.finish();
		pool.free(this);
	}

	@Override
	public Action copy () {
		CustomMoveTo moveTo = $(x, y, duration);
		if (interpolator != null) moveTo.setInterpolator(interpolator.copy());
		return moveTo;
	}

	public static void clear () {
		pool.clear();
	}
}
