package com.draviria.monstercastle.backend;

/**
 * Where the game server is and how the client talks to it. Every address comes from one setting,
 * the Java system property {@code monsterpark.server} (the server's base url, default
 * http://127.0.0.1:8080), the same setting as Config.SERVER_PROPERTY; {@link #reload()} reads it again.
 */
public class ServerConfig {

	public static final String SERVER_PROPERTY = "monsterpark.server";
	public static final String DEFAULT_SERVER = "http://127.0.0.1:8080";

	/** Separates the json-io pieces (market, user data) of a /diff answer. */
	public static final String DIFF_DATA_DELIMITER = "#####";

	public static String SERVER_BASE_URL;
	/** The caller appends "user_id=..&version=..&friend_id=..". */
	public static String NEIGHBOR_DIFF_URL;
	public static String BATCH_REQUESTS_URL;
	public static String EVENTS_SERVER_URL;
	public static String DIFF_LOGGER_URL;

	public static boolean BATCHING_ENABLED = true;
	/** Read the market from the bundled data/market_db.json instead of the server. */
	public static boolean UPDATE_FROM_LOCAL_FILE = false;
	public static boolean UPDATE_LOCAL_DB_FILE_FROM_SERVER = false;
	public static boolean SAVE_DIFF_DATA_LOCAL = false;
	public static boolean COPY_DATABASE = false;
	public static boolean REPLACE_LOCAL_DB = false;

	static {
		reload();
	}

	public static void reload() {
		String base = System.getProperty(SERVER_PROPERTY, DEFAULT_SERVER).trim();
		while (base.endsWith("/")) {
			base = base.substring(0, base.length() - 1);
		}
		SERVER_BASE_URL = base;
		NEIGHBOR_DIFF_URL = base + "/diff/neighbor?";
		BATCH_REQUESTS_URL = base + "/batch/process";
		EVENTS_SERVER_URL = base + "/events";
		DIFF_LOGGER_URL = base + "/difflog";
	}

	public static boolean isQa() {
		return Boolean.getBoolean("monsterpark.qa");
	}
}
