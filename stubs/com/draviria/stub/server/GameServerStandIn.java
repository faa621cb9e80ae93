/*
 * Stands in for the game's server (a game's server is not rebuilt): a small HTTP server on
 * loopback that answers what the client's backend (ServerApi, ServerSyncManager, GameServer,
 * DatabaseLoader) asks, and holds no game rules.
 * <ul>
 * <li>{@code /user/create}: a new numeric user id, {@code {"status":"ok","itemId":"1001"}}.</li>
 * <li>{@code /diff} and {@code /diff/neighbor}: the market text of {@code data/market_db.json}
 * (passed through), {@link #DIFF_DATA_DELIMITER}, then the user's data as json-io typed
 * {@code UserDataWrapper}. A new user gets a starting park: lobby, nursery and a room, starting
 * resources, level 1.</li>
 * <li>{@code /action/<name>?user_id=..}: recorded per user and acknowledged with a plain JSON
 * response ({@code itemId} is the bought item's id). It stores what the client sends (items and
 * gifts, resources and level, themes, quests and their task counts, starter packs, limited edition
 * activations, the social profile and neighbours) and hands it back in the next {@code /diff}, in
 * the lists the client reads at load, so a second start for the same user shows it.</li>
 * <li>{@code /batch/process}: a form-encoded list of such urls ({@code u_0=..&num_requests=..&verifier=..}),
 * checked against its md5 verifiers and answered with a JSON array, one response per url.</li>
 * <li>{@code /assets/...} and the backup {@code /backup/assets/...}: files from the folder named by
 * {@code monsterpark.server.assets}.</li>
 * <li>{@code /gcm/register}, {@code /c2dm/register}: the user's push registration id kept.</li>
 * <li>{@code /mc/logger/log}: crash reports kept in {@link #crashReports}.</li>
 * <li>{@code /events}: analytics events kept in {@link #events}; {@code /difflog}: acknowledged.</li>
 * <li>{@code /xpromo}: the campaign a test set in {@link #xpromoCampaign}, else none (404).</li>
 * </ul>
 * Settings (system properties): {@code monsterpark.market} the market file (default
 * src/main/assets/data/market_db.json), {@code monsterpark.server.assets} the art folder.
 */
package com.draviria.stub.server;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.draviria.stub.LoopbackHttp;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class GameServerStandIn {

	/** Must equal the client's ServerConfig.DIFF_DATA_DELIMITER. */
	public static final String DIFF_DATA_DELIMITER = "#####";
	public static final long ASSET_ID_MULTIPLIER = 1000000L;
	public static final String[] RESOURCES = { "gold", "silver", "crystal", "xp", "level", "lp", "popularity" };
	public static final long[] START_RESOURCES = { 10, 2000, 10, 0, 1, 0, 0 };
	/**
	 * Assets of the starting park (the room is the first asset of category "rooms") and their tiles,
	 * inside the client's four default expansions (tiles 12-15 x 2-5).
	 */
	public static final String[] START_ASSETS = { "lobby", "nursery", null };
	public static final int[][] START_POSITIONS = { { 12, 2 }, { 14, 2 }, { 12, 4 } };
	/**
	 * The client's four default expansions (ids userId * ASSET_ID_MULTIPLIER + 1 to + 4, state 90,
	 * tiles and walls as its UserAsset.DefaultExpansion): a new park starts with them, before its
	 * buildings, since a finished expansion frees the tiles under it as it loads.
	 */
	public static final int DEFAULT_EXPANSION_STATE = 90;
	public static final int[][] DEFAULT_EXPANSION_POSITIONS = { { 12, 2 }, { 12, 4 }, { 14, 2 }, { 14, 4 } };
	public static final String[] DEFAULT_EXPANSION_DIRECTIONS = { "down", "up", "up", "up" };
	/** Used when the market file does not name the starting states. */
	public static final int[] FALLBACK_START_STATES = { 1, 2, 3 };

	/** User-data lists (e.g. "userQuests", "userDailyBonus") that a new user starts with; a run sets them first. */
	public static final Map<String, JsonArray> NEW_USER_LISTS = new HashMap<String, JsonArray>();
	/** Resources (e.g. "level") a new user starts with in place of START_RESOURCES; a run sets them first. */
	public static final Map<String, Long> NEW_USER_RESOURCES = new HashMap<String, Long>();
	/** Market rows (e.g. "saleItems") a run adds to the market file's tables for every /diff; a run sets them first. */
	public static final Map<String, JsonArray> MARKET_ROWS = new HashMap<String, JsonArray>();

	private static HttpServer server;
	private static final AtomicLong nextUserId = new AtomicLong(1001);
	private static final Map<String, UserState> users = new HashMap<String, UserState>();
	/** network user id -> game user id, from REGISTER_USER. */
	private static final Map<String, String> networkUsers = new HashMap<String, String>();
	private static int batchCount = 0;
	/** The crash reports posted to /mc/logger/log, each as its form fields. */
	public static final List<Map<String, String>> crashReports = new ArrayList<Map<String, String>>();
	/** The analytics events posted to /events, oldest first, each as its form fields. */
	public static final List<Map<String, String>> events = new ArrayList<Map<String, String>>();
	/** Test hook: set by a test to give each new user more than the starting park. */
	private static Consumer<UserState> newUserSetup;
	/** Test hook: while not 0, batches are answered with this HTTP status (a failing server). */
	private static volatile int batchErrorStatus;
	/** Test hook: while set, push registrations are answered with this status and not kept. */
	private static volatile String registrationStatus;
	/** Test hook: while set, /xpromo answers with this campaign (JSON); otherwise there is none (404). */
	public static volatile String xpromoCampaign;

	/** One user's stored data. */
	public static class UserState {
		public final String id;
		public final Map<String, Long> resources = new LinkedHashMap<String, Long>();
		public final Map<String, Map<String, Object>> assets = new LinkedHashMap<String, Map<String, Object>>();
		public final Map<String, Map<String, Object>> neighborGifts = new LinkedHashMap<String, Map<String, Object>>();
		public final Map<String, Long> themes = new LinkedHashMap<String, Long>();
		public final Set<String> neighbors = new LinkedHashSet<String>();
		public final Set<String> pendingNeighbors = new LinkedHashSet<String>();
		/** Each: from user id, gift name, quantity. */
		public final List<String[]> pendingGifts = new ArrayList<String[]>();
		/** Each: source, resource, quantity; handed out with the next RESOURCES_DIFF. */
		public final List<String[]> grants = new ArrayList<String[]>();
		/** Read by tests while the server thread adds to it. */
		public final List<String> actions = new CopyOnWriteArrayList<String>();
		public final Map<String, JsonArray> lists = new HashMap<String, JsonArray>();
		public String networkSource, networkUserId, networkUserName;
		/** The push registration id the client sent to /gcm/register or /c2dm/register. */
		public String pushRegistrationId;
		long nextAssetId;

		UserState(String id) {
			this.id = id;
			nextAssetId = Long.parseLong(id) * ASSET_ID_MULTIPLIER + 1;
			for (Map.Entry<String, JsonArray> list : NEW_USER_LISTS.entrySet()) {
				lists.put(list.getKey(), list.getValue().deepCopy());
			}
			for (int i = 0; i < RESOURCES.length; i++) {
				resources.put(RESOURCES[i], START_RESOURCES[i]);
			}
			resources.putAll(NEW_USER_RESOURCES);
			int[] states = startStates();
			long now = System.currentTimeMillis() / 1000 - 86400;
			for (int i = 0; i < DEFAULT_EXPANSION_POSITIONS.length; i++) {
				addAsset(DEFAULT_EXPANSION_STATE, DEFAULT_EXPANSION_POSITIONS[i][0], DEFAULT_EXPANSION_POSITIONS[i][1],
						"direction", DEFAULT_EXPANSION_DIRECTIONS[i]);
			}
			for (int i = 0; i < states.length; i++) {
				Map<String, Object> asset = new LinkedHashMap<String, Object>();
				String assetId = String.valueOf(nextAssetId++);
				asset.put("id", Long.parseLong(assetId));
				asset.put("assetStateId", states[i]);
				asset.put("xpos", START_POSITIONS[i][0]);
				asset.put("ypos", START_POSITIONS[i][1]);
				asset.put("stateStartTime", now);
				assets.put(assetId, asset);
			}
		}

		/** Test hook: adds an item (more fields as name, value pairs) to the stored park; returns its id. */
		public long addAsset(int assetStateId, int xpos, int ypos, Object... fields) {
			long assetId = nextAssetId++;
			Map<String, Object> asset = new LinkedHashMap<String, Object>();
			asset.put("id", assetId);
			asset.put("assetStateId", assetStateId);
			asset.put("xpos", xpos);
			asset.put("ypos", ypos);
			asset.put("stateStartTime", System.currentTimeMillis() / 1000 - 86400);
			for (int i = 0; i + 1 < fields.length; i += 2) {
				asset.put((String) fields[i], fields[i + 1]);
			}
			assets.put(String.valueOf(assetId), asset);
			return assetId;
		}
	}

	/** Starts the server on 127.0.0.1; port 0 takes a free port. Returns the port. */
	public static synchronized int start(int port) throws IOException {
		if (server != null) {
			return server.getAddress().getPort();
		}
		server = LoopbackHttp.start(port, GameServerStandIn::handle, "game-server-stand-in");
		return server.getAddress().getPort();
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	/** Forgets every user (between tests). */
	public static synchronized void reset() {
		users.clear();
		networkUsers.clear();
		batchCount = 0;
	}

	/** Test hook: runs on each user created from now on, before its first /diff (items, resources). */
	public static synchronized void setNewUserSetup(Consumer<UserState> setup) {
		newUserSetup = setup;
	}

	/** Test hook: answer batches with the given HTTP status from now on (0: answer them again). */
	public static void answerBatchesWith(int status) {
		batchErrorStatus = status;
	}

	/** Test hook: answer push registrations with the given status from now on (null: keep them again). */
	public static void answerRegistrationsWith(String status) {
		registrationStatus = status;
	}

	public static synchronized UserState getUser(String userId) {
		return users.get(userId);
	}

	public static synchronized int getBatchCount() {
		return batchCount;
	}

	/** Resources from outside the game (an offer wall) that the user's next RESOURCES_DIFF brings. */
	public static synchronized void grantResources(String userId, String source, String resource, int quantity) {
		user(userId).grants.add(new String[] { source, resource, String.valueOf(quantity) });
	}

	public static void main(String[] args) throws Exception {
		int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("game server stand-in on http://127.0.0.1:" + port);
		Thread.currentThread().join();
	}

	private static void handle(HttpExchange exchange) throws IOException {
		int code = 200;
		String body;
		byte[] bytes = null;
		try {
			URI uri = exchange.getRequestURI();
			String path = gamePath(uri.getPath());
			if (path.startsWith("/backup/assets/")) {
				path = path.substring("/backup".length());
			}
			Map<String, String> params = LoopbackHttp.parseForm(uri.getRawQuery());
			if ("POST".equalsIgnoreCase(exchange.getRequestMethod())) {
				params.putAll(LoopbackHttp.parseForm(new String(LoopbackHttp.readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)));
			}
			if (path.startsWith("/assets/")) {
				File file = new File(System.getProperty("monsterpark.server.assets", "server-assets"), path.substring(8));
				if (path.contains("..") || !file.isFile()) {
					code = 404;
					body = "not found";
				} else {
					bytes = Files.readAllBytes(file.toPath());
					body = null;
				}
			} else if (path.equals("/user/create")) {
				String id = String.valueOf(nextUserId.getAndIncrement());
				user(id);
				body = "{\"status\":\"ok\",\"itemId\":\"" + id + "\"}";
			} else if (path.equals("/diff") || path.equals("/diff/neighbor")) {
				body = diff(params.get("user_id"));
			} else if (path.equals("/batch/process") && batchErrorStatus != 0) {
				code = batchErrorStatus;
				body = "server error";
			} else if (path.equals("/batch/process")) {
				body = batch(params);
				if (body == null) {
					code = 400;
					body = "bad batch";
				}
			} else if (path.startsWith("/action/")) {
				body = action(path.substring(8), params).toString();
			} else if (path.endsWith("/register") && registrationStatus != null) {
				body = "{\"status\":\"" + registrationStatus + "\"}";
			} else if (path.endsWith("/register")) {
				user(params.get("user_id")).pushRegistrationId = params.get("registration_id");
				body = "{\"status\":\"ok\"}";
			} else if (path.equals("/mc/logger/log")) {
				synchronized (GameServerStandIn.class) {
					crashReports.add(params);
				}
				body = "{\"status\":\"ok\"}";
			} else if (path.equals("/xpromo") && xpromoCampaign != null) {
				body = xpromoCampaign;
			} else if (path.equals("/events")) {
				synchronized (GameServerStandIn.class) {
					events.add(params);
				}
				body = "{\"status\":\"ok\"}";
			} else if (path.equals("/difflog")) {
				body = "{\"status\":\"ok\"}";
			} else {
				code = 404;
				body = "not found";
			}
		} catch (Exception e) {
			e.printStackTrace();
			code = 500;
			body = String.valueOf(e);
		}
		if (bytes == null) {
			bytes = body.getBytes(StandardCharsets.UTF_8);
		}
		exchange.sendResponseHeaders(code, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	/** Drops a game prefix such as "/g19" or "/g19-dev" (the load generator's base url adds one). */
	private static String gamePath(String path) {
		return path.replaceFirst("^/g\\d+(-\\w+)?(?=/)", "");
	}

	private static synchronized UserState user(String id) {
		UserState state = users.get(id);
		if (state == null) {
			Long.parseLong(id);
			state = new UserState(id);
			users.put(id, state);
			if (newUserSetup != null) {
				newUserSetup.accept(state);
			}
		}
		return state;
	}

	private static String batch(Map<String, String> params) throws Exception {
		int n = Integer.parseInt(params.get("num_requests"));
		StringBuilder appended = new StringBuilder();
		JsonArray responses = new JsonArray();
		List<String> urls = new ArrayList<String>();
		for (int i = 0; i < n; i++) {
			String url = params.get("u_" + i);
			if (url == null || !md5(url).equals(params.get("verifier_request_url_u_" + i))) {
				return null;
			}
			appended.append("##").append(url);
			urls.add(url);
		}
		if (!md5(appended.toString()).equals(params.get("verifier"))) {
			return null;
		}
		synchronized (GameServerStandIn.class) {
			batchCount++;
		}
		for (String url : urls) {
			URI uri = new URI(url);
			String path = gamePath(uri.getPath());
			if (!path.startsWith("/action/")) {
				JsonObject error = new JsonObject();
				error.addProperty("status", "error");
				responses.add(error);
				continue;
			}
			responses.add(action(path.substring(8), LoopbackHttp.parseForm(uri.getRawQuery())));
		}
		return responses.toString();
	}

	/** Records one action and answers it; the stored park follows the parameters sent. */
	private static synchronized JsonObject action(String name, Map<String, String> p) {
		JsonObject response = new JsonObject();
		String userId = p.get("user_id");
		if (userId == null) {
			response.addProperty("status", "error");
			return response;
		}
		UserState user = user(userId);
		user.actions.add(name + " " + p);
		response.addProperty("status", "ok");
		response.addProperty("action", name.toUpperCase());
		for (Map.Entry<String, String> e : p.entrySet()) {
			try {
				if (e.getKey().startsWith("diff_") && !"diff_level".equals(e.getKey())) { // the level comes with level_update
					String r = e.getKey().substring(5);
					user.resources.put(r, user.resources.getOrDefault(r, 0L) + Long.parseLong(e.getValue()));
				} else if (e.getKey().startsWith("abs_")) {
					user.resources.put(e.getKey().substring(4), Long.parseLong(e.getValue()));
				}
			} catch (NumberFormatException ignored) {
			}
		}
		String assetId = p.get("user_asset_id");
		switch (name) {
		case "purchase":
			if (assetId == null || assetId.isEmpty()) {
				assetId = String.valueOf(user.nextAssetId++);
			}
			updateAsset(user.assets, assetId, p);
			response.addProperty("itemId", assetId);
			break;
		case "add_gift":
			updateAsset(user.assets, assetId, p);
			break;
		case "sell":
		case "remove_gift":
			user.assets.remove(assetId);
			break;
		case "level_update":
			user.resources.put("level", Long.parseLong(p.get("level")));
			break;
		case "quest_update":
			// the quest is finished (completed or expired); each of "ids" has one more prerequisite done
			remove(user.lists.get("userQuests"), "questId", p.get("quest_id"));
			for (String questId : list(p.get("ids"))) {
				JsonObject quest = row(user, "userQuests", "questId", questId);
				quest.addProperty("dependsonCompletedCount", quest.has("dependsonCompletedCount") ? quest.get("dependsonCompletedCount").getAsInt() + 1 : 1);
			}
			break;
		case "quest_task_update":
		case "quest_task_skip":
			row(user, "userQuestTasks", "questTaskId", p.get("questtask_id")).addProperty("currentCount", Long.parseLong(p.get("count")));
			break;
		case "create_user_starter_pack":
			row(user, "userStarterPacks", "starterPackId", Long.parseLong(p.get("starterpack_id")));
			break;
		case "update_user_starter_pack": {
			JsonObject pack = row(user, "userStarterPacks", "starterPackId", Long.parseLong(p.get("userstarterpack_id")));
			pack.addProperty("firstShownTime", Long.parseLong(p.get("first_shown_time")));
			pack.addProperty("lastShownTime", Long.parseLong(p.get("last_shown_time")));
			pack.addProperty("status", p.get("status"));
			break;
		}
		case "le_reactivation":
		case "le_preactivation":
			row(user, "userLeActives", "leactiveid", Long.parseLong(p.get("le_active_id"))).addProperty("createdAt", System.currentTimeMillis() / 1000);
			break;
		case "resources_diff":
			if (!user.grants.isEmpty()) {
				JsonArray rows = new JsonArray();
				for (String[] g : user.grants) {
					JsonArray row = new JsonArray();
					for (String s : g) {
						row.add(s);
					}
					rows.add(row);
				}
				response.add("sourceResourceArrays", rows);
				user.grants.clear();
			}
			break;
		case "apply_theme":
			if (p.containsKey("old_theme_index")) {
				user.themes.put(p.get("old_theme_index"), 2L);
			}
			user.themes.put(p.get("theme_index"), 1L);
			break;
		case "unvault_asset":
			if (assetId != null && user.assets.containsKey(assetId)) {
				updateAsset(user.assets, assetId, p);
				user.assets.get(assetId).remove("vaultId");
			}
			break;
		case "purchase_theme":
			user.themes.put(p.get("theme_index"), 2L);
			break;
		case "register_user":
			user.networkSource = p.get("network_source");
			user.networkUserId = p.get("network_user_id");
			user.networkUserName = p.get("network_user_name");
			if (user.networkUserId != null) {
				networkUsers.put(user.networkUserId, userId);
			}
			JsonObject profile = row(user, "userSocialProfiles", "networkSource", user.networkSource);
			profile.addProperty("userId", Long.parseLong(userId));
			profile.addProperty("networkUserId", user.networkUserId);
			profile.addProperty("networkUserName", user.networkUserName);
			break;
		case "invite_default_friend":
			befriend(user, p.get("neighbor_user_id"));
			break;
		case "add_default_friends": {
			StringBuilder added = new StringBuilder();
			for (String networkId : list(p.get("friend_network_ids"))) {
				String friendId = networkUsers.get(networkId);
				if (friendId != null && befriend(user, friendId)) {
					added.append(added.length() > 0 ? "," : "").append(networkId).append(':').append(friendId);
				}
			}
			response.addProperty("itemId", added.toString());
			break;
		}
		case "invite_friends":
			for (String networkId : list(p.get("friend_network_ids"))) {
				String friendId = networkUsers.get(networkId);
				if (friendId != null && !user.neighbors.contains(friendId)) {
					user(friendId).pendingNeighbors.add(userId);
				}
			}
			break;
		case "respond_neighbor_request":
			for (String from : list(p.get("neighbor_user_ids"))) {
				if (user.pendingNeighbors.remove(from) && "true".equals(p.get("accept"))) {
					befriend(user, from);
				}
			}
			break;
		case "gift_neighbors":
			for (String to : list(p.get("neighbor_user_ids"))) {
				user(to).pendingGifts.add(new String[] { userId, p.get("gift_name"), p.getOrDefault("quantity", "1") });
			}
			break;
		case "respond_gift_request":
			for (String[] gift : user.pendingGifts) {
				if (gift[0].equals(p.get("from_user_id")) && gift[1].equals(p.get("gift_name"))) {
					user.pendingGifts.remove(gift);
					if ("REINITIATED".equals(p.get("status"))) {
						// accepted and sent back: the sender gets the same gift
						user(gift[0]).pendingGifts.add(new String[] { userId, gift[1], gift[2] });
					}
					break;
				}
			}
			break;
		case "update_neighbor_gift":
			if (p.containsKey("neighbor_id") && assetId != null) {
				updateAsset(user(p.get("neighbor_id")).neighborGifts, assetId, p);
			}
			break;
		default:
			if (assetId != null && user.assets.containsKey(assetId)) {
				updateAsset(user.assets, assetId, p);
			}
		}
		return response;
	}

	/** The row of the user's list (made if missing) whose key field holds the value. */
	private static JsonObject row(UserState user, String list, String key, Object value) {
		JsonArray rows = user.lists.computeIfAbsent(list, k -> new JsonArray());
		for (JsonElement e : rows) {
			if (e.getAsJsonObject().has(key) && e.getAsJsonObject().get(key).getAsString().equals(String.valueOf(value))) {
				return e.getAsJsonObject();
			}
		}
		JsonObject row = new JsonObject();
		if (value instanceof Number) {
			row.addProperty(key, (Number) value);
		} else {
			row.addProperty(key, String.valueOf(value));
		}
		rows.add(row);
		return row;
	}

	private static void remove(JsonArray rows, String key, String value) {
		for (int i = rows == null ? -1 : rows.size() - 1; i >= 0; i--) {
			JsonObject row = rows.get(i).getAsJsonObject();
			if (row.has(key) && row.get(key).getAsString().equals(value)) {
				rows.remove(i);
			}
		}
	}

	private static boolean befriend(UserState user, String friendId) {
		if (friendId == null || friendId.equals(user.id)) {
			return false;
		}
		try {
			user(friendId).neighbors.add(user.id);
		} catch (NumberFormatException notAUser) {
			return false;
		}
		return user.neighbors.add(friendId);
	}

	/** Copies the UserAsset fields the request names. */
	private static void updateAsset(Map<String, Map<String, Object>> assets, String assetId, Map<String, String> p) {
		Map<String, Object> asset = assets.computeIfAbsent(assetId, k -> new LinkedHashMap<String, Object>());
		asset.put("id", Long.parseLong(assetId));
		String[][] numbers = { { "asset_state_id", "assetStateId" }, { "xpos", "xpos" }, { "ypos", "ypos" },
				{ "state_start_time", "stateStartTime" }, { "room_id", "roomId" }, { "romance_room_id", "romanceRoomId" },
				{ "crystals_fed", "crystalsFed" }, { "crystals_total_fed", "crystalsTotalFed" }, { "unharvested_coins", "unharvestedCoins" } };
		for (String[] f : numbers) {
			try {
				asset.put(f[1], Long.parseLong(p.get(f[0])));
			} catch (NumberFormatException e) {
				// absent, or an id the client has not numbered yet
			}
		}
		// a monster's game room comes back in direction, where the client reads it; an empty value clears a field
		for (String[] f : new String[][] { { "vault_id", "vaultId" }, { "babynator_id", "babynatorId" }, { "parents", "parents" }, { "extra_slots", "extraSlots" }, { "direction", "direction" },
				{ "game_room_id", "direction" }, { "current_babynated_age", "currentBabynatedAge" }, { "future_babynated_age", "futureBabynatedAge" },
				{ "free_used", "freeUsed" }, { "current_date", "currentDate" }, { "last", "last" }, { "days", "days" } }) {
			if (p.get(f[0]) != null && p.get(f[0]).isEmpty()) {
				asset.remove(f[1]);
			} else if (p.get(f[0]) != null) {
				asset.put(f[1], p.get(f[0]));
			}
		}
		if (!asset.containsKey("stateStartTime")) {
			asset.put("stateStartTime", System.currentTimeMillis() / 1000);
		}
	}

	private static String diff(String userId) throws IOException {
		StringBuilder out = new StringBuilder();
		File market = new File(System.getProperty("monsterpark.market", "src/main/assets/data/market_db.json"));
		if (market.isFile()) {
			String text = new String(Files.readAllBytes(market.toPath()), StandardCharsets.UTF_8).trim();
			if (!MARKET_ROWS.isEmpty()) {
				JsonObject root = JsonParser.parseString(text).getAsJsonObject();
				for (Map.Entry<String, JsonArray> rows : MARKET_ROWS.entrySet()) {
					if (!root.has(rows.getKey())) {
						root.add(rows.getKey(), new JsonArray());
					}
					root.getAsJsonArray(rows.getKey()).addAll(rows.getValue());
				}
				text = root.toString();
			}
			out.append(text);
			out.append(DIFF_DATA_DELIMITER);
		}
		synchronized (GameServerStandIn.class) {
			out.append(userData(user(userId)));
		}
		return out.toString();
	}

	/** The user's data as json-io typed UserDataWrapper text. */
	private static String userData(UserState user) {
		JsonObject w = new JsonObject();
		w.addProperty("@type", "com.draviria.monstercastle.db.UserDataWrapper");
		JsonArray resources = new JsonArray();
		for (Map.Entry<String, Long> r : user.resources.entrySet()) {
			JsonObject stat = new JsonObject();
			stat.addProperty("id", "resource_" + r.getKey());
			stat.addProperty("quantity", r.getValue());
			resources.add(stat);
		}
		w.add("userResources", resources);
		long maxId = Long.parseLong(user.id) * ASSET_ID_MULTIPLIER;
		JsonArray assets = new JsonArray();
		for (Map<String, Object> a : user.assets.values()) {
			assets.add(toJson(a));
			maxId = Math.max(maxId, (Long) a.get("id"));
		}
		w.add("userAssets", assets);
		for (String empty : new String[] { "userQuests", "userQuestTasks", "userDailyBonus", "userDailyNews",
				"userPlans", "userStarterPacks", "userSocialProfiles", "pendingUserRequests", "userLeActives" }) {
			w.add(empty, user.lists.containsKey(empty) ? user.lists.get(empty).deepCopy() : new JsonArray());
		}
		JsonArray gifts = new JsonArray();
		long maxGiftId = 0;
		for (Map<String, Object> g : user.neighborGifts.values()) {
			gifts.add(toJson(g));
			maxGiftId = Math.max(maxGiftId, (Long) g.get("id"));
		}
		w.add("userNeighborGifts", gifts);
		JsonArray themes = new JsonArray();
		for (Map.Entry<String, Long> t : user.themes.entrySet()) {
			JsonObject theme = new JsonObject();
			theme.addProperty("themeIndex", Long.parseLong(t.getKey()));
			theme.addProperty("status", t.getValue());
			themes.add(theme);
		}
		w.add("userThemes", themes);
		JsonArray neighbors = new JsonArray();
		for (String id : user.neighbors) {
			neighbors.add(socialUser(id, "userId"));
		}
		w.add("userNeighbors", neighbors);
		JsonArray pending = new JsonArray();
		for (String id : user.pendingNeighbors) {
			pending.add(socialUser(id, "userId"));
		}
		w.add("pendingUserNeighbors", pending);
		JsonArray pendingGifts = new JsonArray();
		for (String[] g : user.pendingGifts) {
			JsonObject gift = socialUser(g[0], "fromUserId");
			gift.addProperty("name", g[1]);
			gift.addProperty("quantity", Integer.parseInt(g[2]));
			gift.addProperty("canSendGiftBack", true);
			pendingGifts.add(gift);
		}
		w.add("pendingSocialGifts", pendingGifts);
		w.addProperty("serverEpochTimeAtSessionStart", System.currentTimeMillis() / 1000);
		w.addProperty("maxUserAssetIdOnServer", maxId);
		w.addProperty("maxNeighborGiftIdOnServer", maxGiftId);
		return w.toString();
	}

	private static JsonObject socialUser(String id, String idField) {
		UserState other = users.get(id);
		JsonObject o = new JsonObject();
		o.addProperty(idField, Long.parseLong(id));
		o.addProperty("networkSource", other != null && other.networkSource != null ? other.networkSource : "kiwi");
		o.addProperty("networkUserId", other != null && other.networkUserId != null ? other.networkUserId : id);
		o.addProperty("networkUserName", other != null && other.networkUserName != null ? other.networkUserName : "Player " + id);
		return o;
	}

	private static JsonObject toJson(Map<String, Object> map) {
		JsonObject o = new JsonObject();
		for (Map.Entry<String, Object> e : map.entrySet()) {
			if (e.getValue() instanceof Number) {
				o.addProperty(e.getKey(), (Number) e.getValue());
			} else {
				o.addProperty(e.getKey(), String.valueOf(e.getValue()));
			}
		}
		return o;
	}

	/**
	 * The asset-state ids of the starting park, read from the market file: for each starting asset
	 * its state named "finished", else its last state. Falls back to FALLBACK_START_STATES.
	 */
	static int[] startStates() {
		int[] states = FALLBACK_START_STATES.clone();
		try {
			File market = new File(System.getProperty("monsterpark.market", "src/main/assets/data/market_db.json"));
			if (!market.isFile()) {
				return states;
			}
			JsonObject root = JsonParser.parseString(new String(Files.readAllBytes(market.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
			Map<String, JsonObject> byRef = new HashMap<String, JsonObject>();
			index(root, byRef);
			String room = null;
			for (JsonElement a : items(root.get("assets"))) {
				JsonObject asset = resolve(a, byRef);
				if (asset != null && room == null && "rooms".equals(idOf(resolve(asset.get("assetCategory"), byRef)))) {
					room = idOf(asset);
				}
			}
			for (int i = 0; i < START_ASSETS.length; i++) {
				String assetId = START_ASSETS[i] != null ? START_ASSETS[i] : room;
				int best = -1;
				for (JsonElement s : items(root.get("assetStates"))) {
					JsonObject state = resolve(s, byRef);
					if (state == null || assetId == null || !assetId.equals(idOf(resolve(state.get("asset"), byRef)))) {
						continue;
					}
					int id = state.get("id").getAsInt();
					boolean finished = state.has("name") && "finished".equals(state.get("name").getAsString());
					best = finished ? id : Math.max(best, id);
					if (finished) {
						break;
					}
				}
				if (best != -1) {
					states[i] = best;
				}
			}
		} catch (Exception e) {
			System.err.println("GameServerStandIn: starting park from fallback states: " + e);
		}
		return states;
	}

	private static void index(JsonElement e, Map<String, JsonObject> byRef) {
		if (e.isJsonObject()) {
			JsonObject o = e.getAsJsonObject();
			if (o.has("@id")) {
				byRef.put(o.get("@id").getAsString(), o);
			}
			for (Map.Entry<String, JsonElement> c : o.entrySet()) {
				index(c.getValue(), byRef);
			}
		} else if (e.isJsonArray()) {
			for (JsonElement c : e.getAsJsonArray()) {
				index(c, byRef);
			}
		}
	}

	private static JsonArray items(JsonElement e) {
		if (e != null && e.isJsonObject() && e.getAsJsonObject().has("@items")) {
			e = e.getAsJsonObject().get("@items");
		}
		return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
	}

	private static JsonObject resolve(JsonElement e, Map<String, JsonObject> byRef) {
		if (e == null || !e.isJsonObject()) {
			return null;
		}
		JsonObject o = e.getAsJsonObject();
		return o.has("@ref") ? byRef.get(o.get("@ref").getAsString()) : o;
	}

	private static String idOf(JsonObject o) {
		return o != null && o.has("id") && o.get("id").isJsonPrimitive() ? o.get("id").getAsString() : null;
	}

	private static List<String> list(String csv) {
		List<String> items = new ArrayList<String>();
		if (csv != null) {
			for (String s : csv.split(",")) {
				if (!s.trim().isEmpty()) {
					items.add(s.trim());
				}
			}
		}
		return items;
	}

	private static String md5(String text) throws Exception {
		byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
		return String.format("%032x", new BigInteger(1, digest));
	}
}
