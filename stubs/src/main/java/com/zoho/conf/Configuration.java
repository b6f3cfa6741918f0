// Stand-in for the outside configuration library: only the members this code calls.
package com.zoho.conf;

public class Configuration {

	public static String getString(String key) {
		return System.getProperty(key);
	}
}
