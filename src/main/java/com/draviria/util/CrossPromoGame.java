/*
 * Runs cross-promotion in three steps. initialize stores the server and user settings;
 * checkAndgetXPromoGame fetches a campaign on one background thread and records it by game id;
 * getCrossPromoGame and onPackageInstalled find it again later. Checking never writes the
 * last-campaign time, so unless setLastXPromoCampaignTime is called, every check fetches again.
 * All static state is guarded by the class lock.
 */
package com.draviria.util;

import android.content.Context;
import android.content.pm.PackageManager;

import com.draviria.Log.Log;
import com.draviria.general.ApplicationInterface;
import com.google.gson.Gson;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * A cross-promotion campaign for another game, as the game server describes it (JSON from
 * {serverBaseUrl}/xpromo). At most one campaign is fetched per CAMPAIGN_INTERVAL_MS; games seen
 * are kept by id so that a later reward ("kiwi:<gameId>:<deal>") can thank the player for them.
 */
public class CrossPromoGame {

	public enum XpromoGameState {
		NOT_INSTALLED, INSTALLED
	}

	public static final String LAST_CAMPAIGN_TIME_KEY = "last_xpromo_campaign_time";
	/**
	 * 24 * 60 * 60 * 1000 = 86400000 ms, one day.
	 */
	public static final long CAMPAIGN_INTERVAL_MS = 24L * 60 * 60 * 1000;

	/**
	 * The instance fields are filled by Gson from the server's JSON, matched by field name.
	 */
	public int gameId;
	public String deal;
	public String gameName;
	public String packageName;
	public String installLink;
	public String popupTitle;
	public String offerText;
	public String thanksTitle;
	public String thanksText;
	public String encodedRewards;
	public String announcerImage;
	public String gameNameImage;
	public String resourceImage;
	/**
	 * Gson runs the no-argument constructor, so this default holds unless the JSON names a state.
	 */
	public XpromoGameState gameState = XpromoGameState.NOT_INSTALLED;

	private static UserPreference preference;
	private static String sourceGameId;
	private static String locale;
	private static Map<String, String> userDetails;
	private static String serverBaseUrl;
	/**
	 * Keyed by gameId; a later campaign for the same game replaces the earlier one.
	 */
	private static final Map<Integer, CrossPromoGame> games = new HashMap<Integer, CrossPromoGame>();
	private static final ExecutorService executor = Executors.newSingleThreadExecutor();

	public static synchronized void initialize(UserPreference pref, ApplicationInterface app, String gameId,
			String localeCode, boolean isQa, HashMap<String, String> details, String baseUrl) {
		preference = pref;
		sourceGameId = gameId;
		locale = localeCode;
		// The details are copied, so later changes to the caller's map do not reach the campaign
		// URLs; calling initialize again replaces every setting.
		userDetails = new HashMap<String, String>(details);
		serverBaseUrl = baseUrl;
	}

	/**
	 * Looks for a campaign for this level, unless the library is not initialized or the last one
	 * is less than CAMPAIGN_INTERVAL_MS old (then null). The future gives null when the server
	 * has none. With checkInstalled, a game already on the device is marked INSTALLED.
	 */
	public static synchronized Future<CrossPromoGame> checkAndgetXPromoGame(final int level, final Object context,
			final boolean checkInstalled) {
		// Returns null instead of a future when no base URL is set or no campaign is due, so
		// callers must check for null before calling get.
		if (serverBaseUrl == null || !isCampaignDue()) {
			return null;
		}
		// Built here under the class lock, so a later initialize cannot change a request that is
		// already queued.
		final String url = campaignUrl(level);
		return executor.submit(new Callable<CrossPromoGame>() {
			public CrossPromoGame call() {
				CrossPromoGame game = fetch(url);
				if (game != null) {
					if (checkInstalled && context instanceof Context && isInstalled((Context) context, game.packageName)) {
						game.gameState = XpromoGameState.INSTALLED;
					}
					// call runs on the executor thread, outside the lock the method held, so the
					// map update takes the lock itself.
					synchronized (CrossPromoGame.class) {
						games.put(game.gameId, game);
					}
				}
				return game;
			}
		});
	}

	/**
	 * Finds a game by gameId only; gives null for a game not fetched since the process started.
	 */
	public static synchronized CrossPromoGame getCrossPromoGame(int gameId, String deal) {
		return games.get(gameId);
	}

	public static synchronized void setLastXPromoCampaignTime() {
		// Without preferences nothing is kept; otherwise the current time in milliseconds is
		// stored as a decimal string.
		if (preference != null) {
			preference.put(LAST_CAMPAIGN_TIME_KEY, String.valueOf(System.currentTimeMillis()));
		}
	}

	static synchronized boolean isCampaignDue() {
		if (preference == null) {
			return true;
		}
		try {
			// A missing key reads as 0, so a campaign is due. For a last time one hour ago the
			// difference is 3600000, below 86400000, so none is due; text that cannot be read
			// counts as due.
			long last = Long.parseLong(preference.getString(LAST_CAMPAIGN_TIME_KEY, "0"));
			return System.currentTimeMillis() - last >= CAMPAIGN_INTERVAL_MS;
		} catch (NumberFormatException e) {
			return true;
		}
	}

	private static String campaignUrl(int level) {
		// E.g. base B, game g, locale en and level 5 give B/xpromo?game_id=g&locale=en&level=5;
		// the game id and locale go in unencoded.
		StringBuilder url = new StringBuilder(serverBaseUrl).append("/xpromo?game_id=").append(sourceGameId)
				.append("&locale=").append(locale).append("&level=").append(level);
		try {
			// Each detail is added URL-encoded, in the map's iteration order; a null value is sent
			// as the text "null".
			for (Map.Entry<String, String> e : userDetails.entrySet()) {
				url.append('&').append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
			}
		} catch (Exception e) {
			// UTF-8 is always there
		}
		return url.toString();
	}

	private static CrossPromoGame fetch(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			// The \A delimiter makes the whole stream one token, so next returns the full body.
			Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
			String body = scanner.hasNext() ? scanner.next().trim() : "";
			in.close();
			// An empty body or the JSON literal null both mean the server has no campaign.
			if (body.length() == 0 || body.equals("null")) {
				return null;
			}
			return new Gson().fromJson(body, CrossPromoGame.class);
		} catch (Exception e) {
			// Network failures, timeouts and JSON parse errors all end here and give null.
			Log.w("CrossPromoGame", "no campaign: " + e);
			return null;
		} finally {
			if (conn != null) conn.disconnect();
		}
	}

	static boolean isInstalled(Context context, String pkg) {
		if (pkg == null) {
			return false;
		}
		try {
			// Throws NameNotFoundException when the package is absent, which counts as not
			// installed.
			context.getPackageManager().getPackageInfo(pkg, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** Marks a known game INSTALLED once its package arrives (see ExternalAppInstallReceiver). */
	public static synchronized CrossPromoGame onPackageInstalled(String pkg) {
		// Returns the first stored game with that package; a null package matches none, and the
		// map itself is not changed.
		for (CrossPromoGame game : games.values()) {
			if (pkg != null && pkg.equals(game.packageName)) {
				game.gameState = XpromoGameState.INSTALLED;
				return game;
			}
		}
		return null;
	}
}
