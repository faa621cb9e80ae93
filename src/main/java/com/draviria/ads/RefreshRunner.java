/*
 * Runs one banner refresh cycle: run blocks its thread for the xpromo display interval or the
 * normal refresh interval, then posts a task to the view handler that acts only if the banner is
 * unpaused and still shows the same ad request. A normal ad is refreshed only when the last
 * refresh completed, and the next cycle is scheduled either way. An xpromo ad only schedules the
 * next cycle, and only while its last refresh is incomplete. Exceptions on either thread are
 * logged as events, not thrown.
 */
package com.draviria.ads;

import android.os.Handler;
import android.util.Log;

import com.draviria.ads.events.EventManager;

/**
 *	Class implements the Runnable. 
 *	Waits for the display interval, then refreshes the banner on the view handler if the same ad request is still active.
 *
 */
public class RefreshRunner implements Runnable {
	
	private static final String TAG = RefreshRunner.class.getName();
    private BannerView bannerView;
    private Handler viewHandler;
    /**
     * Identifies the ad request this runner was made for; a different id in the active wrapper
     * means a newer request replaced it.
     */
    private final long adRequestId;
    private Aggregator aggregator;
    
    public RefreshRunner(BannerView bView, Handler vHandler, long adReqId, Aggregator aggr)
    {
    	bannerView = bView;
    	viewHandler = vHandler;
    	adRequestId = adReqId;
    	aggregator = aggr;
    }

	@Override
	public void run() {
		try {
			if (!bannerView.isPaused())
			{
				
				if (bannerView.getActiveAdWrapper() != null && bannerView.getActiveAdWrapper().isXpromoUnitAd())
				{
					Thread.sleep(aggregator.getXpromoUnitDisplayInterval());
				}
				else
				{
					Thread.sleep(aggregator.getRefreshInterval());
				}
				
				// The checks run again on the handler's thread because pause state or the active
				// wrapper may have changed during the sleep.
				viewHandler.post(new Runnable() {
					
					@Override
					public void run() {
						// do a timer cycle.
						AdWrapper activeAdWrap = bannerView.getActiveAdWrapper();
						try {
							// On a stale cycle nothing is rescheduled, so this timer chain ends
							// here.
							if (!bannerView.isPaused() && activeAdWrap != null && adRequestId == activeAdWrap.getAdRequestId()) {
								if (activeAdWrap.isXpromoUnitAd())
								{
									if (!bannerView.lastRefreshCompleted())
									{
										// Just schedule the next refresh.
										bannerView.scheduleRefresh();
									}
								}
								else
								{
									if (bannerView.lastRefreshCompleted()) {
										bannerView.refreshBanner();
									} else if (AdConfig.DEBUG)
									{
										Log.i("alert", "can't refresh in this cycle");
									}
									bannerView.scheduleRefresh();
								}
							} else if (AdConfig.DEBUG)
							{
								Log.i("alert", "Activity paused or adwrapper has changed");
								Log.d(TAG, "isPaused is - " + bannerView.isPaused() + ", activeAdWrapper is null or not - " + (activeAdWrap == null));
								if (activeAdWrap != null)
								{
									Log.d(TAG, "adRequestId - " + adRequestId + ", adRequestId in activeAdWrapper - " + activeAdWrap.getAdRequestId());
								}
							}
						} catch (Exception e)
						{
							if (AdConfig.DEBUG)
							{
								e.printStackTrace();
							}
							EventManager.logExceptionEvent(e, false, 0);
						}
					}

				});
			}

		} catch (Exception e)
		{
			if (AdConfig.DEBUG)
			{
				e.printStackTrace();
			}
			EventManager.logExceptionEvent(e, false, 0);
		}
	}
}
