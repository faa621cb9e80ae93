package com.draviria.monsterpark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.draviria.general.Config;
import com.draviria.monstercastle.db.user.ResourceType;
import com.draviria.monstercastle.db.user.UserResource;
import com.draviria.monstercastle.gamecircle.GameAchievement;
import com.draviria.monstercastle.stage.GameStage;
import com.draviria.monstercastle.stage.UiStage;
import com.draviria.stub.server.GameServerStandIn;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * J43 (store build, whose HUD has the games button): the park's three monsters of two kinds reach
 * the leaderboards when it loads, the first love potion earned unlocks the potion-farmer
 * achievement once, and the HUD's games button opens the achievements overlay.
 */
@RunWith(RobolectricTestRunner.class)
public class J43AchievementsTest {

	@Test
	public void leaderboardsAchievementsAndOverlay() throws Exception {
		Config.APP_PACKAGE_NAME = "com.draviria.monsterpark.amazon";
		GameServerStandIn.setNewUserSetup(user -> {
			long room = user.assets.keySet().stream().mapToLong(Long::parseLong).max().getAsLong();
			user.addAsset(53, 0, 0, "roomId", room);
			user.addAsset(53, 1, 0, "roomId", room);
			user.addAsset(69, 2, 0, "roomId", room);
		});
		GameHarness harness = new GameHarness();
		assertTrue("park loaded", harness.runUntilLoaded(120));
		assertEquals(3, GameStage.monstersList.size());
		assertTrue(hits().toString(), hits().contains("pageview leaderboard/leaderboard2/3"));
		assertTrue("two kinds", hits().contains("pageview leaderboard/leaderboard1/2"));

		String unlocked = "pageview achievement/" + GameAchievement.POTION_FARMER + "/100.0";
		UserResource.add(ResourceType.LP, 1);
		assertTrue(hits().toString(), hits().contains(unlocked));
		UserResource.add(ResourceType.LP, 1);
		assertEquals("sent once", hits().indexOf(unlocked), hits().lastIndexOf(unlocked));

		harness.tap(UiStage.getInstance().findActor("menuname"));
		harness.frames(1000);
		harness.tap(UiStage.getInstance().findActor("gamecirclebutton"));
		assertTrue(hits().toString(), hits().contains("pageview achievements"));
	}

	private static List<String> hits() {
		return GoogleAnalyticsTracker.getHits();
	}
}
