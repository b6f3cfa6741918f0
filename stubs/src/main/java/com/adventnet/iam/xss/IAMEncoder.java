// Stand-in for the outside IAM library: only the members this code calls.
package com.adventnet.iam.xss;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class IAMEncoder {

	/** The value URL-encoded as UTF-8; null stays null. */
	public static String encodeURL(String value) {
		return value == null ? null : URLEncoder.encode(value, StandardCharsets.UTF_8);
	}
}
