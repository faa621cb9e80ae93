// Stand-in for the ad library's own ad server (com.draviria.ads talks to it): loopback only.
package com.draviria.stub.adserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import com.draviria.stub.LoopbackHttp;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stands in for the ad library's own ad server (an ad service is not rebuilt): a small HTTP server
 * on loopback answering the calls of com.draviria.ads in the forms the library reads, with one
 * fixed configuration and blank ads. The client reaches it through the setting
 * {@code monsterpark.adserver} (its address, see {@link #baseUrl()}); the calls below come under the
 * library's base paths {@code /g24} and {@code /g24-cms}.
 * <ul>
 * <li>{@code /users/new}: a new numeric user id with creation time, kiwi user id and shard, as a
 * json-io typed {@code ads.backend.GameResponse}, encrypted (below) with the {@code app_id} the
 * request names.</li>
 * <li>{@code /ads/get_game_info}: the app's tag {@link #GAME_TAG} and developer id, as a plain
 * typed {@code GameResponse}.</li>
 * <li>{@code /customdiff}: the configuration, a typed {@code ads.MarketWrapper}, encrypted with
 * the {@code diff_tag}: the banner placement {@link #BANNER_PLACEMENT}, the interstitial
 * placement {@link #INTERSTITIAL_PLACEMENT} and the game's other interstitial placements
 * (level_up, quest_complete, shop_open), the house suppliers "adlooper" and "kiwi" (kiwi serves
 * by priority and keeps the interstitial of {@link #INTERSTITIAL_PLACEMENT} cached), ads enabled
 * from the first launch.</li>
 * <li>{@code /ads/get_new}: a blank banner or interstitial as a typed {@code ads.AdWrapper}, or a
 * typed {@code ads.AdError} for another unit type, encrypted with the {@code app_id}.</li>
 * <li>{@code /creatives/*} and {@code /client_assets/*}: a small solid-colour PNG.</li>
 * <li>{@code /users/update_utm_details}: acknowledged (encrypted); {@code /ads/update_eligibility},
 * {@code /users/installed_apps}: acknowledged; {@code /ip2c.php}: {@code {"ip":"127.0.0.1"}}.</li>
 * <li>{@code /clientevents}: each form-encoded event is recorded, see {@link #events()}.</li>
 * </ul>
 * The library's encrypted answers are its protocol: AES/CFB8/NoPadding with the key right-padded
 * with spaces to 16 characters and the IV "1234567890abcdef", sent as lower-case hex.
 */
public class AdServerStandIn {

	public static final String GAME_TAG = "blankgame";
	public static final String DEV_ID = "dev1";
	public static final String BANNER_PLACEMENT = "default_banner";
	public static final String INTERSTITIAL_PLACEMENT = "default";
	public static final String AD_PACKAGE = "org.example.blankad";
	public static final int BANNER_AD_ID = 101;
	public static final int INTERSTITIAL_AD_ID = 102;

	private static final String IV = "1234567890abcdef";

	private static HttpServer server;
	private static int lastPort;
	private static final AtomicLong nextUserId = new AtomicLong(5001);
	private static final List<Map<String, String>> events = new ArrayList<Map<String, String>>();
	private static final List<String> requests = new ArrayList<String>();

	/**
	 * Starts on loopback and returns the port; a running server is kept. Port 0 picks a free port the
	 * first time and the same port on a restart, as the library's bases keep the address they were
	 * built with.
	 */
	public static synchronized int start(int port) throws IOException {
		if (server != null) {
			return server.getAddress().getPort();
		}
		server = LoopbackHttp.start(port == 0 ? lastPort : port, AdServerStandIn::handle, "ad-server-stand-in");
		lastPort = server.getAddress().getPort();
		return lastPort;
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	/** The value for the setting monsterpark.adserver. */
	public static synchronized String baseUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	/** The events received on /clientevents, oldest first, each its form fields. */
	public static List<Map<String, String>> events() {
		synchronized (events) {
			return new ArrayList<Map<String, String>>(events);
		}
	}

	/** The paths (with query) of all requests received, oldest first. */
	public static List<String> requests() {
		synchronized (requests) {
			return new ArrayList<String>(requests);
		}
	}

	public static void clear() {
		synchronized (events) {
			events.clear();
		}
		synchronized (requests) {
			requests.clear();
		}
	}

	private static void handle(HttpExchange exchange) throws IOException {
		try {
			// The library's bases (AdConfig's cms, qa and production) put their path before each call.
			String path = exchange.getRequestURI().getPath().replaceFirst("^/g24(-cms)?(?=/)", "");
			String rawQuery = exchange.getRequestURI().getRawQuery();
			synchronized (requests) {
				requests.add(rawQuery == null ? path : path + "?" + rawQuery);
			}
			Map<String, String> query = LoopbackHttp.parseForm(rawQuery);
			if (path.endsWith("/clientevents")) {
				Map<String, String> event = LoopbackHttp.parseForm(new String(LoopbackHttp.readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
				event.putAll(query);
				synchronized (events) {
					events.add(event);
				}
				send(exchange, 200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
			} else if (path.endsWith("/users/new")) {
				String userId = Long.toString(nextUserId.getAndIncrement());
				String body = gameResponse(userId, "\"creation_time\":" + quote(Long.toString(System.currentTimeMillis() / 1000))
						+ ",\"kiwi_user_id\":" + quote("k" + userId) + ",\"user_shard\":\"1\"");
				sendText(exchange, encrypt(body, query.get("app_id")));
			} else if (path.endsWith("/ads/get_game_info")) {
				sendText(exchange, gameResponse(null, "\"game_tag\":" + quote(GAME_TAG) + ",\"dev_id\":" + quote(DEV_ID)));
			} else if (path.endsWith("/customdiff")) {
				sendText(exchange, encrypt(marketWrapper(), query.get("diff_tag")));
			} else if (path.endsWith("/ads/get_new")) {
				sendText(exchange, encrypt(ad(query.get("ad_unit_type")), query.get("app_id")));
			} else if (path.endsWith("/users/update_utm_details")) {
				sendText(exchange, encrypt(gameResponse(query.get("user_id"), ""), query.get("app_id")));
			} else if (path.endsWith("/ip2c.php")) {
				send(exchange, 200, "application/json", "{\"ip\":\"127.0.0.1\"}".getBytes(StandardCharsets.UTF_8));
			} else if (path.contains("/creatives/") || path.contains("/client_assets/")) {
				send(exchange, 200, "image/png", png(path.contains("interstitial") ? 32 : 64, 10, 0x3366cc));
			} else if (path.endsWith("/ads/update_eligibility") || path.endsWith("/users/installed_apps")) {
				sendText(exchange, "ok");
			} else {
				send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static String gameResponse(String itemId, String parameters) {
		return "{\"@type\":\"com.draviria.ads.backend.GameResponse\",\"itemId\":" + quote(itemId)
				+ ",\"parameters\":{\"@type\":\"java.util.HashMap\"" + (parameters.isEmpty() ? "" : "," + parameters) + "}}";
	}

	/** The placements, suppliers and settings the client stores after a sync. */
	private static String marketWrapper() {
		StringBuilder json = new StringBuilder("{\"@type\":\"com.draviria.ads.MarketWrapper\",\"ip\":\"127.0.0.1\",\"version\":1");
		String[][] params = { { "ads_app_init_threshold", "0" }, { "global_ads_disabled", "0" },
				{ "global_ads_limit_per_period", "-1" }, { "global_ads_period", "60" },
				{ "adrequested_expire_interval", "30" }, { "banner_refresh_interval", "30" }, { "enable_caching", "1" },
				{ "send_installed_apps_flag", "1" }, { "send_installed_apps_interval", "86400" },
				{ "kdd_compete_in_mediation_switch", "1" } };
		json.append(",\"gameParams\":[");
		for (int i = 0; i < params.length; i++) {
			json.append(i == 0 ? "" : ",").append("{\"gameParamId\":").append(quote(params[i][0])).append(",\"value\":")
					.append(quote(params[i][1])).append(",\"version\":1}");
		}
		// placement id, name, unit type: no level minimum, no display limit, suppliers in priority order
		String[][] triggers = { { "1", BANNER_PLACEMENT, "banner" }, { "2", INTERSTITIAL_PLACEMENT, "interstitial" },
				{ "3", "level_up", "interstitial" }, { "4", "quest_complete", "interstitial" }, { "5", "shop_open", "interstitial" } };
		json.append("],\"triggerParams\":[");
		for (int i = 0; i < triggers.length; i++) {
			json.append(i == 0 ? "" : ",").append("{\"id\":").append(triggers[i][0]).append(",\"name\":")
					.append(quote(triggers[i][1])).append(",\"triggerIdentifier\":").append(quote(triggers[i][1]))
					.append(",\"gameTag\":").append(quote(GAME_TAG)).append(",\"adUnitType\":").append(quote(triggers[i][2]))
					.append(",\"limit\":-1,\"minTriggerIdentifier\":0,\"allocationMode\":2,\"adFrequency\":1,\"version\":1}");
		}
		// supplier id, name: house ads of the ad server, all unit types, no limits
		String[][] suppliers = { { "1", "adlooper" }, { "2", "kiwi" } };
		json.append("],\"appAdSuppliers\":[");
		for (int i = 0; i < suppliers.length; i++) {
			json.append(i == 0 ? "" : ",").append("{\"id\":").append(suppliers[i][0]).append(",\"name\":")
					.append(quote(suppliers[i][1])).append(",\"networkId\":\"house\",\"isServerAd\":0,\"retryLimit\":1")
					.append(",\"limit\":-1,\"period\":60,\"lifetimeLimit\":-1,\"lifetimePeriod\":1440,\"eligible\":0")
					.append(",\"adUnitType\":7,\"version\":1}");
		}
		// per supplier and placement: enabled; adlooper's draw 0 so kiwi serves by order, and kiwi
		// keeps an interstitial cached
		json.append("],\"locationProperties\":[");
		int id = 1;
		for (String[] supplier : suppliers) {
			for (String[] trigger : triggers) {
				boolean caching = "kiwi".equals(supplier[1]) && INTERSTITIAL_PLACEMENT.equals(trigger[1]);
				json.append(id == 1 ? "" : ",").append("{\"id\":").append(id++).append(",\"adPropertyId\":").append(supplier[0])
						.append(",\"triggerParamId\":").append(trigger[0]).append(",\"eligible\":0,\"disabled\":0")
						.append(",\"caching\":").append(caching ? 1 : 0)
						.append(",\"order\":").append(supplier[0]).append(",\"allocation\":")
						.append("adlooper".equals(supplier[1]) ? 0 : 100).append(",\"version\":1}");
			}
		}
		json.append("],\"campaigns\":[{\"id\":11,\"name\":\"blank\",\"packageName\":").append(quote(AD_PACKAGE))
				.append(",\"inhouse\":1,\"allocation\":100,\"version\":1}]");
		json.append(",\"creatives\":[{\"id\":").append(BANNER_AD_ID).append(",\"name\":\"blank banner\",\"packageName\":")
				.append(quote(AD_PACKAGE)).append(",\"widthDp\":320,\"heightDp\":50,\"version\":1},{\"id\":")
				.append(INTERSTITIAL_AD_ID).append(",\"name\":\"blank interstitial\",\"packageName\":").append(quote(AD_PACKAGE))
				.append(",\"widthDp\":320,\"heightDp\":480,\"version\":1}]");
		return json.append("}").toString();
	}

	private static String ad(String adUnitType) {
		boolean banner = "banner".equals(adUnitType);
		if (!banner && !"interstitial".equals(adUnitType)) {
			return "{\"@type\":\"com.draviria.ads.AdError\",\"error\":\"no ads for this unit type\",\"failureReason\":25}";
		}
		int adId = banner ? BANNER_AD_ID : INTERSTITIAL_AD_ID;
		String base = baseUrl();
		return "{\"@type\":\"com.draviria.ads.AdWrapper\",\"id\":" + adId + ",\"name\":" + quote(banner ? "Blank banner" : "Blank interstitial")
				+ ",\"packageName\":" + quote(AD_PACKAGE) + ",\"imgUrl\":" + quote(base + "/creatives/blank_" + adUnitType + ".png")
				+ ",\"redirectUrl\":" + quote(base + "/click?ad=" + adId + "&req=DLMTREIIEADREQUESTIDDLMTREIIE")
				+ ",\"widthDp\":320,\"heightDp\":" + (banner ? 50 : 480)
				+ ",\"campaignId\":11,\"baseCampaignId\":11,\"campaignName\":\"blank\",\"forcedShowAd\":0}";
	}

	/** The library's protocol: AES/CFB8/NoPadding, key padded to 16, fixed IV, hex. */
	static String encrypt(String plain, String key) throws Exception {
		String paddedKey = String.format("%1$-16s", key);
		Cipher cipher = Cipher.getInstance("AES/CFB8/NoPadding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(paddedKey.getBytes(), "AES"), new IvParameterSpec(IV.getBytes()));
		byte[] bytes = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
		StringBuilder hex = new StringBuilder();
		for (byte b : bytes) {
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}

	/** A solid-colour RGB PNG. */
	static byte[] png(int width, int height, int rgb) throws IOException {
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		for (int y = 0; y < height; y++) {
			raw.write(0);
			for (int x = 0; x < width; x++) {
				raw.write((rgb >> 16) & 0xff);
				raw.write((rgb >> 8) & 0xff);
				raw.write(rgb & 0xff);
			}
		}
		Deflater deflater = new Deflater();
		deflater.setInput(raw.toByteArray());
		deflater.finish();
		ByteArrayOutputStream zipped = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		while (!deflater.finished()) {
			zipped.write(buffer, 0, deflater.deflate(buffer));
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		ByteArrayOutputStream header = new ByteArrayOutputStream();
		writeInt(header, width);
		writeInt(header, height);
		header.write(new byte[] { 8, 2, 0, 0, 0 });
		chunk(out, "IHDR", header.toByteArray());
		chunk(out, "IDAT", zipped.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		writeInt(out, data.length);
		byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
		out.write(typeBytes);
		out.write(data);
		CRC32 crc = new CRC32();
		crc.update(typeBytes);
		crc.update(data);
		writeInt(out, (int) crc.getValue());
	}

	private static void writeInt(ByteArrayOutputStream out, int value) {
		out.write(value >>> 24);
		out.write(value >>> 16);
		out.write(value >>> 8);
		out.write(value);
	}

	private static String quote(String value) {
		if (value == null) {
			return "null";
		}
		return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	private static void sendText(HttpExchange exchange, String text) throws IOException {
		send(exchange, 200, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
