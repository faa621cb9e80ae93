/*
 * Brings the game up in a Robolectric process and drives it as a player would. The constructor
 * starts GameServerStandIn and AdServerStandIn on system-chosen ports, points the game's settings
 * at them, seeds one preference and builds GameActivity. After that, game time moves only when
 * frames advances the main looper's clock. Taps, drags and keys go through the game's own view or
 * activity. The polling helpers interleave frames with real sleeps because the server sync runs on
 * other threads. The static started flag and the game read from GameActivity's static field are
 * shared by every harness in the process.
 */
package com.draviria.monsterpark;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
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

import com.draviria.crashreport.ErrorReporterWrapper;
import com.draviria.general.Config;
import com.draviria.monstercastle.Game;
import com.draviria.monstercastle.db.LeActive;
import com.draviria.monstercastle.stage.GameStage;
import com.draviria.monstercastle.stage.UiStage;
import com.draviria.monstercastle.ui.HidingTable;
import com.draviria.monstercastle.ui.Popup;
import com.draviria.monstercastle.ui.QueuedPopup;
import com.draviria.stub.adserver.AdServerStandIn;
import com.draviria.stub.server.GameServerStandIn;
import com.google.gson.JsonParser;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Starts the game the way the program starts: the game and ad server stand-ins on loopback, the
 * settings pointed at them, then GameActivity, whose frames run as the main looper's clock advances.
 */
public class GameHarness {

	public final ActivityController<GameActivity> controller;
	public final GameActivity activity;
	/**
	 * False only before the first harness in the process is built. Every later harness, including
	 * those from restart, installs the game's crash reporter.
	 */
	private static boolean started;

	public GameHarness() throws Exception {
		ShadowLog.stream = System.out;
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// a fresh process's crash handlers: the system's (it ends the process; here it prints the crash), and once
		// the game has set up its crash reporter, that reporter, which hands on to the system's
		Thread.setDefaultUncaughtExceptionHandler(started ? ErrorReporterWrapper.getInstance() : (thread, e) -> e.printStackTrace());
		started = true;
		// start(0) lets the system choose a free port and returns it for the URL.
		System.setProperty("monsterpark.server", "http://127.0.0.1:" + GameServerStandIn.start(0));
		System.setProperty("monsterpark.adserver", "http://127.0.0.1:" + AdServerStandIn.start(0));
		// this device showed the LE re-activation offer just now, so it does not cover the start of a
		// test's session; a test that looks for the offer stores an earlier time first
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences(Config.PREFERENCE_FILE_NAME, Context.MODE_PRIVATE);
		// Writes only when the key is absent, so an earlier time stored by a test is kept. The
		// time is in seconds.
		if (!prefs.contains(LeActive.LEREACTIVE_POPUP_LASTSHOWN))
			prefs.edit().putLong(LeActive.LEREACTIVE_POPUP_LASTSHOWN, System.currentTimeMillis() / 1000).commit();
		// setup() takes the activity through create, start and resume before the constructor
		// returns.
		controller = Robolectric.buildActivity(GameActivity.class).setup();
		activity = controller.get();
	}

	/**
	 * The run's market has the shipped collector edition (id 1) ended, so it does not take the
	 * session start's one promo popup; the loader keeps the later row of the same id.
	 */
	public static void endShippedCollectorEdition() {
		GameServerStandIn.MARKET_ROWS.put("collectorEditions", JsonParser.parseString("[{\"id\":1,\"assetid\":\"Goldhorn\",\"exponent\":\"0.0000000001\","
				+ "\"image\":\"goldhornce.png\",\"startTime\":\"2020-01-01 00:00:00\",\"endTime\":\"2020-01-02 00:00:00\",\"displayOrder\":1}]").getAsJsonArray());
	}

	/**
	 * Reads a private static field, hence get(null). Renaming that field breaks every test.
	 */
	public static Game game() throws Exception {
		Field field = GameActivity.class.getDeclaredField("game");
		field.setAccessible(true);
		return (Game) field.get(null);
	}

	/** Runs frames (at most the given seconds of game time) until the park is loaded and takes input. */
	public boolean runUntilLoaded(int seconds) throws Exception {
		// The loop allows seconds × 10 rounds of 100 ms of frames, so 120 gives 1200 rounds, or
		// 120 s of game time. The 5 ms sleeps let the loopback servers answer.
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
		// Looper tasks due within that span run, frame callbacks among them.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Screen position (y down) of a point given in the actor's own coordinates. */
	public static Vector2 toScreen(Actor actor, float localX, float localY) {
		Vector2 point = new Vector2(localX, localY);
		Group.localToStage(actor, point);
		Vector3 screen = new Vector3(point.x, point.y, 0);
		// The camera projects with y pointing up. For a view 800 high, a projected y of 600 is
		// screen y 200.
		actor.getStage().getCamera().project(screen);
		return new Vector2(screen.x, Gdx.graphics.getHeight() - screen.y);
	}

	/**
	 * Taps the middle of the actor with a finger on the game's view, as a player does (a park item is
	 * swiped into view first, a HUD that slid away is brought back first, and
	 * the left menu opened again).
	 */
	public void tap(Actor actor) {
		// Only actors on the park stage are swiped into view. HUD actors stay where they are.
		if (actor.getStage() == GameStage.gameStage)
			bringIntoView(actor);
		// Walks up the parents, and the first hidden HidingTable found brings the HUD back once,
		// then stops the walk.
		for (Actor a = actor; a != null; a = a.parent)
			if (a instanceof HidingTable && ((HidingTable) a).isHidden()) {
				showHud();
				if (a == UiStage.hud.menu) { // the opened left menu slid away with the HUD: opened again from its tab
					tap(UiStage.getInstance().findActor("menuname"));
					frames(1000);
				}
				break;
			}
		Vector2 at = toScreen(actor, actor.width / 2, actor.height / 2);
		touch(MotionEvent.ACTION_DOWN, at.x, at.y);
		touch(MotionEvent.ACTION_UP, at.x, at.y);
		frames(50);
	}

	/** Swipes the park, as a player does, until the actor lies in the middle of the view, clear of the HUD. */
	public void bringIntoView(Actor actor) {
		bringIntoView(actor, actor.width / 2, actor.height / 2);
	}

	/** Swipes the park (from a point off the middle, where an item being placed may lie, and below the HUD's pack pane) until the actor's point lies in the middle. */
	public void bringIntoView(Actor actor, float localX, float localY) {
		float w = Gdx.graphics.getWidth(), h = Gdx.graphics.getHeight();
		// At most 30 swipes. If the actor is still not centred, the tap still goes to where it
		// lies.
		for (int i = 0; i < 30; i++) {
			Vector2 at = toScreen(actor, localX, localY), ui = new Vector2();
			UiStage.getInstance().toStageCoordinates((int) at.x, (int) at.y, ui);
			// Centred means inside the middle 40% on both axes, with no UI actor under the point.
			if (at.x > w * 0.3f && at.x < w * 0.7f && at.y > h * 0.3f && at.y < h * 0.7f && UiStage.getInstance().getRoot().hit(ui.x, ui.y) == null)
				return;
			// Each swipe moves at most 80 px per axis, and the target height is 0.6 of the view.
			// For example, at.x 900 on a 1000-wide view gives 500 − 900 = −400, clamped to −80.
			float dx = Math.max(-80, Math.min(80, w / 2 - at.x)), dy = Math.max(-80, Math.min(80, h * 0.6f - at.y));
			drag(w * 0.75f, h * 0.4f, w * 0.75f + dx, h * 0.4f + dy);
			// Two seconds of frames after each swipe let the park settle before the position is
			// measured again.
			frames(2000);
		}
	}

	/** Rests a finger on the park for a moment and swipes, as a player does to bring back the HUD, which slides away after 5 s untouched. */
	public void showHud() {
		float x = Gdx.graphics.getWidth() * 0.75f, y = Gdx.graphics.getHeight() * 0.4f;
		touch(MotionEvent.ACTION_DOWN, x, y);
		frames(100);
		// A 40 px move after the press makes this a swipe rather than a tap.
		touch(MotionEvent.ACTION_MOVE, x, y + 40);
		touch(MotionEvent.ACTION_UP, x, y + 40);
		frames(1000);
	}

	/** Runs frames until a popup of the type (queued or not) is open and takes taps, and returns it. */
	public Popup waitForPopup(Class<? extends Popup> type) throws Exception {
		for (int i = 0; i < 300; i++) {
			// A popup still in the queue counts only once it is shown and takes taps.
			for (Popup popup : new Popup[] { Popup.getCurrentPopup(), QueuedPopup.getCurrentPopup() })
				if (type.isInstance(popup) && popup.isShown)
					return popup;
			frames(100);
			// at least 9 s of real time in all, past the server sync's 3 s batch interval
			Thread.sleep(30);
		}
		throw new AssertionError(type.getSimpleName() + " not shown");
	}

	/** Drags a finger on the game's view from one screen point to another. */
	public void drag(float fromX, float fromY, float toX, float toY) {
		touch(MotionEvent.ACTION_DOWN, fromX, fromY);
		// Five equal steps. From x 100 to 200 the moves go to 120, 140, 160, 180 and 200.
		for (int step = 1; step <= 5; step++)
			touch(MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * step / 5, fromY + (toY - fromY) * step / 5);
		touch(MotionEvent.ACTION_UP, toX, toY);
		frames(50);
	}

	private void touch(int action, float x, float y) {
		// A point outside the view fails at once, and the message lists the open popups that may
		// be covering the target.
		if (x < 0 || y < 0 || x >= Gdx.graphics.getWidth() || y >= Gdx.graphics.getHeight())
			throw new AssertionError("no finger reaches (" + x + ", " + y + ") on the " + Gdx.graphics.getWidth() + "x" + Gdx.graphics.getHeight()
					+ " view; open popups " + Popup.openedPopups);
		long now = SystemClock.uptimeMillis();
		// The down and event times are both the current uptime, with no meta state.
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		((AndroidGraphics) Gdx.graphics).getView().dispatchTouchEvent(event);
		// The event goes back to the pool after dispatch, so it is not used after this line.
		event.recycle();
	}

	/** Presses and releases a key on the game's view. */
	public void key(int keyCode) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		frames(50);
	}

	public void stop() {
		// Runs the lifecycle in order, so the game's pause step runs before the activity is
		// destroyed.
		controller.pause().stop().destroy();
	}

	/** Closes the game (its pause sends what is queued) and starts it again for the same user (a cold start). */
	public GameHarness restart() throws Exception {
		stop();
		GameHarness next = new GameHarness();
		if (!next.runUntilLoaded(120))
			throw new AssertionError("park not loaded again");
		return next;
	}

	/**
	 * Runs frames while real time passes too (the server sync thread batches by the wall clock and
	 * answers on its own thread) until the condition holds; false if it still fails after the given seconds.
	 */
	public boolean runUntil(java.util.function.BooleanSupplier condition, int seconds) throws Exception {
		// Each round gives 100 ms of frames and 100 ms of real sleep. The check after the loop
		// still counts a condition that became true in the last round.
		for (int i = 0; i < seconds * 10 && !condition.getAsBoolean(); i++) {
			frames(100);
			Thread.sleep(100);
		}
		return condition.getAsBoolean();
	}

	/** The actions of the given kind (a "name " prefix) the server stand-in has from this user. */
	public static List<String> actions(String prefix) {
		GameServerStandIn.UserState user = GameServerStandIn.getUser(com.draviria.monstercastle.user.User.getUserId());
		synchronized (GameServerStandIn.class) {
			// The matching actions are copied into a new list while the lock is held, so the
			// caller can read them without the lock.
			return user.actions.stream().filter(a -> a.startsWith(prefix)).collect(Collectors.toList());
		}
	}
}
