// Stands in for the old libGDX engine (0.9.x era). Runs its actions side by side until all are done.
package com.badlogic.gdx.scenes.scene2d.actions;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Parallel extends Action {
	static final ActionResetingPool<Parallel> pool = new ActionResetingPool<Parallel>(4, 100) {
		@Override
		protected Parallel newObject() {
			return new Parallel();
		}
	};

	protected final List<Action> actions = new ArrayList<Action>();
	protected final List<Action> finished = new ArrayList<Action>();
	protected Actor target;

	public static Parallel $(Action... actions) {
		Parallel parallel = pool.obtain();
		parallel.actions.clear();
		parallel.finished.clear();
		Collections.addAll(parallel.actions, actions);
		return parallel;
	}

	@Override
	public void setTarget(Actor actor) {
		target = actor;
		finished.clear();
		for (Action action : actions)
			action.setTarget(actor);
	}

	@Override
	public Actor getTarget() {
		return target;
	}

	@Override
	public void act(float delta) {
		for (Action action : actions) {
			if (finished.contains(action)) continue;
			action.act(delta);
			if (action.isDone()) {
				finished.add(action);
				action.callActionCompletedListener();
			}
		}
	}

	@Override
	public boolean isDone() {
		return finished.size() >= actions.size();
	}

	@Override
	public void finish() {
		for (Action action : actions)
			action.finish();
		actions.clear();
		finished.clear();
		super.finish();
		pool.free(this);
	}

	@Override
	public Action copy() {
		Action[] copies = new Action[actions.size()];
		for (int i = 0; i < copies.length; i++)
			copies[i] = actions.get(i).copy();
		return $(copies);
	}
}
