// Stands in for the old libGDX engine (0.9.x era): an actor holding an ordered list of child actors.
package com.badlogic.gdx.scenes.scene2d;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

import java.util.ArrayList;
import java.util.List;

public class Group extends Actor {
	public static boolean debug;
	public boolean transform = true;
	protected final List<Actor> children = new ArrayList<Actor>();
	protected final List<Group> groups = new ArrayList<Group>();

	public Group() {
		super();
	}

	public Group(String name) {
		super(name);
	}

	@Override
	public void act(float delta) {
		super.act(delta);
		for (Actor child : children.toArray(new Actor[0])) {
			if (child.parent != this) continue;
			child.act(delta);
			if (child.toRemove) {
				child.toRemove = false;
				removeActor(child);
			}
		}
	}

	/** Draws the visible children; without transform they are drawn offset by this group's position. */
	@Override
	public void draw(SpriteBatch batch, float parentAlpha) {
		float alpha = color.a * parentAlpha;
		for (Actor child : children.toArray(new Actor[0])) {
			if (!child.visible) continue;
			// Children are always drawn offset by this group's position, with no rotation or scale
			// and whatever the transform flag holds, unlike libGDX, where a group with transform
			// set draws its children through its full transform.
			float drawX = child.x += x, drawY = child.y += y;
			child.draw(batch, alpha);
			// A child that placed itself while drawing keeps the place it set.
			if (child.x == drawX) child.x -= x;
			if (child.y == drawY) child.y -= y;
		}
	}

	/** The topmost touchable, visible child under (x, y), or null. */
	@Override
	public Actor hit(float x, float y) {
		Vector2 point = new Vector2();
		for (int i = children.size() - 1; i >= 0; i--) {
			Actor child = children.get(i);
			if (!child.visible || !child.touchable) continue;
			toChildCoordinates(child, x, y, point);
			Actor hit = child.hit(point.x, point.y);
			if (hit != null) return hit;
		}
		return null;
	}

	/** Hands the touch to the topmost child under it that takes it; that child gets the stage's touch focus. */
	@Override
	public boolean touchDown(float x, float y, int pointer) {
		if (!touchable) return false;
		Vector2 point = new Vector2();
		for (int i = children.size() - 1; i >= 0; i--) {
			if (i >= children.size()) continue;
			Actor child = children.get(i);
			if (!child.visible || !child.touchable) continue;
			toChildCoordinates(child, x, y, point);
			if (child.hit(point.x, point.y) == null) continue;
			if (child.touchDown(point.x, point.y, pointer)) {
				Stage stage = getStage();
				if (stage != null && stage.getTouchFocus(pointer) == null) stage.setTouchFocus(child, pointer);
				return true;
			}
		}
		return false;
	}

	public void addActor(Actor actor) {
		if (actor.parent != null && actor.parent != this) actor.parent.removeActor(actor);
		children.remove(actor);
		children.add(actor);
		adopt(actor);
	}

	public void addActorAt(int index, Actor actor) {
		if (actor.parent != null && actor.parent != this) actor.parent.removeActor(actor);
		children.remove(actor);
		children.add(Math.min(Math.max(index, 0), children.size()), actor);
		adopt(actor);
	}

	public void addActorBefore(Actor actorBefore, Actor actor) {
		int index = children.indexOf(actorBefore);
		addActorAt(index < 0 ? 0 : index, actor);
	}

	private void adopt(Actor actor) {
		actor.parent = this;
		actor.toRemove = false;
		if (actor instanceof Group && !groups.contains(actor)) groups.add((Group) actor);
		setStage(actor, stage);
		invalidate();
	}

	public void removeActor(Actor actor) {
		if (!children.remove(actor)) return;
		groups.remove(actor);
		if (actor.parent == this) actor.parent = null;
		Stage stage = getStage();
		if (stage != null) stage.unfocus(actor);
		setStage(actor, null);
		invalidate();
	}

	public void clear() {
		for (Actor child : children.toArray(new Actor[0]))
			removeActor(child);
	}

	/** Finds a descendant by name, depth first after this group's own children. */
	public Actor findActor(String name) {
		if (name == null) return null;
		for (int i = 0; i < children.size(); i++)
			if (name.equals(children.get(i).name)) return children.get(i);
		for (int i = 0; i < groups.size(); i++) {
			Actor actor = groups.get(i).findActor(name);
			if (actor != null) return actor;
		}
		return null;
	}

	/** The live, ordered children. */
	public List<Actor> getActors() {
		return children;
	}

	/** The live list of the children that are groups. */
	public List<Group> getGroups() {
		return groups;
	}

	static void setStage(Actor actor, Stage stage) {
		actor.stage = stage;
		if (actor instanceof Group)
			for (Actor child : ((Group) actor).children)
				setStage(child, stage);
	}

	/** Converts (x, y) from the child's parent coordinates into the child's own coordinates. */
	public static void toChildCoordinates(Actor child, float x, float y, Vector2 out) {
		float lx = x - child.x, ly = y - child.y;
		if (child.rotation != 0 || child.scaleX != 1 || child.scaleY != 1) {
			lx -= child.originX;
			ly -= child.originY;
			if (child.rotation != 0) {
				double rad = Math.toRadians(-child.rotation);
				float cos = (float) Math.cos(rad), sin = (float) Math.sin(rad);
				float rx = lx * cos - ly * sin;
				ly = lx * sin + ly * cos;
				lx = rx;
			}
			if (child.scaleX != 0) lx /= child.scaleX;
			if (child.scaleY != 0) ly /= child.scaleY;
			lx += child.originX;
			ly += child.originY;
		}
		out.set(lx, ly);
	}

	/** Converts (x, y) from the actor's own coordinates into its parent's coordinates. */
	static void toParentCoordinates(Actor child, float x, float y, Vector2 out) {
		float lx = x, ly = y;
		if (child.rotation != 0 || child.scaleX != 1 || child.scaleY != 1) {
			lx = (lx - child.originX) * child.scaleX;
			ly = (ly - child.originY) * child.scaleY;
			if (child.rotation != 0) {
				double rad = Math.toRadians(child.rotation);
				float cos = (float) Math.cos(rad), sin = (float) Math.sin(rad);
				float rx = lx * cos - ly * sin;
				ly = lx * sin + ly * cos;
				lx = rx;
			}
			lx += child.originX;
			ly += child.originY;
		}
		out.set(lx + child.x, ly + child.y);
	}

	/** Converts stage coordinates into the actor's own coordinates, in place. */
	public static void stageToLocal(Actor actor, Vector2 point) {
		if (actor.parent != null) stageToLocal(actor.parent, point);
		toChildCoordinates(actor, point.x, point.y, point);
	}

	/** Converts the actor's own coordinates into stage coordinates, in place. */
	public static void localToStage(Actor actor, Vector2 point) {
		for (Actor a = actor; a != null; a = a.parent)
			toParentCoordinates(a, point.x, point.y, point);
	}
}
