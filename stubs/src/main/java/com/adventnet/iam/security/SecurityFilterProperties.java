// Stand-in for the outside IAM library: only the members this code calls.
package com.adventnet.iam.security;

import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

/** The security configuration, which in this stand-in is the Java system properties. */
public class SecurityFilterProperties {

	private static final SecurityFilterProperties INSTANCE = new SecurityFilterProperties();

	public static SecurityFilterProperties getInstance(HttpServletRequest request) {
		return INSTANCE;
	}

	public Properties getSecurityProperties() {
		return System.getProperties();
	}
}
