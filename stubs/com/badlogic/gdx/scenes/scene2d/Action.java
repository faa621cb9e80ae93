// Stands in for the old libGDX engine (0.9.x era): an action an Actor steps in act(delta).
package com.badlogic.gdx.scenes.scene2d;

public abstract class Action {
	protected OnActionCompleted listener;

	public abstract void setTarget(Actor actor);

	public abstract Actor getTarget();

	public abstract void act(float delta);

	public abstract boolean isDone();

	public abstract Action copy();

	/** Called once after the action is done and removed; pooled actions go back to their pool here. */
	public void finish() {
	}

	public Action setCompletionListener(OnActionCompleted listener) {
		this.listener = listener;
		return this;
	}

	public void callActionCompletedListener() {
		if (listener != null) listener.completed(this);
	}

	public void reset() {
		listener = null;
	}
}
