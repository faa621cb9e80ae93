/*
 * Makes blocking HTTP calls and returns the whole response body as UTF-8 text. Both readFromUrl
 * (GET) and postToUrl (form POST) pass the url through escape, let readBody turn any status but
 * 200 into an exception, and always disconnect in a finally block.
 */
package com.draviria.backend;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain HTTP reads for the game server.
 */
public class Utility {

	/**
	 * In milliseconds, and shared and changeable: 30000 is 30 seconds. Only readFromUrl reads it;
	 * postToUrl takes its own timeout.
	 */
	public static int CONNECT_TIMEOUT = 30000;
	public static int READ_TIMEOUT = 60000;

	/**
	 * Reads the whole body of a GET; key, when given, goes as the request's "key" header.
	 * A status other than 200 throws an IOException (FileNotFoundException for 404).
	 */
	public static String readFromUrl(String url, String key) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(escape(url)).openConnection();
		try {
			connection.setConnectTimeout(CONNECT_TIMEOUT);
			connection.setReadTimeout(READ_TIMEOUT);
			if (key != null) {
				connection.setRequestProperty("key", key);
			}
			return readBody(connection);
		} finally {
			connection.disconnect();
		}
	}

	/** Sends a form-encoded POST and reads the body back, as readFromUrl does. */
	public static String postToUrl(String url, String formData, int timeout) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(escape(url)).openConnection();
		try {
			connection.setConnectTimeout(timeout);
			connection.setReadTimeout(timeout);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			connection.getOutputStream().write(formData.getBytes("UTF-8"));
			// Closing the stream completes the request body before readBody asks for the status
			// code.
			connection.getOutputStream().close();
			return readBody(connection);
		} finally {
			connection.disconnect();
		}
	}

	/**
	 * Percent-encodes what may not stand in a request line (spaces, quotes, non-ASCII), as the
	 * callers put device names and the like into urls unencoded.
	 */
	public static String escape(String url) throws IOException {
		StringBuilder out = new StringBuilder();
		for (byte b : url.getBytes("UTF-8")) {
			int c = b & 0xff;
			// Tests UTF-8 bytes, so each byte of a non-ASCII character gets its own escape: "é"
			// (C3 A9) becomes %C3%A9, and a space becomes %20. A '%' is kept, so an already
			// escaped url passes through unchanged.
			if (c <= 0x20 || c >= 0x7f || "\"<>\\^`{|}".indexOf(c) >= 0) {
				out.append('%').append(String.format("%02X", c));
			} else {
				out.append((char) c);
			}
		}
		return out.toString();
	}

	/** The server answered with a status other than 200 (and other than 404). */
	public static class ServerErrorException extends IOException {
		public ServerErrorException(String message) {
			super(message);
		}
	}

	private static String readBody(HttpURLConnection connection) throws IOException {
		int code = connection.getResponseCode();
		if (code != HttpURLConnection.HTTP_OK) {
			// A 404 is kept apart so callers can catch FileNotFoundException for a missing
			// resource. Every other status becomes ServerErrorException, with the code and url in
			// its message.
			if (code == HttpURLConnection.HTTP_NOT_FOUND) {
				throw new java.io.FileNotFoundException(connection.getURL().toString());
			}
			throw new ServerErrorException("HTTP " + code + " from " + connection.getURL());
		}
		BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
		try {
			StringBuilder body = new StringBuilder();
			// Reads in 8192-char chunks until read returns -1, keeping the whole body in memory.
			char[] buffer = new char[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				body.append(buffer, 0, n);
			}
			return body.toString();
		} finally {
			in.close();
		}
	}
}
