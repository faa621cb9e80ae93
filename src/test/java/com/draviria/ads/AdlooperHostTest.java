/*
 * Drives Adlooper through the lifecycle of a Robolectric activity against AdServerHarness, then
 * checks the listener calls and the events the harness recorded. setUp starts the harness before
 * each test. tearDown destroys the Adlooper if the test created one and then stops the harness, so
 * the adlooper field is the one piece of state a test shares with teardown. Displays, dismissals
 * and events arrive on other threads, so the tests poll with AdServerHarness.waitFor instead of
 * asserting at once. Each test calls waitForSync after starting Adlooper and before it looks up or
 * shows a placement.
 */
package com.draviria.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.draviria.stub.adserver.AdServerStandIn;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A host shows a banner and an interstitial through Adlooper, its configuration and ads
 * coming from the ad server stand-in, closes them, and the events reach the events endpoint.
 */
@RunWith(RobolectricTestRunner.class)
public class AdlooperHostTest {

	/** Keeps the listener calls in order. */
	static class Recorder implements AdLooperListener {
		/**
		 * The list is synchronized because listener calls can come from a thread other than the
		 * test thread, while the test reads the list with contains and toString.
		 */
		final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

		public void onBannerAdDisplay() { calls.add("onBannerAdDisplay"); }
		public void onBannerAdClick() { calls.add("onBannerAdClick"); }
		public void onBannerAdDismiss() { calls.add("onBannerAdDismiss"); }
		public void onBannerAdLoadFailed(String reason) { calls.add("onBannerAdLoadFailed " + reason); }
		public void onInterstitialAdDisplay() { calls.add("onInterstitialAdDisplay"); }
		public void onInterstitalAdClick() { calls.add("onInterstitalAdClick"); }
		public void onInterstitialAdDismiss() { calls.add("onInterstitialAdDismiss"); }
		public void onInterstitialAdLoadFailed(String reason) { calls.add("onInterstitialAdLoadFailed " + reason); }
		public void onSquareAdDisplay() { calls.add("onSquareAdDisplay"); }
		public void onSquareAdClick() { calls.add("onSquareAdClick"); }
		public void onSquareAdDismiss() { calls.add("onSquareAdDismiss"); }
		public void onSquareAdLoadFailed(String reason) { calls.add("onSquareAdLoadFailed " + reason); }
		public void onAdRequestFailed(String reason) { calls.add("onAdRequestFailed " + reason); }
		public void onAdCacheSuccess() { calls.add("onAdCacheSuccess"); }
	}

	/**
	 * Kept in a field so that tearDown can call onDestroy even when an assertion fails partway
	 * through a test; it stays null if init was never reached.
	 */
	private Adlooper adlooper;

	@Before
	public void setUp() throws Exception {
		AdServerHarness.start();
	}

	@After
	public void tearDown() {
		if (adlooper != null) {
			adlooper.onDestroy();
		}
		AdServerHarness.stop();
	}

	@Test
	public void hostShowsAndClosesABannerAndAnInterstitial() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		adlooper = Adlooper.init(activity);
		final Recorder listener = new Recorder();
		adlooper.setAdLooperListener(listener);
		adlooper.onStart();
		adlooper.onResume();
		// The placement lookups below rely on the configuration the harness serves, so they come
		// only after the sync has finished.
		AdServerHarness.waitForSync();
		assertEquals(AdUnitType.BANNER, adlooper.getAdUnitTypeFromPlacement(AdServerStandIn.BANNER_PLACEMENT));
		assertEquals(AdUnitType.INTERSTITIAL, adlooper.getAdUnitTypeFromPlacement(AdServerStandIn.INTERSTITIAL_PLACEMENT));

		adlooper.showAd(AdServerStandIn.BANNER_PLACEMENT);
		// Closing only after the display callback has been seen keeps the order of calls that the
		// exact-list assertion below expects.
		AdServerHarness.waitFor("the banner", () -> listener.calls.contains("onBannerAdDisplay"));
		adlooper.closeAd();
		AdServerHarness.waitFor("the banner's close", () -> listener.calls.contains("onBannerAdDismiss"));

		adlooper.showAd(AdServerStandIn.INTERSTITIAL_PLACEMENT);
		AdServerHarness.waitFor("the interstitial", () -> listener.calls.contains("onInterstitialAdDisplay"));
		adlooper.closeAd();
		AdServerHarness.waitFor("the interstitial's close", () -> listener.calls.contains("onInterstitialAdDismiss"));

		assertTrue(AdServerHarness.requested("/ads/get_new"));
		AdServerHarness.waitFor("the events", () -> AdServerHarness.eventReceived("ad_impression", "banner")
				&& AdServerHarness.eventReceived("ad_dismiss", "banner")
				&& AdServerHarness.eventReceived("ad_impression", "interstitial")
				&& AdServerHarness.eventReceived("ad_dismiss", "interstitial"));
		// Calls are only ever appended, so this exact string proves that each dismissal followed
		// its own display and that no click or load failure came in between.
		assertEquals("[onBannerAdDisplay, onBannerAdDismiss, onInterstitialAdDisplay, onInterstitialAdDismiss]",
				listener.calls.toString());

		// the host leaves: the session's length reaches the events endpoint too
		adlooper.onPause();
		// Pausing and then stopping, in the usual Android order, ends the session; that is what
		// sends its length as an event.
		adlooper.onStop();
		AdServerHarness.waitFor("the session event", () -> AdServerHarness.eventReceived("session_length_primitive", null));
	}

	@Test
	public void aSessionOverTwoHoursIsReportedAsAnUnhandledException() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		adlooper = Adlooper.init(activity);
		adlooper.onStart();
		adlooper.onResume();
		AdServerHarness.waitForSync();
		// Moving start_time three hours back makes the session 3 h long when onPause runs, which
		// is more than the two hours in the test's name. The event then expected is an
		// app_exceptions row with unhandled "1" and an exception_name containing
		// Aggregator.onPause. It is written between onResume and onPause, the two calls that
		// bracket the session.
		AdPreferences.setLong("start_time", System.currentTimeMillis() - TimeUnit.HOURS.toMillis(3));
		adlooper.onPause();
		adlooper.onStop();

		AdServerHarness.waitFor("the exception event", () -> AdServerStandIn.events().stream()
				.anyMatch(event -> "app_exceptions".equals(event.get("event")) && "1".equals(event.get("unhandled"))
						&& String.valueOf(event.get("exception_name")).contains("Aggregator.onPause")));
	}

	@Test
	public void anInterstitialClosedWhileItComesUpLeavesBackToTheHost() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		adlooper = Adlooper.init(activity);
		// The two latches pass control between the threads. displayed tells the test that the
		// display callback has started. closed holds that callback until closeAd has run, so the
		// close lands while the showing is still in progress.
		final CountDownLatch displayed = new CountDownLatch(1), closed = new CountDownLatch(1);
		// the fetch thread shows the ad; the host (a menu closing) closes it on the main thread before
		// that thread is done with the showing
		adlooper.setAdLooperListener(new Recorder() {
			public void onInterstitialAdDisplay() {
				displayed.countDown();
				try {
					// The 20-second limit keeps the callback thread from blocking for good if the
					// test fails before it counts down closed.
					closed.await(20, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
					// Restores the interrupt flag that await cleared.
					Thread.currentThread().interrupt();
				}
			}
		});
		adlooper.onStart();
		AdServerHarness.waitForSync();

		adlooper.showAd(AdServerStandIn.INTERSTITIAL_PLACEMENT);
		AdServerHarness.waitFor("the interstitial", () -> displayed.getCount() == 0);
		adlooper.closeAd();
		closed.countDown();
		// Gives the released callback thread time to finish the showing, so onBackPressed sees the
		// state that results from the race.
		Thread.sleep(500);

		assertFalse("no ad is left to take the host's BACK", adlooper.onBackPressed());
	}

	@Test
	public void aPlacementTheServerDoesNotNameIsRefused() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		adlooper = Adlooper.init(activity);
		Recorder listener = new Recorder();
		adlooper.setAdLooperListener(listener);
		adlooper.onStart();
		AdServerHarness.waitForSync();

		// The synced configuration does not list this name.
		adlooper.showAd("no_such_placement");

		// Exactly one call is expected: the placement is refused at once through onAdRequestFailed
		// with the PLACEMENT_NOT_VALID message, and no display or load-failure callback follows.
		assertEquals("[onAdRequestFailed " + ShowAdErrorType.PLACEMENT_NOT_VALID.getMessage() + "]", listener.calls.toString());
	}
}
