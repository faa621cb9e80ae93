// Stands in for the old libGDX engine (0.9.x era): a node of the scene graph with public geometry fields.
package com.badlogic.gdx.scenes.scene2d;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import java.util.ArrayList;
import java.util.List;

public abstract class Actor {
	public Group parent;
	public Stage stage;
	public final String name;
	public float x, y, width, height;
	public float originX, originY;
	public float scaleX = 1, scaleY = 1, rotation;
	public boolean visible = true, touchable = true;
	public final Color color = new Color(1, 1, 1, 1);
	protected final List<Action> actions = new ArrayList<Action>();
	protected boolean toRemove;

	public Actor() {
		this(null);
	}

	public Actor(String name) {
		this.name = name;
	}

	public abstract void draw(SpriteBatch batch, float parentAlpha);

	/** Returns the actor at local (x, y), or null. */
	public abstract Actor hit(float x, float y);

	public boolean touchDown(float x, float y, int pointer) {
		return false;
	}

	public void touchUp(float x, float y, int pointer) {
	}

	public void touchDragged(float x, float y, int pointer) {
	}

	/** Steps the actions; a done action fires its listener, is dropped and finished. */
	public void act(float delta) {
		if (actions.isEmpty()) return;
		for (Action action : actions.toArray(new Action[0])) {
			if (!actions.contains(action)) continue;
			action.act(delta);
			if (action.isDone()) {
				actions.remove(action);
				action.callActionCompletedListener();
				action.finish();
			}
		}
	}

	public void action(Action action) {
		action.setTarget(this);
		actions.add(action);
	}

	public void clearActions() {
		for (Action action : actions.toArray(new Action[0]))
			action.finish();
		actions.clear();
	}

	/** Detaches this actor from its parent at once. */
	public void remove() {
		if (parent != null) parent.removeActor(this);
	}

	/** The parent drops an actor marked for removal during its next act. */
	public void markToRemove(boolean remove) {
		toRemove = remove;
	}

	public Stage getStage() {
		return stage;
	}

	/** Preferred size used by table layouts; plain actors prefer their current size. */
	public float getPrefWidth() {
		return width;
	}

	public float getPrefHeight() {
		return height;
	}

	/** Marks the layout of this actor as stale. */
	public void invalidate() {
	}

	/** Lays this actor out again if it is stale. */
	public void validate() {
	}

	protected boolean inside(float x, float y) {
		return x >= 0 && x < width && y >= 0 && y < height;
	}
}
