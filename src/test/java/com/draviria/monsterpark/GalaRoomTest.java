/*
 * Spins the gala wheel in a freshly placed gala room, then reads the prize's id from the popup
 * title. After 10 s of frames it expects the popup closed, taps the nursery and checks that the
 * monster in it is the prize. Finally it polls GameServerStandIn until a purchase action for that
 * asset id arrives.
 */
package com.draviria.monsterpark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.draviria.monstercastle.actors.Monster;
import com.draviria.monstercastle.actors.Nursery;
import com.draviria.monstercastle.gala.GalaPopup;
import com.draviria.monstercastle.stage.GameStage;
import com.draviria.monstercastle.ui.Popup;
import com.draviria.monstercastle.user.User;
import com.draviria.stub.server.GameServerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * SPIN in the gala room turns the wheel; when it stops the popup closes and the monster it
 * landed on is put in the nursery with a tap, which sends it to the server as a PURCHASE.
 */
@RunWith(RobolectricTestRunner.class)
public class GalaRoomTest {

	/**
	 * Set once, by the first setup call, which is the player's park.
	 */
	private long galaRoomId;

	@Test
	public void spinTheWheelAndPlaceTheMonster() throws Exception {
		GameServerStandIn.setNewUserSetup(user -> {
			if (galaRoomId == 0) // the player's park only, not the default neighbour's
				galaRoomId = user.addAsset(32, 14, 4);
		});
		GameHarness harness = new GameHarness();
		assertTrue("park loaded", harness.runUntilLoaded(120));
		harness.tap(GameStartTest.findById(GameStage.gameStage.getRoot(), "" + galaRoomId));
		harness.frames(1000);
		Popup wheel = Popup.getCurrentPopup();
		assertTrue("gala wheel", wheel instanceof GalaPopup);

		// The title is read after SPIN is tapped, while the wheel is turning.
		harness.tap(wheel.findActor("spin"));
		// the title names the item the wheel will stop on, as "asset.<monster>"
		String title = ((Label) wheel.findActor("title")).getText().toString();
		String prize = title.replaceAll(".* asset\\.(\\w+) .*", "$1");
		harness.frames(10000);
		assertNull("the wheel stopped and closed", Popup.getCurrentPopup());

		// The first nursery on the stage is taken as the one that receives the prize.
		Nursery nursery = (Nursery) GameStage.nurseriesGroup.getActors().get(0);
		harness.tap(nursery);
		harness.frames(1000);
		assertEquals("the prize monster is in the nursery", 1, nursery.monsters.size());
		Monster monster = nursery.monsters.get(0);
		assertEquals(prize, monster.marketObj.id);

		GameServerStandIn.UserState server = GameServerStandIn.getUser(User.getUserId());
		// Polling mixes frames with real time because the sync to the server runs on its own
		// thread.
		assertTrue("the prize reached the server", harness.runUntil(() -> hasPurchase(server, prize), 20));
		assertTrue("the server has it", server.assets.containsKey(monster.id));
	}

	private static boolean hasPurchase(GameServerStandIn.UserState server, String assetId) {
		// Holds the same lock as GameHarness.actions while reading the actions list, which the
		// server side fills.
		synchronized (GameServerStandIn.class) {
			return server.actions.stream().anyMatch(a -> a.startsWith("purchase ") && a.contains("asset_id=" + assetId));
		}
	}
}
