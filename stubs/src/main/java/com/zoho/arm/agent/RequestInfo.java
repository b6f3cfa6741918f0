// Stand-in for the outside ARM agent library: only the members this code calls.
package com.zoho.arm.agent;

import java.util.Map;

/**
 * The ARM request info (PascalCase keys such as AppServiceID, Zuid, RequestID) of the request the
 * current thread serves.
 */
public class RequestInfo {

	private static final ThreadLocal<Map<String, Object>> REQUEST_INFO = new ThreadLocal<>();

	/**
	 * Null when nothing was set for this thread.
	 */
	public static Map<String, Object> getRequestInfo() {
		return REQUEST_INFO.get();
	}

	/**
	 * Set by whoever serves the request (the sign-in layer or a test); null clears it.
	 */
	public static void setRequestInfo(Map<String, Object> requestInfo) {
		REQUEST_INFO.set(requestInfo);
	}
}
