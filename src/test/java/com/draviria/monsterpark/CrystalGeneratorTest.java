/*
 * Seeds the new player's park with a crystal generator, opens and closes its menu, then starts a
 * production and checks that it cost 100 silver. The test then restarts the game and checks that
 * the production and its finish time survived. Finally it runs frames past that time, harvests for
 * 2 crystals, and checks that the server recorded the harvest, the state change and the new
 * crystal total.
 */
package com.draviria.monsterpark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.draviria.monstercastle.actors.CrystalGenerator;
import com.draviria.monstercastle.db.user.ResourceType;
import com.draviria.monstercastle.db.user.UserResource;
import com.draviria.monstercastle.stage.GameStage;
import com.draviria.monstercastle.ui.CrystalGeneratorMenu;
import com.draviria.monstercastle.ui.Popup;
import com.draviria.monstercastle.user.User;
import com.draviria.stub.server.GameServerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A crystal production is chosen in the crystal generator and the crystals are harvested when ready. */
@RunWith(RobolectricTestRunner.class)
public class CrystalGeneratorTest {

	/**
	 * Written by the setup callback. It stays 0 until the player's generator is placed, and each
	 * test instance starts with 0.
	 */
	private long generatorId;

	@Test
	public void produceAndHarvestCrystals() throws Exception {
		GameServerStandIn.setNewUserSetup(user -> {
			if (generatorId == 0) // the player's park only, not the default neighbour's
				generatorId = user.addAsset(26, 15, 2);
		});
		GameHarness harness = new GameHarness();
		assertTrue("park loaded", harness.runUntilLoaded(120));
		CrystalGenerator generator = (CrystalGenerator) GameStartTest.findById(GameStage.gameStage.getRoot(), "" + generatorId);

		harness.tap(generator);
		harness.frames(1000);
		Popup menu = Popup.getCurrentPopup();
		assertTrue("crystal generator menu", menu instanceof CrystalGeneratorMenu);
		harness.tap(menu.findActor("close"));
		harness.frames(1000);
		assertFalse("close shuts the menu", menu.isShown);
		harness.tap(generator);
		harness.frames(1000);
		menu = Popup.getCurrentPopup();
		assertTrue(menu instanceof CrystalGeneratorMenu);
		// Both balances are read just before the choice, so the expected amounts depend only on
		// the tap and not on the starting balance.
		long silver = UserResource.get(ResourceType.SILVER), crystals = UserResource.get(ResourceType.CRYSTAL);
		harness.tap(menu.findActor("first"));
		// No frames run between the tap and this check, so the silver must already be deducted
		// when the tap returns.
		assertEquals("production paid", silver - 100, (long) UserResource.get(ResourceType.SILVER));
		assertTrue("producing", generator.crystalGenerationInProgress());
		// The finish time is compared in whole seconds, so a millisecond difference after the
		// reload does not fail the check.
		long ready = generator.getFinalTimeForLoading() / 1000;
		harness = harness.restart();
		// The restarted game has a new stage, so the generator actor is looked up again by its id.
		generator = (CrystalGenerator) GameStartTest.findById(GameStage.gameStage.getRoot(), "" + generatorId);
		assertTrue("still producing after a restart", generator.crystalGenerationInProgress());
		assertEquals(ready, generator.getFinalTimeForLoading() / 1000);

		// Runs frames for the time still left plus a 2000 margin. For example, a finish 60000 past
		// the current server time runs 62000.
		harness.frames(generator.getFinalTimeForLoading() - GameStage.getServerTimeInMillis() + 2000);
		harness.tap(generator);
		harness.frames(1000);
		assertEquals("crystals harvested", crystals + 2, (long) UserResource.get(ResourceType.CRYSTAL));
		assertTrue("back to idle", !generator.inCrystalState());

		GameServerStandIn.UserState server = GameServerStandIn.getUser(User.getUserId());
		// The trailing space in "harvest " keeps a longer action name that merely begins with
		// "harvest" from matching.
		assertTrue("the harvest reached the server", harness.runUntil(() -> has(server, "harvest "), 20));
		assertTrue(has(server, "change_asset_state "));
		assertEquals(crystals + 2, (long) server.resources.get("crystal"));
	}

	private static boolean has(GameServerStandIn.UserState server, String action) {
		synchronized (GameServerStandIn.class) {
			return server.actions.stream().anyMatch(a -> a.startsWith(action));
		}
	}
}
