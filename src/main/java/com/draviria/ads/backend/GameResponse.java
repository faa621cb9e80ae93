/*
 * Holds an item id and a parameter map filled by json-io; getParameters never returns null,
 * because it creates and keeps an empty map when none was read.
 */
package com.draviria.ads.backend;

import java.util.HashMap;

/**
 * The ad server's answer to a user or game-info request, read as json-io typed JSON.
 */
public class GameResponse {

	public String itemId;
	public HashMap<String, Object> parameters;

	public HashMap<String, Object> getParameters() {
		if (parameters == null) {
			parameters = new HashMap<String, Object>();
		}
		return parameters;
	}
}
