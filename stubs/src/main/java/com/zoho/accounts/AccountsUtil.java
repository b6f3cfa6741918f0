// Stand-in for the outside accounts library: only the members this code calls.
package com.zoho.accounts;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AccountsUtil {

	/**
	 * A Number or a numeric String as long; -1 for anything else.
	 */
	public static long getLong(Object value) {
		if (value instanceof Number) {
			return ((Number) value).longValue();
		}
		try {
			return value != null ? Long.parseLong(value.toString().trim()) : -1;
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/**
	 * A Number or a numeric String as int; -1 for anything else.
	 */
	public static int getInt(Object value) {
		if (value instanceof Number) {
			return ((Number) value).intValue();
		}
		try {
			return value != null ? Integer.parseInt(value.toString().trim()) : -1;
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	public static String encode(String value) {
		return URLEncoder.encode(value, StandardCharsets.UTF_8);
	}

	/**
	 * Reads the whole stream as UTF-8 and closes it; null for a null stream.
	 */
	public static String convertToString(InputStream in) throws IOException {
		if (in == null) {
			return null;
		}
		try (in) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			in.transferTo(out);
			return out.toString(StandardCharsets.UTF_8);
		}
	}

	/**
	 * Each key as a String, each list as a JSONArray.
	 */
	public static Object convertToJSON(Map<Long, List<JSONObject>> map) {
		JSONObject json = new JSONObject();
		for (Map.Entry<Long, List<JSONObject>> entry : map.entrySet()) {
			json.put(String.valueOf(entry.getKey()), new JSONArray(entry.getValue()));
		}
		return json;
	}
}
