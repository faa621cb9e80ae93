// Stands in for the old libGDX engine (0.9.x era): root group, camera, batch and touch routing with per-pointer focus.
package com.badlogic.gdx.scenes.scene2d;

import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

import java.util.List;

public class Stage implements InputProcessor {
	protected float width, height;
	protected boolean stretch;
	protected Camera camera;
	protected SpriteBatch batch;
	protected Group root;
	private final Actor[] focus = new Actor[20];
	private final Vector2 point = new Vector2();
	private final Vector3 tmp = new Vector3();

	/**
	 * The stretch flag is stored but never used: the camera viewport is set to exactly width by
	 * height and centred on the stage. The libGDX Stage constructor instead calls setViewport,
	 * which sizes the viewport from the screen and, without stretch, keeps the screen's aspect
	 * ratio.
	 */
	public Stage(float width, float height, boolean stretch) {
		this.width = width;
		this.height = height;
		this.stretch = stretch;
		OrthographicCamera camera = new OrthographicCamera();
		camera.viewportWidth = width;
		camera.viewportHeight = height;
		camera.position.set(width / 2, height / 2, 0);
		camera.update();
		this.camera = camera;
		batch = new SpriteBatch();
		root = new Group("root");
		root.width = width;
		root.height = height;
		root.stage = this;
	}

	public Camera getCamera() {
		return camera;
	}

	public Group getRoot() {
		return root;
	}

	public void addActor(Actor actor) {
		root.addActor(actor);
	}

	public void removeActor(Actor actor) {
		root.removeActor(actor);
	}

	public Actor findActor(String name) {
		return root.findActor(name);
	}

	public List<Group> getGroups() {
		return root.getGroups();
	}

	public void act(float delta) {
		root.act(delta);
	}

	public void draw() {
		camera.update();
		batch.setProjectionMatrix(camera.combined);
		batch.begin();
		if (root.visible) root.draw(batch, 1);
		batch.end();
	}

	public void clear() {
		root.clear();
		for (int i = 0; i < focus.length; i++)
			focus[i] = null;
	}

	public void dispose() {
		batch.dispose();
	}

	public Actor getTouchFocus(int pointer) {
		return pointer >= 0 && pointer < focus.length ? focus[pointer] : null;
	}

	public void setTouchFocus(Actor actor, int pointer) {
		if (pointer >= 0 && pointer < focus.length) focus[pointer] = actor;
	}

	void unfocus(Actor actor) {
		for (int i = 0; i < focus.length; i++)
			for (Actor a = focus[i]; a != null; a = a.parent)
				if (a == actor) {
					focus[i] = null;
					break;
				}
	}

	/** Converts y-down screen coordinates into stage coordinates through the camera. */
	public void toStageCoordinates(int x, int y, Vector2 out) {
		tmp.set(x, y, 0);
		camera.unproject(tmp);
		out.set(tmp.x, tmp.y);
	}

	/** Hands the touch to the topmost actor under it; true only when an actor took it. */
	@Override
	public boolean touchDown(int x, int y, int pointer, int button) {
		if (pointer < 0 || pointer >= focus.length) return false;
		focus[pointer] = null;
		toStageCoordinates(x, y, point);
		if (!root.visible || !root.touchable) return false;
		Group.toChildCoordinates(root, point.x, point.y, point);
		if (!root.touchDown(point.x, point.y, pointer)) return false;
		return true;
	}

	@Override
	public boolean touchUp(int x, int y, int pointer, int button) {
		Actor actor = getTouchFocus(pointer);
		if (actor == null) return false;
		toStageCoordinates(x, y, point);
		Group.stageToLocal(actor, point);
		focus[pointer] = null;
		actor.touchUp(point.x, point.y, pointer);
		return true;
	}

	@Override
	public boolean touchDragged(int x, int y, int pointer) {
		Actor actor = getTouchFocus(pointer);
		if (actor == null) return false;
		toStageCoordinates(x, y, point);
		Group.stageToLocal(actor, point);
		actor.touchDragged(point.x, point.y, pointer);
		return true;
	}

	@Override
	public boolean touchMoved(int x, int y) {
		return false;
	}

	@Override
	public boolean scrolled(int amount) {
		return false;
	}

	/**
	 * In this stub, key down, key up and key typed events always return false and never reach an
	 * actor. The libGDX Stage passes them on to its root group.
	 */
	@Override
	public boolean keyDown(int keycode) {
		return false;
	}

	@Override
	public boolean keyUp(int keycode) {
		return false;
	}

	@Override
	public boolean keyTyped(char character) {
		return false;
	}
}
