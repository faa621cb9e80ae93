/*
 * Drives a timed expansion through the finish popup twice with GameHarness. Each time it reads the
 * gold cost from the popup's label and checks the gold balance, both in the game and on the
 * server. The first attempt fails for lack of gold. The second, after 40 minutes of game time,
 * succeeds and must send exactly one speedup action.
 */
package com.draviria.monsterpark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.draviria.monstercastle.actors.Boundary;
import com.draviria.monstercastle.db.user.ResourceType;
import com.draviria.monstercastle.ui.FinishTimePopup;
import com.draviria.monstercastle.ui.NotEnoughResourcePopup;
import com.draviria.monstercastle.ui.Popup;
import com.draviria.monstercastle.user.User;
import com.draviria.stub.server.GameServerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A one-hour expansion's FINISH costs 4 gold (4 gold an hour, plus one); with 3 gold the
 * not-enough-resources popup opens and nothing is spent. 40 minutes later the tap on the
 * expansion shows 2 gold, FINISH pays them, SPEEDUP goes to the server and the expansion opens.
 */
@RunWith(RobolectricTestRunner.class)
public class SpeedUpTest {

	@Test
	public void finishATimerWithGold() throws Exception {
		// Gold starts at 3, which is one short of the first cost and one more than the later one.
		GameServerStandIn.setNewUserSetup(user -> user.resources.put("gold", 3L));
		GameHarness harness = new GameHarness();
		assertTrue("park loaded", harness.runUntilLoaded(120));
		GameServerStandIn.UserState server = GameServerStandIn.getUser(User.getUserId());

		Boundary expansion = ExpansionTest.expand(harness, "expansionsilver", "boundary16-2");
		FinishTimePopup popup = FinishTimePopup.popup;
		// Reading the label checks the cost the popup computed rather than a value the test holds.
		assertEquals("4", label(popup, "quantity"));
		SellTest.tapAndWait(harness, popup.findActor(FinishTimePopup.FINISH_BUTTON));
		assertTrue("not enough gold", Popup.getCurrentPopup() instanceof NotEnoughResourcePopup);
		assertEquals(3, ExpansionTest.get(ResourceType.GOLD));
		// The not-enough popup sits on top, so it is closed before the finish popup.
		SellTest.tapAndWait(harness, Popup.getCurrentPopup().findActor("close"));
		SellTest.tapAndWait(harness, popup.findActor("close"));
		assertFalse(expansion.isLoaded());

		// After these frames the tap on the expansion reopens the finish popup, now showing a
		// lower cost.
		harness.frames(40 * 60 * 1000);
		SellTest.tapAndWait(harness, expansion);
		popup = FinishTimePopup.popup;
		assertEquals("2", label(popup, "quantity"));
		SellTest.tapAndWait(harness, popup.findActor(FinishTimePopup.FINISH_BUTTON));
		harness.frames(2000);
		assertEquals("3 - 2, and 1 for reaching level 2 with the expansion's 20 XP", 2, ExpansionTest.get(ResourceType.GOLD));
		assertTrue("the expansion opened", expansion.isLoaded());
		assertTrue("SPEEDUP sent", harness.runUntil(() -> SellTest.count(server, "speedup ") == 1, 20));
		// The server's own balance must also be 2, so both the spend and the level reward reached
		// it.
		assertEquals(2L, (long) server.resources.get("gold"));
	}

	static String label(Popup popup, String name) {
		return ((com.badlogic.gdx.scenes.scene2d.ui.Label) popup.findActor(name)).getText().toString();
	}
}
