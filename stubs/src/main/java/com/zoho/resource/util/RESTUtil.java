// Stand-in for the outside resource library: only the members this code calls.
package com.zoho.resource.util;

import java.io.Closeable;
import java.io.IOException;

public class RESTUtil {

	/**
	 * Closes the stream, ignoring null and any IOException.
	 */
	public static void safeClose(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				// nothing to do
			}
		}
	}

	/**
	 * "approve_request", "approve-request" or "approve.request" to "approveRequest" (or
	 * "ApproveRequest" when firstUpper is true).
	 */
	public static String toVariableName(String name, boolean firstUpper) {
		StringBuilder sb = new StringBuilder();
		for (String part : name.split("[_.\\-]+")) {
			if (!part.isEmpty()) {
				boolean upper = sb.length() > 0 || firstUpper;
				sb.append(upper ? Character.toUpperCase(part.charAt(0)) : Character.toLowerCase(part.charAt(0))).append(part.substring(1));
			}
		}
		return sb.toString();
	}
}
