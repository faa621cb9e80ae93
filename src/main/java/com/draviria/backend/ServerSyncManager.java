/*
 * addRequest queues a request and starts a daemon worker when none is running. The worker waits on
 * the manager's monitor until readyToSend holds and then calls sendBatch; flushPendingActions
 * calls sendBatch on the caller's thread instead. The queue and its flags are guarded by the
 * manager's own lock, while sendLock lets only one batch be in flight at a time. A batch is copied
 * from the queue, sent without holding the lock, and removed from the queue only when an answer
 * arrives.
 */
package com.draviria.backend;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import com.draviria.util.Utilities;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

/**
 * Queues the requests ServerApi makes and sends them to the game server, in batches when batching
 * is on. A batch is one POST to the batch url,
 * {@code <batch url>?locale_code=en&uid=<id>&device_id=<id>&server_request_count=<n>}, whose form
 * body lists the request urls: {@code u_0=<encoded url>&verifier_request_url_u_0=<md5 of url>&...
 * &num_requests=&batch_timestamp=&user_id=&user_shard=&user_social_shard=&verifier=<md5 of
 * "##"+url for each url>}. The server answers a JSON array with one response per url, in order.
 * Without batching each url is sent on its own with GET and answered with one JSON object.
 * <p>
 * Queued requests wait while batch mode is forced on (the game forces it while a frame acts),
 * and otherwise go once the batch interval has passed since the first of them was queued or the
 * batch is full. An unreachable server (NETWORK) or an HTTP error status (SERVER_IMPROPER_RESPONSE)
 * keeps the requests queued for a retry; an answer that cannot be read drops them after telling
 * their notifiers (SERVER_IMPROPER_RESPONSE). Either way sending stops and the network monitor
 * (Utilities.networkMonitor) blocks play until {@link #resume(boolean)}; the next batch that goes
 * through lifts the monitor's error. A single response with
 * status "error" only tells its own notifier.
 */
public class ServerSyncManager {

	/**
	 * Gives the form keys u_0, u_1 and so on.
	 */
	public static final String REQ_KEY_PREFIX = "u_";
	/**
	 * A timeout in milliseconds, passed only on the batched POST.
	 */
	public static final int HTTP_TIMEOUT = 30000;

	/**
	 * The fallbacks used when the configured values are zero or below.
	 */
	public static final int DEFAULT_BATCH_INTERVAL = 3000;
	public static final int DEFAULT_MAX_BATCH_SIZE = 10;

	/**
	 * One Gson instance, shared by every call; Gson instances are thread-safe.
	 */
	private static final Gson gson = new Gson();

	/**
	 * Request does not override equals, so removeAll in removeSent matches by identity, and two
	 * queued requests with the same url stay distinct.
	 */
	private static class Request {
		final ServerAction action;
		final String url;
		final GameServerNotifier notifier;

		Request(ServerAction action, String url, GameServerNotifier notifier) {
			this.action = action;
			this.url = url;
			this.notifier = notifier;
		}
	}

	/**
	 * Oldest first; requests leave this list only through removeSent.
	 */
	private final LinkedList<Request> pending = new LinkedList<Request>();
	/**
	 * Because a batch stays queued while it is sent, this lock keeps the worker and a flushing
	 * caller from sending the same requests twice.
	 */
	private final Object sendLock = new Object();
	private boolean forcedBatchMode = false;
	private boolean blocked = false;
	private boolean exiting = false;
	/**
	 * The start of the current batch interval: reset after every answered send, and set to 0 by
	 * resume(true) so that the interval counts as already passed.
	 */
	private long firstQueuedAt = 0;
	/**
	 * Raised on every removal from the queue, whether the answer was read or not, and sent as
	 * server_request_count.
	 */
	private int serverRequestCount = 0;
	private String userId = "";
	private String deviceId = "";
	/**
	 * Null when no worker runs; the worker clears it on exit, so the next addRequest starts a new
	 * one.
	 */
	private Thread worker;

	/*
	 * The network settings come from Utilities.initNetworkConfig(monitor, a, b, batching, batchUrl),
	 * which the game calls with (3000, 10) while playing and (30, 2) while its park loads: a is read
	 * as the batch interval in ms, b as the largest batch.
	 */
	private static int batchInterval() {
		// Example: a configured value of 0 gives 3000; a value of 30 gives 30.
		return Utilities.connectionTimeout > 0 ? Utilities.connectionTimeout : DEFAULT_BATCH_INTERVAL;
	}

	private static int maxBatchSize() {
		return Utilities.maxRetries > 0 ? Utilities.maxRetries : DEFAULT_MAX_BATCH_SIZE;
	}

	public synchronized void setUser(String userId, String deviceId) {
		this.userId = userId == null ? "" : userId;
		this.deviceId = deviceId == null ? "" : deviceId;
	}

	public synchronized void addRequest(ServerAction action, String url, GameServerNotifier notifier) {
		// The interval counts from the oldest queued request, not from the newest.
		if (pending.isEmpty()) {
			firstQueuedAt = System.currentTimeMillis();
		}
		pending.add(new Request(action, url, notifier));
		// a game started again after an exit sends through this manager again
		exiting = false;
		if (worker == null) {
			worker = new Thread(new Runnable() {
				@Override
				public void run() {
					runWorker();
				}
			}, "ServerSyncManager");
			// As a daemon thread, the worker does not keep the JVM alive.
			worker.setDaemon(true);
			worker.start();
		}
		// Wakes the worker so it can check again, for example when the batch has just become full.
		notifyAll();
	}

	public synchronized boolean isBlocked() {
		return blocked;
	}

	public synchronized void setForcedBatchMode(boolean forced) {
		forcedBatchMode = forced;
		// Turning batch mode on needs no wake-up, since readyToSend simply starts returning false.
		if (!forced) {
			notifyAll();
		}
	}

	/** Sends every queued request now, on the calling thread, unless play is blocked or batch mode is forced. */
	public void flushPendingActions() {
		// sendBatch returns true only for a batch that was answered, so this drains the queue in
		// batches. Example: 25 queued requests with a batch size of 10 go as 10, 10 and 5, and the
		// fourth call returns false.
		while (sendBatch()) {
		}
	}

	/** Sends everything now, as before a pause or a crash (the caller lifts forced batch mode first). */
	public void forceSync() {
		flushPendingActions();
	}

	/** Lifts the block; with retry the queued requests go at once. */
	public synchronized void resume(boolean retry) {
		blocked = false;
		// Without retry, firstQueuedAt is left alone, so the queued requests wait out the rest of
		// their interval.
		if (retry && !pending.isEmpty()) {
			firstQueuedAt = 0;
		}
		notifyAll();
	}

	/** The game is closing: what is queued goes now and the sender stops. */
	public void notifyGameExit() {
		// The worker leaves at its next check, and the queue is then sent on this thread; sendLock
		// makes this wait for any batch the worker has in flight.
		synchronized (this) {
			exiting = true;
			notifyAll();
		}
		flushPendingActions();
	}

	private synchronized boolean readyToSend() {
		if (blocked || forcedBatchMode || pending.isEmpty()) {
			return false;
		}
		// Without batching, anything queued goes at once. Example: with an interval of 3000 and a
		// batch size of 10, four requests wait 3000 ms, while a tenth request sends at once.
		return !Utilities.batchingEnabled || pending.size() >= maxBatchSize()
				|| System.currentTimeMillis() - firstQueuedAt >= batchInterval();
	}

	private void runWorker() {
		while (true) {
			synchronized (this) {
				while (!exiting && !readyToSend()) {
					try {
						// wait(0) waits until notified; otherwise the worker checks every tenth of
						// the interval, 300 ms for 3000, with a floor of 1 so that it never
						// becomes wait(0).
						wait(pending.isEmpty() || blocked ? 0 : Math.max(1, batchInterval() / 10));
					} catch (InterruptedException e) {
						return;
					}
				}
				// exiting wins over pending work; the flush in notifyGameExit sends whatever is
				// left.
				if (exiting) {
					worker = null;
					return;
				}
			}
			// The batch is sent outside the monitor, so addRequest and the other callers do not
			// wait for the network.
			sendBatch();
		}
	}

	/**
	 * Sends up to one batch of the queued requests; true when it sent some and no error stopped it.
	 */
	private boolean sendBatch() {
		synchronized (sendLock) {
			List<Request> batch = new ArrayList<Request>();
			// Batching also needs a batch url; otherwise each request goes on its own.
			boolean batching = Utilities.batchingEnabled && Utilities.batchRequestsUrl != null;
			String uid, device;
			int count;
			synchronized (this) {
				// Checked again under the lock, because the state may have changed since
				// readyToSend.
				if (blocked || forcedBatchMode || pending.isEmpty()) {
					return false;
				}
				// The first requests are copied, not removed, so that an IOException leaves them
				// queued for a retry.
				for (int i = 0; i < pending.size() && i < (batching ? maxBatchSize() : 1); i++) {
					batch.add(pending.get(i));
				}
				// The user values are read once, so a setUser during the send cannot mix two users
				// in one batch.
				uid = userId;
				device = deviceId;
				count = serverRequestCount;
			}
			List<String> urls = new ArrayList<String>();
			for (Request r : batch) {
				// The url is rewritten when it is sent, not when it is queued.
				urls.add(r.notifier != null ? r.notifier.updateUserAssetIdInUrl(r.url) : r.url);
			}
			List<GameResponse> responses = new ArrayList<GameResponse>();
			try {
				if (batching) {
					String url = Utilities.batchRequestsUrl + "?locale_code=en&uid=" + uid + "&device_id=" + device
							+ "&server_request_count=" + count;
					readResponses(Utility.postToUrl(url, getBatchData(urls, uid), HTTP_TIMEOUT), responses);
				} else {
					for (String url : urls) {
						// The answers are appended in request order.
						readResponses(Utility.readFromUrl(url, null), responses);
					}
				}
				// Answers are matched to requests by index, so a count that does not match is
				// treated as unreadable.
				if (responses.size() != batch.size()) {
					throw new JsonParseException(responses.size() + " responses for " + batch.size() + " requests");
				}
			} catch (JsonParseException e) {
				// An unreadable answer removes the batch for good and tells each notifier the
				// request failed.
				removeSent(batch);
				for (Request r : batch) {
					if (r.notifier != null) {
						r.notifier.onGameServerRequestFailure();
					}
				}
				block(ConnectionErrorType.SERVER_IMPROPER_RESPONSE);
				return false;
			} catch (IOException e) {
				// the server said no (HTTP error) or could not be reached: keep them for a retry
				block(e instanceof Utility.ServerErrorException || e instanceof FileNotFoundException
						? ConnectionErrorType.SERVER_IMPROPER_RESPONSE : ConnectionErrorType.NETWORK);
				return false;
			}
			// The batch is removed before the notifiers run, so any request a notifier queues
			// starts after it.
			removeSent(batch);
			// Only the monitor's error is lifted here; blocked was already false for this batch to
			// go out.
			if (Utilities.networkMonitor != null && Utilities.networkMonitor.isBlocked()) {
				Utilities.networkMonitor.hideConnectionErrorPopup();
			}
			for (int i = 0; i < batch.size(); i++) {
				Request r = batch.get(i);
				GameResponse response = responses.get(i);
				// An action given in the JSON is kept; otherwise the action that was sent is used.
				if (response.action == null) {
					response.action = r.action;
				}
				if (r.notifier == null) {
					continue;
				}
				// A single failed answer is reported to its own notifier, and the rest of the
				// batch still goes on.
				if (response.isOk()) {
					r.notifier.onGameServerResponse(response);
				} else {
					r.notifier.onGameServerRequestFailure();
				}
			}
			return true;
		}
	}

	private synchronized void removeSent(List<Request> batch) {
		pending.removeAll(batch);
		serverRequestCount++;
		// After every send, the interval starts again for the requests left in the queue.
		firstQueuedAt = System.currentTimeMillis();
	}

	private void block(ConnectionErrorType type) {
		synchronized (this) {
			// Only the flag is set under the lock; the monitor is called outside it.
			blocked = true;
		}
		if (Utilities.networkMonitor != null) {
			Utilities.networkMonitor.blockOnConnectionError(type);
		}
	}

	private static void readResponses(String body, List<GameResponse> responses) {
		if (body == null) {
			// A null body takes the unreadable path, so the batch is dropped.
			throw new JsonParseException("empty response");
		}
		// Malformed text throws JsonSyntaxException, which is a JsonParseException, and so takes
		// the same path.
		JsonElement json = JsonParser.parseString(body);
		// An array gives one response per element and an object gives one response, which is the
		// per-url GET case.
		if (json.isJsonArray()) {
			JsonArray array = json.getAsJsonArray();
			for (JsonElement e : array) {
				responses.add(gson.fromJson(e, GameResponse.class));
			}
		} else if (json.isJsonObject()) {
			responses.add(gson.fromJson(json, GameResponse.class));
		} else {
			throw new JsonParseException("not a response: " + body);
		}
	}

	/** The form body of a batch, as the load generator replays it. */
	public static String getBatchData(List<String> urls, String userId) {
		StringBuilder data = new StringBuilder();
		StringBuilder appended = new StringBuilder();
		for (int i = 0; i < urls.size(); i++) {
			// Example: for urls a and b, this gives
			// u_0=enc(a)&verifier_request_url_u_0=md5(a)&u_1=…, and the final verifier is
			// md5("##a##b").
			String key = REQ_KEY_PREFIX + i;
			appended.append("##").append(urls.get(i));
			data.append("&").append(key).append("=").append(encode(urls.get(i)));
			data.append("&verifier_request_url_").append(key).append("=").append(md5(urls.get(i)));
		}
		data.append("&num_requests=").append(urls.size());
		// nanoTime is a monotonic counter, not wall-clock time.
		data.append("&batch_timestamp=").append(System.nanoTime());
		data.append("&user_id=").append(userId);
		// The word null is sent literally for both shards.
		data.append("&user_shard=null&user_social_shard=null");
		data.append("&verifier=").append(md5(appended.toString()));
		// Dropping the first character removes the leading "&".
		return data.substring(1);
	}

	public static String encode(String value) {
		try {
			// A null value is encoded as empty text.
			return URLEncoder.encode(value == null ? "" : value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Every Java platform supports UTF-8 and MD5, so these catches do not fire there.
			throw new IllegalStateException(e);
		}
	}

	public static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			// Sign 1 makes the number positive, and %032x pads it with leading zeros to 32 hex
			// digits.
			return String.format("%032x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
