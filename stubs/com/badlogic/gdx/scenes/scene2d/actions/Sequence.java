// Stands in for the old libGDX engine (0.9.x era). Runs its actions one after another; each gets the target when it starts.
package com.badlogic.gdx.scenes.scene2d.actions;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Sequence extends Action {
	static final ActionResetingPool<Sequence> pool = new ActionResetingPool<Sequence>(4, 100) {
		@Override
		protected Sequence newObject() {
			return new Sequence();
		}
	};

	protected final List<Action> actions = new ArrayList<Action>();
	protected Actor target;
	protected int currAction;

	public static Sequence $(Action... actions) {
		Sequence sequence = pool.obtain();
		sequence.actions.clear();
		Collections.addAll(sequence.actions, actions);
		sequence.currAction = 0;
		return sequence;
	}

	@Override
	public void setTarget(Actor actor) {
		target = actor;
		currAction = 0;
		if (!actions.isEmpty()) actions.get(0).setTarget(actor);
	}

	@Override
	public Actor getTarget() {
		return target;
	}

	/** Steps the current action; when it ends the next one starts at once (zero-length steps end in the same tick). */
	@Override
	public void act(float delta) {
		while (currAction < actions.size()) {
			Action action = actions.get(currAction);
			action.act(delta);
			if (!action.isDone()) return;
			action.callActionCompletedListener();
			currAction++;
			if (currAction < actions.size()) actions.get(currAction).setTarget(target);
			delta = 0;
		}
	}

	@Override
	public boolean isDone() {
		return currAction >= actions.size();
	}

	@Override
	public void finish() {
		for (Action action : actions)
			action.finish();
		actions.clear();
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
