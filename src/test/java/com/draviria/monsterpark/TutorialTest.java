/*
 * Gives a new user quest 3 and follows its guided task through GameHarness. The narration label's
 * text is read after each step. The flower bed is bought in the market, dragged into place and
 * confirmed with the edit mode's done button, and tapping the finished bed ends the task. Tapping
 * the first quest icon then completes the quest, which QuestsTest.waitFor confirms on the server.
 */
package com.draviria.monsterpark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.draviria.monstercastle.GuidedTaskGroup;
import com.draviria.monstercastle.actors.Room;
import com.draviria.monstercastle.db.quests.Quest;
import com.draviria.monstercastle.db.user.ResourceType;
import com.draviria.monstercastle.db.user.UserResource;
import com.draviria.monstercastle.stage.GameStage;
import com.draviria.monstercastle.stage.UiStage;
import com.draviria.monstercastle.user.User;
import com.draviria.stub.server.GameServerStandIn;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A new user's tutorial quest runs its guided task: the professor's narration asks for a
 * flower bed from the market and then to place it; once the bed is built the guide closes, and the
 * quest icon completes the quest.
 */
@RunWith(RobolectricTestRunner.class)
public class TutorialTest {

	@Test
	public void theGuidedTaskLeadsThroughBuyingAndPlacing() throws Exception {
		// The quest list is set before the harness starts, so the created user already holds quest
		// 3.
		GameServerStandIn.NEW_USER_LISTS.put("userQuests", JsonParser.parseString("[{\"questId\":\"3\"}]").getAsJsonArray());
		GameHarness harness = new GameHarness();
		assertTrue("park loaded", harness.runUntilLoaded(120));
		harness.frames(1000);
		// After the first second of frames, the single quest must have queued exactly one guided
		// task.
		assertEquals("one guided task", 1, GuidedTaskGroup.taskList.size());
		assertTrue("narration shown", GuidedTaskGroup.narrationContainer.visible);
		assertEquals("Buy a flower bed in the market", text("label"));

		harness.tap(UiStage.getInstance().findActor("mchudshop"));
		harness.frames(1000);
		harness.tap(UiStage.marketTable.findActor("decorations"));
		harness.frames(1000);
		harness.tap(UiStage.marketTable.findActor("flowerbed"));
		harness.frames(1000);
		// Picking the bed in the market makes it the selected room, which the drag below moves.
		Room bed = GameStage.selectedRoom;
		// Both points lie inside the bed in its own coordinates, 300 units apart, and are mapped
		// to the screen so the drag moves the bed.
		Vector2 from = GameHarness.toScreen(bed, 10, 10), to = GameHarness.toScreen(bed, 10, 310);
		harness.drag(from.x, from.y, to.x, to.y);
		harness.frames(500);
		// Confirming with done places the bed, which starts its construction and moves the
		// narration on.
		harness.tap(UiStage.editModeUi.doneButton);
		harness.frames(1000);
		assertEquals("Place it in your park", text("label"));
		assertEquals("building", "construction", bed.state.name);

		harness.frames(11000); // the bed's 10 s construction
		// Tapping the bed after its build time has run out finishes it.
		harness.tap(bed);
		harness.frames(2000);
		assertEquals("finished", bed.state.name);
		assertTrue("guided task done", GuidedTaskGroup.taskList.isEmpty());
		assertFalse("narration closed", GuidedTaskGroup.narrationContainer.visible);

		harness.tap(UiStage.hud.questIcons.get(0));
		harness.frames(1000);
		assertFalse("tutorial quest done", Quest.activeQuests.stream().anyMatch(q -> q.id.equals("3")));
		// The user's total XP must be 5 once the quest is done.
		assertEquals("quest xp", 5, (int) UserResource.getInt(ResourceType.XP));
		GameServerStandIn.UserState server = GameServerStandIn.getUser(User.getUserId());
		assertTrue("QUEST_UPDATE sent", QuestsTest.waitFor(harness, server, "quest_update "));
	}

	private static String text(String label) {
		return ((Label) GuidedTaskGroup.narrationContainer.findActor(label)).getText().toString();
	}
}
