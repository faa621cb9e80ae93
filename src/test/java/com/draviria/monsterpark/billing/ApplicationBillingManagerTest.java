package com.draviria.monsterpark.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.vending.billing.MarketBillingService;
import com.draviria.billing.BaseAppBillingManager;
import com.draviria.monstercastle.Game;
import com.draviria.monstercastle.db.AssetHelper;
import com.draviria.monstercastle.db.user.ResourceType;
import com.draviria.monstercastle.db.user.UserResource;
import com.draviria.monstercastle.user.User;
import com.draviria.monsterpark.GameHarness;
import com.draviria.stub.server.GameServerStandIn;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J34: real-money purchases through the billing manager and the store stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ApplicationBillingManagerTest {
	private GameHarness harness;
	private BaseAppBillingManager billing;

	@Before
	public void startGame() throws Exception {
		harness = new GameHarness();
		assertTrue("park loaded", harness.runUntilLoaded(120));
		billing = Game.getBillingManager();
	}

	@After
	public void stopGame() {
		harness.stop();
	}

	@Test
	public void unpaidAnswerLeavesResourcesAndReportsFailure() throws Exception {
		Map<ResourceType, Long> before = resources();
		billing.requestPurchase("goldpile", "market,1,2,3");
		assertTrue("failure sent", waitForActions("purchase_plan_failure ", 1));
		assertEquals(before, resources());
		assertEquals(0, actions("purchase_plan ").size());
	}

	@Test
	public void paidPurchaseIsCreditedOnceWhenAnsweredTwice() throws Exception {
		long gold = UserResource.get(ResourceType.GOLD);
		MarketBillingService.markPaid("goldpile");
		billing.requestPurchase("goldpile", "market,1,2,3");
		assertTrue("purchase sent", waitForActions("purchase_plan ", 1));
		harness.frames(2000);
		long credited = UserResource.get(ResourceType.GOLD);
		assertTrue("gold credited", credited > gold);
		assertEquals(1, actions("purchase_plan ").size());
		assertEquals(0, actions("purchase_plan_failure ").size());
		harness.frames(2000);
		assertEquals(credited, (long) UserResource.get(ResourceType.GOLD));
		assertEquals(1, AssetHelper.getPlanPurchaseTransacionDao().countOf());
	}

	private Map<ResourceType, Long> resources() {
		Map<ResourceType, Long> values = new EnumMap<ResourceType, Long>(ResourceType.class);
		for (ResourceType type : new ResourceType[] { ResourceType.GOLD, ResourceType.SILVER, ResourceType.CRYSTAL }) {
			values.put(type, UserResource.get(type));
		}
		return values;
	}

	/** Runs frames until the server stand-in has the given number of these actions (up to 30 s). */
	private boolean waitForActions(String prefix, int count) throws Exception {
		for (int i = 0; i < 300; i++) {
			if (actions(prefix).size() >= count)
				return true;
			harness.frames(100);
			Thread.sleep(10);
		}
		return false;
	}

	private List<String> actions(String prefix) {
		List<String> found = new ArrayList<String>();
		GameServerStandIn.UserState user = GameServerStandIn.getUser(User.getUserId());
		synchronized (GameServerStandIn.class) {
			for (String action : user.actions) {
				if (action.startsWith(prefix))
					found.add(action);
			}
		}
		return found;
	}
}
