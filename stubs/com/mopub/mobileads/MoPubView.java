// Stand-in for the MoPub SDK: a banner view. loadAd answers later on the main looper through the
// banner listener, with this blank view as the ad; a null or empty ad unit id, or setLoadsFail(true)
// from a test, answers with NO_FILL instead.
package com.mopub.mobileads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class MoPubView extends FrameLayout {
	private static boolean loadsFail;
	private String adUnitId;
	private BannerAdListener listener;
	private boolean destroyed;

	public interface BannerAdListener {
		void onBannerLoaded(MoPubView banner);

		void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode);

		void onBannerClicked(MoPubView banner);

		void onBannerExpanded(MoPubView banner);

		void onBannerCollapsed(MoPubView banner);
	}

	/** Test hook: makes every later MoPub banner and interstitial load fail (or succeed again). */
	public static void setLoadsFail(boolean fail) {
		loadsFail = fail;
	}

	static boolean loadsFail(String adUnitId) {
		return loadsFail || adUnitId == null || adUnitId.length() == 0;
	}

	public MoPubView(Context context) {
		super(context);
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setBannerAdListener(BannerAdListener listener) {
		this.listener = listener;
	}

	/**
	 * This does nothing here; in the MoPub SDK it turns the banner's periodic refresh on or off.
	 */
	public void setAutorefreshEnabled(boolean enabled) {
	}

	public void loadAd() {
		destroyed = false;
		final boolean fail = loadsFail(adUnitId);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (listener == null || destroyed) {
					return;
				}
				if (fail) {
					listener.onBannerFailed(MoPubView.this, MoPubErrorCode.NO_FILL);
				} else {
					listener.onBannerLoaded(MoPubView.this);
				}
			}
		});
	}

	public void destroy() {
		destroyed = true;
	}
}
