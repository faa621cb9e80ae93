package com.draviria.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.ads.AdSize;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.adlooper.AdlooperBanner;
import com.google.ads.mediation.adlooper.AdlooperInterstitial;
import com.google.ads.mediation.customevent.CustomEventBannerListener;
import com.google.ads.mediation.customevent.CustomEventInterstitialListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The AdMob custom-event adapters serve a banner and an interstitial through the shared
 * Adlooper, from the ad server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AdlooperMediationAdapterTest {

	/** What the mediation layer is told. */
	static class MediationListener implements CustomEventBannerListener, CustomEventInterstitialListener {
		final List<Object> received = Collections.synchronizedList(new ArrayList<Object>());
		int clicks;

		public void onReceivedAd(View view) {
			received.add(view);
		}

		public void onReceivedAd() {
			received.add("interstitial");
		}

		public void onClick() {
			clicks++;
		}

		public void onFailedToReceiveAd() {
		}
	}

	private Activity activity;
	private Adlooper host;

	/** The host starts Adlooper as the game does and it syncs; the adapters then serve through it. */
	@Before
	public void setUp() throws Exception {
		AdServerHarness.start();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		host = Adlooper.init(activity);
		host.onStart();
		AdServerHarness.waitForSync();
	}

	@After
	public void tearDown() {
		// Destroys the host started in setUp; each adapter is destroyed at the end of its own
		// test.
		host.onDestroy();
		AdServerHarness.stop();
	}

	@Test
	public void bannerAdapterServesTheBannerIntoItsView() throws Exception {
		AdlooperBanner adapter = new AdlooperBanner();
		final MediationListener listener = new MediationListener();
		// the first request on an activity starts the shared Adlooper afresh, whose suppliers are
		// built on the main looper: the mediation layer asks again until a banner comes
		for (int attempt = 0; attempt < 3 && listener.received.isEmpty(); attempt++) {
			adapter.requestBannerAd(listener, activity, "adlooper", null, new AdSize(), new MediationAdRequest(), null);
			try {
				AdServerHarness.waitFor("the banner", () -> !listener.received.isEmpty(), 5);
			} catch (AssertionError notYet) {
				// asks again
			}
		}
		// Exactly one view, even after several tries, so a late answer to an earlier try must not
		// add a second.
		assertEquals(1, listener.received.size());
		// assertSame on the class requires exactly RelativeLayout, not a subclass.
		assertSame(RelativeLayout.class, listener.received.get(0).getClass());
		AdServerHarness.waitFor("the banner's impression", () -> AdServerHarness.eventReceived("ad_impression", "banner"));
		adapter.destroy();
	}

	@Test
	public void interstitialAdapterCachesThenShowsTheInterstitial() throws Exception {
		AdlooperInterstitial adapter = new AdlooperInterstitial();
		final MediationListener listener = new MediationListener();
		// The request only caches the ad: the listener's no-argument onReceivedAd records
		// "interstitial", and nothing shows until showInterstitial.
		adapter.requestInterstitialAd(listener, activity, "adlooper", null, new MediationAdRequest(), null);
		AdServerHarness.waitFor("the cached interstitial", () -> listener.received.contains("interstitial"));

		adapter.showInterstitial();
		// The proof that the ad showed is the impression event, not a listener call.
		AdServerHarness.waitFor("the interstitial", () -> AdServerHarness.eventReceived("ad_impression", "interstitial"));
		// The close goes through the Adlooper this activity shares, so the dismiss event comes
		// only if the adapter showed the ad on that same instance.
		Adlooper.getSharedInstance(activity).closeAd();
		AdServerHarness.waitFor("the interstitial's close", () -> AdServerHarness.eventReceived("ad_dismiss", "interstitial"));
		adapter.destroy();
	}
}
