package com.draviria.monsterpark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;

import com.draviria.general.Config;
import com.draviria.monstercastle.db.user.UserResource;
import com.draviria.monstercastle.db.user.ResourceType;
import com.draviria.monstercastle.ui.QueuedPopup;
import com.draviria.monstercastle.ui.RateApplicationPopup;
import com.draviria.monstercastle.user.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * J40: levelling up to the market's first rate level (rate_application_popup_initial_level) queues
 * the five-star popup; its rate button opens the market page and marks the app rated, after which
 * later level-ups leave it out.
 */
@RunWith(RobolectricTestRunner.class)
public class J40RateAppTest {

	@Test
	public void levelUpAsksForARatingOnce() throws Exception {
		GameHarness harness = new GameHarness();
		assertTrue("park loaded", harness.runUntilLoaded(120));

		UserResource.add(ResourceType.XP, 30);
		assertEquals(3, (int) UserResource.getInt(ResourceType.LEVEL));
		assertFalse("not asked before level 4", rateQueued());
		UserResource.add(ResourceType.XP, 30);
		assertEquals(4, (int) UserResource.getInt(ResourceType.LEVEL));
		assertTrue("asked on level 4", rateQueued());

		for (int i = 0; i < 20 && !(QueuedPopup.getCurrentPopup() instanceof RateApplicationPopup); i++) {
			harness.frames(1000);
			if (!(QueuedPopup.getCurrentPopup() instanceof RateApplicationPopup))
				harness.key(KeyEvent.KEYCODE_BACK);
		}
		RateApplicationPopup rate = (RateApplicationPopup) QueuedPopup.getCurrentPopup();
		harness.frames(1000);
		harness.tap(rate.findActor("rate"));
		Intent market = shadowOf(harness.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals(Config.APP_MARKET_PAGE, market.getDataString());
		assertEquals("true", User.getUser().getAppRated());

		UserResource.add(ResourceType.XP, 180);
		assertEquals(7, (int) UserResource.getInt(ResourceType.LEVEL));
		assertFalse("not asked again once rated", rateQueued());
	}

	private static boolean rateQueued() {
		List<Object> items = QueuedPopup.queuedPopups.get(RateApplicationPopup.getInstance());
		return items != null && !items.isEmpty();
	}
}
