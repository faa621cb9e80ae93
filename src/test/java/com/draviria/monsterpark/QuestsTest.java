/*
 * Seeds new users with quest 4 before the harness boots, then works through its two tasks. A
 * 20-gold skip of task 4 must open the not-enough popup and cost nothing. Opening the Monster Log
 * completes task 4 instead, and that must survive a restart. Task 5 is then skipped for 2 gold,
 * which finishes the quest, pays 100 silver and removes it from the active quests. Once the skip
 * and quest update are logged, a second restart must keep the quest finished without paying the
 * reward again. task and waitFor are the lookup and polling helpers.
 */
package com.draviria.monsterpark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.draviria.monstercastle.db.quests.Quest;
import com.draviria.monstercastle.db.quests.QuestTask;
import com.draviria.monstercastle.db.user.ResourceType;
import com.draviria.monstercastle.db.user.UserResource;
import com.draviria.monstercastle.stage.UiStage;
import com.draviria.monstercastle.ui.MonsterLog;
import com.draviria.monstercastle.ui.NotEnoughResourcePopup;
import com.draviria.monstercastle.ui.Popup;
import com.draviria.monstercastle.ui.QuestCompletePopup;
import com.draviria.monstercastle.ui.QuestIntroPopup;
import com.draviria.monstercastle.ui.QuestTasksMenu;
import com.draviria.monstercastle.ui.SmallPopupOneButton;
import com.draviria.monstercastle.user.User;
import com.draviria.stub.server.GameServerStandIn;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The quest icon opens the intro, then the task list; opening the Monster Log advances a
 * task, the other task is skipped for gold (a dearer skip asks for more gold than the user has),
 * and the finished quest pays its reward with the complete popup; the next start of the game keeps
 * the task's count and the finished quest.
 */
@RunWith(RobolectricTestRunner.class)
public class QuestsTest {

	@Test
	public void doAndSkipTasksToCompleteAQuest() throws Exception {
		// This runs before the harness is created, so the new user starts with quest 4 in
		// userQuests.
		GameServerStandIn.NEW_USER_LISTS.put("userQuests", JsonParser.parseString("[{\"questId\":\"4\"}]").getAsJsonArray());
		GameHarness harness = new GameHarness();
		assertTrue("park loaded", harness.runUntilLoaded(120));
		// The seeded quest is the only one, so it sits at index 0.
		Quest quest = UiStage.hud.questIcons.get(0).quest;
		assertEquals("4", quest.id);

		harness.tap(UiStage.hud.questIcons.get(0));
		harness.frames(1000);
		assertTrue("intro shown", Popup.getCurrentPopup() instanceof QuestIntroPopup);
		harness.tap(Popup.getCurrentPopup().findActor("4_task"));
		harness.frames(1000);
		assertTrue("task list shown", QuestTasksMenu.popup.isShown);
		// This gold value is reused after the first restart, so the 2-gold check below assumes the
		// balance carried over unchanged.
		long gold = UserResource.get(ResourceType.GOLD);
		harness.tap(QuestTasksMenu.popup.findActor("4_skip"));
		harness.frames(1000);
		// Confirming the 20-gold skip opens the not-enough popup instead of paying.
		harness.tap(Popup.getCurrentPopup().findActor("okay"));
		harness.frames(1000);
		assertTrue("20 gold skip: not enough gold", Popup.getCurrentPopup() instanceof NotEnoughResourcePopup);
		assertEquals("no gold spent", gold, (long) UserResource.get(ResourceType.GOLD));
		// Back closes the not-enough popup, which exposes the task list's own close button.
		harness.key(KeyEvent.KEYCODE_BACK);
		harness.frames(1000);
		harness.tap(QuestTasksMenu.popup.findActor("4_close"));
		harness.frames(1000);

		harness.tap(UiStage.getInstance().findActor("monsterlog"));
		harness.frames(1000);
		assertTrue("monster log shown", Popup.getCurrentPopup() instanceof MonsterLog);
		harness.key(KeyEvent.KEYCODE_BACK);
		harness.frames(1000);
		assertTrue("opening the log advanced the task", task(quest, "4").isCompleted());
		GameServerStandIn.UserState server = GameServerStandIn.getUser(User.getUserId());
		assertTrue(waitFor(harness, server, "quest_task_update "));
		harness = harness.restart();
		// After a restart the quest objects are new, so the quest is read from the HUD again and
		// task 5 is looked up on the live object.
		quest = UiStage.hud.questIcons.get(0).quest;
		QuestTask feed = task(quest, "5");
		assertTrue("the task is still done next session", task(quest, "4").isCompleted());
		assertFalse(feed.isCompleted());

		harness.tap(UiStage.hud.questIcons.get(0));
		harness.frames(1000);
		harness.tap(QuestTasksMenu.popup.findActor("5_skip"));
		harness.frames(1000);
		assertTrue("skip asked", Popup.getCurrentPopup() instanceof SmallPopupOneButton);
		long silver = UserResource.get(ResourceType.SILVER);
		harness.tap(Popup.getCurrentPopup().findActor("okay"));
		harness.frames(2000);
		assertEquals("skip paid", gold - 2, (long) UserResource.get(ResourceType.GOLD));
		assertTrue("skipped task done", feed.isCompleted());
		// The reward is checked against the silver read just before the skip was confirmed, so it
		// must be exactly 100 more.
		assertEquals("reward paid", silver + 100, (long) UserResource.get(ResourceType.SILVER));
		assertFalse("quest no longer active", Quest.activeQuests.contains(quest));
		harness.tap(QuestTasksMenu.popup.findActor("4_close"));
		harness.frames(1000);
		assertTrue("complete popup shown", QuestCompletePopup.getInstance().isShown);

		for (String action : new String[] { "quest_task_skip ", "quest_update " })
			assertTrue(action, waitFor(harness, server, action));
		harness = harness.restart();
		assertFalse("finished next session too", Quest.activeQuests.contains(quest));
		// Equal to the earlier total means the reward was not paid a second time on load.
		assertEquals("its reward once", silver + 100, (long) UserResource.get(ResourceType.SILVER));
	}

	/**
	 * A linear search by task id that returns null when none matches.
	 */
	static QuestTask task(Quest quest, String id) {
		for (QuestTask task : quest.questTasks)
			if (task.getId().equals(id))
				return task;
		return null;
	}

	/** Runs frames until the server stand-in has an action starting with the given text. */
	static boolean waitFor(GameHarness harness, GameServerStandIn.UserState server, String action) throws Exception {
		return harness.runUntil(() -> {
			// The scan holds the monitor of the GameServerStandIn class while it reads the action
			// list.
			synchronized (GameServerStandIn.class) {
				return server.actions.stream().anyMatch(a -> a.startsWith(action));
			}
		}, 20);
	}
}
