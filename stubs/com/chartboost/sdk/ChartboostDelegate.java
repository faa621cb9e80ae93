// Stand-in for the Chartboost SDK: the callbacks the app's delegate receives.
package com.chartboost.sdk;

import com.chartboost.sdk.Model.CBError;

public interface ChartboostDelegate {
	boolean shouldDisplayInterstitial(String location);

	boolean shouldRequestInterstitial(String location);

	void didCacheInterstitial(String location);

	void didFailToLoadInterstitial(String location, CBError.CBImpressionError error);

	void didDismissInterstitial(String location);

	void didCloseInterstitial(String location);

	void didClickInterstitial(String location);

	void didShowInterstitial(String location);

	boolean shouldDisplayLoadingViewForMoreApps();

	boolean shouldRequestMoreApps();

	boolean shouldDisplayMoreApps();

	void didCacheMoreApps();

	void didFailToLoadMoreApps(CBError.CBImpressionError error);

	void didDismissMoreApps();

	void didCloseMoreApps();

	void didClickMoreApps();

	void didShowMoreApps();

	void didFailToRecordClick(String uri, CBError.CBClickError error);

	boolean shouldPauseClickForConfirmation(Chartboost.CBAgeGateConfirmation callback);

	boolean shouldRequestInterstitialsInFirstSession();
}
