package com.draviria.monsterpark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.draviria.general.BaseActor;
import com.draviria.monstercastle.db.AssetHelper;
import com.draviria.monstercastle.stage.GameStage;
import com.draviria.monstercastle.stage.UiStage;
import com.draviria.monstercastle.user.User;
import com.draviria.stub.adserver.AdServerStandIn;
import com.draviria.stub.server.GameServerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The game creates its user with an id from the server, loads the market and the starting
 * park through /diff, builds the stages and takes input; the ad library it starts runs without
 * exceptions, but for its optional five-star popup, which the game does not ship (the game rates
 * itself with its own popup). Also the README's start command, which
 * prints the game's own log.
 */
@RunWith(RobolectricTestRunner.class)
public class GameStartTest {

	@Test
	public void theParkLoadsAndTakesInput() throws Exception {
		GameHarness harness = new GameHarness();
		assertTrue("park loaded", harness.runUntilLoaded(120));

		GameServerStandIn.UserState server = GameServerStandIn.getUser(User.getUserId());
		assertNotNull("the user id came from the server", server);
		assertTrue("market tables filled", AssetHelper.getAssetDao().countOf() > 0);
		for (String assetId : server.assets.keySet())
			if (!server.assets.get(assetId).containsKey("direction")) // a finished expansion leaves the stage as it opens
				assertNotNull("starting park item " + assetId, findById(GameStage.gameStage.getRoot(), assetId));

		Actor shop = UiStage.getInstance().findActor("mchudshop");
		harness.tap(shop);
		harness.frames(1000);
		assertTrue("the market opened", UiStage.marketTable.isShown);
		assertEquals(UiStage.marketTable, com.draviria.monstercastle.ui.Popup.getCurrentPopup());
		assertTrue("the ad library ran into no exceptions: " + AdServerStandIn.events(), AdServerStandIn.events().stream()
				.noneMatch(event -> "app_exceptions".equals(event.get("event"))
						&& !String.valueOf(event.get("exception_name")).contains("Aggregator.initFiveStarPopup")));
	}

	/** The park's actor of the given user asset (labs carry a type prefix, as in "nursery_" + id). */
	static BaseActor<?> findById(Group group, String id) {
		for (Actor actor : group.getActors()) {
			if (actor instanceof BaseActor && ((BaseActor<?>) actor).id.replaceFirst("^[a-z]+_", "").equals(id))
				return (BaseActor<?>) actor;
			if (actor instanceof Group) {
				BaseActor<?> found = findById((Group) actor, id);
				if (found != null)
					return found;
			}
		}
		return null;
	}
}
