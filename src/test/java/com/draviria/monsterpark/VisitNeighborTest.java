/*
 * Visits the professor's park through the social menu and comes back home.
 * GameHarness.runUntilLoaded waits for each park load, and Config.VISITING_NEIGHBOR and
 * game.user.id tell which park is shown. parkIds snapshots the ids of the home park's items so the
 * return can be compared. A gift collected on the first visit is then tracked by id, both on the
 * server and among the second visit's loaded gifts. openSocialMenu and earnXp are shared with
 * other tests to reach the social button.
 */
package com.draviria.monsterpark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.draviria.general.BaseActor;
import com.draviria.general.Config;
import com.draviria.monstercastle.Game;
import com.draviria.monstercastle.actors.NeighborGift;
import com.draviria.monstercastle.db.user.ResourceType;
import com.draviria.monstercastle.db.user.UserResource;
import com.draviria.monstercastle.social.SocialMenu;
import com.draviria.monstercastle.stage.GameStage;
import com.draviria.monstercastle.stage.UiStage;
import com.draviria.monstercastle.ui.Popup;
import com.draviria.monstercastle.ui.QueuedPopup;
import com.draviria.monstercastle.user.User;
import com.draviria.stub.server.GameServerStandIn;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * From the social menu's visit tab the player visits the neighbour the server holds (the
 * professor every player gets), whose park loads through the neighbour diff under the read-only
 * HUD, collects a neighbour gift there and goes home with the HUD's home button; visited again,
 * the collected gift loads growing back.
 */
@RunWith(RobolectricTestRunner.class)
public class VisitNeighborTest {

	@Test
	public void visitANeighbourCollectAGiftAndReturnHome() throws Exception {
		GameHarness harness = new GameHarness();
		assertTrue("park loaded", harness.runUntilLoaded(120));
		String me = User.getUserId();
		// A TreeSet makes equality a comparison of contents, whatever order the actors load in.
		Set<String> park = parkIds(GameStage.gameStage.getRoot(), new TreeSet<String>());
		String neighbour = String.valueOf(SocialMenu.KIWI_PROFESSOR_USER_ID);
		// Waits until both the game and the server list the professor, so the visit tab can offer
		// him.
		assertTrue("the server holds the neighbour", harness.runUntil(() -> SocialMenu.hasProfessorAsNeighbor()
				&& GameServerStandIn.getUser(me).neighbors.contains(neighbour), 20));

		// the professor's park has one room besides the lobby, and a gift's random room draw gives up on the
		// lobby; seeded so that its first two draws differ, the visit places at least one gift
		Field rand = NeighborGift.class.getDeclaredField("rand");
		rand.setAccessible(true);
		((Random) rand.get(null)).setSeed(1);
		openSocialMenu(harness);
		harness.tap((Actor) SocialMenu.popup.getCell("visitneighbors").getWidget());
		harness.tap(UiStage.getInstance().findActor(SocialMenu.KIWI_PROFESSOR_NW_USER_ID));
		// The one Game reference is taken before both loads; its user id is checked after each to
		// tell which park is shown.
		Game game = GameHarness.game();
		assertTrue("the neighbour's park loaded", harness.runUntilLoaded(120));
		harness.frames(1000);
		assertEquals(neighbour, game.user.id);
		assertTrue(Config.VISITING_NEIGHBOR);
		assertTrue("read-only HUD", UiStage.getInstance().findActor("neighborhudhome").visible);

		long silver = UserResource.get(ResourceType.SILVER);
		assertTrue("the neighbour's gifts shown", harness.runUntil(() -> !NeighborGift.giftsInGameStage.isEmpty(), 20));
		NeighborGift gift = NeighborGift.giftsInGameStage.iterator().next();
		harness.tap(gift);
		// The server time at the tap anchors the regrowth check at the end.
		long collectedAt = GameStage.getServerTimeInMillis();
		assertEquals("construction", gift.state.name);
		// The gift's 10 silver is added at the tap, before any frames run.
		assertEquals("the gift's reward", silver + 10, (long) UserResource.get(ResourceType.SILVER));
		// The server's copy of the gift, keyed by its id, must show the same state id that the
		// gift moved to.
		assertTrue("the server holds the collected gift", harness.runUntil(() -> {
			Map<String, Object> held = GameServerStandIn.getUser(neighbour).neighborGifts.get(gift.id);
			return held != null && Long.valueOf(gift.state.id).equals(held.get("assetStateId"));
		}, 20));

		harness.tap(UiStage.getInstance().findActor("neighborhudhome"));
		assertTrue("home park loaded", harness.runUntilLoaded(120));
		assertEquals(me, game.user.id);
		assertFalse(Config.VISITING_NEIGHBOR);
		// The ids of the home park must equal the first snapshot, so nothing from the neighbour's
		// park remained on the stage.
		assertEquals("the own park again", park, parkIds(GameStage.gameStage.getRoot(), new TreeSet<String>()));

		// visited again, the neighbour's park loads the collected gift from the server (a random free room may
		// show it or not), growing back within its hour from its collection, as a new one would (each load
		// sets the game's clock from the server's, which the harness's frames outrun)
		harness.tap(UiStage.getInstance().findActor("menuname"));
		harness.frames(1000);
		harness.tap(UiStage.hud.menu.findActor("socialbutton"));
		harness.frames(1000);
		harness.tap((Actor) SocialMenu.popup.getCell("visitneighbors").getWidget());
		harness.tap(UiStage.getInstance().findActor(SocialMenu.KIWI_PROFESSOR_NW_USER_ID));
		assertTrue("the neighbour's park loaded again", harness.runUntilLoaded(120));
		assertTrue("the collected gift loaded", harness.runUntil(() -> NeighborGift.giftsForNeighbor.stream().anyMatch(g -> g.id.equals(gift.id)), 20));
		NeighborGift again = NeighborGift.giftsForNeighbor.stream().filter(g -> g.id.equals(gift.id)).findFirst().get();
		assertEquals("construction", again.state.name);
		// Time left is the load start plus the maturity period in ms, minus the collection time.
		// For example, a load start equal to collectedAt with a maturity of 3600 s leaves exactly
		// 3600000 ms, the upper limit.
		long left = again.loadingStartTime + again.state.maturityPeriod * 1000L - collectedAt;
		assertTrue("grows back within the hour: " + left + " ms", left > 0 && left <= 3600 * 1000L);
	}

	/** The ids of the park items on the stage. */
	static Set<String> parkIds(Group group, Set<String> ids) {
		// Walks the stage tree depth first, adding every BaseActor's id and recursing into groups,
		// so nested park items count too.
		for (Actor actor : group.getActors()) {
			if (actor instanceof BaseActor)
				ids.add(((BaseActor<?>) actor).id);
			if (actor instanceof Group)
				parkIds((Group) actor, ids);
		}
		return ids;
	}

	/** Earns level 4, where the social button opens, and opens the social menu. */
	static void openSocialMenu(GameHarness harness) throws Exception {
		// The XP is added before the menu name is tapped, so the social button is open by the time
		// the menu shows.
		earnXp(harness, 60);
		harness.tap(UiStage.getInstance().findActor("menuname"));
		harness.frames(1000);
		harness.tap(UiStage.hud.menu.findActor("socialbutton"));
		harness.frames(1000);
	}

	/** Earns the XP (60 reach level 4), then closes the popups that brings with the back key. */
	static void earnXp(GameHarness harness, int xp) throws Exception {
		// The XP is added directly to the user's resources, and the 2000 frames let the popups it
		// triggers open.
		UserResource.add(ResourceType.XP, xp);
		harness.frames(2000);
		// Up to 15 back presses clear both the popup and the queued popup stacks; the loop stops
		// as soon as both are empty.
		for (int i = 0; i < 15 && (Popup.getCurrentPopup() != null || QueuedPopup.getCurrentPopup() != null); i++) {
			harness.key(KeyEvent.KEYCODE_BACK);
			harness.frames(1000);
		}
	}
}
