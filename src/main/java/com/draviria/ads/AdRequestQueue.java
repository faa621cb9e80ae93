/*
 * Holds one supplier's outstanding requests in a list guarded by the queue's lock. Network
 * callbacks resolve to a request through nextLiveRequest, which polls from the head. Closing and
 * expireRequest both remove entries, so a late answer finds nothing to attach to.
 */
package com.draviria.ads;

import android.util.Log;

import com.draviria.ads.suppliers.BaseSupplierDelegate;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * The requests a supplier has been asked for and not yet answered, oldest first. A network answer
 * (an ad or a failure) goes to the oldest request that is still live; requests whose answer came
 * later than the response expiry are reported expired and dropped on the way.
 */
public class AdRequestQueue {

	private static final String TAG = AdRequestQueue.class.getSimpleName();

	/**
	 * Used as a FIFO: add appends at the tail and poll takes the head.
	 */
	private final LinkedList<AdWrapper> requests = new LinkedList<AdWrapper>();
	private final IAdSupplierListener adSupplierListener;
	/**
	 * Set when the ad is closed or the supplier stops; the pending requests are dropped so late
	 * answers find none. A new request opens the queue again.
	 */
	private boolean closed;

	public AdRequestQueue(IAdSupplierListener adSupplierListener) {
		this.adSupplierListener = adSupplierListener;
	}

	public synchronized void add(AdWrapper adWrapper) {
		// Adding reopens the queue, so a request made after a close can still be answered.
		closed = false;
		requests.add(adWrapper);
	}

	public synchronized boolean contains(AdWrapper adWrapper) {
		return requests.contains(adWrapper);
	}

	public synchronized AdWrapper poll() {
		return requests.poll();
	}

	public synchronized AdWrapper peekLast() {
		return requests.peekLast();
	}

	public synchronized void setClosed(boolean closed) {
		this.closed = closed;
		if (closed) {
			requests.clear();
		}
	}

	/**
	 * Drops the request with this id, so a late answer of the network is not shown for it.
	 */
	public synchronized void expireRequest(long requestId) {
		Iterator<AdWrapper> iterator = requests.iterator();
		while (iterator.hasNext()) {
			// Every entry with this id is removed, not just the first one.
			if (iterator.next().getAdRequestId() == requestId) {
				iterator.remove();
			}
		}
	}

	/**
	 * The request an ad just received belongs to; null when none is live.
	 */
	public AdWrapper fetchSuccessfullExpiryValidation(BaseSupplierDelegate.CachingMode cachingMode) {
		// cachingMode only appears in this debug log line.
		if (AdConfig.DEBUG) {
			Log.d(TAG, "Ad received, caching mode " + cachingMode);
		}
		return nextLiveRequest();
	}

	/**
	 * The request a network failure belongs to; null when none is live.
	 */
	public AdWrapper fetchFailedExpiryValidation() {
		return nextLiveRequest();
	}

	/**
	 * The lock is held only while polling, so the listener is called without it.
	 */
	private AdWrapper nextLiveRequest() {
		while (true) {
			AdWrapper adWrapper;
			synchronized (this) {
				if (closed) {
					return null;
				}
				adWrapper = requests.poll();
			}
			// Example: with [A expired, B able to expire, C], A is dropped silently, B is reported
			// as SUPPLIER_RESPONSE_EXPIRED and dropped, and C is returned.
			if (adWrapper == null || adWrapper.isExpired()) {
				if (adWrapper == null) {
					return null;
				}
				// already reported when it was marked expired
				continue;
			}
			if (adWrapper.canExpireRequest()) {
				adSupplierListener.onAdRequestExpired(ShowAdErrorType.SUPPLIER_RESPONSE_EXPIRED.toString(), adWrapper);
				continue;
			}
			return adWrapper;
		}
	}
}
