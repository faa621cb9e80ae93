/*
 * Builds analytics events and sends them in the background. init stores the shared user and app
 * fields and the on/off switch. Each public log method calls logEvent with its own name/value
 * pairs; logEvent adds the common fields, logs the map and queues post on a single daemon thread.
 * reset only changes the session id.
 */
package com.draviria.events;

import android.os.Build;

import com.draviria.Log.Log;
import com.draviria.backend.Utility;
import com.draviria.util.ServerResponseData;
import com.draviria.util.UserPreference;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The game's analytics events. Each event is a set of name/value pairs, the event name under
 * "event" plus the common fields (user, session, app, device, time), posted form-encoded to the
 * events server on one background thread in the order logged. Before init, or when sending is
 * off, events are only written to the log. A failed post is logged and dropped.
 */
public class EventManager {

	private static final String TAG = "EventManager";

	/**
	 * These fields are read and written under the class lock, in init, reset and logEvent.
	 */
	private static String eventsUrl;
	private static String userId;
	private static String appVersion;
	private static String packageName;
	private static String payerFlag;
	/**
	 * Off by default, so events are only logged until init turns sending on.
	 */
	private static boolean sendEvents = false;
	/**
	 * Created when the class loads, so the first session has an id even if reset is never called.
	 */
	private static String sessionId = UUID.randomUUID().toString();

	/**
	 * One thread keeps events in the order they were queued. As a daemon it does not keep the
	 * process alive, so events still queued at exit can be lost.
	 */
	private static final ExecutorService sender = Executors.newSingleThreadExecutor(new ThreadFactory() {
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "EventSender");
			t.setDaemon(true);
			return t;
		}
	});

	public static synchronized void init(String url, String user, String version, String pkg, String payer,
			boolean send) {
		eventsUrl = url;
		userId = user;
		appVersion = version;
		packageName = pkg;
		payerFlag = payer;
		// Calling init again replaces every field; events already queued keep the url they
		// captured.
		sendEvents = send;
	}

	/** Starts a new session: later events carry a new session id. */
	public static synchronized void reset() {
		sessionId = UUID.randomUUID().toString();
	}

	/**
	 * Pairs come as name, value, name, value. The common fields go in first under the lock, then
	 * the pairs, so a pair that reuses a common name such as user_id overwrites that value in
	 * place. With an odd count the last name is dropped, and null values become empty strings.
	 */
	static void logEvent(String event, Object... namesAndValues) {
		final Map<String, String> params = new LinkedHashMap<String, String>();
		final String url;
		synchronized (EventManager.class) {
			params.put("event", event);
			params.put("user_id", str(userId));
			params.put("session_id", sessionId);
			params.put("app_version", str(appVersion));
			params.put("package_name", str(packageName));
			params.put("payer_flag", str(payerFlag));
			params.put("os_id", String.valueOf(Build.VERSION.SDK_INT));
			params.put("manufacturer", str(Build.MANUFACTURER));
			params.put("model", str(Build.MODEL));
			// Seconds since the epoch, not milliseconds.
			params.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
			// Read together with the fields above, so an event never mixes the url from one init
			// with the values from another.
			url = sendEvents ? eventsUrl : null;
		}
		for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
			params.put(String.valueOf(namesAndValues[i]), str(namesAndValues[i + 1]));
		}
		Log.d(TAG, params.toString());
		// With an empty or missing url, or with sending off, the event is only written to the log.
		if (url == null || url.length() == 0) {
			return;
		}
		sender.execute(new Runnable() {
			public void run() {
				post(url, params);
			}
		});
	}

	/**
	 * Joins the pairs in insertion order as name=value with '&', URL-encoding each side (a space
	 * becomes '+'). For example, event app_start then user_id 7 gives event=app_start&user_id=7.
	 * The post waits at most 10 seconds to connect and 10 to read.
	 */
	private static void post(String url, Map<String, String> params) {
		try {
			StringBuilder body = new StringBuilder();
			for (Map.Entry<String, String> e : params.entrySet()) {
				if (body.length() > 0) body.append('&');
				body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(e.getValue(), "UTF-8"));
			}
			Utility.postToUrl(url, body.toString(), 10000);
		} catch (Exception e) {
			Log.w(TAG, "event " + params.get("event") + " not sent: " + e);
		}
	}

	/**
	 * Null becomes an empty string, so every value can be encoded.
	 */
	private static String str(Object o) {
		return o == null ? "" : o.toString();
	}

	public static void logAppStartEvent(UserPreference pref, int loadTime, Integer level, int sessionStartTime) {
		// utm_source is empty when no preference is given.
		logEvent("app_start", "load_time", loadTime, "level", level, "session_start_time", sessionStartTime,
				"utm_source", pref != null ? pref.getReferrerDetails("utm_source") : "");
	}

	public static void logSessionStartEvent(UserPreference pref, String source) {
		logEvent("session_start", "source", source);
	}

	public static void logSessionLengthEvent(long sessionLength, String closeMode, Integer level) {
		// A null level is sent as an empty value, as is every null Integer in these methods.
		logEvent("session_length", "session_length", sessionLength, "close_mode", closeMode, "level", level);
	}

	public static void logSessionPrimitiveLengthEvent(UserPreference pref, int sessionLength, Integer level,
			String closeMode, String reason) {
		logEvent("session_primitive_length", "session_length", sessionLength, "level", level, "close_mode",
				closeMode, "reason", reason);
	}

	public static void logMetricsEvent(int fps, ServerResponseData serverData, int heapSize, int loadTime,
			int marketLoadTime, int neighborLoadTime, int renderTime) {
		logEvent("app_metrics", "fps", fps, "heap_size", heapSize, "load_time", loadTime, "market_load_time",
				marketLoadTime, "neighbor_load_time", neighborLoadTime, "render_time", renderTime);
	}

	public static void logBalanceSheetEvent(Integer level, Integer gold, Integer silver, Integer lp, Integer xp,
			Integer popularity, int delta, String reason) {
		logEvent("balance_sheet", "level", level, "gold", gold, "silver", silver, "lp", lp, "xp", xp,
				"popularity", popularity, "delta", delta, "reason", reason);
	}

	public static void logExceptionEvent(Throwable t, boolean fatal, int level) {
		StringWriter stack = new StringWriter();
		// A null throwable leaves the trace empty and sends the name "null".
		if (t != null) t.printStackTrace(new PrintWriter(stack));
		String trace = stack.toString();
		// The trace is cut to its first 1000 characters; fatal is sent as 1, otherwise 0.
		logEvent("app_exceptions", "exception_name", t != null ? t.getClass().getName() : "null",
				"stack_trace", trace.substring(0, Math.min(trace.length(), 1000)), "unhandled", fatal ? 1 : 0,
				"level", level);
	}

	public static void logCDNMetricsEvent(long downloadedSize, long timeTaken, Map<String, String> extraParams) {
		// Two slots for each extra entry after the four fixed ones, so two extras give 8 slots.
		// Extras follow the fixed pairs, so an extra named time_taken would replace that value.
		Object[] kv = new Object[4 + 2 * (extraParams != null ? extraParams.size() : 0)];
		kv[0] = "downloaded_size";
		kv[1] = downloadedSize;
		kv[2] = "time_taken";
		kv[3] = timeTaken;
		int i = 4;
		if (extraParams != null) {
			for (Map.Entry<String, String> e : extraParams.entrySet()) {
				kv[i++] = e.getKey();
				kv[i++] = e.getValue();
			}
		}
		logEvent("cdn_metrics", kv);
	}

	public static void logCompleteHatchEvent(Integer level, long duration, String monsterId) {
		logEvent("complete_hatch", "level", level, "duration", duration, "monster_id", monsterId);
	}

	public static void logCrystalReportEvent(Integer level, int crystals, int silver, long time) {
		logEvent("crystal_report", "level", level, "crystals", crystals, "silver", silver, "time", time);
	}

	public static void logOpenMonsterLogEvent(Integer level) {
		logEvent("open_monster_log", "level", level);
	}

	public static void logRateAppEvent(Integer level, String answer) {
		logEvent("rate_app", "level", level, "answer", answer);
	}

	public static void logStarterPackEvent(Integer level, String action, String packName, String shownTime,
			String planId) {
		logEvent("starter_pack", "level", level, "action", action, "pack", packName, "shown_time", shownTime,
				"plan_id", planId);
	}

	public static void logTapjoyEventNotification(String tapjoyEvent, String actionId, int level) {
		logEvent("tapjoy", "tapjoy_event", tapjoyEvent, "action_id", actionId, "level", level);
	}

	public static void logFacebookEvent(String action, Integer level, String networkUserId, UserDetail userDetail,
			String manufacturer, String deviceModel, String creationTime) {
		logEvent("facebook", "action", action, "level", level, "network_user_id", networkUserId, "creation_time",
				creationTime);
	}

	public static void logFacebookInviteEvent(Integer level, UserDetail userDetail, String creationTime,
			String networkUserId, String invitedUserId, String manufacturer, String deviceModel) {
		logEvent("facebook_invite", "level", level, "network_user_id", networkUserId, "invited_user_id",
				invitedUserId, "creation_time", creationTime);
	}

	public static void logFacebookShareEvent(Integer level, String networkUserId, UserDetail userDetail,
			String manufacturer, String deviceModel, String shareType, String item, String creationTime) {
		logEvent("facebook_share", "level", level, "network_user_id", networkUserId, "share_type", shareType,
				"item", item, "creation_time", creationTime);
	}

	public static void logNotificationEvent(String type, String subType, String payload, String status,
			int notificationId, UserPreference pref) {
		// Without a cycle, cycle_start_time and count are sent as 0.
		logNotificationEvent(type, subType, payload, status, notificationId, pref, 0L, 0);
	}

	public static void logNotificationEvent(String type, String subType, String payload, String status,
			int notificationId, UserPreference pref, long cycleStartTime, int count) {
		logEvent("notification", "type", type, "sub_type", subType, "payload", payload, "status", status,
				"notification_id", notificationId, "cycle_start_time", cycleStartTime, "count", count);
	}

	public static void logNotificationLaunchEvent(String title, String message, String notificationId,
			Integer level) {
		// Title and message are sent in full, unlike the cut exception trace.
		logEvent("notification_launch", "title", title, "message", message, "notification_id", notificationId,
				"level", level);
	}
}
