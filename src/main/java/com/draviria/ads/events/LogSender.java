package com.draviria.ads.events;

import android.util.Log;

import com.draviria.ads.AdConfig;
import com.draviria.ads.AdPreferences;
import com.draviria.ads.external.cedarsoftware.util.io.android.MyDeque;
import com.draviria.ads.external.cedarsoftware.util.io.android.MyLinkedList;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

public class LogSender {
	private Executor sender;

	private static int MAX_FAIL_COUNT = 3; // Max number failures to be allowed

	/**
	 * Guarded by synchronizing on itself; push appends at the tail, so removeFirst drains in
	 * arrival order.
	 */
	final MyDeque<RequestSender> tasks = new MyLinkedList<RequestSender>();

	public LogSender() {
		// A single worker thread, so queued requests that are not forced synchronous run one at a
		// time.
		sender = Executors.newFixedThreadPool(1);
	}

	public void logEvent(List<NameValuePair> nameValuePairs, String eventsURL) {

		logEvent(nameValuePairs, eventsURL, false, false);
	}

	
	
	public void logEvent(List<NameValuePair> nameValuePairs, String eventsURL, boolean retryFlag) {

		logEvent(nameValuePairs, eventsURL, false, retryFlag, false);
	}
	
	public void logEvent(List<NameValuePair> nameValuePairs, String eventsURL, boolean retryFlag,
			boolean removeRetriedUrl) {

		logEvent(nameValuePairs, eventsURL, false, retryFlag, removeRetriedUrl);
	}

	/**
	 * Exceptions, such as an unsupported encoding while building the entity, are swallowed so
	 * logging never throws to callers.
	 */
	public void logEvent(List<NameValuePair> nameValuePairs, String eventsURL, boolean forceSync, boolean retryFlag,
			boolean removeRetriedUrl) {
		try {
			final RequestSender requestSender = new RequestSender(eventsURL, nameValuePairs, forceSync, retryFlag,
					removeRetriedUrl);
			synchronized (tasks) {
				tasks.push(requestSender);
			}
			executeAll();
		} catch (Exception e) {
			if (AdConfig.DEBUG) {
				e.printStackTrace();
			}
		}
	}

	
	/*
	 * Log as pending event
	 * 
	 * @eventsURL	URL corresponding to event that you want to pending
	 */
	public void logAsPendingEvent(List<NameValuePair> p, String eventsURL){
		// Only the URI and parameters are used to build the stored retry string; nothing is sent.
		HttpPost httppost = new HttpPost(eventsURL);
		String urlRetryStringPrefs = getRetryUrlForPreferences(httppost, p);
		updateAdPreferencesForRetryUrls(urlRetryStringPrefs);
	}
	
	/**
	 * Drains the queue while holding the lock; forceSync requests run on the calling thread inside
	 * the lock, so other callers block until that HTTP call ends.
	 */
	private void executeAll() {
		while (true) {
			RequestSender active;
			synchronized (tasks) {
				if (tasks.isEmpty())
					active = null;
				else {

					active = tasks.removeFirst();
					if (!active.forceSync)
						sender.execute(active);
					else
						active.run();
				}
			}
			if (active == null)
				break;
		}
	}

	/**
	 * One POST of url-encoded form parameters, with retry on exceptions and optional persistence
	 * to preferences.
	 */
	private class RequestSender implements Runnable {

		HttpPost httppost;

		List<NameValuePair> nameValuePairs;

		int failCount = 0;

		boolean forceSync = false, retryFlag = false;

		boolean removeRetriedUrl = false;

		RequestSender(String url, List<NameValuePair> nameValuePairs, boolean forceSync, boolean retryFlag,
				boolean removeRetriedUrl) throws UnsupportedEncodingException {
			httppost = new HttpPost(url);
			this.nameValuePairs = nameValuePairs;

			// Add your data
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

			failCount = 0;

			this.forceSync = forceSync;

			this.retryFlag = retryFlag;

			this.removeRetriedUrl = removeRetriedUrl;
		}

		/**
		 * Runs on the single worker thread, or on the caller for forceSync; a retry is resubmitted
		 * to that same executor.
		 */
		public void run() {
			try {
				HttpClient httpclient = new DefaultHttpClient();
				HttpResponse hr = httpclient.execute(httppost);
				int responseCode = hr.getStatusLine().getStatusCode();

				Thread.sleep(100); // Short delay after each request

				// A 4xx or 5xx status throws nothing, so it never reaches the retry branch below;
				// it is stored only when retryFlag is set.
				if (responseCode >= 400) {
					// Server reported error

					if (AdConfig.DEBUG) {

						System.out.println("EVENT-MANAGER : Client/Server error but no exception for url : "
								+ httppost.getURI().toString() + "with params " + nameValuePairs.toString()
								+ ", response code:" + responseCode);

					}

					// if retry flag not set, return - no more retry, else it is
					// part of retry queue and has failed again, so it will be
					// passed off to the mechanism where this store this url
					// string to preferences

					if (!retryFlag) {
						return; // return , not retrying
					} else {
						String urlRetryStringPrefs = getRetryUrlForPreferences(httppost, nameValuePairs);
						updateAdPreferencesForRetryUrls(urlRetryStringPrefs);
					}

				} else {

					if (AdConfig.DEBUG) {

						System.out.println("EVENT-MANAGER : Successfully logged for url : "
								+ httppost.getURI().toString() + "with params " + nameValuePairs.toString());

					}

					// A success for a request replayed from preferences removes its stored entry,
					// matched by the exact URL plus parameter string.
					if (removeRetriedUrl) {
						/*
						 * read urls from preference, and remove it
						 */
						String existingPendingUrls=AdPreferences.getString("retry_urls_key");
						String prefString = getRetryUrlForPreferences(httppost, nameValuePairs);
	
						if(existingPendingUrls == null){
							if(AdConfig.DEBUG){
								Log.e("LogSender", "Preferences should not be null, this urlString "+prefString+", should not have been retried");
							}
							
						}else{
							removeRetryUrlStringFromPreferences(prefString, existingPendingUrls);
						}
	
					}

					return;
				}

			} catch (Exception e) {

				// No network connection or server side error

				if (AdConfig.DEBUG) {

					e.printStackTrace();

				}

				// failCount rises after each resubmit and the test uses <=, so with a limit of 3 a
				// request runs up to five times before giving up.
				if (failCount <= LogSender.MAX_FAIL_COUNT) {
					// Lets try this request again
					if (AdConfig.DEBUG) {

						System.out.println("EVENT-MANAGER : Retrying logging for url : " + httppost.getURI().toString()
								+ "with params " + nameValuePairs.toString());

					}

					// Resubmitting reuses this object, so failCount carries across attempts; a
					// forceSync request also goes to the executor from here.
					sender.execute(this);
					failCount++;

				} else if (retryFlag) {

					// Keep the failed request in preferences for a later retry
					String urlRetryString = getRetryUrlForPreferences(httppost, nameValuePairs);
					if (AdConfig.DEBUG) {
						Log.d("LogSender", "Adding url Retry String formed to preferences: " + urlRetryString);
					}

					updateAdPreferencesForRetryUrls(urlRetryString);

				}

			}
		}

	}

	
	
	/**
	 * Creates a string value for url string which includes both the urlString
	 * and the params that were constructed to send http post request, This can
	 * be then stored in retry_urls_key in preferences
	 */
	private String getRetryUrlForPreferences(final HttpPost hp, final List<NameValuePair> nvp) {
		// Entry format is the URI followed directly by the list's toString, with no separator;
		// entries compare by exact string equality.
		return hp.getURI().toString() + nvp.toString();
	}

	/**
	 * Add retryURLString to the retry_urls_key string in preferences, if does
	 * not already exists, it's checked before adding
	 */
	private void updateAdPreferencesForRetryUrls(final String retryURLString) {

		// Stored value is entries joined by "#!#!#"; null means nothing is pending.
		String existingPendingUrls = AdPreferences.getString("retry_urls_key");

		if (existingPendingUrls == null) {

			if (AdConfig.DEBUG) {
				Log.d("LogSender", "existing Pending urls is NULL ");
			}
			AdPreferences.setString("retry_urls_key", retryURLString);

		} else {

			// url key string not empty; check if it's contained, if not,
			// then update

			boolean retryURLStringFound = checkIfRetryUrlExists(retryURLString, existingPendingUrls);
			// Skips duplicates, so each entry is stored once.
			if (!retryURLStringFound) {
				// string not contained, add to list

				existingPendingUrls += "#!#!#" + retryURLString;
				if (AdConfig.DEBUG) {
					Log.d("LogSender", "Adding to preferences - retryUrlString: " + retryURLString);
				}

				AdPreferences.setString("retry_urls_key", existingPendingUrls);
			}

		}

	}

	/**
	 * Return true if retryURLString is already present in existingPendingUrls
	 * or if either of retryURLString or existingPendingUrls is null, false if
	 * existingPendingUrls doesn't have retryURLString.
	 */
	public boolean checkIfRetryUrlExists(final String retryURLString, final String existingPendingUrls) {
		// Null for either argument counts as found, so updateAdPreferencesForRetryUrls then
		// appends nothing.
		boolean retryURLStringFound = false;

		if (existingPendingUrls != null && retryURLString != null) {

			for (String s : existingPendingUrls.split("#!#!#")) {
				if (s.equals(retryURLString)) {
					if (AdConfig.DEBUG) {
						Log.d("LogSender", "existing Pending urls is contains retryURLString ");
					}

					retryURLStringFound = true;
					break;
				}
			}
		}else{
			return true;
		}

		return retryURLStringFound;
	}

	/**
	 * Removes retryUrlString from the pending urls and stores the rest in
	 * preferences.
	 */
	public void removeRetryUrlStringFromPreferences(final String retryUrlString, final String existingPendingUrls) {

		if (existingPendingUrls != null) {
			if (AdConfig.DEBUG) {
				Log.d("LogSender", "Before removing: existing Pending urls are: " + existingPendingUrls);

			}
			// Stays null if every entry is removed, so the key is written back as null, matching
			// the "nothing pending" case.
			String newPendingUrls = null;

			for (String s : existingPendingUrls.split("#!#!#")) {
				if (s.equals(retryUrlString)) {
					if (AdConfig.DEBUG) {
						Log.d("LogSender", "existing Pending url: " + s + ", don't update in new preference key");

					}

				} else {

					if (newPendingUrls == null) {
						newPendingUrls = s;
					} else {
						newPendingUrls += "#!#!#" + s;
					}
				}

			}
			if (AdConfig.DEBUG) {
				Log.d("LogSender", "After removing: existing Pending urls are: " + newPendingUrls);
			}
			AdPreferences.setString("retry_urls_key", newPendingUrls);
		} else {
			if (AdConfig.DEBUG) {
				Log.d("LogSender", "nothing to remove from - no existing ursl");
			}

		}
	}
}
