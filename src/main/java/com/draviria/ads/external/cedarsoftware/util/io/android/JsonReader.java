/*
 * Wraps json-io's reader: its checked IOException becomes an unchecked one, and the failing text
 * is logged when asked.
 */
package com.draviria.ads.external.cedarsoftware.util.io.android;

import java.io.IOException;

import com.draviria.Log.Log;

/*
 * Reads json-io typed JSON ("@type" names the Java class) into objects; hands on to json-io's own reader.
 */
public class JsonReader {

	/**
	 * @param json typed JSON text; null gives null
	 * @param debug when true, a failed read is logged with the text that failed
	 * @throws IllegalStateException when the text cannot be read (unchecked, as callers catch Exception)
	 */
	public static Object toJava(String json, boolean debug) {
		if (json == null) {
			return null;
		}
		try {
			// json-io picks the class from "@type", so the caller must cast the result.
			return com.cedarsoftware.util.io.JsonReader.jsonToJava(json);
		} catch (IOException e) {
			if (debug) {
				Log.e("JsonReader", "cannot read " + json, e);
			}
			// The original exception is kept as the cause.
			throw new IllegalStateException(e.getMessage(), e);
		}
	}
}
