/*
 * Gson fills the public fields by name. The getters return empty maps instead of null, and
 * getSourceResources folds the grant rows into nested maps.
 */
package com.draviria.backend;

import java.util.HashMap;
import java.util.Map;

/**
 * The game server's answer to one request, read from plain JSON:
 * {@code {"status":"ok","itemId":"..","parameters":{..},"rewards":{"gold":5},
 * "sourceResourceArrays":[["tapjoy","gold","5"]]}}. The client sets {@link #action} to the action
 * it sent.
 */
public class GameResponse {

	/**
	 * This is also the default for status, so an answer without a status counts as ok.
	 */
	public static final String STATUS_OK = "ok";

	/**
	 * ServerSyncManager sets this field when the answer leaves it null.
	 */
	public ServerAction action;
	public String status = STATUS_OK;
	/** The id the server gave: a new user id, the id of a bought item, or a list the call names. */
	public String itemId;
	public HashMap<String, Object> parameters;
	/**
	 * Maps a resource name to the amount granted.
	 */
	public HashMap<String, Long> rewards;
	/** Resources granted from outside the game, one row per grant: source, resource, quantity. */
	public String[][] sourceResourceArrays;

	public boolean isOk() {
		// Any text other than "ok", such as "error", counts as a failure; null counts as ok.
		return status == null || STATUS_OK.equals(status);
	}

	public HashMap<String, Object> getParameters() {
		if (parameters == null) {
			parameters = new HashMap<String, Object>();
		}
		return parameters;
	}

	public HashMap<String, Long> getRewards() {
		// Created on first use and kept, so later calls return the same map.
		if (rewards == null) {
			rewards = new HashMap<String, Long>();
		}
		return rewards;
	}

	/**
	 * The grants grouped by source, e.g. {"tapjoy": {"gold": 5}}; rows of one source and resource
	 * add up, rows that are short or not numeric are skipped.
	 */
	public HashMap<String, Map<String, Integer>> getSourceResources() {
		HashMap<String, Map<String, Integer>> sources = new HashMap<String, Map<String, Integer>>();
		if (sourceResourceArrays == null) {
			return sources;
		}
		for (String[] row : sourceResourceArrays) {
			// Rows shorter than three cells are skipped; any cells past the third are ignored.
			if (row == null || row.length < 3) {
				continue;
			}
			int quantity;
			try {
				// Trimming accepts " 5", while "5.0" or "x" makes the row be skipped.
				quantity = Integer.parseInt(row[2].trim());
			} catch (NumberFormatException e) {
				continue;
			}
			Map<String, Integer> resources = sources.get(row[0]);
			if (resources == null) {
				resources = new HashMap<String, Integer>();
				sources.put(row[0], resources);
			}
			Integer old = resources.get(row[1]);
			// Example: the rows ["s","gold","5"], ["s","gold","3"] and ["s","gem","1"] give {"s":
			// {"gold": 8, "gem": 1}}.
			resources.put(row[1], old == null ? quantity : old + quantity);
		}
		return sources;
	}

	@Override
	public String toString() {
		// Rewards and grant rows are left out of this text.
		return "GameResponse[action=" + action + ", status=" + status + ", itemId=" + itemId
				+ ", parameters=" + parameters + "]";
	}
}
