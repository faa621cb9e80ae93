/*
 * Runs the full game with the store package name, so the HUD has a games button. The new user's
 * setup places three monsters of two kinds in a room before the park loads. GamesService keeps
 * what the game sends, so scores and achievement progress can be read back, and reset clears what
 * it kept so a repeat send can be detected.
 */
package com.draviria.monsterpark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.draviria.general.Config;
import com.draviria.monstercastle.db.user.ResourceType;
import com.draviria.monstercastle.db.user.UserResource;
import com.draviria.monstercastle.gamecircle.GameAchievement;
import com.draviria.monstercastle.gamecircle.GameLeaderBoard;
import com.draviria.monstercastle.stage.GameStage;
import com.draviria.monstercastle.stage.UiStage;
import com.draviria.stub.server.GameServerStandIn;
import com.draviria.stub.games.GamesService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * In the store build, whose HUD has the games button, the park's three monsters of two kinds reach
 * the leaderboards when it loads, the first love potion earned unlocks the potion-farmer
 * achievement once, and the HUD's games button opens the achievements overlay.
 */
@RunWith(RobolectricTestRunner.class)
public class AchievementsTest {

	@Test
	public void leaderboardsAchievementsAndOverlay() throws Exception {
		// Set before the harness starts, so the whole run behaves as the store build.
		Config.APP_PACKAGE_NAME = "com.draviria.monsterpark.amazon";
		GameServerStandIn.setNewUserSetup(user -> {
			// The room is the new user's asset with the largest id. Two monsters share kind 53 and
			// one is 69, which gives three monsters of two kinds.
			long room = user.assets.keySet().stream().mapToLong(Long::parseLong).max().getAsLong();
			user.addAsset(53, 0, 0, "roomId", room);
			user.addAsset(53, 1, 0, "roomId", room);
			user.addAsset(69, 2, 0, "roomId", room);
		});
		GameHarness harness = new GameHarness();
		assertTrue("park loaded", harness.runUntilLoaded(120));
		assertEquals(3, GameStage.monstersList.size());
		assertEquals(Long.valueOf(3), GamesService.getScore(GameLeaderBoard.MOST_MONSTERS));
		assertEquals("two kinds", Long.valueOf(2), GamesService.getScore(GameLeaderBoard.MOST_UNIQUE_MONSTERS));

		UserResource.add(ResourceType.LP, 1);
		// The first potion earned sends full progress, 100, for the achievement.
		assertEquals(Float.valueOf(100), GamesService.getProgress(GameAchievement.POTION_FARMER));
		// With the record cleared, a second potion sends nothing, which shows the unlock happens
		// only once.
		GamesService.reset();
		UserResource.add(ResourceType.LP, 1);
		assertNull("sent once", GamesService.getProgress(GameAchievement.POTION_FARMER));

		harness.tap(UiStage.getInstance().findActor("menuname"));
		harness.frames(1000);
		// Opening the menu first makes the games button reachable; tapping it asks for the
		// overlay.
		harness.tap(UiStage.getInstance().findActor("gamecirclebutton"));
		assertTrue("overlay asked for", GamesService.isOverlayShown());
	}
}
