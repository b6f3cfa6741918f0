// Stand-in for the outside IAM library: only the members this code calls.
package com.adventnet.iam.security;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import org.json.JSONArray;
import org.json.JSONObject;

/** A request whose parameters can be read as JSON. */
public class SecurityRequestWrapper extends HttpServletRequestWrapper {

	private SecurityRequestWrapper(HttpServletRequest request) {
		super(request);
	}

	public static SecurityRequestWrapper getInstance(HttpServletRequest request) {
		return request instanceof SecurityRequestWrapper ? (SecurityRequestWrapper) request : new SecurityRequestWrapper(request);
	}

	/** The parameter parsed as a JSON array, or null when absent. */
	public JSONArray getJSONArrayParameter(String name) {
		String value = getParameter(name);
		return value == null ? null : new JSONArray(value);
	}

	/** The parameter parsed as a JSON object, or null when absent. */
	public JSONObject getJSONObjectParameter(String name) {
		String value = getParameter(name);
		return value == null ? null : new JSONObject(value);
	}
}
