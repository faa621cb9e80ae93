/*
 * Holds the game server's endpoints and the client's data switches as static fields, so any code
 * can read them without an instance. The static block runs reload() when the class is first used,
 * so the URLs are set before any read. reload() rebuilds all four endpoints from one base address.
 */
package com.draviria.monstercastle.backend;

import com.draviria.general.Config;

/**
 * Where the game server is and how the client talks to it. Every address is built on the server's
 * address that Config reads from its setting (Config.SERVER_PROPERTY); {@link #reload()} asks again.
 */
public class ServerConfig {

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

	/**
	 * Call again after the server setting changes; a caller that copied an earlier URL string
	 * keeps the old one.
	 */
	public static void reload() {
		String base = Config.getServerUrl();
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
