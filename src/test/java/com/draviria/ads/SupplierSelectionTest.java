/*
 * Unit tests for the supplier selectors, Eligibility and AdRequestQueue under Robolectric, with no
 * network. All setup goes through AdPreferences. setUp clears it and seeds one placement,
 * level_end, with id 9 and ad type interstitial. supplier() stores a supplier's id, then its
 * order, share and disabled flag under the key "id#9", and puts a TnkAdSupplier into
 * ActiveSuppliers, which hands every selector the same map. Failures are marked on each AdWrapper,
 * so failure state belongs to the request, not to the selector.
 */
package com.draviria.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.draviria.ads.suppliers.AdType;
import com.draviria.ads.suppliers.BaseAdSupplier;
import com.draviria.ads.suppliers.TnkAdSupplier;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The supplier selection rules the library rests on: priority order, percentage shares, the
 * polling orders of the algorithm selector, the eligibility digits, and which request a network
 * answer belongs to.
 */
@RunWith(RobolectricTestRunner.class)
public class SupplierSelectionTest {

	private static final String PLACEMENT = "level_end";
	private static final String PLACEMENT_ID = "9";

	/** The suppliers active for the placement, as the selectors see them. */
	static class ActiveSuppliers extends AdNetworkSupplier {
		/**
		 * LinkedHashMap keeps insertion order, so suppliers are iterated in the order they were
		 * added, not by priority.
		 */
		final Map<AdNetworkType, BaseAdSupplier> suppliers = new LinkedHashMap<AdNetworkType, BaseAdSupplier>();

		ActiveSuppliers() {
			super(null, null);
		}

		@Override
		public Map<AdNetworkType, BaseAdSupplier> getAdSupplierListForLocation(String location) {
			return suppliers;
		}
	}

	private ActiveSuppliers active;

	@Before
	public void setUp() {
		AdPreferences.getInstance(RuntimeEnvironment.getApplication());
		AdPreferences.clearPrefs();
		// The placement's id must be stored first, because every per-supplier key is built from
		// PLACEMENT_ID.
		AdPreferences.setString(AdConfig.getTriggerIdKey(PLACEMENT), PLACEMENT_ID);
		AdPreferences.setString(AdConfig.getTriggerAdTypeKey(PLACEMENT), AdUnitType.INTERSTITIAL.getName());
		active = new ActiveSuppliers();
	}

	@After
	public void tearDown() {
		// tempResponseExpire is set directly on the instance, so it is put back to -1 here by hand
		// as well as clearing the stored keys.
		AdPreferences.getInstance().tempResponseExpire = -1;
		AdPreferences.clearPrefs();
	}

	/** A supplier with no network keys, with its order, share and disabled flag for the placement. */
	private BaseAdSupplier supplier(String name, String id, String order, String allocation, boolean disabled) {
		AdPreferences.setString(AdConfig.getSupplierIdKey(name), id);
		// For example, supplier id 2 gives the key 2#9 for its order, share and disabled flag.
		String key = id + "#" + PLACEMENT_ID;
		AdPreferences.setString(AdConfig.getAdOrderKey(key), order);
		AdPreferences.setString(AdConfig.getAdAllocationKey(key), allocation);
		AdPreferences.setBoolean(AdConfig.getAdDisableKey(key), disabled);
		AdNetworkType type = new AdNetworkType(name);
		BaseAdSupplier supplier = new TnkAdSupplier(null, null, type);
		active.suppliers.put(type, supplier);
		return supplier;
	}

	private AdWrapper request() {
		return new AdWrapper(PLACEMENT, "0", 0);
	}

	@Test
	public void priorityServesTheLowestOrderThatIsEnabledAndHasNotFailed() {
		BaseAdSupplier third = supplier("alpha", "1", "3", "0", false);
		supplier("beta", "2", "1", "0", true);
		BaseAdSupplier second = supplier("gamma", "3", "2", "0", false);
		PriorityBasedSelector selector = new PriorityBasedSelector(null, active);
		AdWrapper request = request();

		// The orders are alpha 3, beta 1 (disabled) and gamma 2. So gamma is chosen; once it
		// fails, alpha; once alpha fails, null.
		assertSame(second, selector.getAdSupplier(request));
		// The failure is recorded on the request, and the selector reads it there on the next
		// call.
		request.addToFailedSuppliers(second);
		assertSame(third, selector.getAdSupplier(request));
		request.addToFailedSuppliers(third);
		assertNull(selector.getAdSupplier(request));
	}

	@Test
	public void percentageNeverServesAZeroShareAndHandsAFailedShareToTheRest() {
		// Alpha's share is 0, so every one of the 200 draws must come from beta (70) or gamma
		// (30).
		supplier("alpha", "1", "1", "0", false);
		BaseAdSupplier big = supplier("beta", "2", "2", "70", false);
		BaseAdSupplier small = supplier("gamma", "3", "3", "30", false);
		PercentageBasedSelector selector = new PercentageBasedSelector(null, active);

		AdWrapper request = request();
		for (int i = 0; i < 200; i++) {
			BaseAdSupplier chosen = selector.getAdSupplier(request);
			assertTrue(chosen == big || chosen == small);
		}
		// With beta failed, gamma's 30 is the only share left, so every draw gives gamma; alpha's
		// 0 is still never used.
		request.addToFailedSuppliers(big);
		for (int i = 0; i < 50; i++) {
			assertSame(small, selector.getAdSupplier(request));
		}
		request.addToFailedSuppliers(small);
		// Once both suppliers with a share have failed, the result is null, not the zero-share
		// alpha.
		assertNull(selector.getAdSupplier(request));
	}

	@Test
	public void algoSelectorUsesTheOrderBelowAThousandOnlyWhenPolling() {
		// Going by the test's name, polling ranks suppliers by the part of the order below a
		// thousand: 1005 gives 5, which beats beta's 7. When optimizing, beta is chosen instead.
		BaseAdSupplier mixed = supplier("alpha", "1", "1005", "0", false);
		BaseAdSupplier plain = supplier("beta", "2", "7", "0", false);
		// These three percentages decide the request's purpose. 100 for polling and 0 for the
		// others forces POLLING, which is recorded on the AdWrapper.
		AdPreferences.setOptimzationPercentage(0);
		AdPreferences.setPollingPercentage(100);
		AdPreferences.setKDDPercentage(0);
		AdWrapper polled = request();
		assertSame(mixed, new PriorityAlgoBasedSelector(null, active).getAdSupplier(polled));
		assertEquals(PriorityAlgoPurpose.POLLING, polled.getPriorityAlgoState());

		AdPreferences.setOptimzationPercentage(100);
		AdPreferences.setPollingPercentage(0);
		AdWrapper optimized = request();
		assertSame(plain, new PriorityAlgoBasedSelector(null, active).getAdSupplier(optimized));
		assertEquals(PriorityAlgoPurpose.OPTIMIZATION, optimized.getPriorityAlgoState());
	}

	@Test
	public void eligibilityDigitsFollowTheStatusOfEachAdType() {
		String network = "kiwi";
		AdNetworkType type = new AdNetworkType(network);
		String key = AdConfig.getAdEligibleKey(network);

		// a network outside the key map shares one key set: a failure status goes to every ad type
		AdPreferences.setInt(key, 0);
		assertEquals(333, Eligibility.constructFinalEligible(type, 3, AdType.INTERSTITIAL));
		// serving (5) is written for the one ad type only
		AdPreferences.setInt(key, 333);
		// 333 with status 5 for BANNER gives 353, so BANNER takes the middle digit here.
		assertEquals(353, Eligibility.constructFinalEligible(type, 5, AdType.BANNER));

		// a serving network needs no check; one with integration incomplete does
		AdPreferences.setInt(key, 5);
		assertTrue(Eligibility.checkForEligibility(network).isEmpty());
		AdPreferences.setInt(key, 3);
		assertEquals(Collections.singleton(AdType.INTERSTITIAL), Eligibility.checkForEligibility(network));

		// keys changed at the server (2 in the indicator digit) force an update, which marks them seen (1)
		AdPreferences.setInt(key, 2555);
		Set<AdType> pending = Eligibility.checkForEligibility(network);
		assertEquals(Collections.singleton(AdType.INTERSTITIAL), pending);
		assertTrue(Eligibility.checkForEligibilityBeforeUpdate(network, 4, AdType.INTERSTITIAL));
		// 2555 updated to 4 for INTERSTITIAL gives 1444: the indicator 2 becomes 1, and all three
		// digits take 4, as for a network outside the key map.
		assertEquals(1444, Eligibility.constructFinalEligible(type, 4, AdType.INTERSTITIAL));
		// from serving, only a key change lets a lower status in
		AdPreferences.setInt(key, 555);
		// 555 is serving for every type and has no indicator digit, so status 3 is refused.
		assertTrue(!Eligibility.checkForEligibilityBeforeUpdate(network, 3, AdType.BANNER));
	}

	@Test
	public void aNetworkAnswerGoesToTheOldestRequestStillLive() {
		final List<Object[]> expired = new ArrayList<Object[]>();
		// The listener is a dynamic proxy. Only onAdRequestExpired does anything: it marks the
		// request expired and keeps its arguments, the reason and then the request.
		IAdSupplierListener listener = (IAdSupplierListener) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { IAdSupplierListener.class }, (proxy, method, args) -> {
					if (method.getName().equals("onAdRequestExpired")) {
						((AdWrapper) args[1]).setIsExpired(true);
						expired.add(args);
					}
					return null;
				});
		// A 60-second window. A request whose network-request time was never set counts as long
		// past.
		AdPreferences.getInstance().tempResponseExpire = 60000;
		AdRequestQueue queue = new AdRequestQueue(listener);
		AdWrapper late = request(); // never sent to a network: its time is long past
		AdWrapper live = request();
		live.setAdNetRequestedTime();
		AdWrapper next = request();
		next.setAdNetRequestedTime();
		queue.add(late);
		queue.add(live);
		queue.add(next);

		// The success answer expires the late request, then goes to live, the oldest one still in
		// time; next stays in the queue.
		assertSame(live, queue.fetchSuccessfullExpiryValidation(null));
		assertEquals(1, expired.size());
		assertSame(late, expired.get(0)[1]);
		// The reason is passed as the enum constant's toString.
		assertEquals(ShowAdErrorType.SUPPLIER_RESPONSE_EXPIRED.toString(), expired.get(0)[0]);

		queue.expireRequest(next.getAdRequestId());
		// Once next has been expired by its id, no live request is left, so a failed answer finds
		// nothing to take.
		assertNull(queue.fetchFailedExpiryValidation());

		queue.add(next);
		queue.setClosed(true);
		// Once the queue is closed, even a live request gets no answer.
		assertNull(queue.fetchSuccessfullExpiryValidation(null));
	}
}
