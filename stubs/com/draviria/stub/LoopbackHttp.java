// Part of the server stand-ins (the game server and the ad server are not rebuilt): the HTTP plumbing
// both share, a loopback server and form-field parsing.
package com.draviria.stub;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class LoopbackHttp {

	/** A started server on 127.0.0.1 (port 0 takes a free port) whose handler threads are daemons. */
	public static HttpServer start(int port, HttpHandler handler, String threadName) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", handler);
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, threadName);
			t.setDaemon(true);
			return t;
		}));
		server.start();
		return server;
	}

	/** The fields of a query string or form body ("a=1&b=2"), decoded, in order; none for null. */
	public static Map<String, String> parseForm(String form) throws IOException {
		Map<String, String> fields = new LinkedHashMap<String, String>();
		if (form == null) {
			return fields;
		}
		for (String pair : form.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
			fields.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return fields;
	}

	/** All of the stream, which is closed. */
	public static byte[] readAll(InputStream in) throws IOException {
		try {
			return in.readAllBytes();
		} finally {
			in.close();
		}
	}
}
