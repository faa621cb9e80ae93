package com.draviria.monsterpark;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;

import com.draviria.monstercastle.Game;
import com.draviria.monstercastle.ui.Popup;
import com.draviria.monstercastle.ui.QueuedPopup;
import com.draviria.stub.adserver.AdServerStandIn;
import com.draviria.stub.server.GameServerStandIn;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.time.Duration;

/**
 * Starts the game the way the program starts: the game and ad server stand-ins on loopback, the
 * settings pointed at them, then GameActivity, whose frames run as the main looper's clock advances.
 */
public class GameHarness {

	public final ActivityController<GameActivity> controller;
	public final GameActivity activity;

	public GameHarness() throws Exception {
		ShadowLog.stream = System.out;
		System.setProperty("monsterpark.server", "http://127.0.0.1:" + GameServerStandIn.start(0));
		System.setProperty("monsterpark.adserver", "http://127.0.0.1:" + AdServerStandIn.start(0));
		controller = Robolectric.buildActivity(GameActivity.class).setup();
		activity = controller.get();
	}

	public static Game game() throws Exception {
		Field field = GameActivity.class.getDeclaredField("game");
		field.setAccessible(true);
		return (Game) field.get(null);
	}

	/** Runs frames (at most the given seconds of game time) until the park is loaded and takes input. */
	public boolean runUntilLoaded(int seconds) throws Exception {
		for (int i = 0; i < seconds * 10; i++) {
			Game game = game();
			if (game.gameInitialized && game.enableInput)
				return true;
			frames(100);
			Thread.sleep(5);
		}
		return false;
	}

	/** Advances the main looper's clock, running the frames that fall in that time. */
	public void frames(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Screen position (y down) of a point given in the actor's own coordinates. */
	public static Vector2 toScreen(Actor actor, float localX, float localY) {
		Vector2 point = new Vector2(localX, localY);
		Group.localToStage(actor, point);
		Vector3 screen = new Vector3(point.x, point.y, 0);
		actor.getStage().getCamera().project(screen);
		return new Vector2(screen.x, Gdx.graphics.getHeight() - screen.y);
	}

	/** Taps the middle of the actor with a finger on the game's view, as a player does. */
	public void tap(Actor actor) {
		Vector2 at = toScreen(actor, actor.width / 2, actor.height / 2);
		touch(MotionEvent.ACTION_DOWN, at.x, at.y);
		touch(MotionEvent.ACTION_UP, at.x, at.y);
		frames(50);
	}

	/** Runs frames until a popup of the type (queued or not) is open and takes taps, and returns it. */
	public Popup waitForPopup(Class<? extends Popup> type) throws Exception {
		for (int i = 0; i < 300; i++) {
			for (Popup popup : new Popup[] { Popup.getCurrentPopup(), QueuedPopup.getCurrentPopup() })
				if (type.isInstance(popup) && popup.isShown)
					return popup;
			frames(100);
			Thread.sleep(10);
		}
		throw new AssertionError(type.getSimpleName() + " not shown");
	}

	/** Drags a finger on the game's view from one screen point to another. */
	public void drag(float fromX, float fromY, float toX, float toY) {
		touch(MotionEvent.ACTION_DOWN, fromX, fromY);
		for (int step = 1; step <= 5; step++)
			touch(MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * step / 5, fromY + (toY - fromY) * step / 5);
		touch(MotionEvent.ACTION_UP, toX, toY);
		frames(50);
	}

	private void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		((AndroidGraphics) Gdx.graphics).getView().dispatchTouchEvent(event);
		event.recycle();
	}

	/** Presses and releases a key on the game's view. */
	public void key(int keyCode) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		frames(50);
	}

	public void stop() {
		controller.pause().stop().destroy();
	}

	/** Leaves the game and starts it again for the same user (kept under "mocUser"): a cold start. */
	public GameHarness restart() throws Exception {
		stop();
		GameHarness next = new GameHarness();
		if (!next.runUntilLoaded(120))
			throw new AssertionError("park not loaded after the restart");
		return next;
	}

	/**
	 * Runs frames while real time passes too (the server sync thread batches by the wall clock and
	 * answers on its own thread) until the condition holds; false if it still fails after the given seconds.
	 */
	public boolean runUntil(java.util.function.BooleanSupplier condition, int seconds) throws Exception {
		for (int i = 0; i < seconds * 10 && !condition.getAsBoolean(); i++) {
			frames(100);
			Thread.sleep(100);
		}
		return condition.getAsBoolean();
	}
}
