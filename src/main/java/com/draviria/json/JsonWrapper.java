/*
 * Parses JSON through one Gson built with SuperclassExclusionStrategy for both reading and
 * writing. getInstance lazily creates and then returns a single shared wrapper, though the
 * constructor is also public. The Reader overload unwraps I/O failures that Gson reports as syntax
 * errors and rethrows them as the IOException subtype they are.
 */
package com.draviria.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.io.Reader;
import java.lang.reflect.Type;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public class JsonWrapper {

	/**
	 * Shared instance, created on the first getInstance call and reused afterwards.
	 */
	private static JsonWrapper parser = null;

	private Gson gson = null;

	public JsonWrapper() {

		GsonBuilder gsonBuilder = new GsonBuilder();
		gsonBuilder.addDeserializationExclusionStrategy(new SuperclassExclusionStrategy());
		gsonBuilder.addSerializationExclusionStrategy(new SuperclassExclusionStrategy());
		gson = gsonBuilder.create();
	}

	public static JsonWrapper getInstance() {

		if (parser == null) {
			parser = new JsonWrapper();
		}

		return parser;
	}

	private Gson get() {
		return gson;
	}

	public <T> T fromJson(String json, Class<T> clazz) {
		return get().fromJson(json, clazz);
	}

	/**
	 * Used for streamed input, where a read failure surfaces from Gson wrapped inside a
	 * JsonSyntaxException.
	 */
	public <T> T fromJson(Reader reader, Type typeOf) throws IOException {

		try {
			return get().fromJson(reader, typeOf);
		} catch (JsonSyntaxException jsex) {

			Throwable cause = jsex.getCause();

			if (cause != null && cause instanceof IOException) {

				// Rethrow the underlying I/O failure so callers can tell it apart from bad JSON.
				if (cause instanceof SocketTimeoutException) {

					throw (SocketTimeoutException)cause;
				} else if (cause instanceof UnknownHostException) {

					throw (UnknownHostException)cause;
				} else if (cause instanceof SocketException) {

					throw (SocketException)cause;
				} else if(cause instanceof IOException) {

					throw (IOException)cause;
				}
			}
			// No I/O cause was found, so the error is treated as malformed JSON and the original
			// exception is thrown.
			throw jsex;
		}
	}

	public <T> T fromJson(String json, Type typeOf) {
		return get().fromJson(json, typeOf);
	}
}
